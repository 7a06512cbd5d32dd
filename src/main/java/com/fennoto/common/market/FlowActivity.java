/*
 * Shows the process-wide traffic counters kept as static fields on GlobalUtil: bytes sent, bytes
 * received, time since GlobalUtil.beginSystemTime and the last clear time. onCreate inflates the
 * layout and adds a top toolbar whose only button opens InquiryActivity. It then reads the
 * counters once into four text views and wires the clear button, which zeroes the shared counters
 * and rewrites the views; the figures are not refreshed on a timer. setMenuClickListener then
 * fills the bottom bar with five navigation members. Every resource is looked up by name through
 * GlobalUtil.getResourcesID, so res must be set before any lookup.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FlowActivity extends BaseActivity {
	TextView sendTextView;
	TextView receiveTextView;
	TextView onlineTextView;
	TextView clearTextView;
	/**
	 * Assigned at the start of onCreate, before any getResourcesID call; every later lookup,
	 * including those inside the click listeners, goes through it.
	 */
	Resources res;

	private void setMenuClickListener() {
		LinearLayout toolWidget = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res,"bottomLinearLayout", "id"));
		// The child-count check keeps repeated calls from stacking a second menu bar; only a call
		// on an empty bottom layout builds it.
		if (toolWidget.getChildCount() == 0) {
			ToolBar toolBar = new ToolBar(FlowActivity.this,
					1, null);
			toolWidget.addView(toolBar);
			// Each member gets a string resource ID as its title plus two drawable IDs; that title
			// ID is the value the click listener later receives and compares.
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
			// Dispatches on the title ID: each branch compares against the same string resource
			// names used to build the members, so renaming one without the other leaves that tab
			// with no target.
			toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
						public void onTabClick(int title) {
							Intent t;
							if (title == GlobalUtil.getResourcesID(res,"bottom_choice", "string")) {
								t = new Intent();
								t.setClass(FlowActivity.this, ChoiceList.class);
								// REORDER_TO_FRONT brings an existing instance of the target
								// activity in the task to the front instead of creating another,
								// so switching between these screens does not keep stacking
								// copies.
								t.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(t);
							} else if (title == GlobalUtil.getResourcesID(res,"bottom_rank",
									"string")) {
								t = new Intent();
								t.setClass(FlowActivity.this, RankList.class);
								t.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(t);
							} else if (title == GlobalUtil.getResourcesID(res,"bottom_index","string")) {
								Intent intent = new Intent();
								intent.setClass(FlowActivity.this, IndexList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							} else if (title == GlobalUtil.getResourcesID(res,"bottom_inquiry",
									"string")) {
								// The inquiry tab goes through StartForDetail.foward with
								// DetailTrend as the target class, not through a plain Intent
								// built here.
								StartForDetail nextForDetail = new StartForDetail();
								nextForDetail.foward(FlowActivity.this,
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
		// Must run before setContentView; the framework rejects a window feature requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		// Applied before the layout is inflated, so the strings it pulls in follow the locale
		// GlobalUtil sets.
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res,"market_flow", "layout"));

		ToolBar toolBar = new ToolBar(FlowActivity.this, 0,
				null);
		toolBar.setTitle(GlobalUtil.getResourcesID(res,"system_flow", "string"));

		toolBar.setButtonText(GlobalUtil.getResourcesID(res,"inquiry_text", "string"));
		toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			public void onTabClick(int title) {
				// Only the inquiry button ID is handled; any other ID passed back is ignored.
				if (title == GlobalUtil.getResourcesID(res,"inquiry_text", "string")) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(FlowActivity.this, InquiryActivity.class);
					startActivity(intent);
				}
			}
		});
		((LinearLayout) findViewById(GlobalUtil.getResourcesID(res,"topLinearLayout", "id")))
				.addView(toolBar);

		sendTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"Flow_Send", "id"));
		receiveTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res,"Flow_Receive",
				"id"));
		onlineTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res,"Online_Time",
				"id"));
		clearTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res,"Clear_Time",
				"id"));
		// The B suffix is appended to whatever volumeFormat returns for the raw byte total and
		// GlobalUtil.language.
		sendTextView.setText(NumberUtil.volumeFormat(GlobalUtil.totalSendFlow,
				GlobalUtil.language, true)
				+ "B");
		receiveTextView.setText(NumberUtil.volumeFormat(
				GlobalUtil.totalReceiveFlow, GlobalUtil.language, true) + "B");

		// Whole seconds since beginSystemTime, split into hours, minutes and seconds: for 3725 s,
		// hour is 3725 / 3600 = 1, minute is (3725 % 3600) / 60 = 125 / 60 = 2, second is 3725 %
		// 60 = 5. Hours do not wrap at 24, and the cast applies to time before the division.
		long time = (System.currentTimeMillis() - GlobalUtil.beginSystemTime) / 1000;
		int hour = (int) time / 3600;
		int minute = (int) (time % 3600) / 60;
		int second = ((int) time) % 60;
		onlineTextView.setText(hour + res.getString(GlobalUtil.getResourcesID(res,"hour", "string")) + minute
				+ res.getString(GlobalUtil.getResourcesID(res,"minute", "string")) + second + res.getString(GlobalUtil.getResourcesID(res,"second", "string")));

		// clearSystemTime stays null until a clear happens; until then the view keeps the text the
		// layout gave it.
		if (GlobalUtil.clearSystemTime != null)
			clearTextView.setText(new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").format(GlobalUtil.clearSystemTime));

		// Resets the shared counters first, then writes zeroed text directly instead of
		// recomputing, so the views and GlobalUtil agree right after the tap and other screens
		// reading GlobalUtil see the reset as well.
		findViewById(GlobalUtil.getResourcesID(res,"ButtonClear", "id")).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						GlobalUtil.totalSendFlow = 0;
						GlobalUtil.totalReceiveFlow = 0;
						// Moving beginSystemTime to now restarts the online-time count from zero.
						GlobalUtil.beginSystemTime = System.currentTimeMillis();
						GlobalUtil.clearSystemTime = new Date();
						sendTextView.setText("0B");
						receiveTextView.setText("0B");
						onlineTextView.setText("0" + res.getString(GlobalUtil.getResourcesID(res,"hour", "string")) + "0"
								+ res.getString(GlobalUtil.getResourcesID(res,"minute", "string")) + "0"
								+ res.getString(GlobalUtil.getResourcesID(res,"second", "string")));
						clearTextView.setText(new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss")
								.format(GlobalUtil.clearSystemTime));
					}
				});

		// Runs after the top bar is added and the views are bound; it only fills the bottom bar.
		setMenuClickListener();
		// ExitHandler and VersionHandler are given this activity once here in onCreate, whereas
		// HelpActivity does the same on every resume.
		ExitHandler.getInstance(this);

		VersionHandler.getInstance(this);
		super.drawTradeTel(this);
	}

	/**
	 * Both lifecycle overrides only call through to BaseActivity.
	 */
	protected void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}
}
