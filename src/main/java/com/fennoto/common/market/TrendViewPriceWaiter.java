/*
 * Background task for the chart view that waits for the screen's stockPrice request and then posts
 * message 0 to the screen's handler; on QueryTimeoutException it reports the timeout, clears the
 * shared model and dismisses any progress dialog.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

class TrendViewPriceWaiter implements Runnable{
	final TrendView view;

	TrendViewPriceWaiter( TrendView view ) {
		this.view = view;
	}
	
	public void run() {
		try {
			Tools.waittingForResponse( view.trend.stockPrice );
			view.trend.handler.sendEmptyMessage( 0 );
		}
		catch( QueryTimeoutException e ) {
			view.trend.handleQueryTimeout( e.getModel() );
			view.trend.dataService.model = null;
			if ( view.trend.progressDialog != null ) {
				view.trend.progressDialog.dismiss();
			}
		}
	}

}
