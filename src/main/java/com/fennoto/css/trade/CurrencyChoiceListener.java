/*
 * Applies the market picked in the currency dialog. It reloads the trade types and clears the
 * inputs so no values from the old market remain, then puts focus on the stock code field.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;

/**
 * 币种选择提示框监听器
 */
final class CurrencyChoiceListener implements
		android.content.DialogInterface.OnClickListener {

	final BuyOrSaleActivity activity;

	CurrencyChoiceListener(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			this.activity.marketIndex = which;
			// which indexes both marketCodes and marketNames. An out-of-range index throws after
			// marketIndex is already set, and the catch only prints the trace.
			this.activity.market = this.activity.marketCodes[this.activity.marketIndex];
			this.activity.marketView
					.setText(this.activity.marketNames[this.activity.marketIndex]);
			this.activity.initTradeTypes();
			this.activity.clearInputs();
			this.activity.stockCodeEdit.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
