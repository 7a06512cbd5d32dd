/*
 * Displays one help text, picked by GlobalUtil.ISSHOWOTHERMARKET from two string resources, framed
 * by the shared top and bottom toolbars. onCreate only inflates the layout and sets the text. The
 * toolbars, the ExitHandler and VersionHandler calls and drawTradeTel all happen in onResume, so
 * they run again each time the screen returns to the front. setMenuClickListener checks each bar's
 * child count, so the repeated calls build each bar only once.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;

public class HelpActivity extends BaseActivity {
	/**
	 * Set in onCreate, which runs before the first onResume, so setMenuClickListener always has
	 * it.
	 */
	Resources res;

	private void setMenuClickListener() {
		LinearLayout topWidget = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res,"topLinearLayout", "id"));
		// Empty only on the first resume; later resumes skip rebuilding the title bar and its
		// listener.
		if (topWidget.getChildCount() == 0) {
			ToolBar toolBar = new ToolBar(HelpActivity.this,
					0, null);
			toolBar.setTitle(GlobalUtil.getResourcesID(res,"help_title", "string"));
			toolBar.setButtonText(GlobalUtil.getResourcesID(res,"inquiry_text", "string"));
			toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				public void onTabClick(int title) {
					// Only the inquiry button is handled; its intent brings an existing
					// InquiryActivity in the task to the front if there is one.
					if (title == GlobalUtil.getResourcesID(res,"inquiry_text", "string")) {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.setClass(HelpActivity.this,
								InquiryActivity.class);
						startActivity(intent);
					}
				}
			});
			topWidget.addView(toolBar);
		}
		// 将menu加入
		LinearLayout toolWidget = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res,"bottomLinearLayout", "id"));
		// Same guard for the bottom menu, so resuming does not append a second menu bar to the
		// layout.
		if (toolWidget.getChildCount() == 0) {
			ToolBar toolBar = new ToolBar(HelpActivity.this,
					1, null);
			toolWidget.addView(toolBar);
			// Titles are string resource IDs, and the listener below matches the clicked ID
			// against the same names, so adding a tab means adding both a member and a branch.
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,"bottom_choice",
					"string"), GlobalUtil.getResourcesID(res,"menu_zixuan1", "drawable"), GlobalUtil
					.getResourcesID(res,"menu_zixuan2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,"bottom_rank",
					"string"), GlobalUtil.getResourcesID(res,"menu_paihangbang1",
					"drawable"), GlobalUtil.getResourcesID(res,
					"menu_paihangbang2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,"bottom_index",
					"string"), GlobalUtil.getResourcesID(res,"menu_zhishu1", "drawable"), GlobalUtil
					.getResourcesID(res,"menu_zhishu2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,"bottom_inquiry",
					"string"), GlobalUtil.getResourcesID(res,
					"menu_geguziliao1", "drawable"), GlobalUtil
					.getResourcesID(res,"menu_geguziliao2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,"bottom_back",
					"string"), GlobalUtil.getResourcesID(res,"menu_fanhui1", "drawable"), GlobalUtil
					.getResourcesID(res,"menu_fanhui2", "drawable")));
			toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
						public void onTabClick(int title) {
							Intent t;
							// An ID matching none of the five branches is ignored.
							if (title == GlobalUtil.getResourcesID(res,"bottom_choice", "string")) {
								t = new Intent();
								t
										.setClass(HelpActivity.this,
												ChoiceList.class);
								t.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(t);
							} else if (title == GlobalUtil.getResourcesID(res,"bottom_rank",
									"string")) {
								t = new Intent();
								t.setClass(HelpActivity.this, RankList.class);
								t.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(t);
							} else if (title == GlobalUtil.getResourcesID(res,"bottom_index","string")) {
								Intent intent = new Intent();
								intent.setClass(HelpActivity.this, IndexList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							} else if (title == GlobalUtil.getResourcesID(res,"bottom_inquiry",
									"string")) {
								// The inquiry tab hands off to StartForDetail.foward with
								// DetailTrend as the target class instead of building an Intent
								// here.
								StartForDetail nextForDetail = new StartForDetail();
								nextForDetail.foward(HelpActivity.this,
										"EHSI", null,
										DetailTrend.class, false);
							} else if (title == GlobalUtil.getResourcesID(res,"bottom_back",
									"string")) {
								backToPrevActivity(false);
							}
						}
					});
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 将标题栏去掉
		res = getResources();
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res,"market_help", "layout"));
		TextView helpTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"Help_Text", "id"));
		// Chooses between help_text and help_text_hk; the flag is read only here, so a later
		// change to it shows only after the activity is created again.
		if (GlobalUtil.ISSHOWOTHERMARKET)
			helpTextView.setText(GlobalUtil.getResourcesID(res,"help_text", "string"));
		else
			helpTextView.setText(GlobalUtil.getResourcesID(res,
					"help_text_hk", "string"));

	}

	protected void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		// Called on every resume rather than once in onCreate; the child-count guards inside keep
		// the repeat calls from duplicating the bars.
		setMenuClickListener();
		ExitHandler.getInstance(this);

		VersionHandler.getInstance(this);
		super.drawTradeTel(this);
	}
}
