/*
 * Handles the bottom toolbar of the trend screen by comparing the clicked view ID with string
 * resource IDs looked up by name on each click. It opens the watch list, starts a K-line load,
 * opens price details or an external web quote, refreshes the price, or goes back. The refresh
 * branch issues an asynchronous price search and leaves the waiting to PriceRefreshRunnable, which
 * then signals the screen's handler.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.net.Uri;

import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.market.service.GlobalUtil;

class MainTabClickListener implements OnTabClickListener{
	
	final DetailTrend trend;

	MainTabClickListener( DetailTrend trend ) {
		this.trend = trend;
	}
	
	public void onTabClick( int viewID ) {
		Intent intent = new Intent();
		if( viewID == GlobalUtil.getResourcesID( trend.res, "bottom_choice", "string" ) ) {
			intent.setClass( trend, ChoiceList.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			trend.startActivity( intent );
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "menu_kline", "string" ) ) {
			trend.progressDialog.show();
			trend.setBackgroundDim( 0.001F );
			trend.process();
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "bottom_price", "string" ) ) {
			//开启前判断QQ的服务
			if(GlobalUtil.isDelayedService &&GlobalUtil.isshowqqprice ){
				// For a code starting with 'E', the rest of the code selects the web page, so
				// "E00700" gives "00700"; a bare "E" leaves an empty string, which falls back to
				// the default.
				String reqCode = trend.timerGraphics.reqCode;
				if('E' ==reqCode.charAt(0)  ){
					String qqPriceUrl = reqCode.substring(1);
					if("".equals(qqPriceUrl))
						qqPriceUrl = "00001";
					qqPriceUrl = "http://m.finance.qq.com/hk/q?s=" + qqPriceUrl;
					Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW);  
					intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
					viewIntent.setData(Uri.parse(qqPriceUrl));  
					trend.startActivity(viewIntent);
				
				}else{
					// Codes that do not start with 'E' use the timer-graphics code with false;
					// when either service flag is off, the stockPrice code is passed with true
					// instead.
					new StartForDetail().foward( trend, reqCode, trend.ids, PriceDetail.class, false );
				}
			}else{
				new StartForDetail().foward( trend, trend.stockPrice.reqCode, trend.ids, PriceDetail.class, true );
			}
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "bottom_refresh", "string" ) ) {
			// A refresh starts only when no model is pending, no K-line load is running and
			// isNewLock is clear, so it does not start while another request is in flight.
			if( trend.dataService.model == null && trend.klineHandler == null && !trend.isNewLock ) {
				trend.progressDialog.show();
				trend.setBackgroundDim( 0.001F );
				// State 0 marks the request as pending; the handlers treat state 1 as completed.
				trend.stockPrice.reqType = 0;
				trend.stockPrice.state = 0;
				trend.dataService.searchPrice( trend.stockPrice );
				new Thread(new PriceRefreshRunnable( this )).start();
			}
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "bottom_back", "string" ) ) {
			trend.backToPrevActivity( false );
		}
	}
	

}
