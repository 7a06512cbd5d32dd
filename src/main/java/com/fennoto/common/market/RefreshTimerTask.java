/*
 * Timer task that posts message 0 to taskHandler on each run, moving the periodic work onto that
 * handler's thread.
 */
package com.fennoto.common.market;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask{
	final DetailTrend trend;

	RefreshTimerTask( DetailTrend trend ) {
		this.trend = trend;
	}
	
	public void run() {
		trend.taskHandler.sendEmptyMessage( 0 );
	}

}
