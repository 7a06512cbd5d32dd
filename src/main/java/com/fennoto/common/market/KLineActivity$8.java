package com.fennoto.common.market;

import android.content.Intent;
import android.net.Uri;

import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.component.ToolBarMember$OnTabClickListener;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;

/**
 * Bottom toolbar: matches the clicked tab's text resource against each action.
 */
class KLineActivity$8 implements ToolBarMember$OnTabClickListener {

	final  KLineActivity activity;

	KLineActivity$8(KLineActivity activity) {
		this.activity = activity;
	}

	public void onTabClick(int resourceId) {
		if (resourceId == GlobalUtil.getResourcesID(activity.res,
				"bottom_trend", "string")) {
			new StartForDetail().foward(activity, activity.kline.reqCode,
					activity.ids, DetailTrend.class, true);
		} else if (resourceId == GlobalUtil.getResourcesID(activity.res,
				"bottom_week", "string")) {
			// Period 4 is week; the switch happens before the toolbar button is relabelled.
			activity.periodType = 4;
			activity.convert();
			// the week button turns into the day button
			ToolBarMember btn;
			ArrayList<ToolBarMember> toolBarMemberList = activity.bottomToolBar
					.getmTabMembers();
			// Only the first button currently labelled week is changed, so the tab toggles between
			// the two states.
			for (int i = 0; i < toolBarMemberList.size(); i++) {
				if (((ToolBarMember) toolBarMemberList.get(i)).getStringResourceID() == GlobalUtil
						.getResourcesID(activity.res, "bottom_week",
								"string")) {
					btn = (ToolBarMember) toolBarMemberList.get(i);
					btn.setIconResourceId(GlobalUtil.getResourcesID(
							activity.res, "menu_rixian1", "drawable"));
					btn.setmSelectedIconResourceId(GlobalUtil.getResourcesID(
							activity.res, "menu_rixian2", "drawable"));
					btn.setStringResouceId(GlobalUtil.getResourcesID(
							activity.res, "bottom_day", "string"));
					break;
				}
			}

			activity.bottomToolBar.postInvalidate();
		} else if (resourceId == GlobalUtil.getResourcesID(activity.res,
				"bottom_day", "string")) {
			// Period 3 is day; the matching button is changed back into the week button.
			activity.periodType = 3;
			activity.convert();

			// the day button turns into the week button
			ToolBarMember btn;
			ArrayList<ToolBarMember> toolBarMemberList = activity.bottomToolBar
					.getmTabMembers();
			// Looks up the button by its current label, which the week branch set to day.
			for (int i = 0; i < toolBarMemberList.size(); i++) {
				if (((ToolBarMember) toolBarMemberList.get(i)).getStringResourceID() == GlobalUtil
						.getResourcesID(activity.res, "bottom_day",
								"string")) {
					btn = (ToolBarMember) toolBarMemberList.get(i);
					btn.setIconResourceId(GlobalUtil.getResourcesID(
							activity.res, "menu_zhouxian1", "drawable"));
					btn.setmSelectedIconResourceId(GlobalUtil.getResourcesID(
							activity.res, "menu_zhouxian2", "drawable"));
					btn.setStringResouceId(GlobalUtil.getResourcesID(
							activity.res, "bottom_week", "string"));
					break;
				}
			}
			activity.bottomToolBar.postInvalidate();

		} else if (resourceId == GlobalUtil.getResourcesID(activity.res,
				"bottom_price", "string")) {
			// With both delayed-service flags set, codes starting with 'E' open in the browser;
			// others show the price detail page.
			if (GlobalUtil.isDelayedService && GlobalUtil.isshowqqprice) {
				String codeWith = activity.kline.reqCode;
				// Throws if reqCode is empty, because charAt(0) is read without a length check.
				if ('E' != codeWith.charAt(0)) {
					new StartForDetail().foward(activity, codeWith, activity.ids,
							PriceDetail.class, false);
				} else {
					// codes prefixed with 'E' open the quote page in the browser
					codeWith = codeWith.substring(1);
					// A code that is only 'E' falls back to the default 00001.
					if ("".equals(codeWith))
						codeWith = "00001";
					String url = "http://m.finance.qq.com/hk/q?s=" + codeWith;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					activity.startActivity(intent);
				}
			} else {
				new StartForDetail().foward(activity, activity.kline.reqCode,
						activity.ids, PriceDetail.class, true);
			}
		} else if (resourceId == GlobalUtil.getResourcesID(activity.res,
				"bottom_refresh", "string")) {
			// A new refresh starts only while no model is pending and no K-line handler is active.
			if (activity.dataService.model == null && activity.klineHandler == null) {
				activity.progressDialog.show();
				activity.setBackgroundDim(0.001f);
				// Request fields are reset before the search; state 0 marks the response as not
				// yet arrived.
				activity.kline.reqType = activity.periodType;
				activity.kline.reqParam = 1;
				activity.kline.state = 0;
				activity.dataService.searchKLine(activity.kline);

				new Thread(new KLineActivity$8$1(this)).start();
			}
		} else if (resourceId == GlobalUtil.getResourcesID(activity.res,
				"bottom_back", "string")) {
			activity.backToPrevActivity(false);
		}
	}
}
