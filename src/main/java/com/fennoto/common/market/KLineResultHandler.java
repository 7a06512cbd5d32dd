/*
 * Consumes the K-line query result from the shared data-service model on this handler's thread. If
 * the model has state 1 and is a KLine, it is stored on the screen and the shared slot is emptied.
 * If the progress dialog is still showing, the K-line activity is then opened with ids, title,
 * kline and accuracy. The success and non-KLine paths both clear klineHandler; the fallback path
 * does so only when this screen is the current activity.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.service.GlobalUtil;

class KLineResultHandler extends Handler {
	final DetailTrend trend;

	KLineResultHandler( DetailTrend trend ) {
		this.trend = trend;
	}
	
	public void handleMessage( Message msg ) {
		super.handleMessage( msg );
		if ( trend.dataService.model != null && trend.dataService.model.state == 1 ) {
			// modelLock marks the shared model as being read, so the fallback branch's check on
			// the lock does not clear it during this time.
			GlobalUtil.modelLock = true;
			if ( trend.dataService.model instanceof KLine ) {
				trend.kline = ( KLine ) trend.dataService.model;
				trend.dataService.model = null;
				GlobalUtil.modelLock = false;
				// A dialog that is still showing means the user did not back out of the wait; the
				// back key dismisses it, and then no activity is opened.
				if( trend.progressDialog.isShowing() ) {
					Intent intent = new Intent();
					intent.setClass( trend, KLineActivity.class );
					Bundle bundle = new Bundle();
					bundle.putStringArray( "ids", trend.ids );
					bundle.putString( "title", trend.title );
					bundle.putSerializable( "kline", trend.kline );
					bundle.putInt( "accuracy", trend.accuracy );
					intent.putExtras( bundle );
					intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
					trend.startActivity( intent );
					// Stops the refresh loop while the K-line screen is in front; TrendViewHandler
					// ignores results when isLoop is false.
					trend.isLoop = false;
				}
				trend.progressDialog.dismiss();
				trend.klineHandler = null;
			}
			else {
				GlobalUtil.modelLock = false;
				trend.progressDialog.dismiss();
				trend.klineHandler = null;
			}
		}
		else {
			try {
				// Only the screen in front cleans up, and any exception here is printed and
				// swallowed.
				if( trend == BaseActivity.getCurrentActivity() ) {
					trend.progressDialog.dismiss();
					// Drops a completed model left in the shared slot unless another handler holds
					// the lock while reading it.
					if( !GlobalUtil.modelLock && trend.dataService.model != null && trend.dataService.model.state == 1 ) {
						trend.dataService.model = null;
					}
					trend.klineHandler = null;
				}
			}
			catch( Exception e ) {
				e.printStackTrace();
			}
		}
	}
	

}
