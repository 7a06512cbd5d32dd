/*
 * On any dialog click, submits through BuyOrSaleActivity.requestSubmit with the fixed option value
 * 1. The index of the pressed button is ignored.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;

final class OptionOneListener implements android.content.DialogInterface.OnClickListener{

	final BuyOrSaleActivity activity;
	
	private final int optionValue;
	
	OptionOneListener(BuyOrSaleActivity activity) {
		this.activity = activity;
		this.optionValue = 1;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BuyOrSaleActivity.requestSubmit(this.activity, this.optionValue);
	}

}
