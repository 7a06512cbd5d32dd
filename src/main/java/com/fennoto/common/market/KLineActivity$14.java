package com.fennoto.common.market;

import android.content.DialogInterface;

/**
 * Cancel button of the search dialog; does nothing, so the dialog just closes.
 */
class KLineActivity$14 implements DialogInterface.OnClickListener {

	final  KLineActivity activity;

	KLineActivity$14(KLineActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {

	}
}
