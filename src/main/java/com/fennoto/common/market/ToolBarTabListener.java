/*
 * Handles a secondary toolbar on the trend screen: one tab opens the inquiry activity and two
 * others call the screen's prev and next. View IDs are compared with string resource IDs resolved
 * by name on each click, and unmatched IDs are ignored.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.market.service.GlobalUtil;

class ToolBarTabListener implements OnTabClickListener{
	final DetailTrend trend;

	ToolBarTabListener( DetailTrend trend ) {
		this.trend = trend;
	}
	
	public void onTabClick( int viewID ) {
		if( viewID == GlobalUtil.getResourcesID( trend.res, "inquiry_text", "string" ) ) {
			Intent intent = new Intent();
			intent.setClass( trend, InquiryActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			trend.startActivity( intent );
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "menu_prev", "string" ) ) {
			trend.prev();
		}
		else if( viewID == GlobalUtil.getResourcesID( trend.res, "menu_next", "string" ) ) {
			trend.next();
		}
	}

}
