package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key on the progress dialog closes it without consuming the event.
 */
class KLineActivity$10 implements DialogInterface.OnKeyListener {

	final  KLineActivity activity;

	KLineActivity$10(KLineActivity activity) {
		this.activity = activity;
	}
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.progressDialog.dismiss();
		}
		// Returning false lets the dialog's own key handling still run.
		return false;

	}
}
