/*
 * Waits on a worker thread for the screen's stockPrice request to complete, then posts message 0
 * to the screen's handler; on QueryTimeoutException it reports the timeout, clears the shared
 * model and dismisses any progress dialog.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

class PriceResponseWaiterAlt implements Runnable{
	final DetailTrend trend;

	PriceResponseWaiterAlt( DetailTrend trend ) {
		this.trend = trend;
	}
	
	public void run() {
		try {
			Tools.waittingForResponse( trend.stockPrice );
			trend.handler.sendEmptyMessage( 0 );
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
