package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

/**
 * Background wait for the K-line response; the result is then handed to the handler.
 */
class KLineActivity$12 implements Runnable {

	final  KLineActivity activity;

	KLineActivity$12(KLineActivity activity) {
		this.activity = activity;
	}

	public void run() {
		try {
			Tools.waittingForResponse(activity.kline);
			// klineHandler must still be set here; the handler clears it only after consuming the
			// result.
			activity.klineHandler.sendEmptyMessage(0);
		} catch (QueryTimeoutException e) {
			activity.handleQueryTimeout(e.getModel());
			// Clearing the shared model on timeout lets later requests proceed.
			activity.dataService.model = null;

			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
		}
	}
}
