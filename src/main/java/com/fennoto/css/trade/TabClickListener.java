/*
 * Handles FundsActivity's top toolbar tabs. Only the tab whose id matches the "trade_exit" string
 * resource triggers an action, which is showing the exit dialog.
 */
package com.fennoto.css.trade;

import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * ToolBar的TAB监听。
 * 
 */
final class TabClickListener implements ToolBarMember.OnTabClickListener {
	final FundsActivity activity;

	TabClickListener(FundsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTabClick(int tab) {
		// The tab id is compared with the id GlobalUtil looks up by resource name on each click.
		if (tab == GlobalUtil.getResourcesID(this.activity.res, "trade_exit", "string")) {
			this.activity.showExitDialog();
		} else if (tab == GlobalUtil.getResourcesID(this.activity.res, "menu_prev", "string")) {
		} else if (tab == GlobalUtil.getResourcesID(this.activity.res, "menu_next", "string")) {
		}
	}

}
