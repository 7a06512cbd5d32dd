/*
 * Handles clicks on FundsActivity's bottom toolbar. The clicked tab id is compared with resource
 * ids looked up by name through GlobalUtil, and the matching branch either starts another screen
 * or reloads the current one.
 */
package com.fennoto.css.trade;

import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 主工具条点击响应处理类。点击刷新按钮请求刷新数据，其余按钮跳转相应界面。
 * 
 */
final class BottomMenuClickListener implements ToolBarMember.OnTabClickListener {

	final FundsActivity activity;

	BottomMenuClickListener(FundsActivity fundsActivity) {
		this.activity = fundsActivity;
	}

	@Override
	public final void onTabClick(int tab) {
		// Each name is looked up again on every click and compared in turn; the first match wins.
		// A tab matching none of the names does nothing.
		if (tab == GlobalUtil.getResourcesID(this.activity.res, "bottom_menu_position", "string")) {
			Intent intent = new Intent();
			intent.setClass(this.activity, FundsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.activity.startActivity(intent);
		} else if (tab == GlobalUtil.getResourcesID(this.activity.res, "bottom_menu_order", "string")) {
			Intent intent = new Intent();
			// The order tab passes "type" as the String "B", not as an int.
			intent.putExtra("type", "B");
			intent.setClass(this.activity, BuyOrSaleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.activity.startActivity(intent);
		}
		else if (tab == GlobalUtil.getResourcesID(this.activity.res, "bottom_menu_query", "string")) {
			// The query tab sends int type 7, the same value as the date dialog's "tradelist"
			// path, but with no "begin" or "end" extras.
			Intent intent = new Intent();
			intent.setClass(this.activity, OrderList.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("type", 7);
			intent.putExtras(mBundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.activity.startActivity(intent);
		} else if (tab == GlobalUtil.getResourcesID(this.activity.res, "bottom_menu_setting", "string")) {
			// The setting and back branches set no reorder flag, so they launch with the default
			// behaviour.
			Intent intent = new Intent();
			intent.setClass(this.activity, SystemActivity.class);
			this.activity.startActivity(intent);
		} else if (tab == GlobalUtil.getResourcesID(this.activity.res, "bottom_menu_refresh", "string")) {
			// Refresh stays on this screen and asks the activity to reload its data.
			this.activity.reload();
		} else if (tab == GlobalUtil.getResourcesID(this.activity.res, "bottom_menu_back", "string")) {
			Intent intent = new Intent();
			intent.setClass(this.activity, MainActivity.class);
			this.activity.startActivity(intent);
		}
	}

}
