package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.component.ToolBarMember$OnTabClickListener;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * Top toolbar: the tab text resource chooses inquiry, previous or next.
 */
class KLineActivity$5 implements ToolBarMember$OnTabClickListener {

	final  KLineActivity activity;

	KLineActivity$5(KLineActivity activity) {
		this.activity = activity;
	}

	public void onTabClick(int resouceId) {
		if (resouceId == GlobalUtil.getResourcesID(activity.res,
				"inquiry_text", "string")) {
			Intent intent = new Intent();
			// 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing instance forward.
			intent.addFlags(131072);
			intent.setClass(activity, InquiryActivity.class);
			Bundle bundle = new Bundle();
			// InquiryActivity gets the current period and the name of the screen to return to.
			bundle.putInt("periodtype", activity.periodType);
			bundle.putString("nextactivity", "KLine");
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} else if (resouceId == GlobalUtil.getResourcesID(activity.res,
				"menu_prev", "string")) {
			activity.prev();
		} else if (resouceId == GlobalUtil.getResourcesID(activity.res,
				"menu_next", "string")) {
			activity.next();
		}
	}
}
