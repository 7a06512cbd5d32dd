/*
 * Dialog key listener that dismisses the activity's progress dialog when Back is pressed.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ChangeActivityKeyListener implements DialogInterface.OnKeyListener {
	final ChangeActivity activity;

	ChangeActivityKeyListener(ChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.progressDialog.dismiss();
		}
		// Returning false leaves the key event unconsumed, so default dialog handling still sees
		// it.
		return false;
	}
}
