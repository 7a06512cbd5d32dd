/*
 * Drives the chart's two-step load on this handler's thread. When the shared model is a completed
 * StockPrice, it copies the code into timerGraphics, issues a timer-graphics search and starts
 * TrendViewWaitRunnable. When that request completes, the TimerGraphics result is stored, the
 * chart is redrawn and the advance/decline list is refreshed. Results are ignored while isLoop is
 * false or while a K-line load holds klineHandler.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.service.GlobalUtil;

class TrendViewHandler extends Handler {
	final TrendView view;

	TrendViewHandler( TrendView view ) {
		this.view = view;
	}
	
	public void handleMessage( Message msg ) {
		super.handleMessage( msg );
		if ( view.trend.dataService.model != null
				&& view.trend.dataService.model.state == 1
				&& view.trend.isLoop && view.trend.klineHandler == null ) {
			GlobalUtil.modelLock = true;
			if ( view.trend.dataService.model instanceof StockPrice ) {
				view.trend.stockPrice = ( StockPrice ) view.trend.dataService.model;
				GlobalUtil.modelLock = false;
				view.trend.timerGraphics.reqCode = view.trend.stockPrice.reqCode;
				view.trend.timerGraphics.reqType = 7;
				view.trend.timerGraphics.reqParam = 1;
				// reqMax limits the request to GlobalUtil.max_items entries, and state 0 marks the
				// new request as pending.
				view.trend.timerGraphics.reqMax = GlobalUtil.max_items;
				view.trend.timerGraphics.state = 0;
					view.trend.dataService.searchTimerGraphics( view.trend.timerGraphics );
					new Thread(new TrendViewWaitRunnable( this )).start();
			}
			else if ( view.trend.dataService.model instanceof TimerGraphics ) {
				view.trend.timerGraphics = ( TimerGraphics ) view.trend.dataService.model;
				view.trend.dataService.model = null;
				GlobalUtil.modelLock = false;
					// When isNewLock is set, the code is added to history, the title and view are
					// rebuilt and the lock is cleared, so this step runs once per lock.
					if( view.trend.isNewLock ) {
						//增加到观察
						Tools.addHistory( view.trend.stockPrice.reqCode );
						view.trend.initTitle();
						view.reset();
						view.trend.isNewLock = false;
					}
					view.postInvalidate();
				// 显示涨跌家数
				if( view.trend.stockPrice != null ){
					view.trend.initADRList(view.trend.stockPrice.reqCode);
				}
				else{
					// Without a stockPrice there is no code for the list, so the image view is
					// hidden if it exists.
					ImageView adrImageView = view.trend.getADRImageView();
					if( adrImageView != null ){
						adrImageView.setVisibility(View.GONE);
					}
				}
				view.trend.progressDialog.dismiss();
			}
			// Released again here so the lock cannot stay set when the model is neither type.
			GlobalUtil.modelLock = false;
		}
	}

}
