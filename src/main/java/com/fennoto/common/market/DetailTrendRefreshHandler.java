/*
 * Handler that responds to any message by asking the owning trend screen's chart view to redraw
 * through postInvalidate.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

class DetailTrendRefreshHandler extends Handler {
	final DetailTrend trend;

	DetailTrendRefreshHandler( DetailTrend trend ) {
		this.trend = trend;
	}
	
	public void handleMessage( Message msg ) {
		trend.trendView.postInvalidate();
	}

}
