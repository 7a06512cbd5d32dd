package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

/**
 * Waits for the refreshed K-line off the UI thread, then tells the handler to redraw.
 */
class KLineActivity$8$1 implements Runnable {

	final  KLineActivity$8 parent;

	KLineActivity$8$1(KLineActivity$8 parent) {
		this.parent = parent;
	}
	public void run() {
		try {
			Tools.waittingForResponse(parent.activity.kline);
			parent.activity.handler.sendEmptyMessage(0);
		} catch (QueryTimeoutException e) {
			// On timeout the shared model is cleared so a later refresh can start, and the dialog
			// closes.
			parent.activity.handleQueryTimeout(e.getModel());
			parent.activity.dataService.model = null;

			if (parent.activity.progressDialog != null) {
				parent.activity.progressDialog.dismiss();
			}
		}
	}
}
