package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

/**
 * Refreshes the time text on the handler's thread, once the chart view exists.
 */
class KLineActivity$2 extends Handler {

	final  KLineActivity activity;

	KLineActivity$2(KLineActivity activity) {
		this.activity = activity;
	}
	public void handleMessage(Message msg) {

		if (activity.klineView != null) {
			activity.marketUSTimeTextView.setText(activity.getUSTime());
		}
	}
}
