/*
 * Builds a screen with a top toolbar carrying an inquiry button and a bottom toolbar of five
 * navigation tabs. Every layout, string and drawable is looked up by name through GlobalUtil,
 * after the locale has been applied. Clicks arrive as ids and are matched against the same string
 * resource ids that labelled the buttons. Most tabs start an activity with
 * FLAG_ACTIVITY_SINGLE_TOP. One opens a detail view through StartForDetail, and one goes back. On
 * each resume the screen rebinds the shared ExitHandler to itself and asks the base class to draw
 * the trade telephone line.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.market.service.GlobalUtil;

public class DutyActivity extends BaseActivity {

	Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//更新资源
		res = getResources();
		// The locale is applied before any resource lookup so that the layout and every label
		// below resolve in the current language.
		GlobalUtil.setLocale(res);
		//布局文件
		this.setContentView(GlobalUtil.getResourcesID(res, "market_duty", "layout"));
		//顶部工具栏
		ToolBar toolBar = new ToolBar(this, 0, null);
		toolBar.setTitle(GlobalUtil.getResourcesID(res, "system_duty", "string"));
		toolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		//顶部工具栏的点击监听
		toolBar.setmOnTabClickListener(new OnTabClickListener() {
			@Override
			public void onTabClick(int id) {
				// The clicked id is the string resource id passed to setButtonText, so the button
				// is identified by its label resource.
				if (id == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
					Intent intent = new Intent();
					intent.setClass(DutyActivity.this, InquiryActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					DutyActivity.this.startActivity(intent);
				}
			}
		});
		//布局屏幕
		LinearLayout top_content = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		top_content.addView(toolBar);

		LinearLayout bottom_content = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		// The bottom bar is built only when the inflated layout supplies no children of its own,
		// so no second bar is stacked on existing content.
		if (bottom_content.getChildCount() == 0) {
			
			//底部工具栏
			ToolBar bar = new ToolBar(this, 1, null);
			bottom_content.addView(bar);
			//组件
			bar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_choice", "string"),
					GlobalUtil.getResourcesID(res, "menu_zixuan1",
							"drawable"), GlobalUtil.getResourcesID(res,
							"menu_zixuan2", "drawable")));

			bar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_rank", "string"), GlobalUtil
					.getResourcesID(res, "menu_paihangbang1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_paihangbang2",
							"drawable")));

			bar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_index", "string"),
					GlobalUtil.getResourcesID(res, "menu_zhishu1",
							"drawable"), GlobalUtil.getResourcesID(res,
							"menu_zhishu2", "drawable")));

			bar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_inquiry", "string"),
					GlobalUtil.getResourcesID(res, "menu_geguziliao1",
							"drawable"), GlobalUtil.getResourcesID(res,
							"menu_geguziliao2", "drawable")));

			bar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_back", "string"),
					GlobalUtil.getResourcesID(res, "menu_fanhui1",
							"drawable"), GlobalUtil.getResourcesID(res,
							"menu_fanhui2", "drawable")));
			//底部工具栏的点击监听
			bar.setmOnTabClickListener(new OnTabClickListener() {
				@Override
				public void onTabClick(int id) {

					// One intent serves all branches; the inquiry and back branches leave it
					// unused.
					Intent intent = new Intent();
					if (id == GlobalUtil
							.getResourcesID(res, "bottom_choice", "string")) {

						intent.setClass(DutyActivity.this, ChoiceList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						DutyActivity.this.startActivity(intent);
					} else if (id == GlobalUtil
							.getResourcesID(res, "bottom_rank", "string")) {
						intent.setClass(DutyActivity.this, RankList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						DutyActivity.this.startActivity(intent);
					} else if (id == GlobalUtil
							.getResourcesID(res, "bottom_index", "string")) {
						intent.setClass(DutyActivity.this, IndexList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						DutyActivity.this.startActivity(intent);
					} else if (id == GlobalUtil
							.getResourcesID(res, "bottom_inquiry", "string")) {
						// This tab does not start an activity directly; it forwards the fixed key
						// "EHSI" with DetailTrend as the target.
						StartForDetail sfd = new StartForDetail();
						sfd.foward(DutyActivity.this, "EHSI",
								null, DetailTrend.class, false);

					} else if (id == GlobalUtil.getResourcesID(res,
							"bottom_back", "string")) {
						backToPrevActivity(false);
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passing this activity rebinds the ExitHandler singleton, so a later forced-exit alert is
		// shown on this screen while it is in front.
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);

		super.drawTradeTel(DutyActivity.this);
	}

	private void setMenuClickListener() {

	}


}
