/*
 * Shows an intraday minute chart and quote panel for one security or index, with a toolbar, an
 * overflow menu and stock switching. onResume reads a quote snapshot (stockPrice) and minute data
 * (timerGraphics) from the intent extras, adds up the trading minutes, builds the toolbars,
 * measures the font and adds a TrendView built with this activity. initStockPrice or
 * initIndexPrice copies quote fields into plain fields, and initTimerPrice turns the minute list
 * into parallel arrays and a price scale centred on the previous close. prev, next and changeStock
 * send a price request for another code, show a progress dialog and start a thread that waits for
 * the reply. Push callbacks replace the snapshots and redraw the view, and onPause cancels the
 * refresh timer and, in push mode, closes the push channel.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 分时图class 注：本类adjust_slight是为了解决各分辨率下屏幕的缝隙(为1/2的数字宽度)
 */
public class DetailTrend extends BaseActivity {
	/**
	 * Set false in onPause, at the same time the refresh timer is cancelled.
	 */
	boolean isLoop;

	/**
	 * Quote snapshot from the "stockprice" extra; pushStockPrice replaces it, and prev, next and
	 * changeStock rewrite its reqCode before requesting a new quote.
	 */
	StockPrice stockPrice;
	/**
	 * Minute data from the "timergraphics" extra, giving subList, timeRange pairs and
	 * prvClosePrice; pushTimerGraphics replaces it.
	 */
	TimerGraphics timerGraphics;
	LinearLayout layout;
	KLine kline;
	TrendView trendView;
	int detailPositon;
	Handler handler;
	private WebView webView;
	/**
	 * Starts at 3 and is overwritten by the child's accuracy in initStockPrice or initIndexPrice
	 * before it is passed to NumberUtil.getUpDown.
	 */
	int accuracy = 3;
	/**
	 * The per-minute arrays below are allocated together in initTimerPrice with one slot per
	 * subList entry, so index i refers to the same minute in each of them.
	 */
	double[] price = null;// 每一时刻的价格
	double[] share = null;// 每一时刻的总手数
	int[] direction = null;// 每一时刻的涨跌标志
	double[] average_price = null;// 每一时刻的平均价格
	private double[] turnOver = null;// 每一时刻的成交数量
	int[] times = null;// 每一时刻的时间
	boolean is_special = true;// 是否特殊形状
	// 添加一个变量，用来记录当前图线的位置，由于是U型的，左侧会重复
	int current_line_location = -1;
	// 开始的列
	int startIndex = 0;
	int length = 0;
	/**
	 * Chart scale bounds that initTimerPrice sets symmetrically around middle_price.
	 */
	double max_price = 0;// 最高价、最低价、中间价
	double min_price = 0;
	double middle_price = 0;
	/**
	 * Session high and low from the quote; initTimerPrice widens them by 10% to judge whether the
	 * running average is plausible.
	 */
	double actual_max_price = 0;
	double actual_min_price = Double.MAX_VALUE;
	double open_price = 0;
	double current_price = 0;
	/**
	 * initTimerPrice does not reset max_share, so it keeps rising across calls until resetParams
	 * sets it back to 0.
	 */
	double max_share = 0;// 最高成交手
	double min_share = Double.MAX_VALUE;
	double total_share = 0;// 总手
	double total_money = 0;// 总成交金额

	/*
	 * 以下几个变量供绘制走势图使用
	 */
	int width = 0;// 当前屏幕宽度及高度
	int height = 0;
	int price_width = 0;// 价格图的宽度及高度
	int price_height = 0;
	int share_height = 0;// 副图高度
	float internal = 0;// 间隔值
	int lineWidth = 1;// 十字线宽度
	/**
	 * onResume sets this to 0 and rebuilds it from timeRange, so it stays 0 when timeRange is
	 * null.
	 */
	int totalItems = 240;// 默认的总的分钟数
	int top_margin = 0;// 距离最近边框的距离，同时为最外层轮廓线的半宽度
	int left_margin = 0;
	int right_margin = 0;
	// 前收价
	double prvClose = 0;

	// 是否第一次调用
	boolean is_first_screen = true;
	// excute second
	boolean is_second_screen = true;

	// 买卖盘各五档
	double[] sell_price = new double[5];
	double[] sell_volume = new double[5];
	double[] buy_price = new double[5];
	double[] buy_volume = new double[5];
	// 内盘外盘
	double nei_pan = 0;
	double wai_pan = 0;

	// 涨跌量、涨跌幅、量比、成交额等
	String rate = "";
	String difference = "";
	int fontHeight = 0;

	int itemType;
	double priceEarning;

	// 涨跌家数
	int rise, unchg, down;

	float fontSize = 0;

	// for touch
	boolean touchMove = false;
	int touchY;

	// 词条服务类
	DataService dataService;
	String title;
	// 股票名称
	String stockName;
	/**
	 * Stays -1 until the first prev or next call, then holds the position in ids of the code last
	 * requested.
	 */
	private int indexSelected = -1;

	private Dialog menuDialog;
	// 定时器
	private Timer timer;
	private DBProvider provider = null;

	// 画笔
	Paint p;
	Resources res;
	String[] ids;
	/**
	 * Set to true whenever a new code is requested through changeStock, prev or next.
	 */
	boolean isNewLock = false;
	ProgressDialog progressDialog;

	// 获取堆栈的刷新数据
	Handler taskHandler = new DetailTrendRefreshHandler(this);

	// 換股票
	final void changeStock(String newOne) {
		// Shows a nearly transparent progress dialog, points stockPrice at the new code with state
		// 0 so the waiter can see when the reply arrives, sends the request, moves the push
		// channel, then waits off the UI thread.
		isNewLock = true;
		progressDialog.show();
		setBackgroundDim(0.001f);
		stockPrice.reqCode = newOne;
		stockPrice.reqType = 0;
		stockPrice.state = 0;
		dataService.searchPrice(stockPrice);
		followPushes();
		new Thread(new StockPriceWaiter(this)).start();

	}

	// In push mode the code asked for takes over the push channel from the one on screen.
	final void followPushes() {
		// Only push mode (pushFlag 1) touches channels; the minute chart's code and the requested
		// code are passed with different second arguments.
		if (GlobalUtil.pushFlag == 1) {
			dataService.requestItemChannel(timerGraphics.reqCode, 0, 1);
			dataService.requestItemChannel(stockPrice.reqCode, 1, 1);
		}
	}

	// 构造tabbar及菜单
	private void setMenuClickListener() {
		LinearLayout layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		// onResume calls this on every resume, so the tab bar and menu are only built while the
		// bottom layout is still empty, which prevents duplicate tabs.
		if (layout.getChildCount() == 0) {
			ToolBar tab = new ToolBar(this, 1, null);
			layout.addView(tab);
			tab.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"), GlobalUtil.getResourcesID(res,
					"menu_zixuan1", "drawable"), GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
			tab.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_kline", "string"), GlobalUtil.getResourcesID(res,
					"menu_kxian1", "drawable"), GlobalUtil.getResourcesID(res, "menu_kxian2", "drawable")));
			tab.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_price", "string"), GlobalUtil.getResourcesID(res,
					"menu_baojia1", "drawable"), GlobalUtil.getResourcesID(res, "menu_baojia2", "drawable")));
			tab.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_refresh", "string"), GlobalUtil.getResourcesID(res,
					"menu_shuanxin1", "drawable"), GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
			tab.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"), GlobalUtil.getResourcesID(res,
					"menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
			tab.setmOnTabClickListener(new MainTabClickListener(this));

			// Overflow menu entries in a fixed order: buy and sell first only when trading is on,
			// then the common entries, and the delayed-quote entry last only when that service is
			// on.
			ArrayList<ToolBarMember> list = new ArrayList<ToolBarMember>();
			// 新增交易功能
			if (GlobalUtil.isTrade) {
				list.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_buy", "string"), GlobalUtil.getResourcesID(res, "menu_mairu",
						"drawable"), -1));
				list.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_sell", "string"), GlobalUtil.getResourcesID(res, "menu_maichu",
						"drawable"), -1));
			}
			list.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_add", "string"), GlobalUtil.getResourcesID(res, "menu_tianjia",
					"drawable"), -1));
			list.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_detail", "string"), GlobalUtil.getResourcesID(res, "menu_mingxi",
					"drawable"), -1));
			list.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "stock_news", "string"), GlobalUtil.getResourcesID(res, "menu_xinxidilei",
					"drawable"), -1));
			list.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "system_label", "string"), GlobalUtil.getResourcesID(res, "menu_shezhi",
					"drawable"), -1));
			list.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_stock", "string"), GlobalUtil.getResourcesID(res, "menu_geguziliao",
					"drawable"), -1));
			if (GlobalUtil.isDelayedService) {
				list.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_qq_price", "string"), GlobalUtil.getResourcesID(res,
						"menu_qq_price", "drawable"), -1));
			}

			menuDialog = new CustomizeMenu(this, list, new TradeTabClickListener(this)).createMenuDailog();
		}
	}

	// 初始化标题
	final void initTitle() {

		// Cleared first so that the fallback below applies when no protocol branch sets a name.
		title = null;
		String code = Tools.getStockCodeDisplayString(stockPrice.reqCode);
		// 个股-15064
		if (stockPrice.resProtocal == 15064) {
			stockName = ((StockPriceChildren) stockPrice.child).name;
			title = stockName + "[" + code + "]";
			if (!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode)) {
				GlobalUtil.allStockMap.put(stockPrice.reqCode, ((StockPriceChildren) stockPrice.child).accuracy + "|"
						+ ((StockPriceChildren) stockPrice.child).name);
			}
		} else {
			// 期权期货-15007
			if (stockPrice.resProtocal == 15007) {
				stockName = ((StockPriceChildren) stockPrice.child).name;
				title = stockName + "[" + code + "]";
				if (!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode)) {
					GlobalUtil.allStockMap.put(stockPrice.reqCode, ((StockPriceChildren) stockPrice.child).accuracy + "|"
							+ ((StockPriceChildren) stockPrice.child).name);
				}
			}
			// 指数-15008
			else if (stockPrice.resProtocal == 15008) {
				stockName = ((IndexPriceChildren) stockPrice.child).name;
				title = stockName + "[" + code + "]";
				if (!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode)) {
					GlobalUtil.allStockMap.put(stockPrice.reqCode, ((IndexPriceChildren) stockPrice.child).accuracy + "|"
							+ stockName);
				}
			}
		}

		// With an unknown protocol or a blank name, only the bracketed code is shown and stockName
		// becomes empty.
		if (title == null || "".equals(title.trim())) {
			stockName = "";
			title = "[" + code + "]";
		}
		// 显示
		LinearLayout topLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		// The top toolbar is added by onResume before this method runs; if it is missing, no
		// title, tips or teletext request are produced.
		ToolBar toolBar = (ToolBar) topLayout.getChildAt(0);
		if (toolBar != null) {
			toolBar.setTitleText(title + "-" + res.getString(GlobalUtil.getResourcesID(res, "timetrend_title", "string")));

			dataService = DataService.getInstance(0);
			boolean isIndex = false;
			boolean isEHIFC = false;
			boolean isEtc = false;

			if (stockPrice != null) {
				if (stockPrice.child != null) {
					isIndex = stockPrice.child instanceof IndexPriceChildren;
				}
				isEHIFC = "EHIFC".equals(stockPrice.reqCode);
				// Codes starting with E or e, other than EHIFC and indexes, take the teletext
				// branch below; codes starting with N get the US-stock tip instead.
				isEtc = 'E' == stockPrice.reqCode.charAt(0) || 'e' == stockPrice.reqCode.charAt(0);
			}

			if (!isEHIFC && !isIndex && isEtc) {
				stockPrice.state = 0;
				dataService.searchItemMessageInTeletxt(stockPrice);

				try {
					// A timeout is only printed, so state then stays below 1 and the tip below is
					// cleared.
					Tools.waittingForResponse(stockPrice, 2000);
				} catch (QueryTimeoutException e) {
					e.printStackTrace();
				}

				// model is also checked by initTimerPrice's early return, so clearing it here lets
				// the minute arrays be rebuilt.
				dataService.model = null;

				if (stockPrice != null && stockPrice.state == 1) {
					toolBar.setBottomTips(stockPrice.teletextMsg);
				} else {
					toolBar.setBottomTips(null);
				}
				// Reset so that later requests on the same object start again from state 0.
				stockPrice.state = 0;
			} else if ('N' == stockPrice.reqCode.charAt(0)) {
				toolBar.setBottomTips(res.getString(GlobalUtil.getResourcesID(res, "us_stock_tip_info", "string")));
			} else {
				toolBar.setBottomTips(null);
			}

		}
	}

	// 重置变量的值
	public void resetParams() {
		// The extremes return to sentinels: highs to 0 and lows to Double.MAX_VALUE, so the first
		// real value always replaces them; the order-book arrays are replaced with fresh zeroed
		// arrays.
		max_price = 0;
		min_price = 0;
		middle_price = 0;
		actual_max_price = 0;
		actual_min_price = Double.MAX_VALUE;
		open_price = 0;
		current_price = 0;
		max_share = 0;
		min_share = Double.MAX_VALUE;
		total_share = 0;
		total_money = 0;
		sell_price = new double[5];
		sell_volume = new double[5];
		buy_price = new double[5];
		buy_volume = new double[5];
		rate = "0.00";
	}

	public StockPrice getStockPrice() {
		return stockPrice;
	}

	public TimerGraphics getTimerGraphics() {
		return timerGraphics;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		GlobalUtil.setLocale(res);
		this.setContentView(GlobalUtil.getResourcesID(res, "market_detailtrend", "layout"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single placeholder item makes the menu key reach onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuDialog != null) {
			menuDialog.show();
		}
		// Returning false suppresses the system menu, so only the custom menu dialog appears.
		return false;
	}

	@Override
	protected void onPause() {

		if (this.timer != null) {
			this.timer.cancel();
		}
		isLoop = false;

		// In push mode (pushFlag 1) the push channel for this code is closed and the current
		// activity detached.
		if (GlobalUtil.pushFlag == 1) {
			dataService.currActivity = null;
			dataService.requestItemChannel(stockPrice.reqCode, 0, 1);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Values from a previous stock are cleared before the extras are read again.
		resetParams();
		dataService = DataService.getInstance(0);
		LinearLayout topLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		LinearLayout bodyLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bodyLinearLayout", "id"));
		LinearLayout bottomLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		// Landscape gives the body more relative weight (1.6 against 4.3) than portrait (1 against
		// 4.5).
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			((LinearLayout.LayoutParams) topLayout.getLayoutParams()).weight = 4.3f;
			((LinearLayout.LayoutParams) bodyLayout.getLayoutParams()).weight = 1.6f;
			((LinearLayout.LayoutParams) bottomLayout.getLayoutParams()).weight = 4.3f;

		} else {
			((LinearLayout.LayoutParams) topLayout.getLayoutParams()).weight = 4.5f;
			((LinearLayout.LayoutParams) bodyLayout.getLayoutParams()).weight = 1;
			((LinearLayout.LayoutParams) bottomLayout.getLayoutParams()).weight = 4.5f;
		}

		if (this.getIntent().getExtras() != null) {
			ids = this.getIntent().getExtras().getStringArray("ids");
			stockPrice = (StockPrice) this.getIntent().getExtras().getSerializable("stockprice");

			timerGraphics = (TimerGraphics) this.getIntent().getExtras().getSerializable("timergraphics");
			boolean isSensorResume = this.getIntent().getExtras().getBoolean("isSensorResume");
			Class<?> prevClass = (Class<?>) this.getIntent().getExtras().getSerializable("prevClass");
			// A resume after rotation drops the top entry of the activity stack. If the
			// orientation is then portrait, control returns to prevClass with the same data and stops
			// here.
			if (isSensorResume) {
				List<?> list = BaseActivity.getActivityStackList();
				// Removes the last entry of the shared activity stack list before deciding where
				// to go.
				list.remove(list.size() - 1);
			}
			if (isSensorResume && Tools.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
				Intent intent = new Intent();
				intent.setClass(this, prevClass);
				Bundle b = new Bundle();
				b.putSerializable("stockprice", stockPrice);
				b.putSerializable("timergraphics", timerGraphics);
				b.putStringArray("ids", ids);
				intent.putExtras(b);
				// REORDER_TO_FRONT brings an existing instance of prevClass forward instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intent);
				// Returning here skips all chart setup, since control has passed to prevClass.
				return;
			}

		} else {
			ids = null;
			stockPrice = null;
			timerGraphics = null;
		}

		width = this.getWindowManager().getDefaultDisplay().getWidth();
		Tools.addHistory(stockPrice.reqCode);
		initProgressDialog();
		// 获取分时图的总item数
		totalItems = 0;
		// timeRange holds start and end times in HHMMSS form, read as pairs. Each pair adds its
		// whole minutes plus one, so 93000 to 113000 gives 120 + 1 = 121, and a second pair from
		// 130000 to 150000 makes 242.
		Calendar c = Calendar.getInstance();
		if (timerGraphics.timeRange != null) {
			for (int i = 0; i < timerGraphics.timeRange.length; i++) {
				int startRange = timerGraphics.timeRange[i];
				c.set(Calendar.HOUR_OF_DAY, startRange / 10000);
				startRange = startRange % 10000;
				c.set(Calendar.MINUTE, startRange / 100);
				c.set(Calendar.SECOND, startRange % 100);
				long start = c.getTimeInMillis();

				i++;
				int endRange = timerGraphics.timeRange[i];
				c.set(Calendar.HOUR_OF_DAY, endRange / 10000);
				endRange = endRange % 10000;
				c.set(Calendar.MINUTE, endRange / 100);
				c.set(Calendar.SECOND, endRange % 100);
				long end = c.getTimeInMillis();

				totalItems += (int) (end - start) / (60 * 1000) + 1;// 得到总的分钟数
			}
		}

		// 构造toolBar
		ToolBar toolBar = new ToolBar(this, 0, null);
		toolBar.setTitle(GlobalUtil.getResourcesID(res, "app_name", "string"));
		toolBar.setMove(true);
		toolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		toolBar.setmOnTabClickListener(new ToolBarTabListener(this));
		LinearLayout linearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		// The toolbar is only added once; a resumed activity keeps the first one.
		if (linearLayout.getChildCount() == 0) {
			linearLayout.addView(toolBar);
		}
		// Runs after the toolbar is in place, because initTitle reads it as child 0 of the top
		// layout.
		initTitle();

		// 获取画笔
		TextView textView = new TextView(this);
		// Borrows a TextView's paint so text is measured with the default text appearance.
		p = textView.getPaint();

		layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "DetailTrend_LinearLayout", "id"));
		layout.removeAllViews();

		// 设置点击事件
		setMenuClickListener();
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape uses the smaller sp12 size, portrait sp15, and all measurements below
			// depend on this choice.
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp12", "dimen"));
		} else {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp15", "dimen"));
		}
		p.setTextSize(fontSize);

		// digitWidth is the width of one digit and sellLabelCharWidth the width of the first character of the sale label,
		// at the current font size. Both are used for placing labels.
		digitWidth = (int) p.measureText("2");
		sellLabelCharWidth = (int) p.measureText(res.getString(GlobalUtil.getResourcesID(res, "sale_text", "string")).substring(0, 1));

		Paint.FontMetrics fm = p.getFontMetrics();
		// Uses top rather than ascent, so the height includes the font's full top extent.
		fontHeight = (int) Math.ceil(fm.descent - fm.top);

		// Half a digit width rounded down, for example 9 gives 4.
		adjust_slight = digitWidth >> 1;

		GlobalUtil.timerGraphicsArray[0] = 0;
		GlobalUtil.timerGraphicsArray[1] = 0;

		// The view is created only after the font size, digit widths and fontHeight above are
		// stored.
		trendView = new TrendView(this, this);
		this.layout.addView(trendView);

		super.drawTradeTel(this);

		ExitHandler.getInstance(this);

		VersionHandler.getInstance(this);

		if (stockPrice != null) {
			initADRList(stockPrice.reqCode);
		} else {
			ImageView iv = getADRImageView();
			if (iv != null) {
				iv.setVisibility(View.GONE);
			}
		}
		// A daemon timer, so it does not keep the process alive; onPause cancels it.
		timer = new Timer(true);
		// 'N'开头的代码每30秒刷新一次分时数据
		if (stockPrice != null && 'N' == stockPrice.reqCode.charAt(0)) {
			// Only codes starting with N are refreshed, first after 30 seconds and then every 30
			// seconds.
			timer.schedule(new RefreshTimerTask(this), 30000, 30000);
		}

	}

	public void pushStockPrice(StockPrice sp) {
		// null replies are ignored; postInvalidate can be called from a non-UI thread, so pushes
		// may arrive on any thread.
		if (sp != null) {
			this.stockPrice = sp;
			trendView.postInvalidate();
		}
	}

	public void pushTimerGraphics(TimerGraphics tgs) {
		if (tgs != null) {
			this.timerGraphics = tgs;
			trendView.postInvalidate();
		}
	}

	/*
	 * 初始化数据，因为有可能切换股票
	 */
	final void initStockPrice() {
		System.out.println("~~~~~~~~~~~~~~~~33333333333333333333~~~~~~~~~~~~~~~~~~~~~");
		// Casts without checking, so this may only be called when child is a StockPriceChildren.
		StockPriceChildren vo1 = (StockPriceChildren) stockPrice.child;
		accuracy = vo1.accuracy;
		current_price = vo1.nominalPrice;
		// 涨跌
		difference = NumberUtil.getUpDown(vo1.nominalPrice, vo1.prvClosePrice, accuracy);
		// 涨跌幅
		rate = NumberUtil.getDataExtent(vo1.nominalPrice, vo1.prvClosePrice, 2);
		// 总手
		total_share = vo1.share;
		// 成交额
		total_money = vo1.turnover;
		// 内盘外盘
		nei_pan = vo1.neiPan;
		wai_pan = vo1.waiPan;
		// 最高价
		actual_max_price = vo1.highPrice;
		// 最低价
		actual_min_price = vo1.lowPrice;
		// 前收价
		prvClose = vo1.prvClosePrice;

		// Index 0 to 4 hold levels one to five of the ask and bid ladders.
		sell_price[0] = vo1.sellPrice;
		sell_price[1] = vo1.sellPrice2;
		sell_price[2] = vo1.sellPrice3;
		sell_price[3] = vo1.sellPrice4;
		sell_price[4] = vo1.sellPrice5;
		// 买卖盘各五档
		sell_volume[0] = vo1.sellVolume;
		sell_volume[1] = vo1.sellVolume2;
		sell_volume[2] = vo1.sellVolume3;
		sell_volume[3] = vo1.sellVolume4;
		sell_volume[4] = vo1.sellVolume5;
		buy_price[0] = vo1.buyPrice;
		buy_price[1] = vo1.buyPrice2;
		buy_price[2] = vo1.buyPrice3;
		buy_price[3] = vo1.buyPrice4;
		buy_price[4] = vo1.buyPrice5;
		buy_volume[0] = vo1.buyVolume;
		buy_volume[1] = vo1.buyVolume2;
		buy_volume[2] = vo1.buyVolume3;
		buy_volume[3] = vo1.buyVolume4;
		buy_volume[4] = vo1.buyVolume5;
		open_price = vo1.openPrice;
		itemType = vo1.itemType;

		// 量比
		volumeRatio = vo1.liangBi;
		// 市盈率
		priceEarning = vo1.pe;
	}

	/**
	 * Filled by both initStockPrice and initIndexPrice from liangBi.
	 */
	double volumeRatio;

	/*
	 * 数据初始化，元为指数
	 */

	final void initIndexPrice() {
		// Indexes have no ladder or inner/outer volume, so those fields keep their earlier values;
		// rise, unchg and down are set instead.
		IndexPriceChildren vo2 = (IndexPriceChildren) stockPrice.child;
		accuracy = vo2.accuracy;
		current_price = vo2.nominalPrice;
		// 涨跌
		difference = NumberUtil.getUpDown(vo2.nominalPrice, vo2.prvClosePrice, accuracy);
		// 涨跌幅
		rate = NumberUtil.getDataExtent(vo2.nominalPrice, vo2.prvClosePrice, 2);
		// 总手
		total_share = vo2.share;
		// 成交额
		total_money = vo2.turnover;
		// 最高价
		actual_max_price = vo2.highPrice;
		// 最低价
		actual_min_price = vo2.lowPrice;
		// 前收价
		prvClose = vo2.prvClosePrice;
		// 涨跌家数
		rise = vo2.rise;
		unchg = vo2.unchg;
		down = vo2.down;
		// 今日开盘
		open_price = vo2.openPrice;
		// 量比
		volumeRatio = vo2.liangBi;
	}

	int digitWidth;
	int sellLabelCharWidth; // 用来标注买一卖一的坐标
	int adjust_slight;

	// 初始化分时图数据
	final void initTimerPrice() {
		// Arrays are sized from the current subList, so a new timerGraphics of a different length
		// is sized correctly.
		int len = timerGraphics.subList.size();

		// When the service still holds a model and arrays already exist, the existing arrays and
		// scale are kept.
		if (dataService.model != null && times != null) {
			return;
		}

		// The minute data's previous close replaces the one taken from the quote.
		prvClose = timerGraphics.prvClosePrice;

		// 接收分时数据
		times = new int[len];
		price = new double[len];
		average_price = new double[len];// 累计成交总金额/累计成交总手
		share = new double[len];
		direction = new int[len];
		turnOver = new double[len];
		min_share = Double.MAX_VALUE;
		double temp_max = 0;
		double temp_min = Double.MAX_VALUE;
		// Plausibility bounds for the average: with a high of 10 and a low of 8 they are 11 and
		// 7.2.
		double max = actual_max_price * 1.1;
		double min = actual_min_price * 0.9;

		boolean is_normal = true;
		double totalPrice = 0;
		double volumn = 0;
		for (int i = 0; i < len; i++) {
			TimerGraphicsChildren temp = (TimerGraphicsChildren) timerGraphics.subList.get(i);
			times[i] = temp.time;
			price[i] = temp.price;
			if (temp_max < temp.price) {
				temp_max = temp.price;
			}
			if (temp_min > temp.price) {
				temp_min = temp.price;
			}
			if (max_share < temp.share) {
				max_share = temp.share;
			}
			if (min_share > temp.share) {
				min_share = temp.share;
			}
			// The average is cumulative turnover over cumulative shares: turnovers 1000 and 2000
			// with shares 100 and 200 give 3000 / 300 = 10 at the second minute. While either
			// total is 0, that minute's price is used.
			volumn += temp.share;
			totalPrice += temp.turnover;
			if (totalPrice != 0 && volumn != 0) {
				average_price[i] = totalPrice / volumn;
			} else {
				average_price[i] = ((TimerGraphicsChildren) timerGraphics.subList.get(i)).price;
			}

			// A single average outside the bounds switches the whole series to the fallback below.
			if (average_price[i] > max || average_price[i] < min) {
				is_normal = false;
			}
			share[i] = temp.share;
			direction[i] = temp.direction;
			turnOver[i] = temp.turnover;
		}
		// 均价超出最高/最低价的范围时，改用价格的累计平均值
		if (!is_normal) {
			// A running mean of prices, so prices 10, 11 and 12 give 10, 10.5 and 11.
			double total = 0;
			for (int i = 0; i < len; i++) {
				total += ((TimerGraphicsChildren) timerGraphics.subList.get(i)).price;
				average_price[i] = total / (i + 1);
			}
		}
		// The middle is the previous close if it is positive, otherwise the midpoint of the minute
		// prices. The half range is the larger distance to either extreme: close 10, high 10.5 and
		// low 9.8 give 9.5 to 10.5.
		if (len > 0) {
			if (prvClose > 0) {
				middle_price = prvClose;
			} else {
				middle_price = (temp_max + temp_min) / 2;
			}
			double up = Math.abs(temp_max - middle_price);
			double down = Math.abs(middle_price - temp_min);
			if (up > down) {
				max_price = middle_price + up;
				min_price = middle_price - up;
			} else {
				max_price = middle_price + down;
				min_price = middle_price - down;
			}
		} else {
			// With no minutes, max_price is not set here, so after resetParams it is 0 and the
			// fallback below runs.
			min_share = 0;
		}

		// 如果最高价格为0，则使用前收、成交价、申卖价来进行替换
		if (max_price == 0) {
			middle_price = prvClose;
			if (middle_price == 0) {
				middle_price = current_price;// 成交价
				if (middle_price == 0 && middle_price == 0) {
					for (int i = 0; i < sell_price.length; i++) {
						if (sell_price[i] > 0) {// 第一个大于0的申卖价
							middle_price = sell_price[i];
							break;
						}
					}
					if (middle_price == 0) {
						middle_price = 0;
					}
				}
			}
			max_price = middle_price * 1.1;
			min_price = middle_price * 0.9;
		}
		// A flat series is widened to ±1% so the scale has height: 20 gives 19.8 to 20.2.
		if (max_price == min_price) {// 最高价格等于最低价格
			max_price = middle_price * 1.01;
			min_price = middle_price * 0.99;
		}
		if (max_share == 0) {
			max_share = 0;
		}
	}

	final void process() {
		// The handler is created before the request, so the reply is delivered to this instance.
		klineHandler = new KLineResultHandler(this);
		// Each call sends a fresh K-line request for the current code; the thread below waits for the
		// reply and hands it to klineHandler, which opens the K-line screen.
		kline = new KLine();
		kline.reqCode = stockPrice.reqCode;
		kline.reqType = 3;
		kline.reqParam = 1;
		kline.reqMax = 200;
		kline.state = 0;
		dataService.searchKLine(kline);
		new Thread(new KLineWaitRunnable(this)).start();
	}

	/**
	 * Replaced on each process call, before the K-line request is sent.
	 */
	Handler klineHandler;

	private void initProgressDialog() {
		// A new dialog is created on every resume, replacing the previous one.
		Resources res = getResources();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		// The dialog cannot be cancelled by touch; back closes it, and false still lets the dialog
		// see the key.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
	}

	// 定位
	final Rect getTextRect(String txt, float fontSize) {

		// Height is descent minus ascent, rounded up; ascent is negative, so the result is
		// positive. The rectangle starts at the origin.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);
		paint.measureText(txt, 0, txt.length());

		Paint.FontMetrics fm = paint.getFontMetrics();
		double height = Math.ceil(fm.descent - fm.ascent);
		double width = paint.measureText(txt, 0, txt.length());

		Rect rect = new Rect();
		rect.set(0, 0, (int) width, (int) height);
		return rect;
	}

	// 设置progressDialog的背景变暗程度
	final void setBackgroundDim(float level) {
		// dimAmount runs from 0 to 1, so 0.001 leaves the screen almost undimmed; FLAG_DIM_BEHIND
		// makes the value apply.
		WindowManager.LayoutParams p = progressDialog.getWindow().getAttributes();
		p.dimAmount = level;
		progressDialog.getWindow().setAttributes(p);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/*
	 * 上一个
	 */
	final void prev() {
		// Needs at least two codes to move between.
		if (ids == null || ids.length < 2) {
			return;
		}
		// The first call looks up the current code and steps back with wraparound: with 5 codes
		// and the current one at 0, the result is 4. If the code is not in ids, the index stays -1
		// and nothing is requested.
		if (indexSelected < 0) {
			for (int i = 0; i < ids.length; i++) {

				if (ids[i].equals(stockPrice.reqCode)) {
					indexSelected = (i + ids.length - 1) % ids.length;
					break;
				}
			}
		} else {
			// Later calls step from the stored index, not from the code on screen.
			indexSelected = (indexSelected + ids.length - 1) % ids.length;
		}
		if (indexSelected < 0) {
			return;
		}
		isNewLock = true;
		progressDialog.show();
		setBackgroundDim(0.001f);
		stockPrice.reqCode = ids[indexSelected];
		stockPrice.reqType = 0;
		stockPrice.state = 0;
		dataService.searchPrice(stockPrice);
		followPushes();
		new Thread(new PriceResponseWaiter(this)).start();
	}

	private boolean isFrist = true;

	final void next() {
		if (ids == null || ids.length < 2) {
			return;
		}
		// Same lookup as prev but stepping forward: with 5 codes and the current one at 4, the
		// result is 0.
		if (indexSelected < 0) {
			for (int i = 0; i < ids.length; i++) {

				if (ids[i].equals(stockPrice.reqCode)) {
					indexSelected = (i + 1) % ids.length;
					break;
				}
			}
		} else {
			indexSelected = (indexSelected + 1) % ids.length;
		}
		if (indexSelected < 0) {
			return;
		}

		isNewLock = true;
		progressDialog.show();
		this.setBackgroundDim(0.001f);
		stockPrice.reqCode = ids[indexSelected];
		stockPrice.reqType = 0;
		stockPrice.state = 0;
		dataService.searchPrice(stockPrice);
		followPushes();
		new Thread(new PriceResponseWaiterAlt(this)).start();
	}

	/*
	 * 创建对话框
	 */
	private AlertDialog dialogCreate() {
		// A search dialog with the inquiry title, whose OK and Cancel buttons are handled by
		// SearchDialogOkListener and DialogCancelListener.
		return new AlertDialog.Builder(this).setTitle(GlobalUtil.getResourcesID(res, "inquiry_label", "string"))
				.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"), new SearchDialogOkListener(this))
				.setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel", "string"), new DialogCancelListener(this)).create();
	}

	// 输入窗口
	EditText dialogEditText;

}
