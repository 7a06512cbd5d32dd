package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.fennoto.common.market.service.GlobalUtil;

/**
 * 点击事件的实现类。
 * 
 */
public class MenuClickListener implements View.OnClickListener {
	private Activity activity;

	/**
	 * The activity is used both to start screens and to read resources.
	 */
	public MenuClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// View IDs are matched against resource IDs looked up by name at run time, not against
		// constants.
		int id = v.getId();
		Intent intent = new Intent();
		Resources res = activity.getResources();
		if (id == GlobalUtil.getResourcesID(res, "Menu_Choice", "id")) {
			intent.setClass(activity, ChoiceList.class);
		} else if (id == GlobalUtil.getResourcesID(res, "Menu_Rank", "id")) {
			intent.setClass(activity, RankList.class);
		} else if (id == GlobalUtil.getResourcesID(res, "Menu_Inquiry", "id")) {
			// Inquiry opens the index trend detail directly and leaves the intent without a
			// target, so the intent is not started below.
			String sCode = "EHSI";// 恒生沪深走向；
			String sName = null;
			new StartForDetail().foward(activity, sCode, null,DetailTrend.class,false);
		} else if (id == GlobalUtil.getResourcesID(res, "Menu_Index", "id")) {
			intent.setClass(activity, IndexList.class);
		}
		// Only an intent that a branch gave a target reaches this startActivity.
		if (intent.getComponent() != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		}
	}
}
