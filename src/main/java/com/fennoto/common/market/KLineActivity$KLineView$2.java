package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

/**
 * Waits for the K-line response, then sends the view's handler message to apply it.
 */
class KLineActivity$KLineView$2 implements Runnable {

	final  KLineActivity$KLineView view;

	KLineActivity$KLineView$2(KLineActivity$KLineView view) {
		this.view = view;
	}
	public void run() {
		try {
			Tools.waittingForResponse(view.activity.kline);
			view.activity.handler.sendEmptyMessage(0);
		} catch (QueryTimeoutException e) {
			// On timeout the shared model is cleared and the dialog, if present, is dismissed.
			view.activity.handleQueryTimeout(e.getModel());
			view.activity.dataService.model = null;

			if (view.activity.progressDialog != null) {
				view.activity.progressDialog.dismiss();
			}
		}
	}
}
