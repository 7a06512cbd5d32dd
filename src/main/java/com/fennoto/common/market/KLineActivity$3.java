package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;

/**
 * Waits for the price response, then has the market status handler update the label.
 */
class KLineActivity$3 implements Runnable {

	final  KLineActivity activity;

	KLineActivity$3(KLineActivity activity) {
		this.activity = activity;
	}

	public void run() {
		try {
			Tools.waittingForResponse(activity.stockPrice);
			activity.dataService.model = null;
			activity.marketStatusHandler.sendEmptyMessage(0);
		} catch (Exception e) {
		}
	}
}
