/*
 * Toolbar listener for table screens. The activity's own button text id triggers onDataLoaded, and
 * the menu_prev and menu_next ids call the static selectPreviousRow and selectNextRow helpers.
 */
package com.fennoto.css.trade;

import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;

final class DataTableTabClickListener implements ToolBarMember.OnTabClickListener {
	final DataTableTemplateActivity activity;

	DataTableTabClickListener(DataTableTemplateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTabClick(int index) {
		// The activity's button id is checked first, so if it equals a prev or next id, the button
		// action wins.
		if (index == activity.getButtonTextId()) {
			activity.onDataLoaded();
			return;
		} else if (index == GlobalUtil.getResourcesID(activity.res, "menu_prev", "string")) {
			DataTableTemplateActivity.selectPreviousRow(activity);
			return;
		} else if (index == GlobalUtil.getResourcesID(activity.res, "menu_next", "string")) {
			DataTableTemplateActivity.selectNextRow(activity);
		}
	}

}
