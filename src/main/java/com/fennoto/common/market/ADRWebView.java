/*
 * Shows a remote market-data web page inside this activity, chosen by an integer "type" and a
 * stock code from the launching intent. onCreate only installs the window and layout. onResume
 * does the real work on every resume: it sets panel weights for the orientation, reads the extras
 * or falls back to defaults, and builds or reuses the top and bottom toolbars. It then calls
 * showWebPage, which replaces the WebView with a new one. The fields res, type, title, stockCode
 * and webView carry state between these steps and the toolbar click listeners.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.service.GlobalUtil;

public class ADRWebView extends BaseActivity {

	/**
	 * Assigned in onCreate; every GlobalUtil.getResourcesID lookup in this class goes through it,
	 * so nothing else may run before onCreate.
	 */
	Resources res;
	private ToolBar topToolBar;
	private LinearLayout layout;
	/**
	 * The values an intent's "type" extra is matched against in showWebPage; type_logistic is 0,
	 * which is also what Bundle.getInt returns when extras exist but carry no "type" key.
	 */
	private final int type_top = 1;
	private final int type_hkbrokers = 2;
	private final int type_ganzhi = 3;
	private final int type_logistic = 0;
	private int type = type_top;
	/**
	 * Replaced by each showWebPage call; the bottom toolbar listener reads this field at click
	 * time, so refresh, back and forward act on the current view.
	 */
	WebView webView;
	private String title;
	private String stockCode;
	private ProgressDynDialog progressDialog;

	/**
	 * Prefixes the display form of the stock code for every type except 1 (type_top), e.g. type 2
	 * with title "T" gives "<code>-T". onResume reassigns title before calling this, so the prefix
	 * is applied once per resume instead of stacking.
	 */
	private void initTitle(){
		if(type!=1){
			String sc = Tools.getStockCodeDisplayString(stockCode);
			title = sc + "-" + title;
		}
	}
	/**
	 * Builds the bottom toolbar only when its container is empty, so repeated onResume calls do
	 * not add duplicate menus.
	 */
	private void setMenuClickListener() {

		LinearLayout menuLayout2 = (LinearLayout) this
				.findViewById(GlobalUtil.getResourcesID(res,"bottomLinearLayout", "id"));
		if (menuLayout2.getChildCount() == 0) {
			ToolBar menu = new ToolBar(this, 1, null);
			menuLayout2.addView(menu);

			menu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"bottom_refresh", "string"), GlobalUtil.getResourcesID(res,
					"menu_shuanxin1", "drawable"), GlobalUtil.getResourcesID(
					res, "menu_shuanxin2", "drawable")));
			menu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"prev_page", "string"), GlobalUtil.getResourcesID(res,
					"menu_shangyi1", "drawable"), GlobalUtil.getResourcesID(res,
					"menu_shangyi2", "drawable")));
			menu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"next_page", "string"), GlobalUtil.getResourcesID(res,
					"menu_xiayi1", "drawable"), GlobalUtil.getResourcesID(res,
					"menu_xiayi2", "drawable")));
			menu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"bottom_back", "string"), GlobalUtil.getResourcesID(res,
					"menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res,
					"menu_fanhui2", "drawable")));

			// The click position is compared with the same string resource IDs passed as each
			// member's first argument, so those IDs must stay unique among the four buttons.
			menu.setmOnTabClickListener(new OnTabClickListener() {
				@Override
				public void onTabClick(int buttonPos) {
					if (buttonPos == GlobalUtil.getResourcesID(res,
							"bottom_refresh", "string")) {
						// Reloads through the page's own JavaScript rather than calling
						// WebView.reload.
						webView.loadUrl("javascript:window.location.reload( true )");
					} else if (buttonPos == GlobalUtil.getResourcesID(res,
							"prev_page", "string")) {
						webView.goBack();

					} else if (buttonPos == GlobalUtil.getResourcesID(res,
							"next_page", "string")) {
						webView.goForward();
					} else if (buttonPos == GlobalUtil.getResourcesID(res,
							"bottom_back", "string")) {
						backToPrevActivity(false);
					}
				}
			});
		}
	}
	/**
	 * Clears the body container, picks the URL for the current type and attaches a freshly
	 * configured WebView. For stock types the first character of stockCode is dropped before
	 * encoding, so the default "E00001" is sent as "00001". A type matching no case leaves url
	 * empty. The method always returns true.
	 */
	private boolean	showWebPage(){

		layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res,"DetailTrend_LinearLayout", "id"));
		layout.removeAllViews();

		String url = "";
		switch(type){
		case type_top:
			url = "http://data.quotes.example/Mobile/TopMoney.aspx";
			break;
		case type_hkbrokers:
			url = "http://data.quotes.example/Mobile/TonBroker.aspx?q="+Uri.encode(stockCode.substring(1));
			break;
		case type_ganzhi:
			url = "http://data.quotes.example/Mobile/Adr.aspx?q="+Uri.encode(stockCode.substring(1));
			break;
		case type_logistic:
			url="http://data.quotes.example/Mobile/MoneyFlow.aspx?q="+Uri.encode(stockCode.substring(1));
			break;

		}
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		// A scale of 1 together with setUseWideViewPort(true) starts the page fully zoomed out to
		// fit the screen width.
		webView.setInitialScale(1);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		// LOAD_NO_CACHE makes every load fetch fresh data from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Loads every followed link inside this same WebView; returning true tells the WebView the
		// navigation is already handled, so no external browser opens.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		layout.addView(webView);
		return true;
	}

	/**
	 * FEATURE_NO_TITLE must be requested before setContentView, and the locale is set first so the
	 * inflated layout picks up the localized resources.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_adr", "layout"));

	}

	@Override
	public void onResume() {
		super.onResume();

		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		LinearLayout bodyLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bodyLinearLayout", "id"));
		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));

		// Weights are set on every resume, so a configuration change picks up the matching
		// proportions for the top, body and bottom panels.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((LinearLayout.LayoutParams) topLinearLayout.getLayoutParams()).weight = 4.3f;
			((LinearLayout.LayoutParams) bodyLinearLayout.getLayoutParams()).weight = 1.6f;
			((LinearLayout.LayoutParams) bottomLinearLayout.getLayoutParams()).weight = 4.3f;
		} else {
			((LinearLayout.LayoutParams) topLinearLayout.getLayoutParams()).weight = 4.5f;
			((LinearLayout.LayoutParams) bodyLinearLayout.getLayoutParams()).weight = 1.0f;
			((LinearLayout.LayoutParams) bottomLinearLayout.getLayoutParams()).weight = 4.5f;
		}
		// Without extras, the activity opens the type_top page with a default code and title.
		if(this.getIntent().getExtras()!=null){
			type  = this.getIntent().getExtras().getInt("type");
			title = this.getIntent().getExtras().getString("title");
			stockCode = this.getIntent().getExtras().getString("stockcode");
		}else{
			type  = type_top;
			stockCode = "E00001";
			title = "行业资金流向";
		}

		// Reuses the dialog across resumes and only refreshes its message.
		if(progressDialog==null){
			progressDialog = new ProgressDynDialog(ADRWebView.this,
					res.getString(GlobalUtil.getResourcesID(res,"progress_msg", "string")));
		}else{
			progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res,"progress_msg", "string")));
		}
		initTitle();
		// The toolbar instance survives across resumes; its title and listener are reassigned
		// every time.
		if(topToolBar==null){
			topToolBar = new ToolBar(this, 0, null);
		}

		topToolBar.setTitleText(title);
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res,
				"inquiry_text", "string"));
		topToolBar.setmOnTabClickListener(new OnTabClickListener() {
			@Override
			public void onTabClick(int buttonPos) {
				if (buttonPos == GlobalUtil.getResourcesID(res,
						"inquiry_text", "string")) {
					Intent intent = new Intent();
					intent.setClass(ADRWebView.this, InquiryActivity.class);
					// REORDER_TO_FRONT brings an existing InquiryActivity instance forward instead
					// of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					ADRWebView.this.startActivity(intent);
				}
			}
		});
		LinearLayout topLayout = (LinearLayout) this
				.findViewById(GlobalUtil.getResourcesID(res,
						"topLinearLayout", "id"));
		// Added only once; on later resumes the same topToolBar is already attached.
		if (topLayout.getChildCount() == 0) {
			topLayout.addView(topToolBar);
		}
		setMenuClickListener();
		// Runs on every resume, so returning to this screen rebuilds the WebView and reloads the
		// page.
		this.showWebPage();
		drawTradeTel(this);
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);

	}

}
