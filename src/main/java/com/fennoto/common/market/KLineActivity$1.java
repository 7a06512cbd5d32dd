package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.StockPriceChildren;

/**
 * Runs on the thread that owns the handler after a price response arrives; the model is checked
 * for null and for its subtype before use.
 */
class KLineActivity$1 extends Handler {

	final  KLineActivity activity;

	KLineActivity$1(KLineActivity activity) {
		this.activity = activity;
	}
	public void handleMessage(Message msg) {

		if (activity.stockPrice != null) {
			if (activity.stockPrice.child instanceof StockPriceChildren) {
				StockPriceChildren usa = (StockPriceChildren) activity.stockPrice.child;
				// the market state is carried in buyVolume5, scaled by 100 when large
				double marketStats = usa.buyVolume5;
				// Values above one million are divided by 100, so 250000000 becomes 2500000 before
				// the status lookup.
				if (marketStats > 1e6) {
					marketStats = marketStats / 100;
				}
				final int marketStatusText = NumberUtil.getUSMarketStats(
						activity.res, marketStats);
				// The status label is two lines: the currency text, then the market state string.
				activity.marketStatusTextView.setText("USD\n"
						+ activity.res.getString(marketStatusText));
			}
		}
	}
}
