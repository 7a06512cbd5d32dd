/*
 * Background wait started by the toolbar refresh: it blocks until the screen's stockPrice request
 * completes, then posts message 0 to the screen's handler. On QueryTimeoutException it reports the
 * timeout, empties the shared model slot and dismisses the progress dialog if one exists.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

class PriceRefreshRunnable implements Runnable {
	final MainTabClickListener listener;

	PriceRefreshRunnable( MainTabClickListener listener ) {
		this.listener = listener;
	}
	
	public void run() {
		try{
			Tools.waittingForResponse( listener.trend.stockPrice );
			listener.trend.handler.sendEmptyMessage( 0 );
		}
		catch( QueryTimeoutException e ) {
			listener.trend.handleQueryTimeout( e.getModel() );
			listener.trend.dataService.model = null;
			if ( listener.trend.progressDialog != null ) {
				listener.trend.progressDialog.dismiss();
			}
		}
	}
	

}
