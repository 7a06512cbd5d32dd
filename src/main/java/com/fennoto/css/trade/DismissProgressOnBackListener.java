/*
 * Dismisses BuyOrSaleActivity.progressDialog when Back reaches the dialog this listener is set on.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 返回按钮监听
 */
final class DismissProgressOnBackListener implements DialogInterface.OnKeyListener {

	final BuyOrSaleActivity activity;

	DismissProgressOnBackListener(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// The action is not checked, so both the down and the up event of Back reach dismiss.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.activity.progressDialog.dismiss();
		}
		// Returning false lets the dialog handle Back as it normally would.
		return false;
	}

}
