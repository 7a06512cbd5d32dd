/*
 * Background task that blocks until the screen's K-line request completes and then posts message 0
 * to klineHandler; on QueryTimeoutException it reports the timeout, empties the shared model slot
 * and dismisses the progress dialog if there is one.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

class KLineWaitRunnable implements Runnable{
	
	final DetailTrend trend;

	KLineWaitRunnable( DetailTrend trend ) {
		this.trend = trend;
	}
	
	public void run() {
		try {
			Tools.waittingForResponse( trend.kline );
			trend.klineHandler.sendEmptyMessage( 0 );
		}
		catch( QueryTimeoutException e ) {
			trend.handleQueryTimeout( e.getModel() );
			trend.dataService.model = null;
			if ( trend.progressDialog != null ) {
				trend.progressDialog.dismiss();
			}
		}
	}

}
