/*
 * Dispatches the trade toolbar and menu of the trend screen by comparing the clicked view ID with
 * string resource IDs resolved by name. Buy and sell go through Verification with a trade class
 * loaded by name from GlobalUtil and a side flag of "B" or "S". The other entries add the stock to
 * the watch list, open details, news, sections or a web quote, switch to a fixed index code, or
 * show the system menu. Most branches read the current code from the screen's stockPrice.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.service.GlobalUtil;

class TradeTabClickListener implements OnTabClickListener{
	final DetailTrend trend;

	TradeTabClickListener( DetailTrend trend ) {
		this.trend = trend;
	}
	
	public void onTabClick( int viewID ) {
		if( viewID == GlobalUtil.getResourcesID( trend.res, "menu_buy", "string" ) ) {
			
			//如果当前券商已经超时，弹出超时框就不进入交易页面
			if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
					GlobalUtil.showScreenOutTimeDialog();
				return ;
			}
			
			try {
				// The buy class is resolved at run time from its name; if it cannot be loaded, the
				// stack trace is printed and nothing opens.
				new Verification().varify( trend, Class.forName( GlobalUtil.tradeBuyClassName), trend.stockPrice.reqCode, "B" );
			}
			catch( ClassNotFoundException e ) {
				e.printStackTrace();
			}
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "menu_sell", "string" ) ) {
			
			//如果当前券商已经超时，弹出超时框就不进入交易页面
			if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
					GlobalUtil.showScreenOutTimeDialog();
				return ;
			}
			
			try {
				// Same as buy, but with the sell class name and side "S".
				new Verification().varify( trend, Class.forName( GlobalUtil.tradeSaleClassName ), trend.stockPrice.reqCode, "S" );
			}
			catch( ClassNotFoundException e ) {
				e.printStackTrace();
			}
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "menu_add", "string" ) ) {
			String reqCode = trend.stockPrice.reqCode;
			// Adds the current stock code to the watch list through Tools.
			Tools.addChoice( trend, reqCode );
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "menu_detail", "string" ) ) {
			new EnterDetailList().search( trend, trend.stockPrice.reqCode, trend.title, trend.accuracy, trend.ids, false );
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "menu_ehsi", "string" ) ) {
			// This entry and the five that follow switch the screen to a fixed code through
			// changeStock; the codes are passed exactly as written.
			trend.changeStock( "EHSI" );
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "menu_ehscei", "string" ) ) {
			trend.changeStock( "EHSCEI" );
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "menu_ehscci", "string" ) ) {
			trend.changeStock( "EHSCCI" );
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "menu_b1a0001", "string" ) ) {
			trend.changeStock( "B1A0001" );
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "menu_a399001", "string" ) ) {
			trend.changeStock( "A399001" );
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "menu_a399300", "string" ) ) {
			trend.changeStock( "A399300" );
		}else if( viewID == GlobalUtil.getResourcesID( trend.res, "stock_news", "string" ) ) {
			
			Intent intent = new Intent();
			// The news screen receives the title and the current code in its extras bundle.
			intent.setClass(trend, NewsMinesActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", trend.title);
			bundle.putString("code", trend.stockPrice.reqCode);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			trend.startActivity(intent);
		}else if(viewID == GlobalUtil.getResourcesID( trend.res, "system_label", "string" )){
			
				// The menu items come from the array resource looked up by name, and
				// SystemMenuDialogListener maps each tapped position to an action.
				AlertDialog dialog = new AlertDialog.Builder( trend )
				.setItems( GlobalUtil.getResourcesID( trend.res, "systemlist", "array" ), new SystemMenuDialogListener(this ) )
				.show();
				// After show(), the dim amount is set to 0.001 and FLAG_DIM_BEHIND is added, so
				// the dim flag is on but the background behind the menu stays almost unchanged.
				WindowManager.LayoutParams lpa = dialog.getWindow().getAttributes();
				lpa.dimAmount=0.001f;
				dialog.getWindow().setAttributes( lpa );
				dialog.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
			
		} else if (viewID == GlobalUtil.getResourcesID(trend.res,  "menu_stock", "string")){
			Intent intent = new Intent();
            // Passes the code, stock name and accuracy to the section screen.
            intent.setClass(trend, StockSectionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("code", trend.stockPrice.reqCode);
            bundle.putString("name",trend.stockName);
            bundle.putInt("accuracy", trend.accuracy);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            trend.startActivity(intent);
		} else if (viewID == GlobalUtil.getResourcesID(trend.res,  "menu_qq_price", "string")){
			Intent intent = new Intent();
			// Hands the whole stockPrice and timerGraphics objects to the web quote screen as
			// Serializable extras, together with ids.
			intent.setClass(trend, QQPriceWebView.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("stockprice", trend.stockPrice);
			bundle.putSerializable("timergraphics", trend.timerGraphics);
			bundle.putStringArray("ids", trend.ids);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			trend.startActivity(intent);
		
		}

	}
	

}
