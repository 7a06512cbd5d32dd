/*
 * Background task that blocks until the trend screen's stockPrice request completes and then posts
 * message 0 to its handler; on a QueryTimeoutException it reports the timeout, empties the shared
 * model slot and dismisses any progress dialog.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

class PriceResponseWaiter implements Runnable{
	final DetailTrend trend;

	PriceResponseWaiter( DetailTrend trend ) {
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
