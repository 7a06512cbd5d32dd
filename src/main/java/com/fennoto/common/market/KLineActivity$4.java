package com.fennoto.common.market;

import java.util.TimerTask;

/**
 * Timer tick; UI work is handed to taskHandler because timer threads must not touch views.
 */
class KLineActivity$4 extends TimerTask {

	final  KLineActivity activity;

	KLineActivity$4(KLineActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.taskHandler.sendEmptyMessage(0);
	}
}
