/*
 * Blocks on a background thread until the screen's stockPrice request completes, then posts
 * message 0 to the screen's handler; a QueryTimeoutException is reported, the shared model cleared
 * and any progress dialog dismissed.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

class StockPriceWaiter implements Runnable{
	final DetailTrend trend;

	StockPriceWaiter( DetailTrend trend ) {
		this.trend = trend;
	}
	
	public void run(){
		try{
			Tools.waittingForResponse(trend.stockPrice);
			trend.handler.sendEmptyMessage( 0 );
		}catch( QueryTimeoutException e ) {
			trend.handleQueryTimeout( e.getModel() );
			trend.dataService.model = null;
			if ( trend.progressDialog != null ) {
				trend.progressDialog.dismiss();
			}
		}
	}

}
