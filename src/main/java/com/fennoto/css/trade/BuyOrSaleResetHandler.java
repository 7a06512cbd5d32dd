/*
 * Handler that, on any message, resets the buy/sell order form, but only when the activity's
 * updateType equals its orderType.
 */
package com.fennoto.css.trade;

import android.os.Handler;
import android.os.Message;

final class BuyOrSaleResetHandler extends Handler {
	final BuyOrSaleActivity activity;

	BuyOrSaleResetHandler(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		if (activity.updateType.equals(activity.orderType)) {
			// The pending type becomes updateDataType, so the resume logic rebuilds the screen in
			// that mode.
			activity.pendingType = activity.updateDataType;
			activity.stockCodeEdit.setText("");
			activity.stockNumberEdit.setText("");
			activity.stockPriceEdit.setText("");
			activity.stockNameView.setText("- -");
			activity.maxView.setText("- -");
			activity.totalView.setText("- -");
			activity.priceButton.setText(">");
			activity.clearPriceDisplay();
			if (activity.stockInfo != null) {
				// The channel request on the loaded stock's reqCode is sent only while stockInfo
				// is set. Clearing stockInfo afterwards makes a repeated reset skip the request.
				activity.dataService.requestItemChannel(activity.stockInfo.reqCode, 0, 3);
				activity.stockInfo = null;
			}
			activity.priceDepth = null;
			activity.stockPrice = null;
			activity.onResume();
		}
	}
}
