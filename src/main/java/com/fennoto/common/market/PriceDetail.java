/*
 * Shows a detailed quote screen for one code taken from a list of codes (`ids`), with previous and
 * next paging through that list. The StockPrice and TimerGraphics objects arrive as intent extras.
 * PriceView draws the order-book levels and statistics rows, and SwitchButtonMenu draws a header
 * with the current price, the change and a five/ten level switch. Every query goes the same way: a
 * DataService search call, then a worker thread blocking in Tools.waittingForResponse, then a
 * Handler message that reads dataService.model. A non-null dataService.model, a non-null
 * klineHandler and GlobalUtil.modelLock serve as shared guards, so only one request runs at a
 * time. Updates come from a push channel when GlobalUtil.pushFlag is 1, or otherwise from a
 * polling thread every GlobalUtil.interval_time seconds.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.model.TimerGraphicsChildren;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class PriceDetail extends BaseActivity {

	/**
	 * Position of stockPrice.reqCode inside ids. It stays -1 until onResume finds the code in the
	 * list. next() and prev() move it before their request is answered, and the bounds checks
	 * there use it.
	 */
	private int curIndex = -1;

	private DBProvider provider = null;

	/**
	 * Number of decimal places used to format every price. The default of 3 holds only until
	 * initStockPrice or initIndexPrice copies the value from the quote's child object.
	 */
	int accuracy = 3;
	/**
	 * The arrays from here to times are rebuilt by initTimerPrice on every draw, each with one
	 * entry per element of timerGraphics.subList.
	 */
	private double[] price = null;
	private double[] share = null;
	private int[] direction = null;
	/**
	 * Per-minute average price: cumulative turnover divided by cumulative share, or a plain
	 * running mean of prices when that result falls outside the high/low band.
	 */
	double[] average_price = null;

	private double[] turnOver = null;

	private String[] times = null;
	/**
	 * High and low start at 0 and Double.MAX_VALUE so that unset values are recognisable. Both are
	 * overwritten from the quote child before initTimerPrice uses them to build its band.
	 */
	double actual_max_price = 0;
	double actual_min_price = Double.MAX_VALUE;
	double open_price = 0;

	double current_price = 0;

	/**
	 * Unlike min_share, this value is not reset in initTimerPrice, so it holds the largest share
	 * value seen since the activity was created.
	 */
	private double max_share = 0;
	private double min_share = Double.MAX_VALUE;

	double total_share = 0;
	double total_money = 0;

	int width = 0;
	int height = 0;
	double prvClose = 0;

	/**
	 * Ten order-book levels per side. Index 0 is the best level, filled from sellPrice or
	 * buyPrice, and index 9 is the tenth level. initStockPrice fills these arrays and both drawing
	 * loops index into them.
	 */
	double[] sell_price = new double[10];
	double[] sell_volume = new double[10];
	double[] sell_brokers = new double[10];
	double[] buy_price = new double[10];
	double[] buy_volume = new double[10];
	double[] buy_brokers = new double[10];

	/**
	 * Width of the digit "2" at fontSize, measured in onResume. It serves as the horizontal unit
	 * for offsets in the order-book layout.
	 */
	int digitWidth;

	/**
	 * Half of digitWidth. It is used as small padding around text and as the gap added to
	 * fontHeight to give rowHeight.
	 */
	int adjust_slight;

	/**
	 * Vertical step between drawn rows. Example: fontHeight 20 and digitWidth 10 give
	 * adjust_slight 5 and rowHeight 25, so six rows take 150 pixels.
	 */
	int rowHeight;

	/**
	 * Copied from the stock child. Drawn in the down colour, while wai_pan is drawn in the up
	 * colour, on the last statistics row of the stock layout.
	 */
	double nei_pan = 0;

	double wai_pan = 0;

	/**
	 * Codes that next() and prev() step through. They are also passed on to every screen opened
	 * from here, so that screen can page through the same list.
	 */
	String[] ids;

	StockPrice stockPrice;

	TimerGraphics timerGraphics;

	KLine kline;

	/**
	 * Preformatted change rate and change amount, produced by NumberUtil from nominal and previous
	 * close prices. SwitchButtonMenu draws both.
	 */
	String rate = "";
	String difference = "";

	int fontHeight = 0;

	/**
	 * Daemon timer created in every onResume and cancelled in onPause. A cancelled Timer cannot be
	 * scheduled again, so each resume needs a new one.
	 */
	private Timer timer;

	DataService dataService;

	/**
	 * A single Paint shared by PriceView and SwitchButtonMenu. Each drawing step sets its own
	 * colour and size first, and any enlarged text size is put back to fontSize afterwards.
	 */
	Paint p;

	CharSequence[] sell_label;

	CharSequence[] buy_label;

	Resources res;

	String title;

	String stockName;

	PriceView priceView;

	/**
	 * Header view. It is rebuilt in each onResume and is added to switchMenulayout lazily, from
	 * PriceView.onDraw.
	 */
	SwitchButtonMenu switchButtonMenu;

	ProgressDialog progressDialog;

	/**
	 * Installed by PriceView.refresh. Worker threads send it an empty message once a price or
	 * time-graph reply has arrived.
	 */
	Handler handler;

	LinearLayout switchMenulayout;

	LinearLayout layout;

	/**
	 * Non-null only while a K-line request started by process() is pending. next, prev, refresh,
	 * polling and the price handler all skip their work while it is set.
	 */
	Handler klineHandler;

	float fontSize = 0;

	/**
	 * True while the current PriceView may poll and accept replies. The PriceView constructor sets
	 * it, and onPause and a successful K-line response clear it.
	 */
	boolean isLoop;
	
	/**
	 * Read by the OK button of the dialog built in dialogCreate; its trimmed text is passed to
	 * SearchPrice.
	 */
	EditText dialogEditText;

	double priceEarning;
	double volumeRatio;
	/**
	 * diffY is the vertical scroll offset of PriceView content: 0 at the top and negative when
	 * scrolled up. maxDiffY is the lowest allowed value, set on each draw. touchY is the y of the
	 * last ACTION_DOWN.
	 */
	int maxDiffY, diffY, touchY;
	
	/**
	 * Chooses ten-level display over five-level display. SwitchButtonMenu.onTouch toggles it, and
	 * the drawing loops use it to pick their start indexes.
	 */
	boolean isTenPrice = false;

	/**
	 * The intent whose extras were last loaded, compared in onResume so the same extras are not
	 * applied twice.
	 */
	private Intent shownIntent;

	/**
	 * Counts copied from an index quote and drawn only by drawIndexPriceDetail.
	 */
	int rise, unchg, down;
	/**
	 * Copied from the stock child. The value 70 changes the order-book layout for codes starting
	 * with 'E'.
	 */
	int itemType;

	
	/**
	 * Reads the screen width once here, so width keeps this value for the life of the instance.
	 * Sets the layout found by name and builds the shared progress dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		width = getWindowManager().getDefaultDisplay().getWidth();

		res = this.getResources();

		GlobalUtil.setLocale(res);

		setContentView(GlobalUtil.getResourcesID(res, "market_pricedetail", "layout"));

		initProgressDialog();
	}
	
	public StockPrice getStockPrice() {
		return stockPrice;
	}

	/**
	 * Builds a Rect anchored at 0,0 whose width is the measured text width at the given size and
	 * whose height is the ceiling of descent minus ascent. SwitchButtonMenu uses it to place
	 * header text.
	 */
	final Rect getTextRect(String txt, float fontSize) {
		Paint f = new Paint(Paint.ANTI_ALIAS_FLAG);
		f.setTextSize(fontSize);
		f.measureText(txt, 0, txt.length());
		Paint.FontMetrics fm = f.getFontMetrics();
		double pTxtHeight1 = Math.ceil(fm.descent - fm.ascent);
		double pTxtWidth1 = f.measureText(txt, 0, txt.length());
		Rect rect = new Rect();
		rect.set(0, 0, (int) pTxtWidth1, (int) pTxtHeight1);
		return rect;
	}

	// 获取股票
	final String getCode() {
		return Tools.getStockCodeDisplayString(stockPrice.reqCode);
	}

	// 股票指数
	final void initIndexPrice() {
		IndexPriceChildren indexPrice = (IndexPriceChildren) stockPrice.child;
		// 精度
		accuracy = indexPrice.accuracy;
		// 现价
		current_price = indexPrice.nominalPrice;
		// The change amount uses the quote's own accuracy, while the change rate always uses two
		// decimals.
		difference = NumberUtil.getUpDown(indexPrice.nominalPrice,
				indexPrice.prvClosePrice, accuracy);
		rate = NumberUtil.getDataExtent(indexPrice.nominalPrice, indexPrice.prvClosePrice,
				2);
		// 成交量
		total_share = indexPrice.share;
		// 成交额
		total_money = indexPrice.turnover;
		// 最高价
		actual_max_price = indexPrice.highPrice;
		// 最低价
		actual_min_price = indexPrice.lowPrice;
		// 昨日收盘价
		prvClose = indexPrice.prvClosePrice;
		rise = indexPrice.rise;
		unchg = indexPrice.unchg;
		down = indexPrice.down;
		open_price = indexPrice.openPrice;
		volumeRatio = indexPrice.liangBi;
	}
	

	/**
	 * Builds one indeterminate, non-cancelable progress dialog that is shared by every request in
	 * this screen; each request shows it and the matching reply or timeout dismisses it.
	 */
	private void initProgressDialog() {

		Resources res = this.getResources();

		progressDialog = new ProgressDialog(PriceDetail.this);

		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res,
				"progress_msg", "string")));

		progressDialog.setIndeterminate(true);

		progressDialog.setMax(100);

		progressDialog.incrementProgressBy(30);

		progressDialog.incrementSecondaryProgressBy(70);

		progressDialog.setCancelable(false);

		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// The first press of the search key is consumed so it cannot act while the dialog
				// is up. Repeats of the key fall through.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0) {

					return true;
				}
				// Back dismisses the dialog even though it is non-cancelable, but false is still
				// returned so the key also reaches other handlers.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
				}
				return false;
			}
		});
	}

	// 股票
	final void initStockPrice() {
		StockPriceChildren stockPrice = (StockPriceChildren) this.stockPrice.child;
		// 精度
		accuracy = stockPrice.accuracy;
		// 现价
		current_price = stockPrice.nominalPrice;
		difference = NumberUtil.getUpDown(stockPrice.nominalPrice,
				stockPrice.prvClosePrice, accuracy);
		rate = NumberUtil.getDataExtent(stockPrice.nominalPrice, stockPrice.prvClosePrice,
				2);
		// 成交量
		total_share = stockPrice.share;
		// 成交额
		total_money = stockPrice.turnover;
		// 内盘
		nei_pan = stockPrice.neiPan;
		// 外盘
		wai_pan = stockPrice.waiPan;
		// 最高价
		actual_max_price = stockPrice.highPrice;
		// 最低价
		actual_min_price = stockPrice.lowPrice;
		// 昨日收盘价
		prvClose = stockPrice.prvClosePrice;

		sell_price[0] = stockPrice.sellPrice;

		sell_price[1] = stockPrice.sellPrice2;
		sell_price[2] = stockPrice.sellPrice3;
		sell_price[3] = stockPrice.sellPrice4;
		sell_price[4] = stockPrice.sellPrice5;
		sell_price[5] = stockPrice.sellPrice6;
		sell_price[6] = stockPrice.sellPrice7;
		sell_price[7] = stockPrice.sellPrice8;
		sell_price[8] = stockPrice.sellPrice9;
		sell_price[9] = stockPrice.sellPrice10;

		sell_volume[0] = stockPrice.sellVolume;

		sell_volume[1] = stockPrice.sellVolume2;
		sell_volume[2] = stockPrice.sellVolume3;
		sell_volume[3] = stockPrice.sellVolume4;
		sell_volume[4] = stockPrice.sellVolume5;
		sell_volume[5] = stockPrice.sellVolume6;
		sell_volume[6] = stockPrice.sellVolume7;
		sell_volume[7] = stockPrice.sellVolume8;
		sell_volume[8] = stockPrice.sellVolume9;
		sell_volume[9] = stockPrice.sellVolume10;

		sell_brokers[0] = stockPrice.sellBrokers;

		sell_brokers[1] = stockPrice.sellBrokers2;
		sell_brokers[2] = stockPrice.sellBrokers3;
		sell_brokers[3] = stockPrice.sellBrokers4;
		sell_brokers[4] = stockPrice.sellBrokers5;
		sell_brokers[5] = stockPrice.sellBrokers6;
		sell_brokers[6] = stockPrice.sellBrokers7;
		sell_brokers[7] = stockPrice.sellBrokers8;
		sell_brokers[8] = stockPrice.sellBrokers9;
		sell_brokers[9] = stockPrice.sellBrokers10;

		buy_price[0] = stockPrice.buyPrice;
		buy_price[1] = stockPrice.buyPrice2;
		buy_price[2] = stockPrice.buyPrice3;
		buy_price[3] = stockPrice.buyPrice4;
		buy_price[4] = stockPrice.buyPrice5;
		buy_price[5] = stockPrice.buyPrice6;
		buy_price[6] = stockPrice.buyPrice7;
		buy_price[7] = stockPrice.buyPrice8;
		buy_price[8] = stockPrice.buyPrice9;
		buy_price[9] = stockPrice.buyPrice10;

		buy_volume[0] = stockPrice.buyVolume;
		buy_volume[1] = stockPrice.buyVolume2;
		buy_volume[2] = stockPrice.buyVolume3;
		buy_volume[3] = stockPrice.buyVolume4;
		buy_volume[4] = stockPrice.buyVolume5;
		buy_volume[5] = stockPrice.buyVolume6;
		buy_volume[6] = stockPrice.buyVolume7;
		buy_volume[7] = stockPrice.buyVolume8;
		buy_volume[8] = stockPrice.buyVolume9;
		buy_volume[9] = stockPrice.buyVolume10;

		buy_brokers[0] = stockPrice.buyBrokers;
		buy_brokers[1] = stockPrice.buyBrokers2;
		buy_brokers[2] = stockPrice.buyBrokers3;
		buy_brokers[3] = stockPrice.buyBrokers4;
		buy_brokers[4] = stockPrice.buyBrokers5;
		buy_brokers[5] = stockPrice.buyBrokers6;
		buy_brokers[6] = stockPrice.buyBrokers7;
		buy_brokers[7] = stockPrice.buyBrokers8;
		buy_brokers[8] = stockPrice.buyBrokers9;
		buy_brokers[9] = stockPrice.buyBrokers10;

		open_price = stockPrice.openPrice;

		itemType = stockPrice.itemType;
		
		volumeRatio=stockPrice.liangBi;
		
		priceEarning = stockPrice.pe;
	}

	/**
	 * Builds the per-entry arrays from timerGraphics.subList and derives the average price.
	 * Example: shares 100 and 300 with turnovers 1000 and 3300 give averages 1000/100 = 10 and
	 * 4300/400 = 10.75. It must run after initStockPrice or initIndexPrice, because the band check
	 * uses actual_max_price and actual_min_price.
	 */
	final void initTimerPrice() {

		int len = timerGraphics.subList.size();

		times = new String[len];
		price = new double[len];
		average_price = new double[len];
		share = new double[len];
		direction = new int[len];
		turnOver = new double[len];

		boolean flag = true;

		double minPrice = Double.MAX_VALUE;
		// min_share is reset on each call so a fresh minimum is found, while max_share keeps its
		// earlier value.
		min_share = Double.MAX_VALUE;
		double timer_share = 0;

		// Band for a plausible average: 10% above the high and 10% below the low. Example: high 11
		// and low 9 give 8.1 to 12.1, so any average of 1075 sets flag to false.
		double rise = actual_max_price * 1.1;
		double different = actual_min_price * 0.9;

		double maxPrice = 0;

		double to = 0;

		for (int i = 0; i < len; i++) {
			TimerGraphicsChildren child = (TimerGraphicsChildren) timerGraphics.subList
					.get(i);
			times[i] = String.valueOf(child.time);// 转换成String
			price[i] = child.price;

			if (maxPrice < child.price) {
				maxPrice = child.price;
			}
			if (minPrice > child.price) {
				minPrice = child.price;
			}

			if (max_share < child.share) {
				max_share = child.share;
			}
			if (min_share > child.share) {
				min_share = child.share;
			}

			timer_share += child.share;

			to += child.turnover;
			// A zero cumulative share on the first entries yields NaN or Infinity here. NaN never
			// triggers the band test, while Infinity does.
			average_price[i] = to / timer_share;

			// 均价大于价格振幅
			if (average_price[i] > rise || average_price[i] < different) {
				flag = false;
			}

			share[i] = child.share;
			direction[i] = child.direction;
			turnOver[i] = child.turnover;
		}

		// Fallback when any average left the band. Each average is rebuilt as the mean of prices
		// so far. Example: prices 10, 11 and 12 give averages 10, 10.5 and 11.
		if (flag == false) { // 修改均价、

			double p = 0;
			for (int i = 0; i < len; i++) {
				p += ((TimerGraphicsChildren) timerGraphics.subList.get(i)).price;
				average_price[i] = p / (i + 1);
			}

		}
	}

	/**
	 * Builds the title from the quote name and code and records the code in GlobalUtil.allStockMap
	 * as "accuracy|name", unless it is a default key. It then configures the top toolbar and picks
	 * its bottom tip. Runs from onResume and again after every StockPrice reply.
	 */
	final void initTitle() {
		String code = getCode();
		switch (stockPrice.resProtocal) {
		// Protocols 15064 and 15007 carry a StockPriceChildren and 15008 an IndexPriceChildren.
		// For any other protocol title keeps its previous value.
		case 15064:
		case 15007:
			// 股票
			stockName = ((StockPriceChildren) stockPrice.child).name;
			title = stockName + "[" + code + "]";
			if(!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode))GlobalUtil.allStockMap.put(stockPrice.reqCode, ((StockPriceChildren) stockPrice.child).accuracy + "|" + stockName);
			break;
		case 15008:
			stockName = ((IndexPriceChildren) stockPrice.child).name;
			title = stockName + "[" + code + "]";
			if(!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode))GlobalUtil.allStockMap.put(stockPrice.reqCode, ((IndexPriceChildren) stockPrice.child).accuracy + "|" + stockName);
			break;

		}

		// Only a missing or blank title falls back to the bracketed code alone, with an empty
		// stockName.
		if (title == null || "".equals(title.trim())) {
			stockName = "";
			title = "[" + code + "]";
		}

		LinearLayout top = (LinearLayout) this.findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		ToolBar toolBar = null;

		// The toolbar is created on the first call and reused afterwards, but its click listener
		// and texts are replaced on every call.
		if (top.getChildCount() == 0) {
			toolBar = new ToolBar(this, 0, null);
			top.addView(toolBar);
		} else {
			toolBar = (ToolBar) top.getChildAt(0);
		}
		toolBar.setMove(true);
		toolBar.setTitleText(title + "-"
				+ res.getString(GlobalUtil.getResourcesID(res, "pricedetail_title", "string")));
		toolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			@Override
			public void onTabClick(int tabId) {
				// Tabs are matched by comparing tabId with string resource ids, so each branch
				// relies on the toolbar reporting the resource id it was created with.
				if (tabId == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
					Intent intent = new Intent();
					intent.setClass(PriceDetail.this, InquiryActivity.class);
					// Brings an existing instance forward instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (tabId == GlobalUtil.getResourcesID(res, "menu_prev", "string")) {
					prev();
				} else if (tabId == GlobalUtil.getResourcesID(res, "menu_next", "string")) {
					next();
				}
			}
		});

		dataService = DataService.getInstance(0);

		boolean indexFlag = false;
		boolean szFlag = false;
		boolean usFlag = false;

		if (this.stockPrice != null) {
			if (this.stockPrice.child != null
					&& this.stockPrice.child instanceof IndexPriceChildren)
				indexFlag = true;
			else
				indexFlag = false;

			if ("EHIFC".equals(this.stockPrice.reqCode)) {
				szFlag = true;
			} else {
				szFlag = false;
			}
			if ('E' == this.stockPrice.reqCode.charAt(0)
					|| 'e' == this.stockPrice.reqCode.charAt(0)) {
				usFlag = true;
			} else {
				usFlag = false;
			}

		}

		// The teletext lookup runs only for codes starting with 'E' or 'e' that are not index
		// quotes and not the code "EHIFC".
		if (szFlag == false && indexFlag == false && usFlag == true) {

			// State is reset so the wait below blocks for the new reply. This call runs on the
			// thread that called initTitle, which is the UI thread from onResume and from the
			// price handler, so it can block for up to 2000 ms.
			stockPrice.state = 0;

			GlobalUtil.modelLock = false;

			dataService.searchItemMessageInTeletxt(stockPrice);

			try {

				Tools.waittingForResponse(stockPrice,
						2000L);// 等待回复
			} catch (QueryTimeoutException e) {
				// A timeout is only printed. The state check below then sees something other than
				// 1 and clears the tip.
				e.printStackTrace();
			}

			// Clearing model lets next, prev, refresh and polling start their next request, since
			// they all refuse to run while a model is pending.
			dataService.model = null;

			if (stockPrice != null && stockPrice.state == 1) {
				toolBar.setBottomTips(stockPrice.teletextMsg);
			} else {
				toolBar.setBottomTips(null);
			}
			// State goes back to 0 so the next request on the same StockPrice object waits for its
			// own reply.
			stockPrice.state = 0;

		} else {
			// For codes starting with 'N' a fixed tip string is shown. All other codes get no tip.
			if ('N' == stockPrice.reqCode.charAt(0)) {
				toolBar.setBottomTips(res.getString(GlobalUtil.getResourcesID(res, "us_stock_tip_info", "string")));
			} else {
				toolBar.setBottomTips(null);
			}

		}

	}

	/**
	 * Builds a dialog whose OK button passes the trimmed text of dialogEditText, together with
	 * ids, to SearchPrice. The cancel button only closes the dialog.
	 */
	private AlertDialog dialogCreate(){
		
		return new AlertDialog.Builder(PriceDetail.this)
		.setTitle(GlobalUtil.getResourcesID(res, "inquiry_label", "string"))
		.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = dialogEditText
								.getText().toString().trim();
						new SearchPrice().search(PriceDetail.this, text, ids);
					}
				})
		.setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel",
				"string"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
	}
	
	/**
	 * Requests K-line data for the current code. The handler is assigned before the request is
	 * sent so the worker thread always finds it. While klineHandler is non-null, every other
	 * request path stands aside. Called from the K-line menu entry, which has already shown the
	 * progress dialog.
	 */
	final void process() {

		klineHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				// On a state-1 KLine reply, KLineActivity opens with ids, title, the data and
				// accuracy. isLoop is then cleared, so the polling thread and price handler of
				// this PriceView stop until the next onResume builds a new one.
				if (dataService.model != null && dataService.model.state == 1) {
					GlobalUtil.modelLock = true;
					if (dataService.model instanceof KLine) {
						kline = (KLine) dataService.model;
						dataService.model = null;
						GlobalUtil.modelLock = false;
						Intent intent = new Intent();
						intent.setClass(PriceDetail.this, KLineActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArray("ids", ids);
						bundle.putString("title", title);
						bundle.putSerializable("kline", kline);
						bundle.putInt("accuracy", accuracy);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						isLoop = false;
						klineHandler = null;
						progressDialog.dismiss();
					}
				} else {
					progressDialog.dismiss();
					// A failed or non-KLine reply dismisses the dialog. When dataService.timer has
					// reached 10000, it also offers a dialog that leads to LoginActivity.
					if (dataService.timer >= 10000) {
						new AlertDialog.Builder(PriceDetail.this).setTitle(GlobalUtil.getResourcesID(res, "net_close", "string")).setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(PriceDetail.this, LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							}
						}).create().show();
					}
					// A leftover model is discarded only when no handler holds modelLock and the
					// model has been answered (state not 0), so the next request is not blocked.
					if (!GlobalUtil.modelLock && dataService.model != null && dataService.model.state != 0) {
						dataService.model = null;
					}
					klineHandler = null;
				}
			}

		};

		// A new KLine object is built for each call. reqType 3, reqParam 1 and reqMax 200 are sent
		// as they stand, with state 0 so the wait below blocks until a reply comes.
		kline = new KLine();

		kline.reqCode = stockPrice.reqCode;

		kline.reqType = 3;

		kline.reqParam = 1;

		kline.reqMax = 200;

		kline.state = 0;

		dataService.searchKLine(kline);

		// The worker waits for the K-line reply off the UI thread, then wakes klineHandler. On
		// timeout it clears model and klineHandler so later requests can run again.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Tools.waittingForResponse(kline);
					klineHandler.sendEmptyMessage(0);
				} catch (QueryTimeoutException e) {
					handleQueryTimeout(e.getModel());
					dataService.model = null;
					klineHandler = null;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}

		}).start();

	}

	/**
	 * Moves to the next code in ids and reloads it. It returns at once when there is no list, only
	 * one entry, the last entry is already shown, or any request is pending. Example: with ids of
	 * length 3 and curIndex 2, nothing happens.
	 */
	final void next() {
		if (ids == null || ids.length <= 1 || curIndex >= ids.length - 1)
			return;
		if (dataService.model != null || klineHandler != null) {
			return;
		}
		// The old code is kept so that its push channel can be closed once the new price is in.
		final String oldPstockCode = stockPrice.reqCode;
		// curIndex and reqCode move before the response arrives, and stay moved on timeout.
		stockPrice.reqCode = ids[++curIndex];
		// The dialog shows with an almost zero dim, so the quote stays visible while it loads.
		progressDialog.show();
		setBackgroundDim(0.001f);
		stockPrice.reqLan = GlobalUtil.language;
		stockPrice.reqType = 0;
		// Clearing state makes waittingForResponse block until the reply for the new code arrives.
		stockPrice.state = 0;
		dataService.searchPrice(stockPrice);
		new Thread(new Runnable() {
			public void run() {
				// After the price reply, the old code's channel is closed and handler receives
				// message 0. That runs PriceView's refresh handler, which stores the quote and
				// then requests the time graph.
				try {
					Tools.waittingForResponse(stockPrice);
					dataService.requestItemChannel(oldPstockCode, 0, 3);
					// The code now shown takes over the push channel.
					if (GlobalUtil.pushFlag == 1) dataService.requestItemChannel(stockPrice.reqCode, 1, 3);
					handler.sendEmptyMessage(0);
				} catch (QueryTimeoutException e) {
					handleQueryTimeout(e.getModel());
					dataService.model = null;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}).start();
	}

	/**
	 * Mirror of next(): moves to the previous code. It returns when curIndex is 0 or less, when
	 * ids has fewer than two entries, or when a request is pending. curIndex is decremented before
	 * the reply and stays moved on timeout.
	 */
	final void prev() {
		if (ids == null || ids.length <= 1 || curIndex <= 0)
			return;
		if (dataService.model != null || klineHandler != null) {
			return;
		}
		final String oldPstockCode = stockPrice.reqCode;
		stockPrice.reqCode = ids[--curIndex];
		progressDialog.show();
		setBackgroundDim(0.001f);
		stockPrice.reqLan = GlobalUtil.language;
		stockPrice.reqType = 0;
		stockPrice.state = 0;
		dataService.searchPrice(stockPrice);
		new Thread(new Runnable() {
			public void run() {
				try {
					Tools.waittingForResponse(stockPrice);
					dataService.requestItemChannel(oldPstockCode, 0, 3);
					// The code now shown takes over the push channel.
					if (GlobalUtil.pushFlag == 1) dataService.requestItemChannel(stockPrice.reqCode, 1, 3);
					handler.sendEmptyMessage(0);
				} catch (QueryTimeoutException e) {
					handleQueryTimeout(e.getModel());
					dataService.model = null;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}).start();
	}

	/**
	 * Created with the activity instance, so it runs on the main thread. The 30-second timer
	 * thread uses it to ask the header view to redraw.
	 */
	Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switchButtonMenu.postInvalidate();
		}

	};

	/**
	 * Sets the dim amount of the shared progress dialog's window and turns dimming on. Every
	 * caller passes 0.001, so the screen behind stays nearly undimmed.
	 */
	final void setBackgroundDim(float value) {

		WindowManager.LayoutParams lp = progressDialog.getWindow()
				.getAttributes();

		lp.dimAmount = value;

		progressDialog.getWindow().setAttributes(lp);

		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private Dialog menuDialog;
	/**
	 * Fills the bottom toolbar and builds the options menu dialog. This happens only when the
	 * bottom layout is still empty, so later resumes keep the first toolbar, listener and
	 * menuDialog. Every tab and menu item is identified by a string resource id.
	 */
	private void setMenuClickListener() {
		LinearLayout menuLayout = (LinearLayout) PriceDetail.this.findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		ToolBar toolBar = null;

		if (menuLayout.getChildCount() == 0) {
			toolBar = new ToolBar(this, 1, null);
			menuLayout.addView(toolBar);
			toolBar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_choice", "string"),
					GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_trend", "string"),
					GlobalUtil.getResourcesID(res, "menu_fenshi1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fenshi2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_detail", "string"),
					GlobalUtil.getResourcesID(res, "menu_mingxi1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_mingxi2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "teletext_price_style", "string"),
					GlobalUtil.getResourcesID(res, "menu_fengge1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fengge2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_refresh", "string"),
					GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_back", "string"),
					GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));

			toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				@Override
				public void onTabClick(int tabId) {
					if (tabId == GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
						Intent intent = new Intent();
						intent.setClass(PriceDetail.this, ChoiceList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						return;
					}
					if (tabId == GlobalUtil.getResourcesID(res, "bottom_trend", "string")) {
						// The trend screen is opened with timerGraphics.reqCode. That value equals
						// the current code once a time-graph reply has been stored.
						new StartForDetail().foward(PriceDetail.this, timerGraphics.reqCode, ids, DetailTrend.class, true);
						return;
					}
					if (tabId == GlobalUtil.getResourcesID(res, "bottom_detail", "string")) {
						// The detail list gets the code, title, accuracy and ids, so it can page
						// through the same list.
						new EnterDetailList().search(PriceDetail.this, stockPrice.reqCode, title, accuracy, ids, true);
						return;
					}
					if (tabId == GlobalUtil.getResourcesID(res, "teletext_price_style", "string")) {
						Intent intent = new Intent();
						intent.setClass(PriceDetail.this, TeletextActivity.class);
						Bundle bundle = new Bundle();
						// Both quote objects are passed as serialized extras, so the teletext
						// screen starts from the data already loaded here.
						bundle.putSerializable("stockprice", stockPrice);
						bundle.putSerializable("timergraphics", timerGraphics);
						bundle.putStringArray("ids", ids);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						return;
					}
					if (tabId == GlobalUtil.getResourcesID(res, "bottom_refresh", "string")) {
						// Only refresh when no other query or K-line request is pending
						if (dataService.model == null && klineHandler == null) {
							// Same request sequence as next() and prev() without changing the code
							// or push channel. The reply is handled by PriceView's refresh
							// handler.
							progressDialog.show();
							setBackgroundDim(0.001F);
							stockPrice.reqLan = GlobalUtil.language;
							stockPrice.reqType = 0;
							stockPrice.state = 0;
							dataService.searchPrice(stockPrice);
							new Thread(new Runnable() {
								public void run() {
									try {
										Tools.waittingForResponse(stockPrice);
										handler.sendEmptyMessage(0);
									} catch (QueryTimeoutException e) {
										handleQueryTimeout(e.getModel());
										dataService.model = null;
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									}
								}
							}).start();
						}
					} else if (tabId == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
						backToPrevActivity(false);
					}
				}
			});

			// Buy and sell entries appear only when GlobalUtil.isTrade is set, and the last entry
			// only when GlobalUtil.isDelayedService is set. The menu's item order therefore
			// depends on both flags.
			List<ToolBarMember> list = new ArrayList<ToolBarMember>();
			if (GlobalUtil.isTrade) {
				list.add(new ToolBarMember(
						GlobalUtil.getResourcesID(res, "menu_buy", "string"),
						GlobalUtil.getResourcesID(res, "menu_mairu", "drawable"), -1));
				list.add(new ToolBarMember(
						GlobalUtil.getResourcesID(res, "menu_sell", "string"),
						GlobalUtil.getResourcesID(res, "menu_maichu", "drawable"), -1));
			}
			list.add(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "menu_kline", "string"),
					GlobalUtil.getResourcesID(res, "menu_kxian", "drawable"), -1));
			list.add(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "menu_add", "string"),
					GlobalUtil.getResourcesID(res, "menu_tianjia", "drawable"), -1));
			list.add(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "stock_news", "string"),
					GlobalUtil.getResourcesID(res, "menu_xinxidilei", "drawable"), -1));
			list.add(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "system_label", "string"),
					GlobalUtil.getResourcesID(res, "menu_shezhi", "drawable"), -1));
			list.add(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "menu_stock", "string"),
					GlobalUtil.getResourcesID(res, "menu_geguziliao", "drawable"), -1));
			if (GlobalUtil.isDelayedService) {
				list.add(new ToolBarMember(
						GlobalUtil.getResourcesID(res, "menu_qq_price", "string"),
						GlobalUtil.getResourcesID(res, "menu_qq_price", "drawable"), -1));
			}
			CustomizeMenu menu = new CustomizeMenu(this, list, new ToolBarMember.OnTabClickListener() {
				@Override
				public void onTabClick(int tabId) {
					if (tabId == GlobalUtil.getResourcesID(res, "menu_buy", "string")) {
						// For one specific broker key, when GlobalUtil.actionIsBooleanOutTime is
						// set, a timeout dialog is shown instead of starting a trade.
						if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
							GlobalUtil.showScreenOutTimeDialog();
						} else {
							try {
								// The trade screen class is loaded by the name held in
								// GlobalUtil.tradeBuyClassName. If the class is missing, only a
								// stack trace is printed and nothing opens.
								new Verification().varify(PriceDetail.this, Class.forName(GlobalUtil.tradeBuyClassName), stockPrice.reqCode, "B");
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					} else if (tabId == GlobalUtil.getResourcesID(res, "menu_sell", "string")) {
						if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
							GlobalUtil.showScreenOutTimeDialog();
						} else {
							try {
								new Verification().varify(PriceDetail.this, Class.forName(GlobalUtil.tradeSaleClassName), stockPrice.reqCode, "S");
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					} else if (tabId == GlobalUtil.getResourcesID(res, "menu_kline", "string")) {
						// The progress dialog is shown here because process() never shows it
						// itself. process() then dismisses it on reply or timeout.
						progressDialog.show();
						setBackgroundDim(0.001F);
						process();
					} else if (tabId == GlobalUtil.getResourcesID(res, "menu_add", "string")) {
						Tools.addChoice(PriceDetail.this, stockPrice.reqCode);
					} else if (tabId == GlobalUtil.getResourcesID(res, "stock_news", "string")) {
						Intent intent = new Intent();
						intent.setClass(PriceDetail.this, NewsMinesActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("title", title);
						bundle.putString("code", stockPrice.reqCode);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (tabId == GlobalUtil.getResourcesID(res, "system_label", "string")) {
						// Entries 0 to 6 of the system list each open one screen or dialog; any
						// other index does nothing.
						AlertDialog alertDialog = new AlertDialog.Builder(PriceDetail.this).setItems(GlobalUtil.getResourcesID(res, "systemlist", "array"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which)
								{
								case 0:
								{
									Intent intent = new Intent();
									intent.setClass(PriceDetail.this, ParameterActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									PriceDetail.this.startActivity(intent);
									break;
								}
								case 1:
									new FlowDialog(PriceDetail.this).show();
									break;
								case 2:
									new VersionDialog(PriceDetail.this).show();
									break;
								case 3:
									new HelpDialog(PriceDetail.this).show();
									break;
								case 4:
								{
									Intent intent = new Intent();
									intent.setClass(PriceDetail.this, ServiceActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									PriceDetail.this.startActivity(intent);
									break;
								}
								case 5:
								{
									Intent intent = new Intent();
									intent.setClass(PriceDetail.this, DutyActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									PriceDetail.this.startActivity(intent);
									break;
								}
								case 6:
								{
									Intent intent = new Intent();
									intent.setClass(PriceDetail.this, TradeTelActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									PriceDetail.this.startActivity(intent);
									break;
								}
								default:
									break;
								}
							}
						}).show();
						WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
						// A near-zero dim, and the dim-behind flag, keep the screen behind the menu almost
						// fully visible.
						params.dimAmount = 0.001F;
						alertDialog.getWindow().setAttributes(params);
						alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					} else if (tabId == GlobalUtil.getResourcesID(res, "menu_stock", "string")) {
						Intent intent = new Intent();
						intent.setClass(PriceDetail.this, StockSectionActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("code", stockPrice.reqCode);
						bundle.putString("name", stockName);
						bundle.putInt("accuracy", accuracy);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (tabId == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
						backToPrevActivity(false);
					} else if (tabId == GlobalUtil.getResourcesID(res, "menu_qq_price", "string")) {
						Intent intent = new Intent();
						intent.setClass(PriceDetail.this, QQPriceWebView.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("stockprice", stockPrice);
						bundle.putSerializable("timergraphics", timerGraphics);
						bundle.putStringArray("ids", ids);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				}
			});
			menuDialog = menu.createMenuDailog();
		}
	}

	/**
	 * Replaces the shown quote and asks for a redraw. postInvalidate works from any thread, and
	 * onDraw re-derives every field from the new quote. A null quote is ignored.
	 */
	public void pushStockPrice(StockPrice stock){
		if(stock!=null){
			stockPrice=stock;
			priceView.postInvalidate();
		}
	}

	/**
	 * Loads new extras if a new intent arrived, locates the code in ids, and records it in
	 * history. It then sets the layout weights, builds the title, measures fonts, recreates the
	 * header and price views, and starts the 30-second header timer.
	 */
	@Override
	public void onResume() {

		Bundle b = this.getIntent().getExtras();

		// The extras are read once per intent (the first, or a new one handed on by onNewIntent), so
		// a resume does not undo next() and prev().
		if (b != null && getIntent() != shownIntent) {
			shownIntent = getIntent();
			ids = b.getStringArray("ids");
			stockPrice = (StockPrice) b.getSerializable("stockprice");
			timerGraphics = (TimerGraphics) b.getSerializable("timergraphics");
		}
		
		// If the code is missing from ids, curIndex keeps its previous value.
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].equals(stockPrice.reqCode)) {
					curIndex = i;
					break;
				}
			}
		}
		Tools.addHistory(stockPrice.reqCode);

		res = this.getResources();

		GlobalUtil.setLocale(res);

		LinearLayout top = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		LinearLayout bodyLP = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res, "bodyLinearLayout", "id"));
		LinearLayout bottomLP = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		// Landscape gives weights of 4.3, 1.6 and 4.3 to top, body and bottom, and portrait gives
		// 4.5, 1.0 and 4.5.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((LinearLayout.LayoutParams) top.getLayoutParams()).weight = 4.3F;
			((LinearLayout.LayoutParams) bodyLP.getLayoutParams()).weight = 1.6F;
			((LinearLayout.LayoutParams) bottomLP.getLayoutParams()).weight = 4.3F;
		}else{
			((LinearLayout.LayoutParams) top.getLayoutParams()).weight = 4.5F;
			((LinearLayout.LayoutParams) bodyLP.getLayoutParams()).weight = 1.0F;
			((LinearLayout.LayoutParams) bottomLP.getLayoutParams()).weight = 4.5F;
		}
		
		initTitle();

		// The shared Paint is taken from a TextView, so it starts with that view's text settings.
		// The size is set right after.
		p = new TextView(this).getPaint();

		sell_label = res.getTextArray(GlobalUtil.getResourcesID(res, "sale_detail", "array"));

		buy_label = res.getTextArray(GlobalUtil.getResourcesID(res, "buy_detail", "array"));

		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape uses the smaller sp12 dimension and portrait uses sp15. Every row height
			// and offset in both views follows from this choice.
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp12", "dimen"));
		} else {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp15", "dimen"));
		}

		p.setTextSize(fontSize);
		digitWidth = (int) p.measureText("2");

		Paint.FontMetrics fm = p.getFontMetrics();

		// Uses descent minus top, which is taller than getTextRect's descent minus ascent height,
		// so rows leave room for the tallest glyphs.
		fontHeight = (int) Math.ceil(fm.descent - fm.top);

		// Example: a digit width of 11 gives adjust_slight 5 through the shift, and with
		// fontHeight 20 rowHeight becomes 25.
		adjust_slight = digitWidth >> 1;

		rowHeight = fontHeight + adjust_slight;

		setMenuClickListener();

		dataService = DataService.getInstance(0);

		switchMenulayout = (LinearLayout) this
				.findViewById(GlobalUtil.getResourcesID(res, "switchMenu", "id"));

		// The old header is removed. The new one is added lazily by PriceView.onDraw when the
		// layout has no child.
		switchMenulayout.removeAllViews();
		switchButtonMenu = new SwitchButtonMenu(this, this);
		
		layout = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res, "Price_LinearLayout", "id"));
		layout.removeAllViews();
		// A fresh PriceView sets isLoop and starts push or polling. An older view's polling thread
		// sees that priceView is no longer itself and exits.
		priceView = new PriceView(this, this);
		layout.addView(priceView);
		drawTradeTel(this);
		super.onResume();
		
		if (stockPrice != null) {
			initADRList(stockPrice.reqCode);
		} else {
			ImageView adr_bt = getADRImageView();
			if (adr_bt != null) {
				adr_bt.setVisibility(View.GONE);
			}
		}

		// Every 30 seconds the switch menu (US time and market status) is redrawn through
		// taskHandler, because the timer thread is not the UI thread. onPause cancels the timer.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				taskHandler.sendEmptyMessage(0);
			}
		}, 30000,30000);
		
	}

	/**
	 * One placeholder item is added so that the menu key reaches onMenuOpened.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Shows the custom menu dialog instead of the system menu. Returning false keeps the system
	 * menu from opening.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuDialog != null) {
			menuDialog.show();
		}
		return false;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Cancelling the timer and clearing isLoop stops the header refresh, the polling loop and the
	 * handling of late replies. With push active, this activity is unregistered and the current
	 * code's channel is closed.
	 */
	@Override
	protected void onPause() {
		timer.cancel();
		isLoop = false;
		if (GlobalUtil.pushFlag == 1) {
			dataService.currActivity = null;
			dataService.requestItemChannel(stockPrice.reqCode,
					0, 3);
		}
		super.onPause();
	}

	/**
	 * Draws the body of the quote as rows of text whose vertical start is shifted by diffY.
	 * Scrolling comes from touch drags and DPAD keys. As a Runnable, it is the polling loop
	 * started by refresh when push is off. All state lives in the enclosing activity and is read
	 * through priceDetail.
	 */
	class PriceView extends View
	  implements Runnable
	{
	  final PriceDetail priceDetail;

	  /**
	   * Creating the view sets isLoop to true and calls refresh, so each new PriceView installs
	   * its own reply handler and starts its own update source.
	   */
	  public PriceView(PriceDetail detail, Context context)
	  {
	    super(context);
	    priceDetail = detail;
	    setFocusable(true);
	    setLongClickable(true);
	    detail.isLoop = true;
	    refresh();
	  }

	  /**
	   * Index layout: up to six rows of label/value pairs, each drawn only while its baseline is
	   * within the view height. Left labels start at adjust_slight and left values are
	   * right-aligned at halfWidth minus adjust_slight. Right labels start at halfWidth plus
	   * adjust_slight, with their values right-aligned at width.
	   */
	  private void drawIndexPriceDetail(Canvas canvas)
	  {
	    // Lowest scroll offset: the whole rows that fit, minus seven rows of content. Example:
	    // height 500 and rowHeight 25 give 500 - 175 = 325. A positive value means move() never
	    // scrolls upward.
	    priceDetail.maxDiffY = priceDetail.height / priceDetail.rowHeight * priceDetail.rowHeight - priceDetail.rowHeight * 7;
	    int color = priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "white", "color"));
	    int stockColor;
	    if (priceDetail.current_price > priceDetail.prvClose)
	    {
	      stockColor = GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0);
	    }
	    else if (priceDetail.current_price < priceDetail.prvClose)
	    {
	      stockColor = GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1);
	    }
	    else
	    {
	      stockColor = GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 2);
	    }
	    int halfWidth = priceDetail.width >> 1;
	    int row1Y = priceDetail.diffY + priceDetail.rowHeight;
	    priceDetail.p.setColor(color);
	    priceDetail.p.setAntiAlias(true);
	    canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "open_price", "string")), priceDetail.adjust_slight, row1Y, priceDetail.p);
	    String openText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.open_price, priceDetail.accuracy), 7);
	    priceDetail.p.setColor(stockColor);
	    canvas.drawText(openText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(openText), row1Y, priceDetail.p);
	    priceDetail.p.setColor(color);
	    canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "prv_close", "string")), priceDetail.adjust_slight + halfWidth, row1Y, priceDetail.p);
	    String prvCloseText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.prvClose, priceDetail.accuracy), 7);
	    priceDetail.p.setColor(Color.YELLOW);
	    canvas.drawText(prvCloseText, priceDetail.width - priceDetail.p.measureText(prvCloseText), row1Y, priceDetail.p);
	    int row2Y = priceDetail.rowHeight + row1Y;
	    if (row2Y <= priceDetail.height)
	    {
	      priceDetail.p.setColor(color);
	      canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "volume_ratio", "string")), priceDetail.adjust_slight, row2Y, priceDetail.p);
	      String volumeRatioText;
	      // A volume ratio of exactly 0 is shown as "-" rather than as a formatted zero.
	      if (priceDetail.volumeRatio == 0.0D)
	      {
	        volumeRatioText = "-";
	      }
	      else
	      {
	        volumeRatioText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.volumeRatio, 2), 7);
	      }
	      priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	      canvas.drawText(volumeRatioText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(volumeRatioText), row2Y, priceDetail.p);
	      priceDetail.p.setColor(color);
	      canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "average_price", "string")), priceDetail.adjust_slight + halfWidth, row2Y, priceDetail.p);
	      // Shows the last entry of average_price, the current average. With no time-graph
	      // entries, the volume ratio text is repeated in its place.
	      if (priceDetail.average_price.length > 0)
	      {
	        String averageText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.average_price[priceDetail.average_price.length - 1], priceDetail.accuracy), 7);
	        priceDetail.p.setColor(stockColor);
	        canvas.drawText(averageText, priceDetail.width - priceDetail.p.measureText(averageText), row2Y, priceDetail.p);
	      }
	      else
	      {
	        priceDetail.p.setColor(color);
	        canvas.drawText(volumeRatioText, priceDetail.width - priceDetail.p.measureText(volumeRatioText), row2Y, priceDetail.p);
	      }
	      int row3Y = priceDetail.rowHeight + row2Y;
	      if (row3Y <= priceDetail.height)
	      {
	        priceDetail.p.setColor(color);
	        canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "high_price", "string")), priceDetail.adjust_slight, row3Y, priceDetail.p);
	        String highText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.actual_max_price, priceDetail.accuracy), 7);
	        priceDetail.p.setColor(stockColor);
	        canvas.drawText(highText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(highText), row3Y, priceDetail.p);
	        priceDetail.p.setColor(color);
	        canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "low_price", "string")), priceDetail.adjust_slight + halfWidth, row3Y, priceDetail.p);
	        String lowText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.actual_min_price, priceDetail.accuracy), 7);
	        priceDetail.p.setColor(stockColor);
	        canvas.drawText(lowText, priceDetail.width - priceDetail.p.measureText(lowText), row3Y, priceDetail.p);
	        int row4Y = row3Y + priceDetail.rowHeight;
	        if (row4Y <= priceDetail.height)
	        {
	          priceDetail.p.setColor(color);
	          // Codes starting with 'E' use a label of several lines at three quarters of the font
	          // size, stacked upward so the last line sits at row4Y + 3. Example: two lines with
	          // lineHeight 12 sit at row4Y - 9 and row4Y + 3.
	          if (priceDetail.stockPrice.reqCode.charAt(0) == 'E')
	          {
	            // multi-line label drawn in a smaller font
	            CharSequence[] textArray = priceDetail.res.getTextArray(GlobalUtil.getResourcesID(priceDetail.res, "stock_money", "array"));
	            priceDetail.p.setTextSize(priceDetail.fontSize * 3.0F / 4.0F);
	            Paint.FontMetrics fontMetrics = priceDetail.p.getFontMetrics();
	            int lineHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.top) - 3;
	            for (int index = 0; index < textArray.length; index++)
	            {
	              canvas.drawText(textArray[index].toString(), priceDetail.adjust_slight, row4Y - (textArray.length - index - 1) * lineHeight + 3, priceDetail.p);
	            }
	            priceDetail.p.setTextSize(priceDetail.fontSize);
	          }
	          else
	          {
	            canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "total_share", "string")), priceDetail.adjust_slight, row4Y, priceDetail.p);
	          }
	          String totalShareText = NumberUtil.volumeFormat(priceDetail.total_share, GlobalUtil.language, true);
	          priceDetail.p.setColor(Color.YELLOW);
	          canvas.drawText(totalShareText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(totalShareText), row4Y, priceDetail.p);
	          priceDetail.p.setColor(color);
	          canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "total_money", "string")), priceDetail.adjust_slight + halfWidth, row4Y, priceDetail.p);
	          String totalMoneyText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.total_money, GlobalUtil.language, true), 7);
	          priceDetail.p.setColor(Color.YELLOW);
	          canvas.drawText(totalMoneyText, priceDetail.width - priceDetail.p.measureText(totalMoneyText), row4Y, priceDetail.p);
	          int row5Y = row4Y + priceDetail.rowHeight;
	          if (row5Y <= priceDetail.height)
	          {
	            priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "line_color", "color")));
	            // The separator sits one font height above the row baseline, shifted down by
	            // adjust_slight, so it falls between row 4 and row 5.
	            canvas.drawLine(0.0F, row5Y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.width, row5Y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.p);
	            priceDetail.p.setColor(color);
	            canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "rise_text", "string")), priceDetail.adjust_slight, row5Y, priceDetail.p);
	            // Counts are formatted with no decimals.
	            String riseText = NumberUtil.decimalFormat(priceDetail.rise, 0);
	            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
	            canvas.drawText(riseText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(riseText), row5Y, priceDetail.p);
	            priceDetail.p.setColor(color);
	            canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "down_text", "string")), priceDetail.adjust_slight + halfWidth, row5Y, priceDetail.p);
	            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
	            String downText = NumberUtil.decimalFormat(priceDetail.down, 0);
	            canvas.drawText(downText, priceDetail.width - priceDetail.p.measureText(downText), row5Y, priceDetail.p);
	            int row6Y = priceDetail.rowHeight + row5Y;
	            if (row6Y <= priceDetail.height)
	            {
	              priceDetail.p.setColor(color);
	              canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "unchg_text", "string")), priceDetail.adjust_slight, row6Y, priceDetail.p);
	              String unchgText = NumberUtil.decimalFormat(priceDetail.unchg, 0);
	              priceDetail.p.setColor(Color.YELLOW);
	              canvas.drawText(unchgText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(unchgText), row6Y, priceDetail.p);
	              priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "line_color", "color")));
	              canvas.drawLine(0.0F, priceDetail.adjust_slight + row6Y, priceDetail.width, row6Y + priceDetail.adjust_slight, priceDetail.p);
	            }
	          }
	        }
	      }
	    }
	  }

	  /**
	   * Stock layout: seven statistics rows starting at row1Y, followed by the order book starting
	   * at row 8. A red marker is drawn at the top when content is scrolled up, and at the bottom
	   * on every row that passes the height. sellTotal and buyTotal add only the volumes actually
	   * drawn, and they feed the commission rows.
	   */
	  private void drawStockPriceDetail(Canvas canvas)
	  {
	    // Reserves 10 + 10 + 9 = 29 rows. Example: height 500 and rowHeight 25 give 500 - 725 =
	    // -225, so the view can scroll up nine rows.
	    priceDetail.maxDiffY = priceDetail.height / priceDetail.rowHeight * priceDetail.rowHeight - priceDetail.rowHeight * (priceDetail.sell_price.length + priceDetail.buy_price.length + 9);
	    int color = priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "white", "color"));
	    int stockColor;
	    if (priceDetail.current_price > priceDetail.prvClose)
	    {
	      stockColor = GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0);
	    }
	    else if (priceDetail.current_price < priceDetail.prvClose)
	    {
	      stockColor = GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1);
	    }
	    else
	    {
	      stockColor = color;
	    }
	    int halfWidth = priceDetail.width >> 1;
	    int topY = priceDetail.diffY + priceDetail.rowHeight;
	    if (priceDetail.diffY < 0)
	    {
	      priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	      priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	      canvas.drawText("\ufe3d", priceDetail.width >> 1, priceDetail.fontHeight >> 1, priceDetail.p);
	      priceDetail.p.setTextSize(priceDetail.fontSize);
	    }
	    double sellTotal = 0.0D;
	    // The order book begins seven rows below topY, leaving the first seven rows for the
	    // statistics drawn after the book.
	    int y = priceDetail.rowHeight * 7 + topY;
	    double buyTotal;
	    if (priceDetail.stockPrice.reqCode.charAt(0) == 'E')
	    {
	      // 'E' codes also show the broker count next to each volume
	      int priceOffset;
	      // Item type 70 has no broker column, so prices are centered. Otherwise prices move left by
	      // 2*digitWidth to make room for the volume and broker pair.
	      if (priceDetail.itemType != 70)
	      {
	        priceOffset = priceDetail.digitWidth << 1;
	      }
	      else
	      {
	        priceOffset = 0;
	      }
	      // The loop starts at 5 for five levels or 0 for ten, and level = 9 - index, so the sell
	      // side is drawn from the farthest level down to the best. Example: five levels draw
	      // index 5 to 9, that is levels 4, 3, 2, 1, 0.
	      for (int index = priceDetail.isTenPrice ? 0 : 5; index < priceDetail.sell_price.length; index++)
	      {
	        int level = priceDetail.sell_price.length - 1 - index;
	        priceDetail.p.setColor(color);
	        canvas.drawText(priceDetail.sell_label[level].toString(), priceDetail.adjust_slight, y, priceDetail.p);
	        // Parsed as (itemType != 70 and not delayed service) or best level. With item type 70
	        // or delayed service, only the best sell level shows a price and volume, and the other
	        // rows show just their label.
	        if (priceDetail.itemType != 70 && !GlobalUtil.isDelayedService || index == priceDetail.sell_price.length - 1)
	        {
	          sellTotal = priceDetail.sell_volume[level] + sellTotal;
	          String priceText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.sell_price[level], priceDetail.accuracy), 7);
	          String volumeText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.sell_volume[level], GlobalUtil.language, true), 7);
	          if (priceDetail.sell_price[level] > priceDetail.prvClose)
	          {
	            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
	          }
	          else if (priceDetail.sell_price[level] < priceDetail.prvClose)
	          {
	            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
	          }
	          else
	          {
	            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 2));
	          }
	          // The best sell level is drawn at 1.1 times the font size, and the size is reset
	          // right after.
	          if (index == priceDetail.sell_price.length - 1)
	          {
	            priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	            canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1) - priceOffset, y, priceDetail.p);
	            priceDetail.p.setTextSize(priceDetail.fontSize);
	          }
	          else
	          {
	            canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1) - priceOffset, y, priceDetail.p);
	          }
	          priceDetail.p.setColor(Color.YELLOW);
	          if (!GlobalUtil.isDelayedService)
	          {
	            if (priceDetail.itemType != 70)
	            {
	              String brokersText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.sell_brokers[level], GlobalUtil.language, true), 7);
	              String volumeLabel = volumeText + " (";
	              String brokersLabel = brokersText + ")";
	              // The volume with an opening bracket ends 4 digit widths plus adjust_slight
	              // before the right edge, and the bracketed broker count is right-aligned at the
	              // edge.
	              canvas.drawText(volumeLabel, priceDetail.width - priceDetail.p.measureText(volumeLabel) - priceDetail.adjust_slight - (priceDetail.digitWidth << 2), y, priceDetail.p);
	              canvas.drawText(brokersLabel, priceDetail.width - priceDetail.p.measureText(brokersLabel), y, priceDetail.p);
	            }
	            else
	            {
	              canvas.drawText(volumeText, priceDetail.width - priceDetail.p.measureText(volumeText), y, priceDetail.p);
	            }
	          }
	        }
	        y = priceDetail.rowHeight + y;
	        // The bottom marker is drawn on every row that passes the height, so it repeats while
	        // rows keep overflowing.
	        if (y > priceDetail.height)
	        {
	          priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	          priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	          canvas.drawText("\ufe3e", priceDetail.width >> 1, y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
	          priceDetail.p.setTextSize(priceDetail.fontSize);
	        }
	      }
	      priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "line_color", "color")));
	      // Separator between the sell side and the buy side, placed above the first buy row.
	      canvas.drawLine(0.0F, y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.width, y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.p);
	      int buyLevels = 5;
	      if (priceDetail.isTenPrice)
	      {
	        buyLevels = 10;
	      }
	      buyTotal = 0.0D;
	      // Buy levels are drawn best first, from level 0 to 4, or to 9 when ten levels are
	      // chosen.
	      for (int level = 0; level < buyLevels; level++)
	      {
	        priceDetail.p.setColor(color);
	        canvas.drawText(priceDetail.buy_label[level].toString(), priceDetail.adjust_slight, y, priceDetail.p);
	        // Same rule as the sell side: without broker data, or with delayed service, only level
	        // 0 carries a price and volume.
	        if (priceDetail.itemType != 70 && !GlobalUtil.isDelayedService || level == 0)
	        {
	          buyTotal += priceDetail.buy_volume[level];
	          String priceText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.buy_price[level], priceDetail.accuracy), 7);
	          String volumeText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.buy_volume[level], GlobalUtil.language, true), 7);
	          if (priceDetail.buy_price[level] > priceDetail.prvClose)
	          {
	            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
	          }
	          else if (priceDetail.buy_price[level] < priceDetail.prvClose)
	          {
	            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
	          }
	          else
	          {
	            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 2));
	          }
	          if (level == 0)
	          {
	            priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	            canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1) - priceOffset, y, priceDetail.p);
	            priceDetail.p.setTextSize(priceDetail.fontSize);
	          }
	          else
	          {
	            canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1) - priceOffset, y, priceDetail.p);
	          }
	          priceDetail.p.setColor(Color.YELLOW);
	          if (!GlobalUtil.isDelayedService)
	          {
	            if (priceDetail.itemType != 70)
	            {
	              String brokersText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.buy_brokers[level], GlobalUtil.language, true), 7);
	              String volumeLabel = volumeText + " (";
	              String brokersLabel = brokersText + ")";
	              canvas.drawText(volumeLabel, priceDetail.width - priceDetail.p.measureText(volumeLabel) - priceDetail.adjust_slight - (priceDetail.digitWidth << 2), y, priceDetail.p);
	              canvas.drawText(brokersLabel, priceDetail.width - priceDetail.p.measureText(brokersLabel), y, priceDetail.p);
	            }
	            else
	            {
	              canvas.drawText(volumeText, priceDetail.width - priceDetail.p.measureText(volumeText), y, priceDetail.p);
	            }
	          }
	        }
	        y += priceDetail.rowHeight;
	        if (y > priceDetail.height)
	        {
	          priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	          priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	          canvas.drawText("\ufe3e", priceDetail.width >> 1, y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
	          priceDetail.p.setTextSize(priceDetail.fontSize);
	        }
	      }
	    }
	    else
	    {
	      // 'N' codes only show the best sell and buy level
	      boolean singleLevel = 'N' == priceDetail.stockPrice.reqCode.charAt(0) || 'n' == priceDetail.stockPrice.reqCode.charAt(0);
	      // The sell loop starts at 5 for five levels and 0 for ten, or at 9 for 'N' and 'n' codes
	      // so only level 0 is drawn. Together with buyLevels of 1, those codes show one level per
	      // side.
	      int index = 5;
	      if (priceDetail.isTenPrice)
	      {
	        index = 0;
	      }
	      if (singleLevel)
	      {
	        index = 9;
	      }
	      for (; index < priceDetail.sell_price.length; index++)
	      {
	        int level = priceDetail.sell_price.length - 1 - index;
	        sellTotal += priceDetail.sell_volume[level];
	        String priceText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.sell_price[level], priceDetail.accuracy), 7);
	        String volumeText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.sell_volume[level], GlobalUtil.language, true), 7);
	        priceDetail.p.setColor(color);
	        canvas.drawText(priceDetail.sell_label[level].toString(), priceDetail.adjust_slight, y, priceDetail.p);
	        if (priceDetail.sell_price[level] > priceDetail.prvClose)
	        {
	          priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
	        }
	        else if (priceDetail.sell_price[level] < priceDetail.prvClose)
	        {
	          priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
	        }
	        else
	        {
	          priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 2));
	        }
	        if (index == priceDetail.sell_price.length - 1)
	        {
	          priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	          canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1), y, priceDetail.p);
	          priceDetail.p.setTextSize(priceDetail.fontSize);
	        }
	        else
	        {
	          canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1), y, priceDetail.p);
	        }
	        priceDetail.p.setColor(Color.YELLOW);
	        canvas.drawText(volumeText, priceDetail.width - priceDetail.p.measureText(volumeText), y, priceDetail.p);
	        y = priceDetail.rowHeight + y;
	        if (y > priceDetail.height)
	        {
	          priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	          priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	          canvas.drawText("\ufe3e", priceDetail.width >> 1, y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
	          priceDetail.p.setTextSize(priceDetail.fontSize);
	        }
	      }
	      priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "line_color", "color")));
	      canvas.drawLine(0.0F, y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.width, y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.p);
	      int buyLevels = 5;
	      if (priceDetail.isTenPrice)
	      {
	        buyLevels = 10;
	      }
	      if (singleLevel)
	      {
	        buyLevels = 1;
	      }
	      buyTotal = 0.0D;
	      for (int level = 0; level < buyLevels; level++)
	      {
	        buyTotal = priceDetail.buy_volume[level] + buyTotal;
	        String priceText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.buy_price[level], priceDetail.accuracy), 7);
	        String volumeText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.buy_volume[level], GlobalUtil.language, true), 7);
	        priceDetail.p.setColor(color);
	        canvas.drawText(priceDetail.buy_label[level].toString(), priceDetail.adjust_slight, y, priceDetail.p);
	        if (priceDetail.buy_price[level] > priceDetail.prvClose)
	        {
	          priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
	        }
	        else if (priceDetail.buy_price[level] < priceDetail.prvClose)
	        {
	          priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
	        }
	        else
	        {
	          priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 2));
	        }
	        if (level == 0)
	        {
	          priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	          canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1), y, priceDetail.p);
	          priceDetail.p.setTextSize(priceDetail.fontSize);
	        }
	        else
	        {
	          canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1), y, priceDetail.p);
	        }
	        priceDetail.p.setColor(Color.YELLOW);
	        canvas.drawText(volumeText, priceDetail.width - priceDetail.p.measureText(volumeText), y, priceDetail.p);
	        y += priceDetail.rowHeight;
	        if (y > priceDetail.height)
	        {
	          priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	          priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	          canvas.drawText("\ufe3e", priceDetail.width >> 1, y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
	          priceDetail.p.setTextSize(priceDetail.fontSize);
	        }
	      }
	    }
	    // The closing separator sits above the row after the last buy level.
	    priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "line_color", "color")));
	    canvas.drawLine(0.0F, y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.width, y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.p);
	    // row1Y equals topY, so the statistics occupy the seven rows above the order book.
	    int row1Y = priceDetail.diffY + priceDetail.rowHeight;
	    if (priceDetail.diffY < 0)
	    {
	      priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	      priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	      canvas.drawText("\ufe3d", priceDetail.width >> 1, priceDetail.fontHeight >> 1, priceDetail.p);
	      priceDetail.p.setTextSize(priceDetail.fontSize);
	    }
	    priceDetail.p.setColor(color);
	    canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "open_price", "string")), priceDetail.adjust_slight, row1Y, priceDetail.p);
	    String openText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.open_price, priceDetail.accuracy), 7);
	    priceDetail.p.setColor(stockColor);
	    canvas.drawText(openText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(openText), row1Y, priceDetail.p);
	    priceDetail.p.setColor(color);
	    canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "prv_close", "string")), priceDetail.adjust_slight + halfWidth, row1Y, priceDetail.p);
	    String prvCloseText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.prvClose, priceDetail.accuracy), 7);
	    priceDetail.p.setColor(Color.YELLOW);
	    canvas.drawText(prvCloseText, priceDetail.width - priceDetail.p.measureText(prvCloseText), row1Y, priceDetail.p);
	    int row2Y = row1Y + priceDetail.rowHeight;
	    // Unlike the index layout, an overflowing statistics row draws the bottom marker and skips
	    // all rows below it.
	    if (row2Y > priceDetail.height)
	    {
	      priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	      priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	      canvas.drawText("\ufe3e", priceDetail.width >> 1, row2Y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
	      priceDetail.p.setTextSize(priceDetail.fontSize);
	    }
	    else
	    {
	      priceDetail.p.setColor(color);
	      canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "commission_diff", "string")), priceDetail.adjust_slight, row2Y, priceDetail.p);
	      // Difference between the drawn buy and sell volumes, coloured by its sign. Example: buy
	      // 3000 and sell 1000 give +2000 in the up colour.
	      String commissionDiffText = StringUtil.subNumber(NumberUtil.volumeFormat(buyTotal - sellTotal, GlobalUtil.language, true), 7);
	      if (buyTotal > sellTotal)
	      {
	        priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
	      }
	      else if (buyTotal < sellTotal)
	      {
	        priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
	      }
	      else
	      {
	        priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 2));
	      }
	      canvas.drawText(commissionDiffText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(commissionDiffText), row2Y, priceDetail.p);
	      priceDetail.p.setColor(color);
	      canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "average_price", "string")), priceDetail.adjust_slight + halfWidth, row2Y, priceDetail.p);
	      // With no time-graph entries, the commission difference text is repeated where the
	      // average would go.
	      if (priceDetail.average_price.length > 0)
	      {
	        String averageText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.average_price[priceDetail.average_price.length - 1], priceDetail.accuracy), 7);
	        priceDetail.p.setColor(stockColor);
	        canvas.drawText(averageText, priceDetail.width - priceDetail.p.measureText(averageText), row2Y, priceDetail.p);
	      }
	      else
	      {
	        priceDetail.p.setColor(color);
	        canvas.drawText(commissionDiffText, priceDetail.width - priceDetail.p.measureText(commissionDiffText), row2Y, priceDetail.p);
	      }
	      int row3Y = row2Y + priceDetail.rowHeight;
	      if (row3Y > priceDetail.height)
	      {
	        priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	        priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	        canvas.drawText("\ufe3e", priceDetail.width >> 1, row3Y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
	        priceDetail.p.setTextSize(priceDetail.fontSize);
	      }
	      else
	      {
	        priceDetail.p.setColor(color);
	        canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "high_price", "string")), priceDetail.adjust_slight, row3Y, priceDetail.p);
	        String highText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.actual_max_price, priceDetail.accuracy), 7);
	        priceDetail.p.setColor(stockColor);
	        canvas.drawText(highText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(highText), row3Y, priceDetail.p);
	        priceDetail.p.setColor(color);
	        canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "low_price", "string")), priceDetail.adjust_slight + halfWidth, row3Y, priceDetail.p);
	        String lowText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.actual_min_price, priceDetail.accuracy), 7);
	        priceDetail.p.setColor(stockColor);
	        canvas.drawText(lowText, priceDetail.width - priceDetail.p.measureText(lowText), row3Y, priceDetail.p);
	        int row4Y = row3Y + priceDetail.rowHeight;
	        if (row4Y > priceDetail.height)
	        {
	          priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	          priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	          canvas.drawText("\ufe3e", priceDetail.width >> 1, row4Y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
	          priceDetail.p.setTextSize(priceDetail.fontSize);
	        }
	        else
	        {
	          priceDetail.p.setColor(color);
	          canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "total_share", "string")), priceDetail.adjust_slight, row4Y, priceDetail.p);
	          String totalShareText = NumberUtil.volumeFormat(priceDetail.total_share, GlobalUtil.language, true);
	          priceDetail.p.setColor(Color.YELLOW);
	          canvas.drawText(totalShareText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(totalShareText), row4Y, priceDetail.p);
	          priceDetail.p.setColor(color);
	          canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "total_money", "string")), priceDetail.adjust_slight + halfWidth, row4Y, priceDetail.p);
	          String totalMoneyText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.total_money, GlobalUtil.language, true), 7);
	          priceDetail.p.setColor(Color.YELLOW);
	          canvas.drawText(totalMoneyText, priceDetail.width - priceDetail.p.measureText(totalMoneyText), row4Y, priceDetail.p);
	          int row5Y = priceDetail.rowHeight + row4Y;
	          if (row5Y > priceDetail.height)
	          {
	            priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	            priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	            canvas.drawText("\ufe3e", priceDetail.width >> 1, row5Y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
	            priceDetail.p.setTextSize(priceDetail.fontSize);
	          }
	          else
	          {
	            priceDetail.p.setColor(color);
	            canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "volume_ratio", "string")), priceDetail.adjust_slight, row5Y, priceDetail.p);
	            String volumeRatioText;
	            if (priceDetail.volumeRatio == 0.0D)
	            {
	              volumeRatioText = "-";
	            }
	            else
	            {
	              volumeRatioText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.volumeRatio, 2), 7);
	            }
	            priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	            canvas.drawText(volumeRatioText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(volumeRatioText), row5Y, priceDetail.p);
	            priceDetail.p.setColor(color);
	            canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "price_earning", "string")), priceDetail.adjust_slight + halfWidth, row5Y, priceDetail.p);
	            String priceEarningText;
	            if (priceDetail.priceEarning == 0.0D)
	            {
	              priceEarningText = "-";
	            }
	            else
	            {
	              priceEarningText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.priceEarning, 2), 7);
	            }
	            priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	            canvas.drawText(priceEarningText, priceDetail.width - priceDetail.p.measureText(priceEarningText), row5Y, priceDetail.p);
	            int row6Y = row5Y + priceDetail.rowHeight;
	            if (row6Y > priceDetail.height)
	            {
	              priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	              priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	              canvas.drawText("\ufe3e", priceDetail.width >> 1, row6Y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
	              priceDetail.p.setTextSize(priceDetail.fontSize);
	            }
	            else
	            {
	              priceDetail.p.setColor(color);
	              canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "commission_ratio", "string")), priceDetail.adjust_slight, row6Y, priceDetail.p);
	              // Ratio = (buy - sell) / (buy + sell) * 100. Example: 3000 and 1000 give 50.00%.
	              // A zero total shows "-", and delayed service shows an empty string.
	              double commissionTotal = sellTotal + buyTotal;
	              String commissionRatioText;
	              if (!GlobalUtil.isDelayedService)
	              {
	                if (commissionTotal == 0.0D)
	                {
	                  commissionRatioText = "-";
	                }
	                else
	                {
	                  commissionRatioText = StringUtil.subNumber(NumberUtil.decimalFormat((buyTotal - sellTotal) / commissionTotal * 100.0D, 2) + "%", 8);
	                }
	              }
	              else
	              {
	                commissionRatioText = "";
	              }
	              if (buyTotal > sellTotal)
	              {
	                priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
	              }
	              else if (buyTotal < sellTotal)
	              {
	                priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
	              }
	              else
	              {
	                priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 2));
	              }
	              canvas.drawText(commissionRatioText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(commissionRatioText), row6Y, priceDetail.p);
	              // The right half is split into a buy bar and a sell bar in proportion to the
	              // volumes. Example: width 480 gives barWidth 240, and buyRatio 0.75 gives a
	              // 180-pixel buy bar and a 60-pixel sell bar labelled 75.00% and 25.00%. With
	              // both totals at 0 no bar is drawn.
	              if (!GlobalUtil.isDelayedService)
	              {
	                // bar split between buy and sell share of the commission volume
	                int barWidth = priceDetail.width - halfWidth;
	                if (commissionTotal > 0.0D)
	                {
	                  double buyRatio = buyTotal / commissionTotal;
	                  float buyWidth = (float)(barWidth * buyRatio);
	                  priceDetail.p.setColor(-13447217);
	                  // Each bar spans from one font height above the baseline down by one row
	                  // height, so it fills the row behind the black percentage text.
	                  canvas.drawRect(halfWidth, row6Y - priceDetail.fontHeight, halfWidth + buyWidth, row6Y - priceDetail.fontHeight + priceDetail.rowHeight, priceDetail.p);
	                  String buyPercentText = StringUtil.subNumber(NumberUtil.decimalFormat(100.0D * buyRatio, 2) + "%", 8);
	                  priceDetail.p.setColor(Color.BLACK);
	                  canvas.drawText(buyPercentText, halfWidth + 2, row6Y, priceDetail.p);
	                  priceDetail.p.setColor(-1810286);
	                  canvas.drawRect(halfWidth + buyWidth, row6Y - priceDetail.fontHeight, halfWidth + buyWidth + (barWidth - buyWidth), row6Y - priceDetail.fontHeight + priceDetail.rowHeight, priceDetail.p);
	                  String sellPercentText = StringUtil.subNumber(NumberUtil.decimalFormat((1.0D - buyRatio) * 100.0D, 2) + "%", 8);
	                  priceDetail.p.setColor(Color.BLACK);
	                  canvas.drawText(sellPercentText, priceDetail.width - priceDetail.p.measureText(sellPercentText), row6Y, priceDetail.p);
	                }
	              }
	              else
	              {
	                // Delayed service shows a fixed tip in yellow instead of the bar.
	                priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "yellow", "color")));
	                String tips = priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "commission_tips", "string"));
	                canvas.drawText(tips, priceDetail.width - priceDetail.p.measureText(tips), row6Y, priceDetail.p);
	              }
	              int row7Y = row6Y + priceDetail.rowHeight;
	              if (row7Y > priceDetail.height)
	              {
	                priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
	                priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
	                canvas.drawText("\ufe3e", priceDetail.width >> 1, row7Y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
	                priceDetail.p.setTextSize(priceDetail.fontSize);
	              }
	              else
	              {
	                // The last row is framed by separators above and below, holding nei_pan in the
	                // down colour and wai_pan in the up colour.
	                priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "line_color", "color")));
	                canvas.drawLine(0.0F, row7Y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.width, row7Y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.p);
	                priceDetail.p.setColor(color);
	                canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "nei_pan", "string")), priceDetail.adjust_slight, row7Y, priceDetail.p);
	                String neiPanText = NumberUtil.volumeFormat(priceDetail.nei_pan, GlobalUtil.language, true);
	                priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
	                canvas.drawText(neiPanText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(neiPanText), row7Y, priceDetail.p);
	                priceDetail.p.setColor(color);
	                canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "wai_pan", "string")), priceDetail.adjust_slight + halfWidth, row7Y, priceDetail.p);
	                priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
	                String waiPanText = NumberUtil.volumeFormat(priceDetail.wai_pan, GlobalUtil.language, true);
	                canvas.drawText(waiPanText, priceDetail.width - priceDetail.p.measureText(waiPanText), row7Y, priceDetail.p);
	                priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "line_color", "color")));
	                canvas.drawLine(0.0F, priceDetail.adjust_slight + row7Y, priceDetail.width, priceDetail.adjust_slight + row7Y, priceDetail.p);
	              }
	            }
	          }
	        }
	      }
	    }
	  }

	  /**
	   * Scrolls by whole rows measured from the last ACTION_DOWN point. Dragging down raises diffY
	   * toward 0, and dragging up lowers it to maxDiffY, but only when maxDiffY is negative.
	   * Example: rowHeight 25, touchY 100 and touch 160 give 2 rows, a 50-pixel shift.
	   */
	  private void move(int touchPosition)
	  {
	    if (!GlobalUtil.modelLock)
	    {
	      // touchY stays at the DOWN position, so each MOVE event shifts by the whole distance
	      // from that point, and repeated MOVE events keep adding.
	      int rows = Math.abs(touchPosition - priceDetail.touchY) / priceDetail.rowHeight;
	      if (rows > 0)
	      {
	        if (touchPosition > priceDetail.touchY)
	        {
	          priceDetail.diffY = rows * priceDetail.rowHeight + priceDetail.diffY;
	          if (priceDetail.diffY > 0)
	            priceDetail.diffY = 0;
	        }
	        else if (priceDetail.maxDiffY < 0)
	        {
	          priceDetail.diffY = priceDetail.diffY - rows * priceDetail.rowHeight;
	          if (priceDetail.diffY < priceDetail.maxDiffY)
	            priceDetail.diffY = priceDetail.maxDiffY;
	        }
	      }
	      // Redraws even when less than one row was dragged, but nothing happens at all while
	      // modelLock is set.
	      postInvalidate();
	    }
	  }

	  /**
	   * Installs the reply handler and starts the update source. A handler message is acted on
	   * only when a state-1 model is present, isLoop is set and no K-line request is pending. A
	   * StockPrice reply triggers a time-graph request, and a TimerGraphics reply ends the chain
	   * with a redraw.
	   */
	  private void refresh()
	  {
	    priceDetail.handler = new Handler()
	    {
	      @Override
	      public void handleMessage(Message msg)
	      {
	        super.handleMessage(msg);
	        if ((priceDetail.dataService.model != null) && (priceDetail.dataService.model.state == 1) && (priceDetail.isLoop) && (priceDetail.klineHandler == null))
	        {
	          GlobalUtil.modelLock = true;
	          if ((priceDetail.dataService.model instanceof StockPrice))
	          {
	            // Price arrived; request the time-sharing graph next
	            priceDetail.stockPrice = ((StockPrice)priceDetail.dataService.model);
	            priceDetail.initTitle();
	            GlobalUtil.modelLock = false;
	            // The time-graph request reuses the existing TimerGraphics object with the new
	            // code, reqType 7, reqParam 1 and GlobalUtil.max_items entries. Its state is
	            // cleared so the worker waits for the reply.
	            priceDetail.timerGraphics.reqCode = priceDetail.stockPrice.reqCode;
	            priceDetail.timerGraphics.reqType = 7;
	            priceDetail.timerGraphics.reqParam = 1;
	            priceDetail.timerGraphics.reqMax = GlobalUtil.max_items;
	            priceDetail.timerGraphics.state = 0;
	            priceDetail.dataService.searchTimerGraphics(priceDetail.timerGraphics);
	            new Thread(new Runnable()
	            {
	              public void run()
	              {
	                try
	                {
	                  Tools.waittingForResponse(priceDetail.timerGraphics);
	                  priceDetail.handler.sendEmptyMessage(0);
	                }
	                catch (QueryTimeoutException e)
	                {
	                  priceDetail.handleQueryTimeout(e.getModel());
	                  priceDetail.dataService.model = null;
	                  if (priceDetail.progressDialog != null) {
	                    priceDetail.progressDialog.dismiss();
	                  }
	                }
	              }
	            }).start();
	          }
	          else if ((priceDetail.dataService.model instanceof TimerGraphics))
	          {
	            // Storing the graph and clearing model ends the request chain. After this, next,
	            // prev, refresh and polling may start again.
	            priceDetail.timerGraphics = ((TimerGraphics)priceDetail.dataService.model);
	            priceDetail.dataService.model = null;
	            GlobalUtil.modelLock = false;
	            postInvalidate();
	            Log.e("", ">>>>>>>>>>>>>>>>>>>>>>>");
	            if (priceDetail.stockPrice != null)
	            {
	              priceDetail.initADRList(priceDetail.stockPrice.reqCode);
	            }
	            else
	            {
	              ImageView adrImage = priceDetail.getADRImageView();
	              if (adrImage != null) {
	                adrImage.setVisibility(View.GONE);
	              }
	            }
	            priceDetail.progressDialog.dismiss();
	          }
	          GlobalUtil.modelLock = false;
	        }
	      }
	    };
	    // With push on, this activity is registered with DataService and the current code's
	    // channel is opened. Otherwise a polling thread starts only for a positive interval, and
	    // with neither there are no automatic updates.
	    if (GlobalUtil.pushFlag == 1)
	    {
	      priceDetail.dataService.currActivity = priceDetail;
	      priceDetail.dataService.requestItemChannel(priceDetail.stockPrice.reqCode, 1, 3);
	    }
	    else if (GlobalUtil.interval_time > 0)
	    {
	      new Thread(this).start();
	    }
	  }

	  /**
	   * The height is read from the container on every draw, and every shared field is re-derived
	   * from stockPrice before drawing. Protocols 15007 and 15064 draw the stock layout and 15008
	   * the index layout. Any other protocol draws nothing.
	   */
	  @Override
	  protected void onDraw(Canvas canvas)
	  {
	    priceDetail.height = priceDetail.layout.getHeight();
	    if ((priceDetail.stockPrice.resProtocal == 15007) || (priceDetail.stockPrice.resProtocal == 15064))
	    {
	      // The five/ten switch is offered only for codes starting with 'E' or 'e'.
	      if (('E' == priceDetail.stockPrice.reqCode.charAt(0)) || ('e' == priceDetail.stockPrice.reqCode.charAt(0)))
	        priceDetail.switchButtonMenu.setIsShow(true);
	      else
	        priceDetail.switchButtonMenu.setIsShow(false);
	      if (priceDetail.switchMenulayout.getChildCount() == 0)
	        priceDetail.switchMenulayout.addView(priceDetail.switchButtonMenu);
	      priceDetail.initStockPrice();
	      priceDetail.initTimerPrice();
	      drawStockPriceDetail(canvas);
	      priceDetail.switchButtonMenu.postInvalidate();
	    }
	    else if (priceDetail.stockPrice.resProtocal == 15008)
	    {
	      priceDetail.switchButtonMenu.setIsShow(false);
	      if (priceDetail.switchMenulayout.getChildCount() == 0)
	        priceDetail.switchMenulayout.addView(priceDetail.switchButtonMenu);
	      priceDetail.initIndexPrice();
	      priceDetail.initTimerPrice();
	      drawIndexPriceDetail(canvas);
	    }
	  }

	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    // Keys do nothing while modelLock is set. The return value comes from View's default key
	    // handling, even when a DPAD key scrolls.
	    boolean handled = false;
	    if (!GlobalUtil.modelLock)
	    {
	      handled = super.onKeyDown(keyCode, event);
	      switch (keyCode)
	      {
	      // DPAD_UP scrolls content up by one row, clamped at maxDiffY. DPAD_DOWN scrolls it
	      // down, clamped at 0.
	      case KeyEvent.KEYCODE_DPAD_UP:
	        priceDetail.diffY = priceDetail.diffY - priceDetail.rowHeight;
	        if (priceDetail.diffY < priceDetail.maxDiffY)
	          priceDetail.diffY = priceDetail.maxDiffY;
	        postInvalidate();
	        break;
	      case KeyEvent.KEYCODE_DPAD_DOWN:
	        priceDetail.diffY = priceDetail.diffY + priceDetail.rowHeight;
	        if (priceDetail.diffY > 0)
	          priceDetail.diffY = 0;
	        postInvalidate();
	        break;
	      default:
	        break;
	      }
	    }
	    return handled;
	  }

	  /**
	   * Touches below the stored height, and all touches while modelLock is set, return false and
	   * are not handled.
	   */
	  @Override
	  public boolean onTouchEvent(MotionEvent event)
	  {
	    boolean handled = false;
	    if (!GlobalUtil.modelLock)
	    {
	      int action = event.getAction();
	      int touchPosition = (int)event.getY();
	      if (touchPosition <= priceDetail.height)
	      {
	        switch (action)
	        {
	        // DOWN stores the anchor Y position. MOVE scrolls relative to that anchor, and the
	        // anchor is not updated after each move.
	        case MotionEvent.ACTION_DOWN:
	          priceDetail.touchY = touchPosition;
	          break;
	        case MotionEvent.ACTION_MOVE:
	          move(touchPosition);
	          break;
	        default:
	          break;
	        }
	        super.onTouchEvent(event);
	        handled = true;
	      }
	    }
	    return handled;
	  }

	  /**
	   * Polling loop. It sleeps interval_time seconds between rounds, for example 5 seconds as
	   * 5000 ms. It exits when isLoop is cleared or a newer PriceView has replaced this one. A
	   * round sends a request only when no model and no K-line request are pending.
	   */
	  @Override
	  public void run()
	  {
	    try
	    {
	      int interval = GlobalUtil.interval_time * 1000;
	      while (priceDetail.isLoop)
	      {
	        Thread.sleep(interval);
	        if (!priceDetail.isLoop || priceDetail.priceView != this)
	          break;
	        if ((priceDetail.dataService.model == null) && (priceDetail.klineHandler == null))
	        {
	          priceDetail.stockPrice.reqLan = GlobalUtil.language;
	          priceDetail.stockPrice.reqType = 0;
	          priceDetail.stockPrice.state = 0;
	          priceDetail.dataService.searchPrice(priceDetail.stockPrice);
	          new Thread(new Runnable()
	          {
	            public void run()
	            {
	              try
	              {
	                Tools.waittingForResponse(priceDetail.stockPrice);
	                priceDetail.handler.sendEmptyMessage(0);
	              }
	              catch (QueryTimeoutException e)
	              {
	                priceDetail.handleQueryTimeout(e.getModel());
	                priceDetail.dataService.model = null;
	                if (priceDetail.progressDialog != null) {
	                  priceDetail.progressDialog.dismiss();
	                }
	              }
	            }
	          }).start();
	        }
	      }
	      // On exit a leftover model is dropped unless a handler holds modelLock. An exception,
	      // such as an interrupt during sleep, only logs and ends the loop.
	      if (!GlobalUtil.modelLock)
	        priceDetail.dataService.model = null;
	    }
	    catch (Exception exception)
	    {
	      Log.e("DetailTrend", "e:" + exception);
	    }
	  }
	}


	/**
	 * 页面顶部显示区域
	 *
	 */
	class SwitchButtonMenu extends View implements View.OnTouchListener{   
		/**
		 * Set by PriceView.onDraw. It controls both the drawing of the five/ten label and whether
		 * touches toggle isTenPrice.
		 */
		private boolean isShow = false;
		private int defaultItemFontColor = 0xff999999;
		private int selectItemFontColor = Color.parseColor("#33B5E5");
		final PriceDetail priceDetail;
	   
	    public SwitchButtonMenu(PriceDetail priceDt, Context c){
	        super(c);
	        this.priceDetail = priceDt;
	        super.setOnTouchListener(this);
	    }

	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        // Ignores the measure specs and always asks for the activity width and three font
	        // heights.
	        setMeasuredDimension(priceDetail.width,priceDetail.fontHeight*3);
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	        String overview = null;          // 概述
    	
	    	Rect rect = new Rect();
	    	getDrawingRect(rect);// 获得控件的区域
	        int w = rect.width();
	        int h = rect.height();

	        // draw bound
	        priceDetail.p.setColor(defaultItemFontColor);
	        // A grey line one pixel above the bottom edge marks the lower border.
	        canvas.drawLine(0, h-1, w, h-1, priceDetail.p);

	        // draw ten/five price lable
	        if(priceDetail.isTenPrice) {
	        	overview = priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "ten_price", "string"));
	        }
	        else
	        	overview = priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "five_price", "string"));
	        priceDetail.p.setColor(selectItemFontColor);
	        // The label's measured size drives the layout of the whole header. Its width, plus
	        // four adjust_slight, is reserved at the right, and half of it sets the price's x
	        // position.
	        Rect ftwRect = priceDetail.getTextRect(overview, priceDetail.fontSize);
	        // 右侧五档/十档标签所占宽度
	        float five_ten_price_w = ftwRect.width() + priceDetail.adjust_slight*4;
        
	        // Small filled triangle at the bottom right corner. It runs from 2 adjust_slight left
	        // of the edge, up to half the label height, and back down to the bottom.
	        Path pth = new Path();
	        pth.moveTo(w - priceDetail.adjust_slight * 2, h-2);
	        pth.lineTo(w, h-(ftwRect.height()>>1));
	        pth.lineTo(w, h-2);
	        pth.close();
        
	        //////////////////////////////////////////////////////////////////////
		
	        priceDetail.p.setStyle(Paint.Style.FILL);
	        priceDetail.p.setColor(defaultItemFontColor);
	        if(isShow) {
	            canvas.drawText(overview, w-ftwRect.width()-priceDetail.adjust_slight*2, 
	            	h-(ftwRect.height()>>2), priceDetail.p);
	            canvas.drawPath(pth, priceDetail.p);
	        }
	        //////////////////////////////////////////////////////////////////////
        
	        priceDetail.p.setStyle(Paint.Style.STROKE);
	        // draw code
	        String mCode = priceDetail.getCode();

	        Rect rt1 = priceDetail.getTextRect(mCode, (int)priceDetail.fontSize * 2 / 3);
        
	        // reset clears the shared Paint completely, including the fill style set above. The
	        // integer cast means fontSize 30.6 gives 30 * 2 / 3 = 20 for the code text.
	        priceDetail.p.reset();
	        priceDetail.p.setTextSize((int)priceDetail.fontSize * 2 / 3);
	        priceDetail.p.setColor(Color.WHITE);
	        canvas.drawText(mCode, priceDetail.adjust_slight, rt1.height() + priceDetail.adjust_slight, priceDetail.p);
        
		    // 显示美股时间
	        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		    // The clock is formatted in GMT after subtracting GlobalUtil.usTimeSpacing from the
		    // current time, with "EST" appended. It is drawn only when that spacing is non-zero
		    // and the code starts with 'N' or 'n'.
		    TimeZone tz = TimeZone.getTimeZone("GMT");
	        sdf.setTimeZone(tz);
	        sdf.applyPattern("yyyy-MM-dd HH:mm ");
	        double estTime = System.currentTimeMillis() - GlobalUtil.usTimeSpacing;
	        String estStr = sdf.format(estTime);
	        estStr += "EST";
	        if(GlobalUtil.usTimeSpacing != 0d) {
	        	if('N' == priceDetail.stockPrice.reqCode.charAt(0) || 'n' == priceDetail.stockPrice.reqCode.charAt(0))
	        		canvas.drawText(estStr, priceDetail.adjust_slight, h - 2, priceDetail.p);
	        }
        
	        // 按照涨跌显示不同颜色
	        String arrow = "";
	        // Up and down choose the stock colours and an arrow. When the price equals the
	        // previous close, detailsColor stays 0 and the arrow is empty.
	        int detailsColor = 0;
	        if(priceDetail.current_price > priceDetail.prvClose) {
	        	detailsColor = GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0);
	        	arrow = "↑";
	        }
			else if(priceDetail.current_price < priceDetail.prvClose) {
				detailsColor = GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1);
	        	arrow = "↓";
	        }
        
	        // draw price
	        String price_str = NumberUtil.decimalFormat(priceDetail.current_price, priceDetail.accuracy);
	        price_str = StringUtil.subNumber(price_str, 7);
        
	        // The price is measured at twice the font size. Its width places the arrow, and its
	        // height sets the baselines of the price and "USD".
	        Rect ftRect = priceDetail.getTextRect(price_str, 2 * priceDetail.fontSize);
        
	        int priceLength = ftRect.width();
        
	        if('N' == priceDetail.stockPrice.reqCode.charAt(0) || 'n' == priceDetail.stockPrice.reqCode.charAt(0))
	        	canvas.drawText("USD", priceDetail.adjust_slight, ftRect.height(), priceDetail.p);
        
	        priceDetail.p.setTextSize(2 * priceDetail.fontSize);
	        priceDetail.p.setColor(detailsColor);
	        canvas.drawText(price_str, ftwRect.width()/2, rt1.height()/2 + priceDetail.adjust_slight + ftRect.height(), priceDetail.p);

	        priceDetail.p.setTextSize(4 * priceDetail.fontSize / 3);
	        canvas.drawText(arrow, ftwRect.width()/2 + priceLength + priceDetail.adjust_slight * 2, rt1.height()/2 + ftRect.height(), priceDetail.p);
        
	        if(!(priceDetail.stockPrice.child instanceof IndexPriceChildren)) {//判断是否是指数
	        	if('N' == priceDetail.stockPrice.reqCode.charAt(0) || 'n' == priceDetail.stockPrice.reqCode.charAt(0)) {
		            // For non-index codes starting with 'N' or 'n', buy_volume[4] is passed to
		            // NumberUtil.getUSMarketStats, divided by 100 when it exceeds 1,000,000.
		            // Example: 2,500,000 becomes 25,000.
		            double sum = priceDetail.buy_volume[4];
		            if(sum > 1000000d)
		            	sum = sum / 100d;
		            int stats = NumberUtil.getUSMarketStats(priceDetail.res, sum);
		            String wang1 = priceDetail.res.getString(stats);  
		            Rect rt5 = priceDetail.getTextRect(mCode, (int)priceDetail.fontSize * 2 / 3);
		            priceDetail.p.reset();
		            priceDetail.p.setTextSize((int)priceDetail.fontSize * 2 / 3);
		            priceDetail.p.setColor(Color.WHITE);
		            canvas.drawText(wang1, priceLength + (ftwRect.width()/4) + priceDetail.adjust_slight * 2 - rt5.width(), rt5.height() + priceDetail.adjust_slight, priceDetail.p);
	        	}
	        }

		    String strdiff = StringUtil.subNumber(priceDetail.difference, 8);
		    //////////
		    Rect ftStr = priceDetail.getTextRect(strdiff, priceDetail.fontSize);
		    //////////
	        float x = w - (ftStr.width() + priceDetail.adjust_slight) - five_ten_price_w;
	        int y = h - priceDetail.adjust_slight*2;
        
			priceDetail.p.setColor(detailsColor);
		    priceDetail.p.setTextSize(priceDetail.fontSize);
		    canvas.drawText(strdiff, x, y, priceDetail.p); 
	    
		    priceDetail.p.setColor(Color.WHITE);
		    String priceRise = priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "rise_down", "string"));
		    //////////
		    ftStr = priceDetail.getTextRect(priceRise, priceDetail.fontSize);
		    //////////
		    x -= (ftStr.width() + priceDetail.adjust_slight * 2);
		    canvas.drawText(priceRise, x, y, priceDetail.p);
	    
		    // The rate label reuses the x of the change label, on a baseline 1.5 label heights
		    // from the top, and the rate value follows after one adjust_slight.
		    y = ftStr.height() + (ftStr.height()>>1);
		    priceDetail.p.setColor(Color.WHITE);
		    priceRise = priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "rise_rate", "string"));
	        //////////
		    ftStr = priceDetail.getTextRect(priceRise, priceDetail.fontSize);
		    //////////
		    canvas.drawText(priceRise, x, y, priceDetail.p);
	    
		    String rise = StringUtil.subNumber(priceDetail.rate, 8);
		    x += (ftStr.width() + priceDetail.adjust_slight);
	    
		    ftStr = priceDetail.getTextRect(rise, priceDetail.fontSize);
		    priceDetail.p.setColor(detailsColor);
		    canvas.drawText(rise, x, y, priceDetail.p);
	    
		    // The shared Paint goes back to the base font size and white, so PriceView starts from
		    // a known state.
		    priceDetail.p.reset();
		    priceDetail.p.setTextSize(priceDetail.fontSize);
	    	priceDetail.p.setColor(Color.WHITE);
	    }
	
		public void setIsShow(boolean isShow) {
			this.isShow = isShow;
		}
	   
		/**
		 * Acts only on ACTION_UP while isShow is set. The hit area is the right strip as wide as
		 * the ten-level label plus four adjust_slight, above three font heights, and a hit also
		 * resets diffY to 0. Example: height 60 and label height 20 mean switching to ten needs
		 * upy above 35. Every touch is consumed.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			String overview = priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "ten_price", "string"));
			Rect ftw = priceDetail.getTextRect(overview, priceDetail.fontSize);
			if(isShow) {
		        switch (event.getAction()) {
		        case MotionEvent.ACTION_UP:
		            float upx = event.getX();
		            float upy = event.getY();
		            if(upx > getWidth() - ftw.width() - priceDetail.adjust_slight * 4 
		            		&& upy < priceDetail.fontHeight*3) {
		            	// diffY = 0, 恢复原先位置
		        		priceDetail.diffY = 0;
		                // From ten levels, any tap in the area goes back to five; going to ten needs
		                // the tap on the label, drawn in the bottom label height and a quarter.
		                if(priceDetail.isTenPrice) {
		                	priceDetail.isTenPrice = false;
		                	this.postInvalidate();
		                    priceDetail.priceView.postInvalidate();
		                }
		            	else {
		            		if(upy > getHeight() - ftw.height() - (ftw.height() >> 2)) {
		            			priceDetail.isTenPrice = true;
		                    	this.postInvalidate();
		                        priceDetail.priceView.postInvalidate();
		            		}
		            	}
		            }
		            break;
		        }
			}
			return true;
		}
	}

}
