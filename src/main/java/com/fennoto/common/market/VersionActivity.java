/*
 * Shows the version screen. It uses the same top toolbar as SystemActivity, whose inquiry button
 * opens InquiryActivity, and the same five-tab bottom toolbar; setMenuClickListener builds both.
 * onCreate sets a titleless window, applies the locale and inflates the layout before calling it,
 * because the helper looks up containers in that layout. Unlike SystemActivity, ExitHandler,
 * VersionHandler and drawTradeTel run in onResume, so they run again each time the screen comes
 * back to the front.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 版本信息界面
 * 
 * 
 */
public class VersionActivity extends BaseActivity {
	/**
	 * Assigned in onCreate before setMenuClickListener, which reads it along with both click
	 * listeners.
	 */
	Resources res;

	private void setMenuClickListener() {
		// Unlike the bottom toolbar, the top one has no empty-container guard; it is added once
		// because onCreate calls this method once.
		ToolBar toolBarTop = new ToolBar(this, 0, null);
		toolBarTop.setTitle(GlobalUtil.getResourcesID(res, "system_version",
				"string"));
		toolBarTop.setButtonText(GlobalUtil.getResourcesID(res,
				"inquiry_text", "string"));
		// Only the inquiry button's string ID triggers navigation; any other index is ignored.
		toolBarTop.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {

			@Override
			public void onTabClick(int index) {
				if (index == GlobalUtil.getResourcesID(res, "inquiry_text",
						"string")) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(VersionActivity.this,
							InquiryActivity.class);
					startActivity(intent);
				}
			}

		});
		LinearLayout topLin = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		topLin.addView(toolBarTop);
		LinearLayout mLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));
		// Builds the bottom toolbar only when its container has no children, so it is never added
		// twice.
		if (mLinearLayout.getChildCount() == 0) {
			ToolBar toolBarBottom = new ToolBar(this,
					1, null);
			mLinearLayout.addView(toolBarBottom);
			// Members carry a label string ID, which also serves as the tab's identity in the
			// listener, plus two drawable IDs.
			toolBarBottom.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_choice", "string"),
					GlobalUtil
							.getResourcesID(res, "menu_zixuan1", "drawable"),
					GlobalUtil
							.getResourcesID(res, "menu_zixuan2", "drawable")));
			toolBarBottom.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_rank", "string"), GlobalUtil
					.getResourcesID(res, "menu_paihangbang1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_paihangbang2",
							"drawable")));
			toolBarBottom.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_index", "string"), GlobalUtil
					.getResourcesID(res, "menu_zhishu1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));
			toolBarBottom.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_inquiry", "string"),
					GlobalUtil.getResourcesID(res, "menu_geguziliao1",
							"drawable"), GlobalUtil.getResourcesID(res,
							"menu_geguziliao2", "drawable")));
			toolBarBottom.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_back", "string"), GlobalUtil
					.getResourcesID(res, "menu_fanhui1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));

			// Routing matches SystemActivity: three tabs open list screens, one opens the detail
			// screen, and one goes back.
			toolBarBottom
					.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
						@Override
						public void onTabClick(int index) {
							Intent intent = new Intent();
							// Brings an existing instance of the target to the front instead of
							// stacking a new one.
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							if (index == GlobalUtil.getResourcesID(res,
									"bottom_choice", "string")) {
								intent.setClass(VersionActivity.this,
										ChoiceList.class);
								startActivity(intent);
							} else if (index == GlobalUtil.getResourcesID(res,
									"bottom_rank", "string")) {
								intent.setClass(VersionActivity.this,
										RankList.class);
								startActivity(intent);
							} else if (index == GlobalUtil.getResourcesID(res,
									"bottom_index", "string")) {
								intent.setClass(VersionActivity.this,
										IndexList.class);
								startActivity(intent);
							} else if (index == GlobalUtil.getResourcesID(res,
									"bottom_inquiry", "string")) {
								// Does not use the intent above; StartForDetail opens DetailTrend
								// with the code "EHSI".
								new StartForDetail().foward(
										VersionActivity.this, "EHSI", null,
										DetailTrend.class, false);
							} else if (index == GlobalUtil.getResourcesID(res,
									"bottom_back", "string")) {
								backToPrevActivity(false);
							}
						}
					});
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is where Android fixes the window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = this.getResources();
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_version",
				"layout"));
		// Called after setContentView so that topLinearLayout and bottomLinearLayout exist.
		setMenuClickListener();
	}

	protected void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		// 退出交易模块管理处理器以及版本控制
		ExitHandler.getInstance(this);
		// Runs on every resume, not only on first creation.
		VersionHandler.getInstance(this);
		super.drawTradeTel(this);
	}
}
