/*
 * Bottom-menu listener for table screens that maps the clicked index to an action by comparing it
 * with string resource ids. Position opens the funds screen, order opens the buy/sell screen,
 * setting opens the system screen, refresh reloads, and back opens the main screen.
 */
package com.fennoto.css.trade;

import android.content.Intent;

import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.GlobalUtil;

final class DataTableMenuClickListener implements ToolBarMember.OnTabClickListener {
	final DataTableTemplateActivity activity;

	DataTableMenuClickListener(DataTableTemplateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTabClick(int index) {
		if (index == GlobalUtil.getResourcesID(activity.res, "bottom_menu_position", "string")) {
			Intent it = new Intent();
			it.setClass(activity, FundsActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(it);
		} else if (index == GlobalUtil.getResourcesID(activity.res, "bottom_menu_order", "string")) {
			Intent it = new Intent();
			// The type extra "B" is the same side code that OrderConfirmDialog treats as the side
			// that adds charges.
			it.putExtra("type", "B");
			it.setClass(activity, BuyOrSaleActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(it);
		} else if (index != GlobalUtil.getResourcesID(activity.res,"bottom_menu_query", "string")) {
			if (index == GlobalUtil.getResourcesID(activity.res, "bottom_menu_setting", "string")) {
				Intent it = new Intent();
				it.setClass(activity, SystemActivity.class);
				// Setting and back start their screens without the reorder flag, so each click
				// pushes a new instance.
				activity.startActivity(it);
			} else if (index == GlobalUtil.getResourcesID(activity.res, "bottom_menu_refresh", "string")) {
				activity.reload();
			} else if (index == GlobalUtil.getResourcesID(activity.res, "bottom_menu_back", "string")) {
				Intent it = new Intent();
				it.setClass(activity, MainActivity.class);
				activity.startActivity(it);
			}
		}
	}

}
