/*
 * Builds the system menu screen. onCreate sets a titleless window, applies the locale, inflates a
 * layout looked up by name, adds a top toolbar whose one button opens InquiryActivity, and then
 * calls setMenuClickListener to fill the bottom toolbar with five tabs. Both toolbars route clicks
 * by comparing the received index with the string resource IDs given to their members. The list
 * rows come from a string-array resource, and a tapped row's position picks the target activity,
 * so the array order and the switch cases must stay in step. The res field is set early in
 * onCreate, before any helper or listener reads it.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemActivity extends BaseActivity {
	/**
	 * Set in onCreate and read by setMenuClickListener and every click listener, so it must be
	 * assigned before any of them run.
	 */
	Resources res;
	
	private String[] Tels = null;

	/** 设置主按钮事件 */
	private void setMenuClickListener() {
		LinearLayout mLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));
		// The bottom toolbar is built only when its container is empty, so a repeated call does
		// not add a second toolbar or listener.
		if (mLinearLayout.getChildCount() == 0) {
			ToolBar toolBarBottom = new ToolBar(this,
					1, null);
			mLinearLayout.addView(toolBarBottom);
			// Each member takes a string ID, which the click listener below also uses as the tab's
			// identity, plus two drawable IDs looked up by name.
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

			// An index that matches none of the five string IDs falls through every branch and
			// does nothing.
			toolBarBottom
					.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
						@Override
						public void onTabClick(int index) {
							Intent intent = new Intent();
							// With this flag, a target activity already in the task is brought to
							// the front instead of a new instance being created.
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							if (index == GlobalUtil.getResourcesID(res,
									"bottom_choice", "string")) {
								intent.setClass(SystemActivity.this,
										ChoiceList.class);
								startActivity(intent);
							} else if (index == GlobalUtil.getResourcesID(res,
									"bottom_rank", "string")) {
								intent.setClass(SystemActivity.this,
										RankList.class);
								startActivity(intent);
							} else if (index == GlobalUtil.getResourcesID(res,
									"bottom_index", "string")) {
								intent.setClass(SystemActivity.this,
										IndexList.class);
								startActivity(intent);
							} else if (index == GlobalUtil.getResourcesID(res,
									"bottom_inquiry", "string")) {
								// This tab ignores the intent built above: StartForDetail opens
								// DetailTrend with the code "EHSI" and its own flags.
								new StartForDetail().foward(SystemActivity.this,
										"EHSI", null, DetailTrend.class, false);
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
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = this.getResources();
		// Runs before the layout is inflated and before any text below is resolved.
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_system", "layout"));
		ListView mListView = (ListView) findViewById(GlobalUtil
				.getResourcesID(res, "SystemList", "id"));
		// 初始化顶部工具条
		ToolBar toolBarTop = new ToolBar(SystemActivity.this,
				0, null);
		toolBarTop.setTitle(GlobalUtil.getResourcesID(res, "system_label",
				"string"));
		// 显示查询按钮
		toolBarTop.setButtonText(GlobalUtil.getResourcesID(res,
				"inquiry_text", "string"));
		toolBarTop.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {

			@Override
			public void onTabClick(int index) {
				if (index == GlobalUtil.getResourcesID(res, "inquiry_text",
						"string")) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(SystemActivity.this,
							InquiryActivity.class);
					startActivity(intent);
				}
			}

		});
		LinearLayout topLin = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		topLin.addView(toolBarTop);
		// Must follow setContentView, because it looks up bottomLinearLayout in the inflated
		// layout.
		setMenuClickListener();
		List<String> data = new ArrayList<String>();
		// The CharSequence entries are copied into Strings for ArrayAdapter; an empty array gives
		// an empty list with nothing to click.
		CharSequence tempString[] = res.getTextArray(GlobalUtil
				.getResourcesID(res, "systemlist", "array"));
		for (int j = 0; j < tempString.length; j++) {
			data.add(tempString[j].toString());
		}
		ArrayAdapter<String> aa = new ArrayAdapter<String>(SystemActivity.this,
				android.R.layout.simple_expandable_list_item_1, data);
		mListView.setAdapter(aa);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Positions 0 to 5 only set the class on the shared intent. Position 6 builds its
				// own intent and starts it at once.
				switch (position) {
				case 0:
					intent.setClass(SystemActivity.this,
							ParameterActivity.class);
					break;
				case 1:
					intent.setClass(SystemActivity.this, FlowActivity.class);
					break;
				case 2:
					intent.setClass(SystemActivity.this, VersionActivity.class);
					break;
				case 3:
					intent.setClass(SystemActivity.this, HelpActivity.class);
					break;
				case 4:
					intent.setClass(SystemActivity.this, ServiceActivity.class);
					break;
				case 5:
					intent.setClass(SystemActivity.this, DutyActivity.class);
					break;
				case 6:
					Intent intentTel = new Intent(SystemActivity.this,
							TradeTelActivity.class);
					startActivity(intentTel);
					break;
				}
				// Position 6 has already started its own activity, so the shared intent is skipped
				// to avoid a second launch.
				if(position!=6){
				startActivity(intent);
				}
			}
		});
		// 退出交易模块管理处理器以及版本控制
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
		super.drawTradeTel(this);
	}

	protected void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}
}
