package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.ToolBarMember$OnTabClickListener;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 排行版列表底部工具栏的点击处理
 */
class RankList$1 implements ToolBarMember$OnTabClickListener {
	
	final RankList rankList;
	
	RankList$1(RankList list) {
		rankList = list;
	}

	@Override
	public void onTabClick(int tabId) {
		// Tab ids are compared with resource ids, so each branch must use the same name passed to
		// addBottomButtons.
		if (tabId == GlobalUtil.getResourcesID(rankList.res, "bottom_choice", "string")) {
			Intent intent = new Intent();
			intent.setClass(rankList, ChoiceList.class);
			// REORDER_TO_FRONT brings an existing list back instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			rankList.startActivity(intent);
		} else if (tabId == GlobalUtil.getResourcesID(rankList.res, "bottom_index", "string")) {
			Intent intent = new Intent();
			intent.setClass(rankList, IndexList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			rankList.startActivity(intent);
		} else if (tabId == GlobalUtil.getResourcesID(rankList.res, "bottom_price", "string")) {
			rankList.forwardToPriceDetail(false);
		} else if (tabId == GlobalUtil.getResourcesID(rankList.res, "bottom_refresh", "string")) {
			// Ids that match no branch are ignored.
			rankList.refresh();
		} else if (tabId == GlobalUtil.getResourcesID(rankList.res, "bottom_back", "string")) {
			rankList.backToPrevActivity(false);
		}
	}
}
