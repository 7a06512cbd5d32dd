/*
 * Handles OK on the alert built by AlertDialogHandler. For the handler's errorCode -8, -202 or
 * -69, it brings FundsActivity forward, finishes the current activity and clears
 * ErrorMessages.userInfo. Any other code only lets the dialog close.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;
import android.content.Intent;

import com.fennoto.css.trade.service.ErrorMessages;

final class AlertDialogOkListener implements DialogInterface.OnClickListener {
	final AlertDialogHandler owner;

	AlertDialogOkListener(AlertDialogHandler alertDialogHandler) {
		this.owner = alertDialogHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ("-8".equals(this.owner.errorCode)
				|| "-202".equals(this.owner.errorCode)
				|| "-69".equals(this.owner.errorCode)) {
			Intent intent = new Intent();
			intent.setClass(this.owner.activity, FundsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.owner.activity.startActivity(intent);
			this.owner.activity.finish();
			ErrorMessages.userInfo = null;
		}
	}

}
