/*
 * Shows the detail screen for one quote: a price table, a price and trade chart, and a bottom area
 * holding buy and sell broker queues, US market status, or delayed-service tips. onResume reads
 * the "stockprice", "timergraphics" and "ids" extras, works out whether the quote is an index, a
 * futures code or an E-prefixed stock, rebuilds the bottom area and calls requestData. requestData
 * queries price, trades and brokers on a background thread, passes UI work through uiEventHandler,
 * and subscribes to push channels. The push* methods update the same fields later. closeChannel
 * drops those subscriptions before any code switch or refresh and in onPause.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.BrokersView;
import com.fennoto.common.common.component.BrokersView.BrokerType;
import com.fennoto.common.common.component.BrokersView.BrokersDisplayStyle;
import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.PriceView;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.common.util.BizCalculator;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.BasePriceModel;
import com.fennoto.common.market.model.BrokerList;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.model.Trade;
import com.fennoto.common.market.model.TradeChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fields are filled at different times: the views in onCreate, the quote and code list in
 * onResume, the trade and broker lists by the background query or push methods. The type flags are
 * reset by initPriceType on every code change.
 */
public class TeletextActivity extends BaseActivity {
	/**
	 * name of LOG_TAG
	 */
	public static final String LOG_TAG = "TeletextActivity";
	/** FP is {@link LinearLayout.LayoutParams#FILL_PARENT }*/
	private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	/** Down arrow "↓", shown when the price is below the compared price*/
	public static final String TAG_DOWN = "\u2193";
	/** Up arrow "↑", shown when the price is above the compared price*/
	public static final String TAG_UP = "\u2191";
	/** the code of MSG_UI_REFRESH_STOCK_TABLE*/
	private static final int MSG_UI_REFRESH_STOCK_TABLE = 1;
	/** the code of MSG_ADD_BROKER_VIEW_EXPAND_TIP*/
	private static final int MSG_ADD_BROKER_VIEW_EXPAND_TIP = 2;
	/** the code of SUSPENDED */
	private static final int MSG_ITEM_SUSPENDED_TIP = 3;
	/** the code of UPDATE_TITLE */
	private static final int MSG_UPDATE_TITLE = 4;
	private LinearLayout topLinearLayout;
	ToolBar topToolBar;
	private LinearLayout contentTopLinearLayout;
	private LinearLayout contentTopRightLinearLayout;
	private TableLayout priceTable;
	private TextView tvOpeningPrice;
	private TextView tvHighPrice;
	private TextView tvLowPrice;
	private TextView tvClosingPrice;
	private TextView tvCurrentPrice;
	private TextView tvUpDownAndExtent;
	private TextView tvVolume;
	private TextView tvBusinessVolume;
	private TextView tvBidAskSpread;		//買入賣出差價
	private TextView tvPE;
	
	private TextView tvLabelVolume;
	private TextView tvLabelBusinessVolume;
	private TextView tvLabelSpread;
	private TextView tvLabelPE;
	private TextView tvLabelNull;
	private TextView tvLabelNullValue;
	
	/**
	 * Padding row of the price table; it is removed for an index under the delayed service.
	 */
	private TableRow tableRowFill;        // 指數的填充行
	private LinearLayout contentBottomLinearLayout;
	
	private LinearLayout bottomLinearLayout;
	private ToolBar bottomToolBar;
	PriceView priceView;
	
	/**
	 * Built in onResume only for non-index, non-futures E-prefixed quotes outside the delayed
	 * service. Otherwise it stays null or keeps its earlier instance. BrokerListTouchListener
	 * reads and changes its display style.
	 */
	BrokersView buyBrokersView;
	BrokersView sellBrokersView;
	
	/**
	 * Obtained through DataService.getInstance(0). Its model field works as a busy marker: a query
	 * starts only when it is null, and each query path sets it back to null in finally.
	 */
	DataService dataService;
	StockPrice stockPrice;
	TimerGraphics timerGraphics;
	/**
	 * Codes the user can step through with prev and next; curIndex holds the position of the
	 * current code in it.
	 */
	String[] ids;
	/**
	 * the title of this window
	 */
	String title;
	/**
	 * Recent trades drawn by priceView. Its reqMax in requestData and the MAX in pushTradeChild
	 * keep the list to the same length.
	 */
	Trade trade;
	/**
	 * The full broker response; its first half goes to buyBrokerList and its second half to
	 * sellBrokerList.
	 */
	BrokerList brokerList;
	BrokerList buyBrokerList;
	BrokerList sellBrokerList;
	/**
	 * Memory copy is used to store the original TopLinearLayout layout params
	 */
	private LinearLayout.LayoutParams originalTopLp;
	/**
	 * Memory copy is used to store the original BottomLinearLayout layout params
	 */
	private LinearLayout.LayoutParams originalBottomLp;
	
	/**
	 * Read once in onCreate. In landscape, onResume jumps straight to the K-line query.
	 */
	private int screenOrientation = 0;
	private int screenWidth;
	private int screenHeight;
	
	ProgressDynDialog progressDialog;
	/**
	 * Daemon timer that refreshes the US market line every 30 seconds. It is cancelled in onPause
	 * and before a new one is scheduled.
	 */
	private Timer timer;
	private int teletext_buy_color;
	private int teletext_sell_color;
	private int teletext_price_unchanged_color;
	private int teletext_price_redbg_fg_color;
	private int teletext_price_greenbg_fg_color;
	private int teletext_buy_brokersview_bg_color;
	private int teletext_sell_brokersview_bg_color; 
	// 是否为指数 / 港股期货(代码在IndexList.HK_FUTURES_CODES中)
	boolean isIndexPrice = false;
	boolean isFuturesPrice = false;
	boolean isHKStock = true;      // 是否為港股，用於判斷經紀隊列是否顯示 
	// 原始的精度，用于历史交易明细中成交价精度显示.
	int accuracy = 3;
	/**
	 * 当前现货在ids数组中位置, 用于切换上一检索，下一检索
	 */
	private int curIndex = -1;
	/**
	 * US market status and time
	 */
	TextView usMarketInfo; 
	/**
	 * delayed-service tips shown in place of the broker queues
	 */
	TextView delayBrokersView;
	/**
	 * Flips only when the expand tip image exists, and is forced back to false by
	 * resetBrokersView.
	 */
	private boolean isBrokerViewExpand = false;
	private LinearLayout brokerViewExpandTipLayout;		// 添加BrokerView扩展提示Layout
	private ImageView brokerViewExpandTipImage;		// 添加BrokerView扩展提示Image
	TextView tvSuspendedTips;			// 停牌，提示信息.
	private Dialog menuDialog;
	Resources res;
	/**
	 * add broker view expand tip over the content
	 */
	final void addBrokerViewExpandTip(){
		// The tip is built at most once per activity; later calls keep the existing overlay.
		if(this.brokerViewExpandTipLayout==null){
			this.brokerViewExpandTipLayout = new LinearLayout(TeletextActivity.this);
			this.brokerViewExpandTipImage = new ImageView(TeletextActivity.this);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), GlobalUtil.getResourcesID(res, "control_up_expand", "drawable"));
			int bitmapHeight = bitmap.getHeight();
			
			this.brokerViewExpandTipImage.setImageBitmap(bitmap);
			this.brokerViewExpandTipImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					onClickBrokersView();
				}
			});
			this.brokerViewExpandTipImage.setImageBitmap(bitmap);
			this.brokerViewExpandTipLayout.addView(this.brokerViewExpandTipImage);
			// set the padding of this image.
			int x = 5;
			// The top padding places the arrow over the lower edge of the price view. For example,
			// a price view 200 tall, a toolbar 50 tall and a bitmap 30 tall give 200 + 50 - 30*2/3
			// - 5 = 225. This only works after layout, because it uses measured heights.
			int y = this.priceView.getMeasuredHeight()+this.topToolBar.getMeasuredHeight()-bitmapHeight*2/3-5;
			this.brokerViewExpandTipLayout.setPadding(x, y, 0, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.brokerViewExpandTipLayout.setLayoutParams(params);
			// addContentView lays the tip over the existing layout instead of inserting it into
			// the view tree.
			addContentView(this.brokerViewExpandTipLayout,params);
		}
	}
	
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread. The
	 * background query thread sends its UI updates here by message code.
	 */
	Handler uiEventHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UI_REFRESH_STOCK_TABLE:
				refreshStockDetailTable(stockPrice);
				break;
			case MSG_ADD_BROKER_VIEW_EXPAND_TIP:
				addBrokerViewExpandTip();
				break;
			case MSG_ITEM_SUSPENDED_TIP:
				// The suspended notice is built once and then only made visible again; onResume
				// hides it.
				if(tvSuspendedTips==null){
					int screenH = getWindowManager().getDefaultDisplay().getHeight();
					int screenW = getWindowManager().getDefaultDisplay().getWidth();
					LinearLayout ll = new LinearLayout(TeletextActivity.this);
					tvSuspendedTips = new TextView(TeletextActivity.this);
					String teletext_suspended_tips = res.getString(GlobalUtil.getResourcesID(res, "teletext_suspended_tips", "string"));
					tvSuspendedTips.setText(teletext_suspended_tips);
					tvSuspendedTips.setTextColor(Color.RED);
					tvSuspendedTips.setGravity(Gravity.CENTER);
					tvSuspendedTips.setTextSize(res.getDimension(GlobalUtil.getResourcesID(res, "sp12", "dimen")));
					Paint p = tvSuspendedTips.getPaint();
					int tvSuspendedTipWidth = (int)Math.ceil(p.measureText(teletext_suspended_tips));
					Paint.FontMetrics fm = p.getFontMetrics();
					int tvSuspendedTipHeight = (int)Math.ceil(fm.descent - fm.top);
					
					ll.addView(tvSuspendedTips);
					// Centers the text on screen. For example, on a 480x800 screen a 100-wide,
					// 20-high text gets left padding (480-100)/2 = 190 and top padding
					// (800-20)/2-10 = 380.
					ll.setPadding((screenW-tvSuspendedTipWidth)/2, (screenH-tvSuspendedTipHeight)/2-10, 0, 0);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					addContentView(ll,params);
				} else {
					tvSuspendedTips.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_UPDATE_TITLE:
				initTitleBar();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Receives the timer's ticks so that the US market text is set on the main thread instead of
	 * the timer thread.
	 */
	Handler taskHandler = new Handler() {
		// 刷新'US Stock Information' message.
		public void handleMessage(Message msg) {
			usMarketInfo.setText(getUSMarketInfo());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		// The locale is applied before the layout and strings are loaded, so they resolve in the
		// chosen language.
		GlobalUtil.setLocale(res);
		this.screenOrientation = Tools.getScreenOrientation(this);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		// Layouts, views, strings and colors are all looked up by name through
		// GlobalUtil.getResourcesID rather than by generated constants.
		setContentView(GlobalUtil.getResourcesID(res, "market_teletext", "layout"));
		
		contentTopLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "Content_Top_LinearLayout", "id"));
		contentTopRightLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "Content_TopRight_LinearLayout", "id"));
		
		priceView = new PriceView(this);
		priceView.setLayoutParams(new LinearLayout.LayoutParams(FP, FP));
		contentTopRightLinearLayout.addView(priceView);
		priceTable = (TableLayout) findViewById(GlobalUtil.getResourcesID(res, "topleft", "id"));
		tvOpeningPrice = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_opening_price", "id"));
		tvHighPrice = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_high_price", "id"));
		tvLowPrice = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_low_price", "id"));
		tvClosingPrice = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_closing_price", "id"));
		tvCurrentPrice = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_current_price", "id"));
		tvUpDownAndExtent = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_updown", "id"));
		tvVolume = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_volume", "id"));
		tvBusinessVolume = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_business_volume", "id"));
		tvBidAskSpread = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_bid_ask_spread", "id"));
		tvPE = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_pe", "id"));
		
		tvLabelVolume = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_label_volume", "id"));
		tvLabelBusinessVolume = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_label_business_volume", "id"));
		tvLabelSpread = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_label_spread", "id"));
		tvLabelPE = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_label_pe", "id"));
		tvLabelNull = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_label_null", "id"));
		tvLabelNullValue = (TextView) findViewById(GlobalUtil.getResourcesID(res, "teletext_null", "id"));
		
		tableRowFill = (TableRow) findViewById(GlobalUtil.getResourcesID(res, "teletext_row_fill", "id"));
		
		contentBottomLinearLayout = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "Content_bottom_LinearLayout", "id"));
		
		bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "Bottom_LinearLayout", "id"));
		bottomToolBar = new ToolBar(this, 1, null);
		bottomToolBar.setLayoutParams(new LinearLayout.LayoutParams(FP, FP));
		bottomLinearLayout.addView(bottomToolBar);
		topLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "Top_LinearLayout", "id"));
		topToolBar = new ToolBar(this, 0, null);
		topToolBar.setLayoutParams(new LinearLayout.LayoutParams(FP, FP));
		topLinearLayout.addView(topToolBar);
		
		initResColor();
		addBottomButtons();
		drawTradeTel(this);
		
		// Built here with the loading message; onResume creates it again if it is null.
		progressDialog = new ProgressDynDialog(this, res.getString(GlobalUtil.getResourcesID(res,"progress_msg", "string")));
		initResColor();
	}
	/**
	 * Resolves the theme colors once. getColor and the price-table foreground choice compare
	 * against these values.
	 */
	private void initResColor(){
		teletext_buy_color = res.getColor(GlobalUtil.getResourcesID(res, "teletext_buy", "color"));
		teletext_sell_color = res.getColor(GlobalUtil.getResourcesID(res, "teletext_sell", "color"));
		teletext_price_unchanged_color = res.getColor(GlobalUtil.getResourcesID(res, "teletext_price_unchanged", "color"));
		teletext_price_redbg_fg_color = res.getColor(GlobalUtil.getResourcesID(res, "teletext_price_redbg_fg", "color"));
		teletext_price_greenbg_fg_color = res.getColor(GlobalUtil.getResourcesID(res, "teletext_price_greenbg_fg", "color"));
		teletext_buy_brokersview_bg_color = res.getColor(GlobalUtil.getResourcesID(res, "teletext_buy_brokersview_bg", "color")); 
		teletext_sell_brokersview_bg_color = res.getColor(GlobalUtil.getResourcesID(res, "teletext_sell_brokersview_bg", "color"));
	}
	

	/**
	 * Builds the title as name + "[" + display code + "]", followed by the detail-screen suffix.
	 * The name is empty when the price child is not a BasePriceModel. It runs from onResume and
	 * again through MSG_UPDATE_TITLE once the price reply has arrived, and each call re-attaches
	 * the toolbar listener.
	 */
	final void initTitleBar() {
		title = "";
		if (stockPrice!=null) {
			String name = stockPrice.child instanceof BasePriceModel ? 
					((BasePriceModel) stockPrice.child).name : "";
			title = name + "[" + Tools.getStockCodeDisplayString(stockPrice.reqCode) + "]";
		}
		topToolBar.setTitleText(title + "-"
				+ res.getString(GlobalUtil.getResourcesID(res, "pricedetail_title", "string")));
		topToolBar.setButtonText( GlobalUtil.getResourcesID(res, "inquiry_text","string"));
		topToolBar.setMove(true);
		topToolBar.setmOnTabClickListener(new OnTabClickListener() {
			
			public void onTabClick(int id) {
				// Toolbar tab ids are string resource ids, so each branch compares against the
				// same name lookup used when the tab was created.
				if (id == GlobalUtil.getResourcesID(res, "inquiry_text","string")){
					Intent intent = new Intent();
					intent.setClass(TeletextActivity.this, InquiryActivity.class);
					Bundle extras = new Bundle();
					extras.putStringArray("ids", ids);
					extras.putSerializable("stockprice", stockPrice);
					extras.putString("nextactivity", "teletext");
					intent.putExtras(extras);
					// REORDER_TO_FRONT brings an existing instance of the target activity forward
					// instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}else if (id == GlobalUtil.getResourcesID(res, "menu_prev", "string")) {
					prev();
				}else if (id == GlobalUtil.getResourcesID(res, "menu_next", "string")){
					next();
				}
			}
		});
	}

	@Override
	protected void refreshUIData() {
		refresh();
	}
	/**
	 * Switches the broker views between full-data and normal style. Expanding saves copies of both
	 * containers' layout params, then sets the top weight to 888 (screen height 320 or less, or
	 * landscape) or 7, and the bottom weight to 1. Collapsing puts the saved params back.
	 * Code-only style counts as not expanded, so a tap from it also expands.
	 */
	final void onClickBrokersView() {
		//港期分时与明细和指数分时与明细控件分时界面需屏蔽点击事件
		if(!isFuturesPrice && !isIndexPrice){
			if (buyBrokersView.getDisplayStyle()==BrokersDisplayStyle.DISPLAY_ALL_DATA) {
				if (originalTopLp!=null) {
					contentTopLinearLayout.setLayoutParams(originalTopLp);
				}
				if (originalBottomLp!=null) {
					contentBottomLinearLayout.setLayoutParams(originalBottomLp);
				}
				buyBrokersView.postInvalidate(BrokersDisplayStyle.DISPLAY_NORMAL);
				sellBrokersView.postInvalidate(BrokersDisplayStyle.DISPLAY_NORMAL);
			} else {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) 
						contentTopLinearLayout.getLayoutParams();
				// A copy is needed because the params object obtained above is changed in place
				// next. Without the copy, collapsing would put back the changed weights.
				originalTopLp = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
				if (this.screenHeight<=320 || screenOrientation==Configuration.ORIENTATION_LANDSCAPE) {
					layoutParams.weight = 888f;
				} else {
					layoutParams.weight = 7f;
				}
				layoutParams.height = FP;
				contentTopLinearLayout.setLayoutParams(layoutParams);
				LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) 
						contentBottomLinearLayout.getLayoutParams();
				originalBottomLp = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams1);
				layoutParams1.weight = 1f;
				contentBottomLinearLayout.setLayoutParams(layoutParams1);
				buyBrokersView.postInvalidate(BrokersDisplayStyle.DISPLAY_ALL_DATA);
				sellBrokersView.postInvalidate(BrokersDisplayStyle.DISPLAY_ALL_DATA);
			}
			// The tip image hides while the views are expanded and shows while collapsed.
			if (this.brokerViewExpandTipImage!=null) {
				this.isBrokerViewExpand = !this.isBrokerViewExpand;
				if (this.isBrokerViewExpand) {
					this.brokerViewExpandTipImage.setVisibility(View.GONE);
				} else {
					this.brokerViewExpandTipImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * The channels for the old code are closed first, because closeChannel uses
	 * stockPrice.reqCode. For example, with three ids and curIndex 2 nothing happens; with
	 * curIndex -1 it moves to index 0.
	 */
	final void next() {
		if (ids!=null && ids.length>1 && curIndex<ids.length-1) {
			closeChannel();
			// The state is cleared before the new code is requested, so the next query starts from
			// the initial state.
			stockPrice.state = 0;
			stockPrice.reqCode = ids[++curIndex];
			initPriceType(stockPrice);
			refresh();
		}
	}
	

	/**
	 * Does nothing when curIndex is 0 or -1 or the list has fewer than two codes. Otherwise it
	 * moves one code back in the same order as next.
	 */
	final void prev() {
		if (ids!=null && ids.length>1 && curIndex>0) {
			closeChannel();
			stockPrice.state = 0;
			stockPrice.reqCode = ids[--curIndex];
			initPriceType(stockPrice);
			refresh();
		}
	}

	/**
	 * search data and show in k-line
	 * @param isSensorResume passed on to KLineActivity
	 */
	final void process(final boolean isSensorResume) {
		// Sends a K-line query (200 entries at most) for the current code on a worker thread.
		// KLineActivity is opened only if the progress dialog is still showing when the reply
		// arrives. If a query is already in flight (model non-null), nothing is sent and the
		// dialog is closed.
		dataService = DataService.getInstance(0);
		if (progressDialog!=null)	progressDialog.show();
		final KLine line = new KLine();
		line.reqCode = stockPrice.reqCode;
		line.reqType = 3;
		line.reqParam = 1;
		line.reqMax = 200;
		line.state = 0;
		if(dataService.model==null){
			new Thread()
			{
				@Override
				public void run()
				{
					GlobalUtil.modelLock=false;
					dataService.searchKLine(line);
					try {
						Tools.waittingForResponse(line);
						if (progressDialog!=null && progressDialog.isShowing()) {
							Intent intent = new Intent();
							intent.setClass(TeletextActivity.this, KLineActivity.class);
							Bundle extras = new Bundle();
							extras.putStringArray("ids", ids);
							extras.putString("title", title);
							extras.putSerializable("kline", line);
							extras.putBoolean("isSensorResume", isSensorResume);
							extras.putSerializable("prevClass", TeletextActivity.this.getClass());
							extras.putInt("accuracy", accuracy);
							intent.putExtras(extras);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					} catch (QueryTimeoutException e) {
						// A timeout goes to handleQueryTimeout with the model that timed out; no
						// screen is opened.
						handleQueryTimeout(e.getModel());
						e.printStackTrace();
					} finally {
						// Clearing model here, on success and on failure alike, lets the next
						// request pass the model==null check.
						dataService.model = null;
						if (progressDialog!=null)	progressDialog.dismiss();
					}
				}
			}.start();
		}else{
			if (progressDialog!=null)	progressDialog.dismiss();
		}
	}
	/**
	 * Runs on the main thread through MSG_UI_REFRESH_STOCK_TABLE, and directly only through that
	 * handler. A price of zero or less shows as blank text instead of a number, and accuracy is
	 * copied from the model for the other screens.
	 */
	final void refreshStockDetailTable(StockPrice price) {
		if (price!=null) {
			// set stock price
			if (price.child instanceof BasePriceModel) {
				BasePriceModel pm = (BasePriceModel) price.child;
				accuracy = pm.accuracy;
				// Colors compare each price with the previous close. For example, an open of 10.2
				// against a close of 10.0 selects stock color index 0, and an equal open selects
				// the unchanged color.
				final int color = getColor(pm.openPrice, pm.prvClosePrice);
				if (pm.openPrice>0) {
					tvOpeningPrice.setTextColor(color);
					tvOpeningPrice.setText(NumberUtil.decimalFormat(pm.openPrice, pm.accuracy));
				}else{
					tvOpeningPrice.setText("");
				}
				
				if (pm.highPrice>0) {
					final int color1 = getColor(pm.highPrice, pm.prvClosePrice);
					tvHighPrice.setTextColor(color1);
					tvHighPrice.setText(NumberUtil.decimalFormat(pm.highPrice, pm.accuracy));
				}else{
					tvHighPrice.setText("");
				}
				
				if (pm.lowPrice>0) {
					final int color1 = getColor(pm.lowPrice, pm.prvClosePrice);
					tvLowPrice.setTextColor(color1);
					tvLowPrice.setText(NumberUtil.decimalFormat(pm.lowPrice, pm.accuracy));
				}else{
					tvLowPrice.setText("");
				}
				if (pm.prvClosePrice>0) {
					tvClosingPrice.setText(NumberUtil.decimalFormat(pm.prvClosePrice, pm.accuracy));
				}else{
					tvClosingPrice.setText("");
				}
				if (pm.nominalPrice>0) {
					final int color1 = getColor(pm.nominalPrice, pm.prvClosePrice);
					// The current price is shown as a colored block. Its text color matches the
					// background: the green-background color for green or unchanged, the
					// red-background color for red, and white for any other color getStockColor
					// returns.
					tvCurrentPrice.setBackgroundColor(color1);
					int foregroundColor = Color.WHITE;
					if (color1==res.getColor(GlobalUtil.getResourcesID(res, "green", "color")) ||
							color1==teletext_price_unchanged_color) {
						foregroundColor = teletext_price_greenbg_fg_color;
					} else if (color1==res.getColor(GlobalUtil.getResourcesID(res, "red", "color"))) {
						foregroundColor = teletext_price_redbg_fg_color;
					}
					tvCurrentPrice.setTextColor(foregroundColor);
					final String upDown = getUpDownTag(pm.nominalPrice, pm.prvClosePrice);
					tvCurrentPrice.setText(upDown+" "+NumberUtil.decimalFormat(pm.nominalPrice, pm.accuracy));
				}else{
					tvCurrentPrice.setBackgroundColor(Color.BLACK);
					tvCurrentPrice.setText("");
				}

				
				// The change and the percentage are shown only when both prices are positive. The
				// percentage string is built with 2 decimals, and the change uses the quote's own
				// accuracy.
				if (pm.nominalPrice>0 && pm.prvClosePrice>0) {
					final double upDwon = BizCalculator.getUpDown(pm.nominalPrice, pm.prvClosePrice);
					final int fgc = getColor(upDwon);
					String extentDisplay = BizCalculator.getUpDownExtentString(pm.nominalPrice, pm.prvClosePrice, 2);
					tvUpDownAndExtent.setTextColor(fgc);
					tvUpDownAndExtent.setText(NumberUtil.decimalFormat(upDwon, pm.accuracy)+" "+extentDisplay);
				}else{
					tvUpDownAndExtent.setText("");
				}
				//进行成交量的转换
				tvVolume.setText(NumberUtil.volumeFormat(pm.share, GlobalUtil.language, true));
				
				// For an index or futures code, the volume label is renamed. For other quotes the
				// label set by the layout is kept.
				if (isIndexPrice) {
					tvLabelVolume.setText(res.getString(GlobalUtil.getResourcesID(res, "teletext_composition", "string")));		//成份股
				} else if (isFuturesPrice) {
					tvLabelVolume.setText(res.getString(GlobalUtil.getResourcesID(res, "teletext_spread", "string")));
				}
				
				if (pm.turnover>0) {
					tvBusinessVolume.setText(NumberUtil.volumeFormat(pm.turnover, GlobalUtil.language, true));
					if (isFuturesPrice) {
						tvLabelBusinessVolume.setText(res.getString(GlobalUtil.getResourcesID(res, "teletext_unbalanced", "string")));			//差額
					}
				}else{
					tvBusinessVolume.setText("");
				}
				
				if (isIndexPrice || isFuturesPrice) {
					tvLabelSpread.setText("");		//买入卖出价差
				} else {
					if (pm.nominalPrice>0) {
						// Integer.toHexString of an ARGB color gives eight hex digits, and
						// substring(2) drops the alpha. For example, 0xFF00FF00 becomes "ff00ff00"
						// and then "#00ff00", the form the HTML font tag expects.
						String buycolor_s = "#"+Integer.toHexString(teletext_buy_color).substring(2);
						String sellcolor_s = "#"+Integer.toHexString(teletext_sell_color).substring(2);
						
						StringBuilder sb = new StringBuilder("<font color='");
						// Text has the form "down / up": the step below the current price in the
						// buy color and the step above it in the sell color, as rendered by
						// Html.fromHtml.
						sb.append(buycolor_s).append("'>").append(NumberUtil.decimalFormat(BizCalculator.getPriceDownDiff(pm.nominalPrice), pm.accuracy))
						.append("</font><font color='#FFFFFF'> /</font><font color='").append(sellcolor_s);
						sb.append("'>").append(NumberUtil.decimalFormat(BizCalculator.getPriceUpDiff(pm.nominalPrice), pm.accuracy)).append("</font>");
						tvBidAskSpread.setText(Html.fromHtml(sb.toString()));
					}else{
						tvBidAskSpread.setText("");
					}
				}
				if(GlobalUtil.isDelayedService){
					if(isIndexPrice){							
						priceTable.removeView(tableRowFill);
					}
				}
			}
			// set stock price child
			if (price.child instanceof StockPriceChildren) {
				StockPriceChildren spc = (StockPriceChildren) price.child;
				// PE uses the child's own accuracy, which can differ from the price accuracy.
				tvPE.setText(NumberUtil.decimalFormat(spc.pe, spc.accuracy));
			}
			// Index and futures quotes never show PE, even if a StockPriceChildren value was set
			// above.
			if ((isIndexPrice || isFuturesPrice)) {
				tvPE.setText("");
				tvLabelPE.setText("");
			}
		}
	}
	
	/**
	 * Request price, trade and broker data of the current stock.
	 */
	private void requestData() {
		dataService = DataService.getInstance(0);
		if (stockPrice!=null  && stockPrice.reqCode!=null) {
			new Thread() {
				@Override
				public void run() {
					stockPrice.state = 0;// 初始状态
					if(dataService.model==null){
						GlobalUtil.modelLock=false;
					try {
						// 代码以E或e开头
						boolean isChina = 'E' == stockPrice.reqCode.charAt(0)
								|| 'e' == stockPrice.reqCode.charAt(0);
						// 除外恒指、国指、期指
						if (!isFuturesPrice && !isIndexPrice && isChina) {
							dataService.searchItemMessageInTeletxt(stockPrice);
							try {
								// A 2000 ms wait whose timeout is caught right here. A slow notice
								// only clears the toolbar tips and does not stop the price query.
								Tools.waittingForResponse(stockPrice, 2000L);
							} catch (QueryTimeoutException e) {
								e.printStackTrace();
							}
							if (stockPrice != null && stockPrice.state==1) {
								topToolBar.setBottomTips(stockPrice.teletextMsg);
							} else {
								topToolBar.setBottomTips(null);
							}
						} else {
							// 是否为美股（以N开头的都是美股）
							if ('N' == stockPrice.reqCode.charAt(0)) {
								// 美股信息要固定提示。
								topToolBar.setBottomTips(res.getString(GlobalUtil.getResourcesID(res, "us_stock_tip_info", "string")));
							} else {
								// 其他，不提示.
								topToolBar.setBottomTips(null);
							}
						}
						
						// The state is reset before each search, as at the start of run, so the
						// value left by the notice query is not carried into the price query.
						stockPrice.state = 0;
						dataService.searchPrice(stockPrice);
						
						Tools.waittingForResponse(stockPrice);
						// Reclassified after the reply, because the index flag depends on the type
						// of the child the price query filled in.
						initPriceType(stockPrice);
						// The title is set through the handler because this code runs off the main
						// thread.
						uiEventHandler.sendEmptyMessage(MSG_UPDATE_TITLE);
						if(GlobalUtil.isDelayedService){
							// 停牌
							if (stockPrice.state==1 && stockPrice.teletextMsg!=null) {
								// A notice containing "SUSPENDED" shows the centered suspended
								// notice. The text is matched as is, with case counting.
								if (stockPrice.teletextMsg.indexOf("SUSPENDED") != -1) {
									uiEventHandler.sendEmptyMessage(MSG_ITEM_SUSPENDED_TIP);
								}
							}
							uiEventHandler.sendEmptyMessage(MSG_UI_REFRESH_STOCK_TABLE);
							//设置指数或者期指实时价
							priceView.setStockPrice(stockPrice);
							trade = new Trade();
							trade.reqKey = stockPrice.reqCode;
							if (isIndexPrice) {
								// The trade counts here (4 for an index, 3 otherwise) match the
								// MAX that pushTradeChild uses under the delayed service.
								trade.reqMax=4;//恒指，国指
							} else {
								trade.reqMax=3;
							}
							dataService.searchTrade(trade);
							Tools.waittingForResponse(trade);
							priceView.postInvalidate(trade);
							if (GlobalUtil.pushFlag == 1) {
								// The busy marker is cleared and this activity is registered
								// before subscribing. closeChannel later releases the same channel
								// numbers with 0 in place of 1.
								dataService.model=null;
								dataService.currActivity=TeletextActivity.this;
								// subscribe to push channels
								dataService.requestItemChannel(stockPrice.reqCode,1,8);
								dataService.requestItemChannel(stockPrice.reqCode,1,1);
							}
							if (progressDialog!=null)	progressDialog.dismiss();
						}else{
							// 停牌
							if (stockPrice.state==1 && stockPrice.teletextMsg!=null) {
								if (stockPrice.teletextMsg.indexOf("SUSPENDED") != -1) {
									uiEventHandler.sendEmptyMessage(MSG_ITEM_SUSPENDED_TIP);
								}
							}
							
							uiEventHandler.sendEmptyMessage(MSG_UI_REFRESH_STOCK_TABLE);
							// 是否为港股，E开头
							if ('E' == stockPrice.reqCode.charAt(0)) {
								uiEventHandler.sendEmptyMessage(MSG_ADD_BROKER_VIEW_EXPAND_TIP);
							}
							//设置指数或者期指实时价
							priceView.setStockPrice(stockPrice);
							trade = new Trade();
							trade.reqKey = stockPrice.reqCode;
							if (isIndexPrice) {
								// On the real-time path an index keeps 10 trades; this matches the
								// MAX in pushTradeChild.
								trade.reqMax=10;//恒指，国指
							} else {
								trade.reqMax=3;
							}
							dataService.searchTrade(trade);
							Tools.waittingForResponse(trade);
							priceView.postInvalidate(trade);
							if (!isIndexPrice && !isFuturesPrice) {
								brokerList = new BrokerList();
								brokerList.reqStockCode = stockPrice.reqCode;
								dataService.queryBrokerList(brokerList, true);
								Tools.waittingForResponse(brokerList);
								GlobalUtil.modelLock = false;
								// Buyers are the first half and sellers the second. For example,
								// 20 entries split 10/10; 21 entries give 10 buyers and 11
								// sellers, because total / 2 rounds down.
								int total = brokerList.brokers.size();
								buyBrokerList = new BrokerList();
								sellBrokerList = new BrokerList();
								for (int i = 0; i < total / 2; i++) {
									buyBrokerList.brokers.add(brokerList.brokers.get(i));
								}
								for (int i = (total / 2); i < total; i++) {
									sellBrokerList.brokers.add(brokerList.brokers.get(i));
								}
								if (GlobalUtil.pushFlag == 1) {
									dataService.currActivity=TeletextActivity.this;
									// subscribe to push channels
									dataService.requestItemChannel(stockPrice.reqCode,1,2);
									dataService.requestItemChannel(stockPrice.reqCode,1,8);
									dataService.requestItemChannel(stockPrice.reqCode,1,1);
								}
								// The broker views may not exist, because onResume creates them
								// only for HK stocks outside the delayed service.
								if (buyBrokersView!=null) {
									buyBrokersView.postInvalidate(buyBrokerList);
								}
								if (sellBrokersView!=null) {
									sellBrokersView.postInvalidate(sellBrokerList);
								}
							} else {
								// Index and futures quotes subscribe only to channels 8 and 1,
								// with no broker channel.
								if (GlobalUtil.pushFlag == 1) {
									dataService.currActivity=TeletextActivity.this;
									// subscribe to push channels
									dataService.requestItemChannel(stockPrice.reqCode,1,8);
									dataService.requestItemChannel(stockPrice.reqCode,1,1);
								}
							}
							
							if (progressDialog!=null)	progressDialog.dismiss();
						}
					} catch (QueryTimeoutException e) {
						handleQueryTimeout(e.getModel());
						e.printStackTrace();
					} finally {
						// Runs after success or a timeout: it clears the busy marker and closes
						// the dialog.
						dataService.model = null;
						if (progressDialog!=null)	progressDialog.dismiss();
					}
					}else{
						if (progressDialog!=null)	progressDialog.dismiss();
					}
				}
			}.start();
		}else{
			if (progressDialog!=null)	progressDialog.dismiss();
		}
	}
	
	/**
	 * add bottom toolbar buttons
	 */
	protected void addBottomButtons() {
		bottomToolBar.addToolBarMember(new ToolBarMember(
				GlobalUtil.getResourcesID(res, "bottom_choice", "string"), 
				GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"), 
				GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
		
		bottomToolBar.addToolBarMember(new ToolBarMember(
				GlobalUtil.getResourcesID(res, "bottom_trend", "string"), 
				GlobalUtil.getResourcesID(res, "menu_fenshi1", "drawable"), 
				GlobalUtil.getResourcesID(res, "menu_fenshi2", "drawable")));
		
		bottomToolBar.addToolBarMember(new ToolBarMember(
				GlobalUtil.getResourcesID(res, "bottom_detail", "string"), 
				GlobalUtil.getResourcesID(res, "menu_mingxi1", "drawable"), 
				GlobalUtil.getResourcesID(res, "menu_mingxi2", "drawable")));
		
		bottomToolBar.addToolBarMember(new ToolBarMember( 
				GlobalUtil.getResourcesID(res, "teletext_price_style", "string"), 
				GlobalUtil.getResourcesID(res, "menu_fengge1", "drawable"), 
				GlobalUtil.getResourcesID(res, "menu_fengge2", "drawable")));
		
		bottomToolBar.addToolBarMember(new ToolBarMember(
				GlobalUtil.getResourcesID(res, "bottom_refresh", "string"), 
				GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"), 
				GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
		
		bottomToolBar.addToolBarMember(new ToolBarMember(
				GlobalUtil.getResourcesID(res, "bottom_back", "string"), 
				GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), 
				GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
		
		bottomToolBar.setmOnTabClickListener(new OnTabClickListener() {
			
			public void onTabClick(int id) {
				if (id == GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
					Intent intent = new Intent();
					intent.setClass(TeletextActivity.this, ChoiceList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (id == GlobalUtil.getResourcesID(res, "bottom_trend", "string")) {
					// Trend and detail are opened through helper objects with the current code,
					// title, accuracy and id list.
					new StartForDetail().foward(TeletextActivity.this, stockPrice.reqCode, ids, DetailTrend.class, true);
				} else if (id == GlobalUtil.getResourcesID(res, "bottom_detail", "string")) {
					new EnterDetailList().search(TeletextActivity.this, stockPrice.reqCode, title, accuracy, ids, true);
				} else if (id == GlobalUtil.getResourcesID(res, "teletext_price_style", "string")) {
					// The shared chart model is pointed at the current code before it goes to the
					// price-style screen.
					timerGraphics.reqCode = stockPrice.reqCode;
					Intent intent = new Intent();
					intent.setClass(TeletextActivity.this, PriceDetail.class);
					Bundle extras = new Bundle();
					extras.putStringArray("ids", ids);
					extras.putSerializable("stockprice", stockPrice);
					extras.putSerializable("timergraphics", timerGraphics);
					intent.putExtras(extras);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (id == GlobalUtil.getResourcesID(res, "bottom_refresh", "string")) {
					refresh();
				} else if (id == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
					backToPrevActivity(false);
				}
			}
		});
	}
	
	/**
	 * add stock to the choiceList
	 * @return true
	 */
	protected boolean addChoice(){
		Tools.addChoice(this, stockPrice.reqCode);
		return true;
	}


	/**
	 * create the customized menu dialog
	 * @return {@link Dialog}
	 */
	protected Dialog createMenuDialog() {
		ArrayList<ToolBarMember> menuMember = new ArrayList<ToolBarMember>();
		if (GlobalUtil.isTrade) {
			menuMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_buy", "string"), GlobalUtil.getResourcesID(res, "menu_mairu", "drawable"), -1));
			menuMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_sell", "string"), GlobalUtil.getResourcesID(res, "menu_maichu", "drawable"), -1));
		}
		menuMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_kline", "string"), GlobalUtil.getResourcesID(res, "menu_kxian", "drawable"), -1));
		menuMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_add", "string"), GlobalUtil.getResourcesID(res, "menu_tianjia", "drawable"), -1));
		menuMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "stock_news", "string"), GlobalUtil.getResourcesID(res, "menu_xinxidilei", "drawable"), -1));
		menuMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "system_label", "string"), GlobalUtil.getResourcesID(res, "menu_xitong", "drawable"), -1));
		menuMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_stock", "string"), GlobalUtil.getResourcesID(res, "menu_geguziliao", "drawable"), -1));
    	if(GlobalUtil.isDelayedService){
    		menuMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_qq_price", "string"), 
        			GlobalUtil.getResourcesID(res, "menu_qq_price", "drawable"), -1));
    	}
		return new CustomizeMenu(this, menuMember, new OnTabClickListener() {
			
			public void onTabClick(int id) {
				if (id == GlobalUtil.getResourcesID(res, "menu_buy", "string")) {
					// CTS超时时显示超时提示
					if("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime){
						GlobalUtil.showScreenOutTimeDialog();
					}else{
						Verification v = new Verification();
						try {
							// The order screen class is looked up by name from GlobalUtil. If the
							// class is missing, the stack trace is printed and nothing opens.
							Class<?> className = Class.forName(GlobalUtil.tradeBuyClassName);
							v.varify(TeletextActivity.this, className, stockPrice.reqCode, "B");
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				} else if (id == GlobalUtil.getResourcesID(res, "menu_sell", "string")) {
					// CTS超时时显示超时提示
					if("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime){
						GlobalUtil.showScreenOutTimeDialog();
					}else{
						Verification v = new Verification();
						try {
							Class<?> className = Class.forName(GlobalUtil.tradeSaleClassName);
							v.varify(TeletextActivity.this, className, stockPrice.reqCode, "S");
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				} else if (id == GlobalUtil.getResourcesID(res, "menu_kline", "string")) {
					process(false);
				} else if (id == GlobalUtil.getResourcesID(res, "menu_add", "string")) {
					addChoice();
				} else if (id == GlobalUtil.getResourcesID(res, "stock_news", "string")) {
					Intent intent = new Intent();
					intent.setClass(TeletextActivity.this, NewsMinesActivity.class);
					Bundle extras = new Bundle();
					extras.putString("title", title);
					extras.putString("code", stockPrice.reqCode);
					intent.putExtras(extras);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (id == GlobalUtil.getResourcesID(res, "system_label", "string")) {
					// The positions 0 to 6 must follow the order of entries in the systemlist
					// array resource; any other position does nothing.
					AlertDialog systemDialog = new AlertDialog.Builder(TeletextActivity.this).setItems(GlobalUtil.getResourcesID(res, "systemlist", "array"),new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface arg0, int arg1) {
							switch (arg1) {
							case 0:
								Intent intent0 = new Intent();
								intent0.setClass(TeletextActivity.this, ParameterActivity.class);
								intent0.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent0);
								break;
							case 1:
								new FlowDialog(TeletextActivity.this).show();
								
								break;
							case 2:
								new VersionDialog(TeletextActivity.this).show();
								break;
							case 3:
								new HelpDialog(TeletextActivity.this).show();
								break;
							case 4:
								Intent intent1 = new Intent();
								intent1.setClass(TeletextActivity.this, ServiceActivity.class);
								intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent1);
								break;
							case 5:
								Intent intent2 = new Intent();
								intent2.setClass(TeletextActivity.this, DutyActivity.class);
								intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent2);
								break;
							case 6:
							    Intent intent3 = new Intent();
							    intent3.setClass(TeletextActivity.this, TradeTelActivity.class);
								intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent3);
								break;
							default:
								break;
							}
						}
					}).show();
					WindowManager.LayoutParams params;
					params = systemDialog.getWindow().getAttributes(); 
					// The dim is set to nearly zero after the dialog is shown, and the dim flag is
					// then re-added so the new amount applies.
					params.dimAmount = 0.001f; // 设置为较浅的背景
					systemDialog.getWindow().setAttributes(params);
					systemDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				} else if (id == GlobalUtil.getResourcesID(res, "menu_stock", "string")) {
					Intent intent = new Intent();
					intent.setClass(TeletextActivity.this, StockSectionActivity.class);
					Bundle extras = new Bundle();
					extras.putString("code", stockPrice.reqCode);
					extras.putString("name", stockPrice.child instanceof BasePriceModel ? ((BasePriceModel)stockPrice.child).name:"");
					extras.putInt("accuracy", accuracy);
					intent.putExtras(extras);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (id == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
					backToPrevActivity(false);
				} else if (id == GlobalUtil.getResourcesID(res, "menu_qq_price", "string")){
					Intent intent = new Intent();
					intent.setClass(TeletextActivity.this, QQPriceWebView.class);
					Bundle extras = new Bundle();
					extras.putSerializable("stockprice", stockPrice);
					extras.putSerializable("timergraphics", timerGraphics);
					extras.putStringArray("ids", ids);
					intent.putExtras(extras);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
		}).createMenuDailog();
	}
	
	/**
	 * Returns stock color index 0 when the first argument is above the second, index 1 when it is
	 * below, and the unchanged color when they are equal. Callers pass the price first and the
	 * previous close second.
	 */
	public int getColor(double closingPrice,double nominalPrice){
		int color = this.teletext_price_unchanged_color;
		if (closingPrice > nominalPrice) {
			color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
		} else if (closingPrice < nominalPrice) {
			color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
		}
		return color;
	}
	
	/**
	 * color of an up/down value: rising, falling or unchanged
	 */
	private int getColor(double upDown){
		if (upDown > 0) {
			return GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
		} else if (upDown < 0) {
			return GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
		}
		return GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
	}
	/**
	 * up or down arrow comparing the two values, empty when equal
	 */
	private String getUpDownTag(double diff,double diff1){
		String upDown = "";
		if (diff > diff1) {
			upDown = TAG_UP;
		} else if (diff < diff1) {
			upDown = TAG_DOWN;
		}
		return upDown;
	}
	
	/**
	 * US market status and US Eastern time.
	 */
	final String getUSMarketInfo() {
		StringBuilder sb = new StringBuilder("");
		if (stockPrice.child instanceof StockPriceChildren) {
			StockPriceChildren spc = (StockPriceChildren) stockPrice.child;
			// 获取市场状态并输出
			double tempStatus = spc.buyVolume5;
			// Values above 1,000,000 are divided by 100 before lookup. For example, 150,000,000
			// becomes 1,500,000, while 900,000 is used as is.
			if (tempStatus > 1000000) {
				tempStatus = tempStatus / 100;
			}
			int marketStatusId = NumberUtil.getUSMarketStats(res, tempStatus);
			// 显示US Market State
			sb.append(res.getString(marketStatusId)).append("\t");
		}

		SimpleDateFormat format = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// 时间减去时差，转成美东时间.
		format.applyPattern("yyyy-MM-dd HH:mm ");
		double time = System.currentTimeMillis() - GlobalUtil.usTimeSpacing;
		String usTimeStr = format.format(time) + "EST";
		return sb.append(usTimeStr).toString();
	}
	
	/**
	 * resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		menuDialog = createMenuDialog();
		// 隐藏停牌提示文字
		if (tvSuspendedTips != null) {
			tvSuspendedTips.setVisibility(View.GONE);
		}
		resetBrokersView();
		
		// getExtras() is expected to be non-null here; a missing timergraphics extra is replaced
		// by an empty model.
		timerGraphics = (TimerGraphics) getIntent().getExtras().getSerializable("timergraphics");
		if (timerGraphics==null)	timerGraphics = new TimerGraphics();
		stockPrice = (StockPrice) getIntent().getExtras().getSerializable("stockprice");
		boolean isShowNull = false;// 是否为美股(N)，显示货币种类
		// A quote whose code starts with N shows a currency row with USD and takes the US market
		// layout in the bottom area.
		if (stockPrice != null && 'N' == (stockPrice.reqCode.charAt(0))) {
			tvLabelNull.setText(GlobalUtil.getResourcesID(res, "teletext_currency", "string"));
			tvLabelNullValue.setText("USD");
			isShowNull = true;
		} else {
			tvLabelNull.setText("");
			tvLabelNullValue.setText("");
			isShowNull = false;
		}
		
		ids = getIntent().getExtras().getStringArray("ids");
		if (ids!=null && stockPrice!=null) {
			for (int i=0; i < ids.length; i++) {
				// When no id matches, curIndex keeps its earlier value instead of being reset.
				if (ids[i].equals(stockPrice.reqCode)) {
					curIndex = i;
					break;
				}
			}
		}
		initPriceType(stockPrice);
		if (stockPrice!=null)	Tools.addHistory(stockPrice.reqCode);
		initTitleBar();
		if (screenOrientation==Configuration.ORIENTATION_LANDSCAPE) {// land
			this.process(true);
		} else {
			if (progressDialog!=null) {
				progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res,
						"progress_msg", "string")));
			} else {
				progressDialog = new ProgressDynDialog(this, res.getString(GlobalUtil.getResourcesID(res,
						"progress_msg", "string")));
			}
			progressDialog.show();
			// 清空底部区域
			contentBottomLinearLayout.removeAllViews();
			contentBottomLinearLayout.setOnTouchListener(null);
			// It is necessary that the current items are valid stock.
			if (stockPrice!=null && stockPrice.child!=null) {
				// 美股只显示市场信息（US Stock Information）
				if(!isIndexPrice && !isFuturesPrice && isShowNull){
					LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(
							FP, FP);
					usMarketInfo = new TextView(this);
					usMarketInfo.setText(this.getUSMarketInfo());
					this.usMarketInfo.setBackgroundColor(Color.BLACK);
					usMarketInfo.setGravity(Gravity.CENTER);
					this.contentBottomLinearLayout.addView(usMarketInfo, params11);
					
					// Any earlier timer is cancelled so that a second resume does not run two
					// 30-second refresh loops.
					if (timer!=null) {
						timer.cancel();
					}
					// US Market event handler
					timer = new Timer(true);
					timer.schedule(new TimerTask() {
						public void run() {
							//用于显示‘US Stock Information’的标签
							taskHandler.sendEmptyMessage(0);
						}
					}, 1000 * 30, 1000 * 30); // 30 second
					
				}else{
					if(!GlobalUtil.isDelayedService){
						// 展示BrokerList
						if (!isIndexPrice && !isFuturesPrice  && isHKStock) {
							buyBrokersView = new BrokersView(this, BrokerType.BUY);
							sellBrokersView = new BrokersView(this, BrokerType.SELL);
							this.buyBrokersView.setBackgroundColor(teletext_buy_brokersview_bg_color);
							this.sellBrokersView.setBackgroundColor(teletext_sell_brokersview_bg_color);
							
							android.widget.LinearLayout.LayoutParams lp1 = 
								new LinearLayout.LayoutParams(FP, FP, 1f);
							// One-pixel margins on the inner sides leave a 2-pixel gap between the
							// buy and sell panels.
							lp1.rightMargin = 1;
							android.widget.LinearLayout.LayoutParams lp2 = 
								new LinearLayout.LayoutParams(FP, FP, 1f);
							lp2.leftMargin = 1;
							this.contentBottomLinearLayout.addView(buyBrokersView, lp1);
							this.contentBottomLinearLayout.addView(sellBrokersView, lp2);
							// 设置触屏监听.
							this.contentBottomLinearLayout.setOnTouchListener(new BrokerListTouchListener(this));
						}else{
							LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(
									FP, FP);
							TextView tv = new TextView(this);
							tv.setBackgroundColor(Color.BLACK);
							this.contentBottomLinearLayout.addView(tv, params11);
						}
					}else{
						// 延时服务的提示信息
						delayBrokersView = new TextView(this) {
							protected void onDraw(Canvas canvas) {
								super.onDraw(canvas);
								int width = getMeasuredWidth();
								String tip1 = res.getString(GlobalUtil.getResourcesID(res,
										"teletext_brokerlist_delay_tip1", "string"));
								String tip2 = res.getString(GlobalUtil.getResourcesID(res,
										"teletext_brokerlist_delay_tip2", "string"));
								String tip3 = "";
								String tip4 = "";
								if (!isIndexPrice && !isFuturesPrice  && isHKStock) {// 只有港股显示  3，4 项
									tip3 = res.getString(GlobalUtil.getResourcesID(res,
											"teletext_brokerlist_delay_tip3", "string"));
									tip4 = res.getString(GlobalUtil.getResourcesID(res,
											"teletext_brokerlist_delay_tip4", "string"));
								}
								
								Paint p = getPaint();
								p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "teletext_delay_tip_fg", "color")));
								Paint.FontMetrics fm = p.getFontMetrics();
								int top = (int) Math.ceil(fm.descent - fm.top);
								float textWidth1 = p.measureText(tip1);
								float textWidth2 = p.measureText(tip2);
								float textWidth3 = p.measureText(tip3);
								float textWidth4 = p.measureText(tip4);
								float x1 = (width - textWidth1) / 2;
								float y1 = top;
								float x2 = (width - textWidth2) / 2;
								float y2 = top * 3;
								float x3 = (width - textWidth3) / 2;
								float y3 = top * 5;
								float x4 = (width - textWidth4) / 2;
								float y4 = top * 6;
								canvas.drawText(tip1, x1, y1, p);
								canvas.drawText(tip2, x2, y2, p);
								canvas.drawText(tip3, x3, y3, p);
								canvas.drawText(tip4, x4, y4, p);
							}
						};
						delayBrokersView.setBackgroundColor(Color.BLACK);
						LinearLayout.LayoutParams delayParams = new LinearLayout.LayoutParams(FP, FP);
						
						contentBottomLinearLayout.addView(delayBrokersView,delayParams);
					}
					
				}
				// The data request comes after the bottom views exist, because its broker step
				// posts to buyBrokersView and sellBrokersView.
				requestData();
				
			} else {
				// Without a valid quote child, no data is requested: the area is left blank and
				// the dialog is closed.
				TextView tv = new TextView(this);
				tv.setBackgroundColor(Color.BLACK);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(FP, FP);			
				
				this.contentBottomLinearLayout.addView(tv, params1);
				if (progressDialog!=null)	progressDialog.dismiss();
			}
			if (stockPrice != null) {
				// The ADR indicator is rebuilt for the code; without a quote, its image is hidden.
				initADRList(stockPrice.reqCode);
			} else {
				ImageView imageView = getADRImageView();
				if (imageView != null) {
					imageView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * pause
	 */
	@Override
	protected void onPause() {
		// The timer is stopped and the push channels dropped before the activity leaves the
		// foreground.
		if (timer!=null)	timer.cancel();
		closeChannel();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (menuDialog!=null) {
			menuDialog.dismiss();
			menuDialog = null;
		}
		if (progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}
	/**
	 * 停止接受通道消息
	 */
	private void closeChannel(){
		if (GlobalUtil.pushFlag == 1 && stockPrice != null&&dataService!=null) {
			if(!GlobalUtil.isDelayedService){
				dataService.requestItemChannel(stockPrice.reqCode,0,2);
			}
			dataService.requestItemChannel(stockPrice.reqCode,0,8);
			dataService.requestItemChannel(stockPrice.reqCode,0,1);
			dataService.currActivity=null;
		}
	}
	
	/**
	 * Shows the dialog, which requestData's thread closes on every path. Channels are dropped
	 * before the new query subscribes again.
	 */
	public void refresh() {
		if(progressDialog!=null)	progressDialog.show();
		closeChannel();
		requestData();
		if (stockPrice!=null) {
			initADRList(stockPrice.reqCode);
		} else {
			ImageView imageView = getADRImageView();
			if (imageView!=null) {
				imageView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * reset the layout params of BrokersView
	 */
	private void resetBrokersView() {
		if(buyBrokersView!=null) {
			if (buyBrokersView.getDisplayStyle()==BrokersDisplayStyle.DISPLAY_ALL_DATA) {
				if (originalTopLp!=null) {
					contentTopLinearLayout.setLayoutParams(originalTopLp);
				}
				if (originalBottomLp!=null) {
					contentBottomLinearLayout.setLayoutParams(originalBottomLp);
				}
				buyBrokersView.postInvalidate(BrokersDisplayStyle.DISPLAY_NORMAL);
				sellBrokersView.postInvalidate(BrokersDisplayStyle.DISPLAY_NORMAL);
				this.isBrokerViewExpand = false;
				if(this.brokerViewExpandTipImage!=null) {
					this.brokerViewExpandTipImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * initialize price type.
	 * @param stockPrice
	 */
	private void initPriceType(final StockPrice stockPrice){
		this.isIndexPrice = false;
		this.isFuturesPrice = false;
		this.isHKStock = true;
		if(stockPrice!=null){
			if (stockPrice.child!=null) {
				if (stockPrice.child instanceof IndexPriceChildren) {
					this.isIndexPrice = true;
				} else {
					this.isIndexPrice = false;
				}
			}
			for (int i = 0; i<IndexList.HK_FUTURES_CODES.length; i++) {
				if (IndexList.HK_FUTURES_CODES[i].equals(stockPrice.reqCode)) {
					this.isFuturesPrice = true;
					break;
				}
			}
			// Stock price with code is "E" is HKStock.
			if (stockPrice.reqCode==null || stockPrice.reqCode.startsWith("E")) {
				this.isHKStock = true;
			} else {
				this.isHKStock = false;
			}
		}
	}
	
	public StockPrice getStockPrice() {
		return stockPrice;
	}
	public Trade getTrade() {
		return trade;
	}

	/**
	 * Replaces the held quote; a null push is ignored. The table redraw is sent to the main-thread
	 * handler, while priceView is given the quote directly.
	 */
	public void pushStockPrice(final StockPrice stockPrice) {
		if (stockPrice!=null) {
			this.stockPrice = stockPrice;
			this.uiEventHandler.sendEmptyMessage(MSG_UI_REFRESH_STOCK_TABLE);
			priceView.setStockPrice(stockPrice);
		}
	}

	/**
	 * Does nothing until requestData has created trade. When the list already holds MAX entries,
	 * for example 3 of 3, one entry is removed from the front before the new trade is added, so it
	 * stays at 3.
	 */
	public void pushTradeChild(final TradeChildren tc){
		if (trade!=null && tc!=null) {
			int MAX = 3;
			// These limits match the reqMax values in requestData: 4 for an index under the
			// delayed service, 10 for an index otherwise, and 3 for anything else.
			if (stockPrice.child instanceof IndexPriceChildren) {//恒指、国指
				if(GlobalUtil.isDelayedService){
					MAX = 4;
				}else{
					MAX = 10;
				}
			}
			if (trade.subList.size()>=MAX) {
				for (int i=0; i<trade.subList.size()-MAX+1; i++) {
					trade.subList.remove(0);
				}
			}
			trade.subList.add(tc);
			priceView.postInvalidate(trade);
		}
	}
	/**
	 * 推送数据
	 * @param brokerIds
	 */
	public void pushBrokersData(int[] brokerIds, boolean type) {
		if (type) {
			buyBrokerList = new BrokerList();
			buyBrokerList.addBrokers(brokerIds);
			dataService.queryBrokerNames(buyBrokerList, false);
			if(buyBrokerList.brokers.size()==40){
				if (this.buyBrokersView!=null) {
					buyBrokersView.postInvalidate(buyBrokerList);
				}
			}
		} else {
			sellBrokerList = new BrokerList();
			sellBrokerList.addBrokers(brokerIds);
			dataService.queryBrokerNames(sellBrokerList, false);
			if(sellBrokerList.brokers.size()==40){
				if (this.sellBrokersView!=null) {
					sellBrokersView.postInvalidate(sellBrokerList);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if(menuDialog!=null)	menuDialog.show();
       return false;
	}

}
