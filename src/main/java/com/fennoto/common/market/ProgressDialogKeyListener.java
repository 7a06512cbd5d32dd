/*
 * Key listener for the progress dialog that dismisses the dialog on the back key; returning false
 * leaves every key event unconsumed for default handling.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {
	final DetailTrend trend;

	ProgressDialogKeyListener( DetailTrend trend ) {
		this.trend = trend;
	}
	
	public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			trend.progressDialog.dismiss();
		}
		return false;
	}

}
