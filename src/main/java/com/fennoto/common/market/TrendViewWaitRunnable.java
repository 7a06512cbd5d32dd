/*
 * Second-step wait started by TrendViewHandler: it blocks until the timerGraphics request
 * completes, then posts message 0 to the screen's handler rather than to the TrendViewHandler that
 * started it. On QueryTimeoutException it reports the timeout, clears the shared model slot and
 * dismisses the progress dialog if one is present.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

class TrendViewWaitRunnable implements Runnable {
	final TrendViewHandler handler;

	TrendViewWaitRunnable( TrendViewHandler handler ) {
		this.handler = handler;
	}
	
	public void run() {
		try {
			Tools.waittingForResponse( handler.view.trend.timerGraphics );
			handler.view.trend.handler.sendEmptyMessage( 0 );
		}
		catch( QueryTimeoutException e ) {
			handler.view.trend.handleQueryTimeout( e.getModel() );
			handler.view.trend.dataService.model = null;
			if ( handler.view.trend.progressDialog != null ) {
				handler.view.trend.progressDialog.dismiss();
			}
		}
	}

}
