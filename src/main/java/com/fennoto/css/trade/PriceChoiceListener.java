/*
 * Fills the price field from an entry picked in the price-level dialog.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;

import com.fennoto.common.common.util.NumberUtil;

final class PriceChoiceListener implements DialogInterface.OnClickListener {

	final BuyOrSaleActivity activity;

	PriceChoiceListener(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, final int which) {

		String priceStr = activity.priceOptions[which].toString();
		int priceIndex = priceStr.indexOf("/");
		// Entries without "/" are ignored. Text before "/" becomes the button label, and text
		// between "/" and "(" is parsed as the price. For example, "B1/10.5(200)" gives the label
		// "B1" and the price 10.5.
		if (priceIndex != -1) {
			int volStart = priceStr.indexOf("(");
			String spText = priceStr.substring(0, priceIndex);
			activity.priceButton.setText(spText);
			String priceTag = priceStr.substring(priceIndex + 1, volStart);
			int accuracy = activity.stockInfo.accuracy;
			// The CNY market always shows 3 decimals; other markets use the stock's own accuracy.
			if (activity.market.equals("CNY")) {
				accuracy = 3;
			}
			activity.stockPriceEdit.setText(NumberUtil.decimalFormat(
					NumberUtil.getDouble(priceTag, 0), accuracy));
		}
	}
}
