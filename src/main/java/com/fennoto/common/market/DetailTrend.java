package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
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
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import dalvik.system.VMRuntime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
/**
 * 分时图class 注：本类adjust_slight是为了解决各分辨率下屏幕的缝隙(为1/2的数字宽度)
 */
public class DetailTrend extends BaseActivity {
	boolean isLoop;

	StockPrice stockPrice;
	TimerGraphics timerGraphics;
	LinearLayout layout;
	KLine kline;
	TrendView trendView;
	int detailPositon;
	Handler handler;
	private WebView webView;
	int accuracy = 3;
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
	double max_price = 0;// 最高价、最低价、中间价
	double min_price = 0;
	double middle_price = 0;
	double actual_max_price = 0;
	double actual_min_price = Double.MAX_VALUE;
	double open_price = 0;
	double current_price = 0;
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
	private int indexSelected = -1;

	private Dialog menuDialog;
	// 定时器
	private Timer timer;

	// 画笔
	Paint p;
	Resources res;
	String[] ids;
	boolean isNewLock = false;
	ProgressDialog progressDialog;

	// 获取堆栈的刷新数据
	Handler taskHandler = new Handler() {
		public void handleMessage( Message msg ) {
			DetailTrend.this.trendView.postInvalidate();
		}
	};

	// 換股票
	final void changeStock(String newOne) {
		isNewLock = true;
		progressDialog.show();
		setBackgroundDim(0.001f);
		// Overwrites the code on the shared StockPrice, so every holder of this object sees the
		// new code.
		stockPrice.reqCode = newOne;
		stockPrice.reqType = 0;
		stockPrice.state = 0;
		dataService.searchPrice(stockPrice);
		new Thread(new Runnable() {
			public void run(){
				try{
					Tools.waittingForResponse(DetailTrend.this.stockPrice);
					DetailTrend.this.handler.sendEmptyMessage( 0 );
				}catch( QueryTimeoutException e ) {
					DetailTrend.this.handleQueryTimeout( e.getModel() );
					DetailTrend.this.dataService.model = null;
					if ( DetailTrend.this.progressDialog != null ) {
						DetailTrend.this.progressDialog.dismiss();
					}
				}
			}
		}).start();

	}

	// 构造tabbar及菜单
	private void setMenuClickListener() {
		LinearLayout layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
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
			tab.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				public void onTabClick( int viewID ) {
					Intent intent = new Intent();
					if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "bottom_choice", "string" ) ) {
						intent.setClass( DetailTrend.this, ChoiceList.class );
						intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
						DetailTrend.this.startActivity( intent );
					}
					else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "menu_kline", "string" ) ) {
						// The progress dialog must be shown before process(), because the K-line handler opens
						// the chart only while the dialog is still showing.
						DetailTrend.this.progressDialog.show();
						DetailTrend.this.setBackgroundDim( 0.001F );
						DetailTrend.this.process();
					}
					else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "bottom_price", "string" ) ) {
						//开启前判断QQ的服务
						if(GlobalUtil.isDelayedService &&GlobalUtil.isshowqqprice ){
							// The price tab opens an external web quote only when both delayed service and the
							// web price option are on and the code starts with 'E'.
							String reqCode = DetailTrend.this.timerGraphics.reqCode;
							if('E' ==reqCode.charAt(0)  ){
								// The leading 'E' is dropped to form the web quote symbol; an empty remainder
								// falls back to "00001".
								String qqPriceUrl = reqCode.substring(1);
								if("".equals(qqPriceUrl))
									qqPriceUrl = "00001";
								qqPriceUrl = "http://m.finance.qq.com/hk/q?s=" + qqPriceUrl;
								Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW);  
								// This flag is set on the unused intent, so the view intent is started without
								// it.
								intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
								viewIntent.setData(Uri.parse(qqPriceUrl));  
								DetailTrend.this.startActivity(viewIntent);
				
							}else{
								new StartForDetail().foward( DetailTrend.this, reqCode, DetailTrend.this.ids, PriceDetail.class, false );
							}
						}else{
							new StartForDetail().foward( DetailTrend.this, DetailTrend.this.stockPrice.reqCode, DetailTrend.this.ids, PriceDetail.class, true );
						}
					}
					else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "bottom_refresh", "string" ) ) {
						// A refresh starts only when no query is pending, no K-line load is running and the
						// new stock lock is clear, so only one query is in flight at a time.
						if( DetailTrend.this.dataService.model == null && DetailTrend.this.klineHandler == null && !DetailTrend.this.isNewLock ) {
							DetailTrend.this.progressDialog.show();
							DetailTrend.this.setBackgroundDim( 0.001F );
							// The price request is reset to type 0 and state 0 before it is resent; the waiter
							// thread then waits for the state to change.
							DetailTrend.this.stockPrice.reqType = 0;
							DetailTrend.this.stockPrice.state = 0;
							DetailTrend.this.dataService.searchPrice( DetailTrend.this.stockPrice );
							new Thread(new Runnable() {
								public void run() {
									try{
										Tools.waittingForResponse( DetailTrend.this.stockPrice );
										DetailTrend.this.handler.sendEmptyMessage( 0 );
									}
									catch( QueryTimeoutException e ) {
										DetailTrend.this.handleQueryTimeout( e.getModel() );
										DetailTrend.this.dataService.model = null;
										if ( DetailTrend.this.progressDialog != null ) {
											DetailTrend.this.progressDialog.dismiss();
										}
									}
								}
							}).start();
						}
					}
					else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "bottom_back", "string" ) ) {
						DetailTrend.this.backToPrevActivity( false );
					}
				}
			});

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

			menuDialog = new CustomizeMenu(this, list, new ToolBarMember.OnTabClickListener() {
				public void onTabClick( int viewID ) {
					if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "menu_buy", "string" ) ) {
			
						//如果当前券商已经超时，弹出超时框就不进入交易页面
						if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
								GlobalUtil.showScreenOutTimeDialog();
							return ;
						}
			
						try {
							// The buy screen class is loaded by name from GlobalUtil; if that name cannot be
							// found the error is only printed and no screen opens.
							new Verification().varify( DetailTrend.this, Class.forName( GlobalUtil.tradeBuyClassName), DetailTrend.this.stockPrice.reqCode, "B" );
						}
						catch( ClassNotFoundException e ) {
							e.printStackTrace();
						}
					}
					else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "menu_sell", "string" ) ) {
			
						//如果当前券商已经超时，弹出超时框就不进入交易页面
						if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
								GlobalUtil.showScreenOutTimeDialog();
							return ;
						}
			
						try {
							// Same as buy, but with the sell class name and the side code "S".
							new Verification().varify( DetailTrend.this, Class.forName( GlobalUtil.tradeSaleClassName ), DetailTrend.this.stockPrice.reqCode, "S" );
						}
						catch( ClassNotFoundException e ) {
							e.printStackTrace();
						}
					}
					else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "menu_add", "string" ) ) {
						String reqCode = DetailTrend.this.stockPrice.reqCode;
						Tools.addChoice( DetailTrend.this, reqCode );
					}
					else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "menu_detail", "string" ) ) {
						new EnterDetailList().search( DetailTrend.this, DetailTrend.this.stockPrice.reqCode, DetailTrend.this.title, DetailTrend.this.accuracy, DetailTrend.this.ids, false );
					}
					else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "menu_ehsi", "string" ) ) {
						// These tabs switch the chart to a fixed index code.
						DetailTrend.this.changeStock( "EHSI" );
					}
					else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "menu_ehscei", "string" ) ) {
						DetailTrend.this.changeStock( "EHSCEI" );
					}
					else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "menu_ehscci", "string" ) ) {
						DetailTrend.this.changeStock( "EHSCCI" );
					}
					else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "menu_b1a0001", "string" ) ) {
						DetailTrend.this.changeStock( "B1A0001" );
					}
					else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "menu_a399001", "string" ) ) {
						DetailTrend.this.changeStock( "A399001" );
					}
					else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "menu_a399300", "string" ) ) {
						DetailTrend.this.changeStock( "A399300" );
					}else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "stock_news", "string" ) ) {
			
						Intent intent = new Intent();
						intent.setClass(DetailTrend.this, NewsMinesActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("title", DetailTrend.this.title);
						bundle.putString("code", DetailTrend.this.stockPrice.reqCode);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						DetailTrend.this.startActivity(intent);
					}else if(viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "system_label", "string" )){
			
							// System menu: the chosen item index is handled by the listener below.
							AlertDialog dialog = new AlertDialog.Builder( DetailTrend.this )
							.setItems( GlobalUtil.getResourcesID( DetailTrend.this.res, "systemlist", "array" ), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch( which ) {
									case 0:
										Intent intent = new Intent();
										intent.setClass( DetailTrend.this, ParameterActivity.class );
										intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
										DetailTrend.this.startActivity( intent );
										break;
									case 1:
										new FlowDialog( DetailTrend.this ).show();
										break;
									case 2:
										new VersionDialog( DetailTrend.this ).show();
										break;
									case 3:
										new HelpDialog( DetailTrend.this ).show();
										break;
									case 4:
										intent = new Intent();
										intent.setClass( DetailTrend.this, ServiceActivity.class );
										intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
										DetailTrend.this.startActivity( intent );
										break;
									case 5:
										intent = new Intent();
										intent.setClass( DetailTrend.this, DutyActivity.class );
										intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
										DetailTrend.this.startActivity( intent );
										break;
									case 6:
										intent = new Intent();
										intent.setClass( DetailTrend.this, TradeTelActivity.class );
										intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
										DetailTrend.this.startActivity( intent );
										break;
									// Any index beyond 6 does nothing.
									default:
										break;
									}
								}
							} )
							.show();
							WindowManager.LayoutParams lpa = dialog.getWindow().getAttributes();
							// A near-zero dim amount with FLAG_DIM_BEHIND keeps the screen behind the menu
							// almost undimmed.
							lpa.dimAmount=0.001f;
							dialog.getWindow().setAttributes( lpa );
							dialog.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
			
					} else if (viewID == GlobalUtil.getResourcesID(DetailTrend.this.res,  "menu_stock", "string")){
						Intent intent = new Intent();
			            intent.setClass(DetailTrend.this, StockSectionActivity.class);
			            Bundle bundle = new Bundle();
			            bundle.putString("code", DetailTrend.this.stockPrice.reqCode);
			            bundle.putString("name",DetailTrend.this.stockName);
			            bundle.putInt("accuracy", DetailTrend.this.accuracy);
			            intent.putExtras(bundle);
			            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			            DetailTrend.this.startActivity(intent);
					} else if (viewID == GlobalUtil.getResourcesID(DetailTrend.this.res,  "menu_qq_price", "string")){
						Intent intent = new Intent();
						intent.setClass(DetailTrend.this, QQPriceWebView.class);
						Bundle bundle = new Bundle();
						// The price and chart models are passed whole, so they must stay Serializable.
						bundle.putSerializable("stockprice", DetailTrend.this.stockPrice);
						bundle.putSerializable("timergraphics", DetailTrend.this.timerGraphics);
						bundle.putStringArray("ids", DetailTrend.this.ids);
			            intent.putExtras(bundle);
			            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						DetailTrend.this.startActivity(intent);
		
					}

				}
			}).createMenuDailog();
		}
	}

	// 初始化标题
	final void initTitle() {

		title = null;
		String code = Tools.getStockCodeDisplayString(stockPrice.reqCode);
		// 个股-15064
		if (stockPrice.resProtocal == 15064) {
			stockName = ((StockPriceChildren) stockPrice.child).name;
			title = stockName + "[" + code + "]";
			if (!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode)) {
				// Codes outside defaultStockKey are cached as "accuracy|name".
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

		// When no protocol matched or the name is blank, the title falls back to just the
		// bracketed code.
		if (title == null || "".equals(title.trim())) {
			stockName = "";
			title = "[" + code + "]";
		}
		// 显示
		LinearLayout topLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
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
				// reqCode must be non-empty here, since its first character is read.
				isEtc = 'E' == stockPrice.reqCode.charAt(0) || 'e' == stockPrice.reqCode.charAt(0);
			}

			// Only codes starting with E or e that are not EHIFC and not an index look up a
			// teletext message. This blocks for up to 2000 ms waiting for the reply.
			if (!isEHIFC && !isIndex && isEtc) {
				stockPrice.state = 0;
				dataService.searchItemMessageInTeletxt(stockPrice);

				try {
					Tools.waittingForResponse(stockPrice, 2000);
				} catch (QueryTimeoutException e) {
					e.printStackTrace();
				}

				// Clears the service's cached model so the teletext reply is not reused as chart
				// data. state is reset to 0 afterwards for the next request.
				dataService.model = null;

				if (stockPrice != null && stockPrice.state == 1) {
					toolBar.setBottomTips(stockPrice.teletextMsg);
				} else {
					toolBar.setBottomTips(null);
				}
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
		// The minimums start at Double.MAX_VALUE so the first compared value always replaces them.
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
		// The placeholder item only makes the menu key work; onMenuOpened shows the custom dialog
		// and returns false.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuDialog != null) {
			menuDialog.show();
		}
		return false;
	}

	@Override
	protected void onPause() {

		// The refresh timer is created in onResume and cancelled here. A cancelled Timer cannot be
		// reused, so onResume builds a new one each time.
		this.timer.cancel();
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
		resetParams();
		dataService = DataService.getInstance(0);
		LinearLayout l1 = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		LinearLayout l2 = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bodyLinearLayout", "id"));
		LinearLayout l3 = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		// Landscape gives the body a larger share of the height (weights 4.3/1.6/4.3 against
		// 4.5/1/4.5).
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			((LinearLayout.LayoutParams) l1.getLayoutParams()).weight = 4.3f;
			((LinearLayout.LayoutParams) l2.getLayoutParams()).weight = 1.6f;
			((LinearLayout.LayoutParams) l3.getLayoutParams()).weight = 4.3f;

		} else {
			((LinearLayout.LayoutParams) l1.getLayoutParams()).weight = 4.5f;
			((LinearLayout.LayoutParams) l2.getLayoutParams()).weight = 1;
			((LinearLayout.LayoutParams) l3.getLayoutParams()).weight = 4.5f;
		}

		if (this.getIntent().getExtras() != null) {
			ids = this.getIntent().getExtras().getStringArray("ids");
			stockPrice = (StockPrice) this.getIntent().getExtras().getSerializable("stockprice");

			timerGraphics = (TimerGraphics) this.getIntent().getExtras().getSerializable("timergraphics");
			boolean isSensorResume = this.getIntent().getExtras().getBoolean("isSensorResume");
			Class<?> prevClass = (Class<?>) this.getIntent().getExtras().getSerializable("prevClass");
			// A resume after rotation drops the top entry of the activity stack. If the
			// orientation is then 1, control returns to prevClass with the same data and stops
			// here.
			if (isSensorResume) {
				List<?> list = BaseActivity.getActivityStackList();
				list.remove(list.size() - 1);
			}
			if (isSensorResume && Tools.getScreenOrientation(this) == 1) {
				Intent intent = new Intent();
				intent.setClass(this, prevClass);
				Bundle b = new Bundle();
				b.putSerializable("stockprice", stockPrice);
				b.putSerializable("timergraphics", timerGraphics);
				b.putStringArray("ids", ids);
				intent.putExtras(b);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intent);
				return;
			}

		} else {
			// Without extras stockPrice is null, yet it is dereferenced just below, so extras are
			// required.
			ids = null;
			stockPrice = null;
			timerGraphics = null;
		}

		width = this.getWindowManager().getDefaultDisplay().getWidth();
		Tools.addHistory(stockPrice.reqCode);
		initProgressDialog();
		// 获取分时图的总item数
		totalItems = 0;
		// One Calendar is reused for every pair. Only hour, minute and second are set, so both
		// ends share the same date and their difference is the length of the session.
		Calendar c = Calendar.getInstance();
		if (timerGraphics.timeRange != null) {
			for (int i = 0; i < timerGraphics.timeRange.length; i++) {
				int startRange = timerGraphics.timeRange[i];
				c.set(Calendar.HOUR_OF_DAY, startRange / 10000);
				startRange = startRange % 10000;
				c.set(Calendar.MINUTE, startRange / 100);
				c.set(Calendar.SECOND, startRange % 100);
				long start = c.getTimeInMillis();

				// Skipping ahead here makes the next loop step start at the following pair's start
				// time.
				i++;
				int endRange = timerGraphics.timeRange[i];
				c.set(Calendar.HOUR_OF_DAY, endRange / 10000);
				endRange = endRange % 10000;
				c.set(Calendar.MINUTE, endRange / 100);
				c.set(Calendar.SECOND, endRange % 100);
				long end = c.getTimeInMillis();

				// Each pair of timeRange entries is read as HHMMSS start and end times. Both ends
				// count as minutes, so 093000 to 113000 gives 120 + 1 = 121 items. The loop's own
				// i++ moves past the end entry.
				totalItems += (int) (end - start) / (60 * 1000) + 1;// 得到总的分钟数
			}
		}

		// 构造toolBar
		ToolBar toolBar = new ToolBar(this, 0, null);
		toolBar.setTitle(GlobalUtil.getResourcesID(res, "app_name", "string"));
		toolBar.setMove(true);
		toolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			public void onTabClick( int viewID ) {
				if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "inquiry_text", "string" ) ) {
					Intent intent = new Intent();
					intent.setClass( DetailTrend.this, InquiryActivity.class );
					// Reorder-to-front brings an existing inquiry screen forward instead of stacking a new
					// copy.
					intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
					DetailTrend.this.startActivity( intent );
				}
				else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "menu_prev", "string" ) ) {
					DetailTrend.this.prev();
				}
				else if( viewID == GlobalUtil.getResourcesID( DetailTrend.this.res, "menu_next", "string" ) ) {
					DetailTrend.this.next();
				}
			}
		});
		LinearLayout linearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		if (linearLayout.getChildCount() == 0) {
			linearLayout.addView(toolBar);
		}
		initTitle();

		// 获取画笔
		TextView textView = new TextView(this);
		p = textView.getPaint();

		layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "DetailTrend_LinearLayout", "id"));
		layout.removeAllViews();

		// 设置点击事件
		setMenuClickListener();
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp12", "dimen"));
		} else {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp15", "dimen"));
		}
		p.setTextSize(fontSize);

		// w1 is the width of one digit and ws the width of the first character of the sale label,
		// at the current font size. Both are used for placing labels.
		w1 = (int) p.measureText("2");
		ws = (int) p.measureText(res.getString(GlobalUtil.getResourcesID(res, "sale_text", "string")).substring(0, 1));

		Paint.FontMetrics fm = p.getFontMetrics();
		// Measured from top rather than ascent, so the line height includes the font's extra top
		// space.
		fontHeight = (int) Math.ceil(fm.descent - fm.top);

		// Half a digit width, used to close the gap described in the class comment.
		adjust_slight = w1 >> 1;

		// Both shared chart slots are cleared before the new view is built.
		GlobalUtil.timerGraphicsArray[0] = 0;
		GlobalUtil.timerGraphicsArray[1] = 0;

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
		// A daemon timer, so it does not keep the process alive.
		timer = new Timer(true);
		// 'N'开头的代码每30秒刷新一次分时数据
		if (stockPrice != null && 'N' == stockPrice.reqCode.charAt(0)) {
			timer.schedule(new TimerTask() {
				public void run() {
					DetailTrend.this.taskHandler.sendEmptyMessage( 0 );
				}
			}, 30000, 30000);
		}

	}

	/**
	 * May be called from push threads; postInvalidate redraws on the UI thread.
	 */
	public void pushStockPrice(StockPrice sp) {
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

	double volumeRatio;

	/*
	 * 数据初始化，元为指数
	 */

	final void initIndexPrice() {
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

	int w1;
	int ws; // 用来标注买一卖一的坐标
	int adjust_slight;

	// 初始化分时图数据
	final void initTimerPrice() {
		// Read before the early return, so timerGraphics and its subList must be non-null even
		// when nothing is rebuilt.
		int len = timerGraphics.subList.size();

		// Arrays are rebuilt only when there is no cached model or no earlier data. Once both
		// exist, later calls keep the old arrays.
		if (dataService.model != null && times != null) {
			return;
		}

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
		// max and min depend on actual_max_price and actual_min_price, so initStockPrice or
		// initIndexPrice must run first. Otherwise min stays at 0.9 × Double.MAX_VALUE.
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
			volumn += temp.share;
			totalPrice += temp.turnover;
			// Until both turnover and volume have accumulated a non-zero value, the minute's own
			// price is used as its average.
			if (totalPrice != 0 && volumn != 0) {
				average_price[i] = totalPrice / volumn;
			} else {
				average_price[i] = ((TimerGraphicsChildren) timerGraphics.subList.get(i)).price;
			}

			if (average_price[i] > max || average_price[i] < min) {
				is_normal = false;
			}
			share[i] = temp.share;
			direction[i] = temp.direction;
			turnOver[i] = temp.turnover;
		}
		// 均价超出最高/最低价的范围时，改用价格的累计平均值
		if (!is_normal) {
			double total = 0;
			for (int i = 0; i < len; i++) {
				total += ((TimerGraphicsChildren) timerGraphics.subList.get(i)).price;
				average_price[i] = total / (i + 1);
			}
		}
		// With no minute data the price range is left untouched, and min_share is set to 0 instead
		// of staying at Double.MAX_VALUE.
		if (len > 0) {
			if (prvClose > 0) {
				middle_price = prvClose;
			} else {
				middle_price = (temp_max + temp_min) / 2;
			}
			// The price axis is made symmetric around middle_price by using the larger distance to
			// either extreme. For example, prvClose 10, high 10.5 and low 9.8 give up 0.5 and down
			// 0.2, so the axis runs from 9.5 to 10.5.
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
		// A flat range, for example a single minute or all prices equal, would make the axis zero
		// high. It is widened to plus and minus 1% of the centre.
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
		klineHandler = new Handler() {
			public void handleMessage( Message msg ) {
				super.handleMessage( msg );
				if ( DetailTrend.this.dataService.model != null && DetailTrend.this.dataService.model.state == 1 ) {
					GlobalUtil.modelLock = true;
					if ( DetailTrend.this.dataService.model instanceof KLine ) {
						DetailTrend.this.kline = ( KLine ) DetailTrend.this.dataService.model;
						DetailTrend.this.dataService.model = null;
						GlobalUtil.modelLock = false;
						// The chart opens only if the progress dialog is still up; if the user backed out,
						// the result is dropped.
						if( DetailTrend.this.progressDialog.isShowing() ) {
							Intent intent = new Intent();
							intent.setClass( DetailTrend.this, KLineActivity.class );
							Bundle bundle = new Bundle();
							bundle.putStringArray( "ids", DetailTrend.this.ids );
							bundle.putString( "title", DetailTrend.this.title );
							bundle.putSerializable( "kline", DetailTrend.this.kline );
							bundle.putInt( "accuracy", DetailTrend.this.accuracy );
							intent.putExtras( bundle );
							intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
							DetailTrend.this.startActivity( intent );
							// Stops the trend loop so its handler ignores later replies while the K-line
							// screen is in front.
							DetailTrend.this.isLoop = false;
						}
						DetailTrend.this.progressDialog.dismiss();
						DetailTrend.this.klineHandler = null;
					}
				}
				else {
					try {
						// Cleanup runs only while this screen is the current activity.
						if( DetailTrend.this == BaseActivity.getCurrentActivity() ) {
							DetailTrend.this.progressDialog.dismiss();
							if( !GlobalUtil.modelLock && DetailTrend.this.dataService.model != null && DetailTrend.this.dataService.model.state == 1 ) {
								DetailTrend.this.dataService.model = null;
							}
							DetailTrend.this.klineHandler = null;
						}
					}
					catch( Exception e ) {
						e.printStackTrace();
					}
				}
			}
		};
		// Each call sends a fresh K-line request for the current code; the thread below waits for the
		// reply and hands it to klineHandler, which opens the K-line screen.
		kline = new KLine();
		kline.reqCode = stockPrice.reqCode;
		kline.reqType = 3;
		kline.reqParam = 1;
		kline.reqMax = 200;
		kline.state = 0;
		dataService.searchKLine(kline);
		new Thread(new Runnable() {
			public void run() {
				try {
					Tools.waittingForResponse( DetailTrend.this.kline );
					DetailTrend.this.klineHandler.sendEmptyMessage( 0 );
				}
				catch( QueryTimeoutException e ) {
					DetailTrend.this.handleQueryTimeout( e.getModel() );
					DetailTrend.this.dataService.model = null;
					if ( DetailTrend.this.progressDialog != null ) {
						DetailTrend.this.progressDialog.dismiss();
					}
				}
			}
		}).start();
	}

	Handler klineHandler;

	private void initProgressDialog() {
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
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
				if( keyCode == KeyEvent.KEYCODE_BACK ) {
					DetailTrend.this.progressDialog.dismiss();
				}
				return false;
			}
		});
	}

	// 定位
	final Rect getTextRect(String txt, float fontSize) {

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(fontSize);
		paint.measureText(txt, 0, txt.length());

		Paint.FontMetrics fm = paint.getFontMetrics();
		// Height spans ascent to descent, unlike fontHeight, which uses top.
		double height = Math.ceil(fm.descent - fm.ascent);
		double width = paint.measureText(txt, 0, txt.length());

		Rect rect = new Rect();
		rect.set(0, 0, (int) width, (int) height);
		return rect;
	}

	// 设置progressDialog的背景变暗程度
	final void setBackgroundDim(float level) {
		// Dim level 0.001 leaves the screen behind the dialog almost undimmed while
		// FLAG_DIM_BEHIND stays on.
		WindowManager.LayoutParams p = progressDialog.getWindow().getAttributes();
		p.dimAmount = level;
		progressDialog.getWindow().setAttributes(p);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/*
	 * 上一个
	 */
	final void prev() {
		// Paging needs at least two codes; with one or none the screen stays on the current code.
		if (ids == null || ids.length < 2) {
			return;
		}
		if (indexSelected < 0) {
			for (int i = 0; i < ids.length; i++) {

				if (ids[i].equals(stockPrice.reqCode)) {
					// Moves back with wrap-around: with 5 codes, position 0 steps to 4. Adding
					// ids.length first keeps the remainder non-negative.
					indexSelected = (i + ids.length - 1) % ids.length;
					break;
				}
			}
		} else {
			indexSelected = (indexSelected + ids.length - 1) % ids.length;
		}
		// indexSelected stays -1 when the current code is not in ids. In that case no request is
		// sent.
		if (indexSelected < 0) {
			return;
		}
		isNewLock = true;
		progressDialog.show();
		setBackgroundDim(0.001f);
		// The same StockPrice object is reused for the new code. Its state is reset to 0 so the
		// polling thread waits for the new reply.
		stockPrice.reqCode = ids[indexSelected];
		stockPrice.reqType = 0;
		stockPrice.state = 0;
		dataService.searchPrice(stockPrice);
		new Thread(new Runnable() {
			public void run() {
				try {
					Tools.waittingForResponse( DetailTrend.this.stockPrice );
					// Results go through the handler so the model is read and the view updated on the
					// handler's thread.
					DetailTrend.this.handler.sendEmptyMessage( 0 );
				}
				catch( QueryTimeoutException e ) {
					DetailTrend.this.handleQueryTimeout( e.getModel() );
					// Clearing the pending model on timeout frees the slot that refresh checks before it
					// sends a new query.
					DetailTrend.this.dataService.model = null;
					if ( DetailTrend.this.progressDialog != null ) {
						DetailTrend.this.progressDialog.dismiss();
					}
				}
			}
		}).start();
	}

	final void next() {
		if (ids == null || ids.length < 2) {
			return;
		}
		if (indexSelected < 0) {
			for (int i = 0; i < ids.length; i++) {

				if (ids[i].equals(stockPrice.reqCode)) {
					// Moves forward with wrap-around: with 5 codes, position 4 steps to 0.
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
		new Thread(new Runnable() {
			public void run() {
				try {
					Tools.waittingForResponse( DetailTrend.this.stockPrice );
					DetailTrend.this.handler.sendEmptyMessage( 0 );
				}
				catch( QueryTimeoutException e ) {
					DetailTrend.this.handleQueryTimeout( e.getModel() );
					// Clearing the model lets a later query start; the dialog is dismissed only if one was
					// created.
					DetailTrend.this.dataService.model = null;
					if ( DetailTrend.this.progressDialog != null ) {
						DetailTrend.this.progressDialog.dismiss();
					}
				}
			}
		}).start();
	}

	/*
	 * 创建对话框
	 */
	private AlertDialog dialogCreate() {
		return new AlertDialog.Builder(this).setTitle(GlobalUtil.getResourcesID(res, "inquiry_label", "string"))
				.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"), new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						// Surrounding whitespace is trimmed so a stray space does not change the searched code.
						String searchcode = DetailTrend.this.dialogEditText.getText().toString().trim();
						new SearchStock().search( DetailTrend.this, searchcode, true, "" );
					}
				}).setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel", "string"), new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialoginterface, int i ) {
		
					}
				}).create();
	}

	// 输入窗口
	EditText dialogEditText;

	/**
	 * 趋势视图
	 */
	class TrendView extends View implements Runnable
	{
	    final DetailTrend detailTrend;
		private Canvas mCanvas = null;

		public TrendView(DetailTrend detailTrend, Context context)
		{
			super(context);
	        this.detailTrend = detailTrend;
			reset();
			setFocusable(true);
			setLongClickable(true);
			// 初始化数据
			initialViewData(detailTrend.is_special);
			detailTrend.isLoop = true;
			mCanvas = new Canvas();
			refresh();
		}

		/**
		 * 刷新数据
		 */
		private void refresh()
		{
			// The handler is created before any data request starts, so a reply from the push channel
			// or from the polling thread in run() always has a target. A price reply starts the minute
			// data request, and the minute data reply redraws the chart.
			detailTrend.handler = new Handler()
			{
				public void handleMessage( Message msg ) {
					super.handleMessage( msg );
					if ( detailTrend.dataService.model != null
							&& detailTrend.dataService.model.state == 1
							&& detailTrend.isLoop && detailTrend.klineHandler == null ) {
						GlobalUtil.modelLock = true;
						if ( detailTrend.dataService.model instanceof StockPrice ) {
							detailTrend.stockPrice = ( StockPrice ) detailTrend.dataService.model;
							GlobalUtil.modelLock = false;
							// A newly picked stock takes over the push channel from the one shown so far.
							if( detailTrend.isNewLock && GlobalUtil.pushFlag == 1 ) {
								detailTrend.dataService.requestItemChannel( detailTrend.timerGraphics.reqCode, 0, 1 );
								detailTrend.dataService.requestItemChannel( detailTrend.stockPrice.reqCode, 1, 1 );
							}
							detailTrend.timerGraphics.reqCode = detailTrend.stockPrice.reqCode;
							// Timer graphics request: type 7, param 1, and at most GlobalUtil.max_items
							// points.
							detailTrend.timerGraphics.reqType = 7;
							detailTrend.timerGraphics.reqParam = 1;
							detailTrend.timerGraphics.reqMax = GlobalUtil.max_items;
							detailTrend.timerGraphics.state = 0;
								detailTrend.dataService.searchTimerGraphics( detailTrend.timerGraphics );
								new Thread(new Runnable() {
									public void run() {
										try {
											Tools.waittingForResponse( detailTrend.timerGraphics );
											detailTrend.handler.sendEmptyMessage( 0 );
										}
										catch( QueryTimeoutException e ) {
											detailTrend.handleQueryTimeout( e.getModel() );
											detailTrend.dataService.model = null;
											if ( detailTrend.progressDialog != null ) {
												detailTrend.progressDialog.dismiss();
											}
										}
									}
								}).start();
						}
						else if ( detailTrend.dataService.model instanceof TimerGraphics ) {
							detailTrend.timerGraphics = ( TimerGraphics ) detailTrend.dataService.model;
							detailTrend.dataService.model = null;
							GlobalUtil.modelLock = false;
								// The first chart data for a newly picked stock adds it to history, rebuilds
								// the title, resets the view and clears the new stock lock.
								if( detailTrend.isNewLock ) {
									//增加到观察
									Tools.addHistory( detailTrend.stockPrice.reqCode );
									detailTrend.initTitle();
									reset();
									detailTrend.isNewLock = false;
								}
								postInvalidate();
							// 显示涨跌家数
							if( detailTrend.stockPrice != null ){
								detailTrend.initADRList(detailTrend.stockPrice.reqCode);
							}
							else{
								ImageView adrImageView = detailTrend.getADRImageView();
								if( adrImageView != null ){
									adrImageView.setVisibility(View.GONE);
								}
							}
							detailTrend.progressDialog.dismiss();
						}
						// The lock is also released when the model is neither type.
						GlobalUtil.modelLock = false;
					}
				}
			};
			// Push mode (pushFlag 1) registers this screen with the data service and lets the server
			// stream updates. Otherwise, a positive interval_time starts the polling loop in run().
			// With neither, the chart is drawn once and never refreshed.
			if (GlobalUtil.pushFlag == 1)
			{
				detailTrend.dataService.currActivity = detailTrend;
				detailTrend.dataService.requestItemChannel(detailTrend.stockPrice.reqCode, (byte) 1, (byte) 1);
			}
			else if (GlobalUtil.interval_time > 0)
			{
				new Thread(this).start();
			}
		}

		/** 清空数据 */
		final void reset()
		{
			detailTrend.max_price = 0;
			detailTrend.min_price = 0;
			detailTrend.middle_price = 0;
			detailTrend.max_share = 0;
			// min_share starts at Double.MAX_VALUE, not 0, so the first volume scanned in
			// setDataBounds always replaces it. Starting at 0 would keep the minimum at 0 forever.
			detailTrend.min_share = Double.MAX_VALUE;
		}

		/** 初始化画布，详细报价等其他组建信息 */
		private void initialViewData(boolean is_special)
		{
			// The top margin is two font heights. One line holds the header text from
			// drawTopMarginData, and crossPoint (top_margin minus one font height) is where the grid
			// begins.
			detailTrend.top_margin = detailTrend.fontHeight << 1;
			if (!is_special)
			{
				detailTrend.left_margin = 0;
				// Protocol 15008 is handled as an index throughout this class. Its right panel is 14
				// w1 units wide, narrower than the 18 or 20 units used for stocks.
				if (detailTrend.stockPrice.resProtocal == 15008)
				{
					// 指数
					detailTrend.right_margin = 14 * detailTrend.w1;
				}
				else
				{
					if (detailTrend.is_first_screen || detailTrend.is_second_screen)
					{
						detailTrend.right_margin = 18 * detailTrend.w1;
					}
					else
					{
						detailTrend.right_margin = 20 * detailTrend.w1;
					}
				}
			}
			else
			{
				// Special mode puts value labels in an 8 w1 left column and gives the chart the full
				// right side.
				detailTrend.left_margin = 8 * detailTrend.w1;
				detailTrend.right_margin = 0;
			}
			detailTrend.price_width = detailTrend.width - detailTrend.left_margin - detailTrend.right_margin;
			detailTrend.length = detailTrend.totalItems;
			// internal is the horizontal pixel step per data item. For example, width 480, left margin
			// 0, right margin 180 and 240 items give 300 / 240 = 1.25 px per item. Every x coordinate
			// in the chart is index times internal, so this must be recomputed whenever width, the
			// margins or totalItems change.
			detailTrend.internal = (float) (detailTrend.price_width) / detailTrend.totalItems;
			detailTrend.startIndex = 0;
			// -1 means no cursor line is selected. drawLine, drawDetail and the key handlers all treat
			// a negative value as "hidden".
			detailTrend.current_line_location = -1;
		}

		/** 重写绘图 */
		protected void onDraw(Canvas canvas)
		{
	        // Height is read from the layout on every draw, so a resized layout changes the chart
	        // bands at the next draw.
	        detailTrend.height = detailTrend.layout.getHeight();
			// 设置价格显示区域和成交量显示区域
			detailTrend.price_height = (detailTrend.height - detailTrend.top_margin) / 3 * 2;
			detailTrend.share_height = (detailTrend.height - detailTrend.top_margin) / 3;
			detailTrend.p.setTextSize(detailTrend.fontSize);
			// Everything is drawn into a fresh off-screen bitmap and then blitted in one call, so a
			// half-drawn frame is never shown. The bitmap is sized from width and height, which must
			// both be positive or createBitmap throws.
			Bitmap bitmap = Bitmap.createBitmap(detailTrend.width, detailTrend.height, Bitmap.Config.ARGB_8888);
			mCanvas.setBitmap(bitmap);

			// With no cursor selected, the detail box position is reset to 0. Then no Y-axis label is
			// hidden by the overlap tests in drawYPriceLable.
			if (detailTrend.current_line_location == -1)
			{
				detailTrend.detailPositon = 0;
			}
			if (detailTrend.is_special)
			{
				// In special mode, protocols 15007 and 15064 both load stock data and 15008 loads
				// index data. Any other protocol draws the chart without a data-loading step first.
				if (detailTrend.stockPrice.resProtocal == 15007 || detailTrend.stockPrice.resProtocal == 15064)
				{
					System.out.println("~~~~~~~~~~~~is_special~~~~~~~~~~~~~~");
					// 初始化
					detailTrend.initStockPrice();
				}
				else if (detailTrend.stockPrice.resProtocal == 15008)
				{
					// 初始化
					detailTrend.initIndexPrice();
				}
				// 趋势图
				drawTimerGrahpics(mCanvas);
				// 左侧边框
				drawLeftMarginData(mCanvas);
			}
			else
			{
				// Outside special mode, only 15007 (stock) and 15008 (index) are drawn. First screen
				// shows the buy/sell ladder, second screen shows the quote panel, and other screens
				// show the chart alone.
				if (detailTrend.stockPrice.resProtocal == 15007)
				{
					System.out.println("~~~~~~~~~~~~is_not_special~~~~~~~~~~~~~~");
					// 初始化
					detailTrend.initStockPrice();
					// 趋势图
					drawTimerGrahpics(mCanvas);
					if (detailTrend.is_first_screen)
					{
						// 右上侧买卖条
						drawRightMarginBuySellData(mCanvas);
					}
					else
					{
						if (detailTrend.is_second_screen)
						{
							// 右上侧图标
							drawRightMarginData(mCanvas);
						}
					}
				}
				else if (detailTrend.stockPrice.resProtocal == 15008)
				{
					// 初始化
					detailTrend.initIndexPrice();
					// 趋势图
					drawTimerGrahpics(mCanvas);
					// 右侧详细信息
					drawRightIndexDetail(mCanvas);
				}
			}
			// The cursor line and its detail box are drawn last so they sit above the price, average
			// and volume lines.
			drawLine(mCanvas);
			canvas.drawBitmap(bitmap, 0, 0, detailTrend.p);
			// 释放位图内存
			if (!bitmap.isRecycled())
			{
				bitmap.recycle();
				VMRuntime.getRuntime().gcSoftReferences();
			}
		}

		/**
		 * 画刻度线
		 * 
		 * @param canvas
		 */
		private void drawGrid(Canvas canvas)
		{
			// The combined price and volume height is split into six equal rows. Row 2 is highlighted
			// and row 4 lands on the price/volume boundary, since the price band is 4/6 of the total.
			// For example, 200 + 100 gives a step of 50, with lines at 50, 100, 150, 200 and 250 below
			// crossPoint.
			int step = (detailTrend.price_height + detailTrend.share_height) / 6;
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;

			detailTrend.p.setColor(0xffa30000);
			canvas.drawLine(detailTrend.left_margin, crossPoint, detailTrend.left_margin + detailTrend.price_width, crossPoint, detailTrend.p);
			for (int i = 1; i < 6; i++)
			{
				if (i == 2)
				{
					// 三分之一处加亮显示
					detailTrend.p.setColor(0xffc20003);
				}
				else
				{
					detailTrend.p.setColor(0xff7f0000);
				}
				canvas.drawLine(detailTrend.left_margin, step * i + crossPoint, detailTrend.left_margin + detailTrend.price_width, step * i
						+ crossPoint, detailTrend.p);
			}
			detailTrend.p.setColor(0xff7f0000);
			// This default puts the session divider at the middle of the chart when no usable
			// timeRange exists.
			float timeScale = (detailTrend.price_width / 2);
			// timeRange entries are HHMMSS integers. For example, 93000 decodes to 9:30:00 and 120000
			// to 12:00:00. Both are set on today's calendar so their difference is a duration in
			// milliseconds.
			if (detailTrend.timerGraphics.timeRange != null && detailTrend.timerGraphics.timeRange.length >= 2)
			{
				Calendar c = Calendar.getInstance();
				int s = detailTrend.timerGraphics.timeRange[0];
				c.set(Calendar.HOUR_OF_DAY, s / 10000);
				s = s % 10000;
				c.set(Calendar.MINUTE, s / 100);
				c.set(Calendar.SECOND, s % 100);
				long start_time = c.getTimeInMillis();
				s = detailTrend.timerGraphics.timeRange[1];
				c.set(Calendar.HOUR_OF_DAY, s / 10000);
				s = s % 10000;
				c.set(Calendar.MINUTE, s / 100);
				c.set(Calendar.SECOND, s % 100);
				// Minutes from the first to the second range entry, plus one for the starting minute,
				// scaled by the per-item width. For example, 9:30 to 12:00 is 150 + 1 = 151 items.
				// With internal 1.25, the divider sits at 188.75 px.
				timeScale = (int) (c.getTimeInMillis() - start_time) / 60000 + 1;
				timeScale *= detailTrend.internal;
			}

			// 画中线
			detailTrend.p.setColor(0xff7f0000);
			// A reqCode starting with 'N' gets no session divider. The same prefix is what selects the
			// "(USD)" tag and the market-status text elsewhere in this class.
			if ('N' != detailTrend.timerGraphics.reqCode.charAt(0))
			{
				canvas.drawLine(detailTrend.left_margin + timeScale, crossPoint, detailTrend.left_margin + timeScale, crossPoint + detailTrend.price_height + detailTrend.share_height, detailTrend.p);
			}
			// With more than five range entries, a second divider is drawn. It is placed after the
			// first at the length of the session between entries 2 and 3, using the same minutes + 1
			// rule.
			if (detailTrend.timerGraphics.timeRange != null && detailTrend.timerGraphics.timeRange.length > 5)
			{
				Calendar c = Calendar.getInstance();
				int s = detailTrend.timerGraphics.timeRange[2];
				c.set(Calendar.HOUR_OF_DAY, s / 10000);
				s = s % 10000;
				c.set(Calendar.MINUTE, s / 100);
				c.set(Calendar.SECOND, s % 100);
				long start_time = c.getTimeInMillis();
				s = detailTrend.timerGraphics.timeRange[3];
				c.set(Calendar.HOUR_OF_DAY, s / 10000);
				s = s % 10000;
				c.set(Calendar.MINUTE, s / 100);
				c.set(Calendar.SECOND, s % 100);
				long end_time = c.getTimeInMillis();
				float endScale = (int) (end_time - start_time) / 60000 + 1;
				endScale *= detailTrend.internal;

				canvas.drawLine(detailTrend.left_margin + timeScale + endScale, crossPoint, detailTrend.left_margin + timeScale + endScale, crossPoint + detailTrend.price_height + detailTrend.share_height, detailTrend.p);
			}
		}

		/**
		 * 左侧边框
		 * 
		 * @param canvas
		 */
		private void drawLeftMarginData(Canvas canvas)
		{

			// 划线和边框
			detailTrend.p.setStyle(Paint.Style.STROKE);
			// crossPoint is the top edge of the grid, one font height below top_margin. All chart
			// coordinates are offsets from it, so it must match the value used in drawGrid and the
			// point mappers.
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;
			int step = (detailTrend.price_height + detailTrend.share_height) / 6;
			// 画边框
			detailTrend.p.setColor(0xffa30000);
			canvas.drawLine(1, crossPoint, 1, crossPoint + detailTrend.price_height + detailTrend.share_height, detailTrend.p);
			canvas.drawLine(1, crossPoint, detailTrend.left_margin, crossPoint, detailTrend.p);
			detailTrend.p.setColor(0xff7f0000);
			canvas.drawLine(detailTrend.left_margin, crossPoint, detailTrend.left_margin, crossPoint + detailTrend.price_height
					+ detailTrend.share_height, detailTrend.p);
			// The line at 4 steps is the price/volume boundary. The brighter line at 2 steps continues
			// the highlighted grid row into the label column.
			canvas.drawLine(1, step * 4 + crossPoint, detailTrend.left_margin, step * 4 + crossPoint, detailTrend.p);
			// 画加亮中线
			detailTrend.p.setColor(0xffc20003);
			canvas.drawLine(1, step * 2 + crossPoint, detailTrend.left_margin, step * 2 + crossPoint, detailTrend.p);
		}

		/**
		 * 画详细信息
		 * 
		 * @param canvas
		 */
		private void drawDetail(Canvas canvas)
		{
			if (detailTrend.current_line_location >= 0)
			{
				detailTrend.p.setTextSize(detailTrend.fontSize);
				int resource_id_time_text = GlobalUtil.getResourcesID(detailTrend.res, "time_text", "string");
				String time_text = detailTrend.res.getString(resource_id_time_text);
				// The detail box width is the widest label plus room for nine w1 units of value text.
				// Its height is four text lines plus 4 px, matching the four rows drawn below it.
				int textWidth = (int) detailTrend.p.measureText(time_text) + detailTrend.w1 * 9;
				int height = (detailTrend.fontHeight << 2) + 4;
				int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;

				// The three series can differ in length, so indexing uses the shortest one. That way a
				// single index is valid in all of them.
				int length = Math.min(detailTrend.share.length, Math.min(detailTrend.times.length, detailTrend.price.length));

				// The cursor counts items from 1 on screen, so one is subtracted and the result is
				// clamped into 0..length-1. Cursor 0 and cursor 1 therefore both show the first item,
				// and cursors past the data show the last.
				int adjustIndex = detailTrend.startIndex + detailTrend.current_line_location - 1;
				adjustIndex = (adjustIndex >= length) ? length - 1 : adjustIndex;
				adjustIndex = (adjustIndex < 0) ? 0 : adjustIndex;

				// When the previous close is 0, the open price is the reference for up/down colour and
				// the change rate.
				double prvClose = detailTrend.prvClose == 0 ? detailTrend.open_price : detailTrend.prvClose;
				// The box goes on the side away from the cursor. A cursor in the left half draws it at
				// the right edge, and otherwise at the left edge. moveLine, left and right store the
				// same split in detailPositon so the Y labels can hide under the box.
				if (detailTrend.current_line_location * (detailTrend.internal) <= (detailTrend.price_width / 2))
				{
					// 画到右边
					System.out.println("~~~~~~~~~~~~~~~~222222222222222~~~~~~~~~~~~~~~~~");
					int length1 = detailTrend.width - textWidth;
					int length2 = detailTrend.width - 1;
					detailTrend.p.setStyle(Paint.Style.FILL);
					detailTrend.p.setColor(0xff000000);
					// The box is filled at alpha 180 so the chart shows faintly through it. Alpha is
					// set back to 255 before the border, and every later draw relies on that reset.
					detailTrend.p.setAlpha(180);
					canvas.drawRect(length1, crossPoint, length2, crossPoint + height, detailTrend.p);
					detailTrend.p.setAlpha(255);
					detailTrend.p.setStyle(Paint.Style.STROKE);
					detailTrend.p.setColor(0xffc20003);
					canvas.drawRect(length1, crossPoint, length2, crossPoint + height, detailTrend.p);

					detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
					canvas.drawText(time_text, length1, detailTrend.top_margin, detailTrend.p);
					String str1 = NumberUtil.getTimeFromStr(detailTrend.times[adjustIndex]);
					float textLength = detailTrend.p.measureText(str1);

					canvas.drawText(NumberUtil.getTimeFromStr(detailTrend.times[adjustIndex]), length2 - textLength, detailTrend.top_margin, detailTrend.p);
					int resource_id_nominal_price = GlobalUtil.getResourcesID(detailTrend.res, "nominal_price", "string");
					String current_price = detailTrend.res.getString(resource_id_nominal_price);
					canvas.drawText(current_price, length1, detailTrend.top_margin + detailTrend.fontHeight, detailTrend.p);

					// Colour index 0 is used above the reference price, 2 when equal and 1 below.
					// getStockColor also takes GlobalUtil.usage, so the actual colours depend on that
					// setting.
					if (detailTrend.price[adjustIndex] > prvClose)
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 0));
					}
					else if (detailTrend.price[adjustIndex] == prvClose)
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 2));
					}
					else
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 1));
					}

					// Price text is cut to 7 characters and rate text to 8, so values fit the fixed
					// box width computed above.
					String strdata = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.price[adjustIndex], detailTrend.accuracy), 7);
					canvas.drawText(strdata, length2 - detailTrend.p.measureText(strdata), detailTrend.top_margin + detailTrend.fontHeight, detailTrend.p);

					detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
					int resource_id_rise_rate = GlobalUtil.getResourcesID(detailTrend.res, "rise_rate", "string");
					String rise_rate = detailTrend.res.getString(resource_id_rise_rate);
					canvas.drawText(rise_rate, length1, detailTrend.top_margin + 2 * detailTrend.fontHeight, detailTrend.p);
					if (detailTrend.price[adjustIndex] > prvClose)
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 0));
					}
					else if (detailTrend.price[adjustIndex] == prvClose)
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 2));
					}
					else
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 1));
					}

					// detail_rate
					String detail_rate = StringUtil.subNumber(NumberUtil.getDataExtent(detailTrend.price[adjustIndex], prvClose, 2), 8);
					canvas.drawText(detail_rate, length2 - detailTrend.p.measureText(detail_rate), detailTrend.top_margin + 2 * detailTrend.fontHeight, detailTrend.p);

					// detail_volume
					detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
					int resource_id_cur_volume = GlobalUtil.getResourcesID(detailTrend.res, "current_volume", "string");
					String cur_volume = detailTrend.res.getString(resource_id_cur_volume);
					canvas.drawText(cur_volume, length1, detailTrend.top_margin + 3 * detailTrend.fontHeight, detailTrend.p);

					detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "yellow", "color")));
					String detail_volume = StringUtil.subNumber(NumberUtil.volumeFormat(detailTrend.share[adjustIndex], GlobalUtil.language, true), 7);
					canvas.drawText(detail_volume, length2 - detailTrend.p.measureText(detail_volume), detailTrend.top_margin + 3 * detailTrend.fontHeight, detailTrend.p);

				}
				else
				{
					// 画到左边
					System.out.println("~~~~~~~~~~~~~~~~1111111111111111~~~~~~~~~~~~~~~~~");
					// The left variant starts at x = 1 to stay inside the 1 px frame line drawn in
					// drawLeftMarginData.
					int length1 = 1;
					int length2 = textWidth + 1;
					detailTrend.p.setStyle(Paint.Style.FILL);
					detailTrend.p.setColor(0xff000000);
					detailTrend.p.setAlpha(180);
					canvas.drawRect(length1, crossPoint, length2, crossPoint + height, detailTrend.p);
					detailTrend.p.setAlpha(255);

					detailTrend.p.setStyle(Paint.Style.STROKE);
					detailTrend.p.setColor(0xffc20003);
					canvas.drawRect(length1, crossPoint, length2, crossPoint + height, detailTrend.p);

					detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
					canvas.drawText(time_text, length1, detailTrend.top_margin, detailTrend.p);
					String time = NumberUtil.getTimeFromStr(detailTrend.times[adjustIndex]);
					float timeLength = detailTrend.p.measureText(time);

					canvas.drawText(time, length2 - timeLength, detailTrend.top_margin, detailTrend.p);
					int resource_id_current_price = GlobalUtil.getResourcesID(detailTrend.res, "nominal_price", "string");
					String current_price = detailTrend.res.getString(resource_id_current_price);
					canvas.drawText(current_price, length1, detailTrend.top_margin + detailTrend.fontHeight, detailTrend.p);

					if (detailTrend.price[adjustIndex] > prvClose)
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 0));
					}
					else if (detailTrend.price[adjustIndex] == prvClose)
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 2));
					}
					else
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 1));
					}

					String strdata = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.price[adjustIndex], detailTrend.accuracy), 7);
					canvas.drawText(strdata, length2 - detailTrend.p.measureText(strdata), detailTrend.top_margin + detailTrend.fontHeight, detailTrend.p);

					detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
					int resource_id_rise_rate = GlobalUtil.getResourcesID(detailTrend.res, "rise_rate", "string");
					String rise_rate = detailTrend.res.getString(resource_id_rise_rate);
					canvas.drawText(rise_rate, length1, detailTrend.top_margin + 2 * detailTrend.fontHeight, detailTrend.p);

					if (detailTrend.price[adjustIndex] > prvClose)
					{
						// 涨
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 0));
					}
					else if (detailTrend.price[adjustIndex] == prvClose)
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 2));
					}
					else
					{
						// 跌
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 1));
					}

					// detail_rate
					String detail_rate = StringUtil.subNumber(NumberUtil.getDataExtent(detailTrend.price[adjustIndex], prvClose, 2), 8);
					canvas.drawText(detail_rate, length2 - detailTrend.p.measureText(detail_rate), detailTrend.top_margin + 2 * detailTrend.fontHeight, detailTrend.p);

					// detail_volume
					detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
					int resource_id_cur_volume = GlobalUtil.getResourcesID(detailTrend.res, "current_volume", "string");
					String cur_volume = detailTrend.res.getString(resource_id_cur_volume);
					canvas.drawText(cur_volume, length1, detailTrend.top_margin + 3 * detailTrend.fontHeight, detailTrend.p);

					detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "yellow", "color")));
					String detail_volume = StringUtil.subNumber(NumberUtil.volumeFormat(detailTrend.share[adjustIndex], GlobalUtil.language, true), 7);
					canvas.drawText(detail_volume, length2 - detailTrend.p.measureText(detail_volume), detailTrend.top_margin + 3 * detailTrend.fontHeight, detailTrend.p);

				}
			}
		}

		/**
		 * 画竖线
		 * 
		 * @param canvas
		 */
		private void drawLine(Canvas canvas)
		{
			// Only special mode shows a cursor, and only for positions above 0. Position 0 exists when
			// stepping with left(), but no line or box is drawn for it.
			if (detailTrend.is_special && detailTrend.current_line_location > 0)
			{
				// 设置竖线颜色
				detailTrend.p.setColor(0xff858585);
				// 当前选中位置
				int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;
				// 当前选中X坐标位置
				float length = detailTrend.current_line_location * detailTrend.internal;
				canvas.drawLine(detailTrend.left_margin + length, crossPoint, detailTrend.left_margin + length, crossPoint + detailTrend.price_height
						+ detailTrend.share_height, detailTrend.p);
				drawDetail(canvas);
			}
		}

		/**
		 * 画价格线
		 * 
		 * @param canvas
		 */
		private void drawPriceData(Canvas canvas)
		{
			int length = 0;
			// The visible count is capped at the data that exists from startIndex. For example,
			// startIndex 0, length 240 and 100 prices give 100 points. Fewer than two points draw no
			// line.
			if ((detailTrend.startIndex + detailTrend.length) > detailTrend.price.length)
			{
				length = detailTrend.price.length - detailTrend.startIndex;
			}
			else
			{
				length = detailTrend.length;
			}
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
			Point[] points = new Point[length];
			for (int i = 0; i < length; i++)
			{
				points[i] = getPriceXY(detailTrend.startIndex + i, detailTrend.startIndex);
			}
			for (int i = 1; i < points.length; i++)
			{
				canvas.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y, detailTrend.p);
			}
			detailTrend.p.setColor(0xFF000000);
		}

		/**
		 * 画成交量柱
		 * 
		 * @param canvas
		 */
		private void drawShareData(Canvas canvas)
		{
			int length = 0;
			if ((detailTrend.startIndex + detailTrend.length) > detailTrend.price.length)
			{
				length = detailTrend.price.length - detailTrend.startIndex;
			}
			else
			{
				length = detailTrend.length;
			}
			Point[] points = new Point[length];
			int[] sy = new int[length];
			for (int i = 0; i < length; i++)
			{
				points[i] = getShareXY(detailTrend.startIndex + i, detailTrend.startIndex);
				// Every bar's base is the bottom of the volume band. A bar whose top equals its base,
				// meaning zero volume, is skipped.
				sy[i] = detailTrend.top_margin - detailTrend.fontHeight + detailTrend.price_height + detailTrend.share_height;
			}

			for (int i = 0; i < points.length; i++)
			{
				if (points[i].y != sy[i])
				{
					// Direction 2 draws a green bar and any other value a red one. direction must be
					// at least as long as the visible part of price.
					if (detailTrend.direction[detailTrend.startIndex + i] == 2)
					{
						// 绿盘
						detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "green", "color")));
					}
					else
					{
						detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
					}
					detailTrend.p.setStyle(Paint.Style.FILL);
					// Bars are lineWidth wide and start at the item's x, so they extend to the right
					// of the matching price point.
					canvas.drawRect(points[i].x, points[i].y, points[i].x + detailTrend.lineWidth, sy[i], detailTrend.p);
				}
			}
			detailTrend.p.setColor(0xFF000000);
		}

		/**
		 * 画均价线
		 * 
		 * @param canvas
		 */
		private void drawAveragePriceData(Canvas canvas)
		{
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;
			// The average line is clipped to the price band because average values can fall outside
			// max_price..min_price and would otherwise spill into the volume area or the header.
			canvas.save();
			canvas.clipRect(detailTrend.left_margin, crossPoint, detailTrend.left_margin + detailTrend.price_width, crossPoint + detailTrend.price_height);

			int length = 0;
			if ((detailTrend.startIndex + detailTrend.length) > detailTrend.price.length)
			{
				length = detailTrend.price.length - detailTrend.startIndex;
			}
			else
			{
				length = detailTrend.length;
			}
			Point[] points = new Point[length];
			for (int i = 0; i < length; i++)
			{
				points[i] = getAveragePriceXY(detailTrend.startIndex + i, detailTrend.startIndex);
			}
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "yellow", "color")));
			for (int i = 1; i < points.length; i++)
			{
				canvas.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y, detailTrend.p);
			}
			detailTrend.p.setColor(0xFF000000);
			canvas.restore();
		}

		/**
		 * 画左侧Y轴坐标（value，百分比）
		 * 
		 * @param canvas
		 */
		private void drawYPriceLable(Canvas canvas)
		{
			System.out.println("~~~~~~~~~~4444444444444444~~~~~~~~~~~~~~~`");
			// Five labels are spaced evenly from max_price down to min_price, one quarter of the range
			// apart.
			double step = (detailTrend.max_price - detailTrend.min_price) / 4;
			double price_top_1 = detailTrend.max_price;
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;
			// status is the bottom of the detail box (crossPoint + four lines + 4 px). A label whose
			// baseline falls between crossPoint and status is skipped while the box is on its side.
			// detailPositon 1 hides left-column values and 2 hides right-column percentages.
			int status = (detailTrend.fontHeight << 2) + crossPoint + 4;
			int detail = detailTrend.top_margin - 2;

			// 上1
			if (!(detailTrend.detailPositon == 1 && (detail <= status && detail >= crossPoint)))
			{
				detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 0));
				String str = StringUtil.subNumber(NumberUtil.decimalFormat(price_top_1, detailTrend.accuracy), 7);
				float y = detailTrend.left_margin - detailTrend.p.measureText(str);
				canvas.drawText(str, y < 0 ? 0 : y, detailTrend.top_margin - 2, detailTrend.p);
			}
			int x_loc = detailTrend.left_margin + detailTrend.price_width;
			// Percentages are relative to middle_price and only drawn when it is non-zero, because it
			// is the divisor. For example, max 10.5 with middle 10 gives 5.00%.
			if (detailTrend.middle_price != 0)
			{
				if (!(detailTrend.detailPositon == 2 && (detail <= status && detail >= crossPoint)))
				{
					String percent = StringUtil.subNumber(NumberUtil.decimalFormat((price_top_1 - detailTrend.middle_price) / detailTrend.middle_price * 100, 2)
							+ "%", 8);
					canvas.drawText(percent, x_loc - detailTrend.p.measureText(percent), detailTrend.top_margin - 2, detailTrend.p);
				}
			}

			// 上1/2
			double price_top_2 = price_top_1 - step;
			int step_top_1 = (int) (detailTrend.top_margin + detailTrend.price_height * 0.25 - ((detailTrend.fontHeight) >> 1) - 2);
			if (!(detailTrend.detailPositon == 1 && (step_top_1 <= status && step_top_1 >= crossPoint)))
			{
				detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 0));
				String str = StringUtil.subNumber(NumberUtil.decimalFormat(price_top_2, detailTrend.accuracy), 7);
				float y = detailTrend.left_margin - detailTrend.p.measureText(str);
				canvas.drawText(str, y < 0 ? 0 : y, step_top_1, detailTrend.p);
			}
			if (detailTrend.middle_price != 0)
			{
				if (!(detailTrend.detailPositon == 2 && (step_top_1 <= status && step_top_1 >= crossPoint)))
				{
					String percent = StringUtil.subNumber(NumberUtil.decimalFormat((price_top_2 - detailTrend.middle_price) / detailTrend.middle_price * 100, 2)
							+ "%", 8);
					canvas.drawText(percent, x_loc - detailTrend.p.measureText(percent), step_top_1, detailTrend.p);
				}
			}

			// 中间
			double price_center = price_top_2 - step;
			// The centre label prints middle_price itself, and the right side prints a fixed "0.00%".
			// Both assume middle_price lies halfway between max_price and min_price, and this code
			// does not check that.
			int step_capture = (int) (detailTrend.top_margin + detailTrend.price_height * 0.5) - 2;
			if (!(detailTrend.detailPositon == 1 && (step_capture <= status && step_capture >= crossPoint)))
			{
				detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
				String str = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.middle_price, detailTrend.accuracy), 7);
				float y = detailTrend.left_margin - detailTrend.p.measureText(str);
				canvas.drawText(str, y < 0 ? 0 : y, step_capture, detailTrend.p);
			}
			if (detailTrend.middle_price != 0)
			{
				if (!(detailTrend.detailPositon == 2 && (step_capture <= status && step_capture >= crossPoint)))
				{
					canvas.drawText("0.00%", x_loc - detailTrend.p.measureText("0.00%"), step_capture, detailTrend.p);
				}
			}

			// 下1/2
			double price_bottom_1 = price_center - step;
			int step_bottom_1 = (int) (detailTrend.top_margin + detailTrend.price_height * 0.75 - ((detailTrend.fontHeight) >> 1) - 2);
			if (!(detailTrend.detailPositon == 1 && (step_bottom_1 <= status && step_bottom_1 >= crossPoint)))
			{
				detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 1));
				String str = StringUtil.subNumber(NumberUtil.decimalFormat(price_bottom_1, detailTrend.accuracy), 7);
				float y = detailTrend.left_margin - detailTrend.p.measureText(str);
				canvas.drawText(str, y < 0 ? 0 : y, step_bottom_1, detailTrend.p);
			}
			if (detailTrend.middle_price != 0)
			{
				if (!(detailTrend.detailPositon == 2 && (step_bottom_1 <= status && step_bottom_1 >= crossPoint)))
				{
					String percent = StringUtil.subNumber(
							NumberUtil.decimalFormat((price_bottom_1 - detailTrend.middle_price) / detailTrend.middle_price * 100, 2) + "%", 8);
					canvas.drawText(percent, x_loc - detailTrend.p.measureText(percent), step_bottom_1, detailTrend.p);
				}
			}

			// 下
			int length_2 = detailTrend.top_margin + detailTrend.price_height - detailTrend.fontHeight - 2;
			double price_bottom_2 = price_bottom_1 - step;
			detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 1));
			String str = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.min_price, detailTrend.accuracy), 7);
			float y = detailTrend.left_margin - detailTrend.p.measureText(str);
			canvas.drawText(str, y < 0 ? 0 : y, length_2, detailTrend.p);
			if (detailTrend.middle_price != 0)
			{
				if (!(detailTrend.detailPositon == 2 && (step_bottom_1 <= status && step_bottom_1 >= crossPoint)))
				{
					String percent = StringUtil.subNumber(
							NumberUtil.decimalFormat((price_bottom_2 - detailTrend.middle_price) / detailTrend.middle_price * 100, 2) + "%", 8);
					canvas.drawText(percent, x_loc - detailTrend.p.measureText(percent), length_2, detailTrend.p);
				}
			}
		}

		/**
		 * 画左侧Y轴坐标（value）
		 * 
		 * @param canvas
		 */
		private void drawYShareLable(Canvas canvas)
		{
			// 上
			double price_top_1 = detailTrend.max_share / 2;
			double price_top_2 = detailTrend.max_share;
			String str = StringUtil.subNumber(NumberUtil.volumeFormat(price_top_2, GlobalUtil.language, true), 7);
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "yellow", "color")));
			float y = detailTrend.left_margin - detailTrend.p.measureText(str);
			canvas.drawText(str, y < 0 ? 0 : y, detailTrend.top_margin + detailTrend.price_height - 2, detailTrend.p);
			// 中
			str = StringUtil.subNumber(NumberUtil.volumeFormat(price_top_2 - price_top_1, GlobalUtil.language, true), 7);
			y = detailTrend.left_margin - detailTrend.p.measureText(str);
			canvas.drawText(str, y < 0 ? 0 : y, (int) (detailTrend.top_margin + detailTrend.price_height + detailTrend.share_height * 0.5 - ((detailTrend.fontHeight) >> 1)), detailTrend.p);
		}

		/**
		 * 价格线
		 * 
		 * @param index
		 * @return
		 */
		private Point getPriceXY(int index, int startIndex)
		{
			double price = detailTrend.price[index];
			Point p = new Point();
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;

			// x counts from startIndex, so the first visible item is always at left_margin whatever
			// the scroll offset.
			float x = (index - startIndex) * detailTrend.internal;

			// Price maps linearly with max_price at the top of the band. For example, max 10, min 8,
			// price 9 and price_height 200 give y = 100 px below crossPoint.
			float y = (float) ((detailTrend.max_price - price) / (detailTrend.max_price - detailTrend.min_price) * detailTrend.price_height);
			p.x = x + detailTrend.left_margin;
			p.y = y + crossPoint;
			return p;
		}

		/**
		 * 平均价格
		 * 
		 * @param index
		 * @return
		 */
		private Point getAveragePriceXY(int index, int startIndex)
		{
			double price = detailTrend.average_price[index];
			Point p = new Point();
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;

			float x = (index - startIndex) * detailTrend.internal;

			float y = (float) ((detailTrend.max_price - price) / (detailTrend.max_price - detailTrend.min_price) * detailTrend.price_height);

			p.x = x + detailTrend.left_margin;
			p.y = y + crossPoint;

			return p;
		}

		/**
		 * 成交量柱
		 * 
		 * @param index
		 * @return
		 */
		private Point getShareXY(int index, int startIndex)
		{
			double share = detailTrend.share[index];
			Point p = new Point();
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;

			float x = (index - startIndex) * detailTrend.internal;

			// Volume maps from the bottom of the band: max_share reaches the band top and 0 sits at
			// the band bottom. For example, max 1000, share 250 and share_height 100 give y = 75 below
			// the band top.
			float y = (float) ((detailTrend.max_share - share) / detailTrend.max_share * detailTrend.share_height);
			p.x = x + detailTrend.left_margin;
			p.y = y + crossPoint + detailTrend.price_height;
			return p;
		}

		private void moveDown()
		{

		}

		private void moveUp()
		{

		}

		/** 点位 **/
		class Point
		{
			float x, y;
		}

		/** 移动竖线到触摸位置 */
		private void moveLine(int xLoc)
		{
			// While a model lock or new-data lock is held, the cursor is frozen and nothing is
			// redrawn.
			if (GlobalUtil.modelLock || detailTrend.isNewLock)
				return;
			{
				if (detailTrend.is_special)
				{
					if (xLoc > detailTrend.left_margin)
					{
						// 当前选中X坐标位置
						int feet = (int) ((xLoc - detailTrend.left_margin) / detailTrend.internal);
						feet = feet < 0 ? 0 : feet;
						feet = feet > detailTrend.length ? detailTrend.length : feet;
						detailTrend.current_line_location = feet;
						// The detail box side is chosen from the new cursor, with the same half-width
						// test as drawDetail.
						if (detailTrend.current_line_location * (detailTrend.internal) > (detailTrend.price_width / 2))
						{
							detailTrend.detailPositon = 1;
						}
						else
						{
							detailTrend.detailPositon = 2;
						}
					}
					else
					{
						// A touch inside the left label column clears the cursor instead of selecting
						// an item.
						detailTrend.current_line_location = -1;
					}
				}
				else
				{
					detailTrend.current_line_location = -1;
				}
				postInvalidate();
			}
		}

		/** 用于记录Y坐标 */
		@Override
		public boolean onTouchEvent(MotionEvent e)
		{
			if (GlobalUtil.modelLock || detailTrend.isNewLock)
			{
				return false;
			}
			int touchEvent = e.getAction();
			int x = (int) e.getX();
			int y = (int) e.getY();
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;
			// Touches in the header above the grid are not consumed, so they pass to other views.
			if (y < crossPoint)
				return false;
			switch (touchEvent)
			{
			case MotionEvent.ACTION_DOWN:
				// The down-event y is stored so ACTION_UP can measure vertical travel.
				detailTrend.touchY = y;
				moveLine(x);
				break;
			case MotionEvent.ACTION_MOVE:
				detailTrend.touchMove = true;
				moveLine(x);
				break;
			case MotionEvent.ACTION_UP:
				if (detailTrend.touchMove)
				{
					// 判断是否为移动画面事件
					if (y - detailTrend.touchY > 40)
					{
						// 向下滑动
						moveDown();
					}
					else if (detailTrend.touchY - y > 40)
					{
						// 向上滑动
						moveUp();
					}
					detailTrend.touchMove = false;
				}
				break;
			default:
				break;
			}
			// The base class still gets the event so long-click handling set up in the constructor
			// keeps working. The method always returns true to receive the rest of the gesture.
			super.onTouchEvent(e);
			return true;
		}

		/** 竖线左移一格 */
		private void left()
		{
			// Cursor keys act only when no data model is pending. This keeps the cursor from moving
			// while a response is being applied.
			if (detailTrend.dataService.model == null)
			{
				if (detailTrend.current_line_location < 0)
				{
					// From "hidden" (-1), stepping left enters at length + 1, so the first press lands
					// on length, the rightmost item. The cursor then stops at 0 and does not wrap.
					detailTrend.current_line_location = detailTrend.length + 1;
				}
				if (detailTrend.current_line_location != 0)
				{
					detailTrend.current_line_location--;
				}
				if (detailTrend.current_line_location * (detailTrend.internal) > (detailTrend.price_width / 2))
				{
					detailTrend.detailPositon = 1;
				}
				else
				{
					detailTrend.detailPositon = 2;
				}
				postInvalidate();
			}
		}

		/** 竖线右移一格 */
		private void right()
		{
			if (detailTrend.dataService.model == null)
			{
				// Stepping right past the last item wraps to -1, and the increment below makes it 0,
				// the leftmost position. The move happens only while the cursor is still inside the
				// loaded prices.
				if (detailTrend.current_line_location > detailTrend.length - 1)
				{
					detailTrend.current_line_location = -1;
				}
				if (detailTrend.current_line_location + detailTrend.startIndex < detailTrend.price.length)
				{
					if (detailTrend.current_line_location != detailTrend.length)
					{
						detailTrend.current_line_location++;
					}
					if (detailTrend.current_line_location * (detailTrend.internal) > (detailTrend.price_width / 2))
					{
						detailTrend.detailPositon = 1;
					}
					else
					{
						detailTrend.detailPositon = 2;
					}
					postInvalidate();
				}
			}
		}

		/** 计算边界值 */
		private void setDataBounds()
		{
			// The first price is taken as the open price only when there are at least two points. A
			// single point leaves open_price unchanged.
			if (detailTrend.price.length > 1)
			{
				detailTrend.open_price = detailTrend.price[0];
			}
			// max_share and min_share only widen from their current values. Unless reset() is called
			// between data sets, earlier extremes carry into later draws.
			for (int i = 0; i < detailTrend.share.length; i++)
			{
				if (detailTrend.max_share < detailTrend.share[i])
				{
					detailTrend.max_share = detailTrend.share[i];
				}
				if (detailTrend.min_share > detailTrend.share[i])
				{
					detailTrend.min_share = detailTrend.share[i];
				}
			}
			double[] data = detailTrend.price;
			// Once data is loaded, the visible item count becomes the number of prices. drawing,
			// moveLine and the key handlers all clamp against this new length.
			detailTrend.length = detailTrend.price.length;
		}

		private void setTouchAction()
		{

		}

		/**
		 * 渲染趋势图
		 * 
		 * @param canvas
		 */
		private void drawTimerGrahpics(Canvas canvas)
		{
			// Data loading and bounds must run before any drawing because every mapper below divides
			// by the price range and max_share computed here.
			detailTrend.initTimerPrice();
			// 计算数据边界值
			setDataBounds();
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;
			detailTrend.p.setColor(0xffa30000);
			// The bottom frame line starts at x = 1, so it spans the left label column as well as the
			// chart.
			canvas.drawLine(1, crossPoint + detailTrend.price_height + detailTrend.share_height, detailTrend.left_margin + detailTrend.price_width, crossPoint + detailTrend.price_height + detailTrend.share_height, detailTrend.p);
			// 画右边框
			detailTrend.p.setColor(0xff7f0000);
			detailTrend.p.setColor(0xffa30000);
			canvas.drawLine(detailTrend.width - 1, crossPoint, detailTrend.width - 1, crossPoint + detailTrend.price_height + detailTrend.share_height, detailTrend.p);
			// 画背景线
			detailTrend.p.setColor(0xffa30000);
			drawGrid(canvas);
			// 画价格刻度
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
			drawYPriceLable(canvas);
			// 画成交量刻度
			drawYShareLable(canvas);
			// Drawing order matters: the average line first, then the price line over it, then volume
			// bars. The header and time axis go last so they are not covered.
			drawAveragePriceData(canvas);

			// 画详细价格线
			drawPriceData(canvas);
			// 画成交量柱
			drawShareData(canvas);
			// 顶部
			drawTopMarginData(canvas);
			// 底部
			drawBottomTimeData(canvas);
		}

		/**
		 * 标志（横轴）
		 * 
		 * @param canvas
		 */
		private void drawBottomTimeData(Canvas canvas)
		{
			detailTrend.p.setColor(0xffffffff);
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;

			// 底部标注
			if (detailTrend.timerGraphics.timeRange != null)
			{
				int length = detailTrend.timerGraphics.timeRange.length;
				// 中间显示的时间，左右分别设为开始和结束
				String startTime = NumberUtil.timeFormat(detailTrend.timerGraphics.timeRange[0]);
				// The last range entry is the right-hand label and the first is the left-hand one, so
				// a range with one entry shows the same time at both ends.
				String endTime = NumberUtil.timeFormat(detailTrend.timerGraphics.timeRange[length - 1]);

				Rect startRect = detailTrend.getTextRect(startTime, detailTrend.p.getTextSize());
				Rect endRect = detailTrend.getTextRect(endTime, detailTrend.p.getTextSize());
				// 开始时间
				canvas.drawText(startTime, detailTrend.left_margin, crossPoint + detailTrend.price_height + detailTrend.share_height + startRect.height(), detailTrend.p);

				float middleWdith = detailTrend.left_margin + startRect.width();
				// 中间位置
				middleWdith += (detailTrend.price_width - endRect.width() - startRect.width()) / 2;

				// When itemType is 70 and there are more than five range entries, no middle label is
				// drawn.
				if (detailTrend.itemType != 70 || detailTrend.timerGraphics.timeRange.length <= 5)
				{
					// 港股 有中间时间点，美股没有中间时间点
					if ('N' != detailTrend.timerGraphics.reqCode.charAt(0))
					{
						if (detailTrend.timerGraphics.timeRange.length > 3)
						{
							// 画中间时间
							String midTime = NumberUtil.timeFormat(detailTrend.timerGraphics.timeRange[1]);
							String midTime2 = NumberUtil.timeFormat(detailTrend.timerGraphics.timeRange[2]);
							midTime = midTime + "/" + midTime2;
							Rect midRect = detailTrend.getTextRect(midTime, detailTrend.p.getTextSize());
							canvas.drawText(midTime, middleWdith - midRect.width() / 2, crossPoint + detailTrend.price_height + detailTrend.share_height + startRect.height(), detailTrend.p);
						}
					}
					else
					{
						if (GlobalUtil.usTimeSpacing != 0)
						{
							// For 'N' codes, the middle shows the current time shifted by
							// usTimeSpacing, formatted in GMT with an "EST" suffix appended. The shift
							// must already hold the full offset, since the formatter applies none. A
							// zero usTimeSpacing hides the label.
							SimpleDateFormat formatter = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
							formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
							formatter.applyPattern("yyyy-MM-dd HH:mm ");
							double dstr = System.currentTimeMillis() - GlobalUtil.usTimeSpacing;
							String midTime = formatter.format(dstr);
							midTime = midTime + "EST";
							Rect midRect = detailTrend.getTextRect(midTime, detailTrend.p.getTextSize());
							canvas.drawText(midTime, middleWdith - midRect.width() / 2, crossPoint + detailTrend.price_height + detailTrend.share_height + startRect.height(), detailTrend.p);
						}
					}
				}
				canvas.drawText(endTime, detailTrend.left_margin + detailTrend.price_width - endRect.width(), crossPoint + detailTrend.price_height + detailTrend.share_height + startRect.height(), detailTrend.p);
			}

			// 美股画出左侧buy_volume[4]的大小
			if (detailTrend.stockPrice.child instanceof StockPriceChildren && 'N' == detailTrend.stockPrice.reqCode.charAt(0))
			{
				// 执行美股操作
				double buy_volume = detailTrend.buy_volume[4];
				// Volumes above one million are divided by 100 before being turned into a
				// market-status string. For example, 2,500,000 becomes 25,000.
				if (buy_volume > 1000000)
				{
					buy_volume /= 100;
				}
				int nameResId = NumberUtil.getUSMarketStats(detailTrend.res, buy_volume);
				String usStats = detailTrend.res.getString(nameResId);
				Rect rect = detailTrend.getTextRect(usStats, detailTrend.p.getTextSize());
				canvas.drawText(usStats, detailTrend.left_margin / 2 - rect.width() / 2, crossPoint + detailTrend.price_height + detailTrend.share_height - 2, detailTrend.p);
			}

		}

		/**
		 * 左上侧标记
		 * 
		 * @param canvas
		 */
		private void drawTopMarginData(Canvas canvas)
		{
			// Header text sits 4 px above the grid top so its descenders do not touch the first grid
			// line.
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight - 4;

			if (detailTrend.current_price > detailTrend.prvClose)
			{
				detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 0));
			}
			else if (detailTrend.current_price < detailTrend.prvClose)
			{
				detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 1));
			}
			else
			{
				detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 2));
			}
			int resource_id_nominal_price_short = GlobalUtil.getResourcesID(detailTrend.res, "nominal_price_short", "string");
			String nominal_price_short = detailTrend.res.getString(resource_id_nominal_price_short);
			String str = nominal_price_short + StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.current_price, detailTrend.accuracy), 7);
			canvas.drawText(str, 0, crossPoint, detailTrend.p);

			if (detailTrend.stockPrice != null && 'N' == detailTrend.stockPrice.reqCode.charAt(0))
			{
				// 美股画一个()
				float textSize = detailTrend.p.getTextSize();
				int oldColor = detailTrend.p.getColor();
				Rect rect = detailTrend.getTextRect(str, textSize);
				// "(USD)" is drawn at half the text size right after the price text. Size and colour
				// are restored afterwards because the rate and total texts that follow use the same
				// Paint.
				detailTrend.p.setTextSize(textSize / 2);
				detailTrend.p.setColor(0xffffffff);
				canvas.drawText("(USD)", rect.width() + 2, crossPoint, detailTrend.p);
				detailTrend.p.setTextSize(textSize);
				detailTrend.p.setColor(oldColor);
			}

			// 涨幅
			String rate_str = null;
			// A rate of "-" shows only the label, without appending the placeholder.
			if ("-".equals(detailTrend.rate))
			{
				int resource_id_rise_rate = GlobalUtil.getResourcesID(detailTrend.res, "rise_short", "string");
				rate_str = detailTrend.res.getString(resource_id_rise_rate);
			}
			else
			{
				rate_str = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "rise_short", "string")) + detailTrend.rate;

			}
			canvas.drawText(rate_str, detailTrend.width / 2 - detailTrend.p.measureText(rate_str) / 2, crossPoint, detailTrend.p);
			// 总手
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "yellow", "color")));
			String totalShare = NumberUtil.volumeFormat(detailTrend.total_share, GlobalUtil.language, true);
			totalShare = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "total_share_short", "string")) + totalShare;
			canvas.drawText(totalShare, detailTrend.width - detailTrend.p.measureText(totalShare), crossPoint, detailTrend.p);
		}

		/**
		 * 侧边信息
		 * 
		 * @param canvas
		 */
		private void drawRightMarginData(Canvas canvas)
		{
			int h = detailTrend.fontHeight;
			// Panel text is inset by half a w1 on both sides: labels from the left edge and values
			// right-aligned to the view edge.
			int marginSapce = detailTrend.w1 >> 1;
			int x = detailTrend.left_margin + detailTrend.price_width + marginSapce;
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;

			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
			detailTrend.p.setStyle(Paint.Style.STROKE);
			// The panel frame spans the right margin and the full chart height, so right_margin must
			// equal the space left after price_width.
			canvas.drawRect(detailTrend.left_margin + detailTrend.price_width, crossPoint, detailTrend.left_margin + detailTrend.price_width + detailTrend.right_margin,
					crossPoint + detailTrend.price_height + detailTrend.share_height, detailTrend.p);
			int textColor = detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color"));
			int yellowColor = detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "yellow", "color"));
			int color = 0;
			if (detailTrend.current_price > detailTrend.prvClose)
			{
				color = GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 0);
			}
			else if (detailTrend.current_price < detailTrend.prvClose)
			{
				color = GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 1);
			}
			else
			{
				color = GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 2);
			}

			int resource_id_nominal_price = GlobalUtil.getResourcesID(detailTrend.res, "nominal_price", "string");
			String nominal_price = detailTrend.res.getString(resource_id_nominal_price);
			detailTrend.p.setColor(textColor);
			canvas.drawText(nominal_price, x, detailTrend.top_margin, detailTrend.p);

			String current_price = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.current_price, detailTrend.accuracy), 7);
			detailTrend.p.setColor(color);
			canvas.drawText(current_price, detailTrend.width - detailTrend.p.measureText(current_price) - marginSapce, detailTrend.top_margin, detailTrend.p);

			// 平均价格
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
			int resource_id_average_price = GlobalUtil.getResourcesID(detailTrend.res, "average_price", "string");
			String average_price = detailTrend.res.getString(resource_id_average_price);
			canvas.drawText(average_price, x, detailTrend.top_margin + h, detailTrend.p);
			if (detailTrend.average_price.length > 0)
			{
				detailTrend.p.setColor(color);
				average_price = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.average_price[detailTrend.average_price.length - 1], detailTrend.accuracy), 7);
			}
			else
			{
				detailTrend.p.setColor(textColor);
				average_price = "-";
			}
			canvas.drawText(average_price, detailTrend.width - detailTrend.p.measureText(average_price) - marginSapce, detailTrend.top_margin + h, detailTrend.p);
			// 涨/跌
			detailTrend.p.setColor(textColor);
			int resource_id_rise_down = GlobalUtil.getResourcesID(detailTrend.res, "rise_down", "string");
			String rise_down = detailTrend.res.getString(resource_id_rise_down);
			canvas.drawText(rise_down, x, detailTrend.top_margin + 2 * h, detailTrend.p);

			// 设置颜色
			detailTrend.p.setColor(color);
			String difference = StringUtil.subNumber(detailTrend.difference, 8);
			canvas.drawText(difference, detailTrend.width - detailTrend.p.measureText(difference) - marginSapce, detailTrend.top_margin + 2 * h, detailTrend.p);
			// 涨幅
			detailTrend.p.setColor(textColor);
			int resource_id_rise_rate = GlobalUtil.getResourcesID(detailTrend.res, "rise_rate", "string");
			String rise_rate = detailTrend.res.getString(resource_id_rise_rate);
			canvas.drawText(rise_rate, x, detailTrend.top_margin + 3 * h, detailTrend.p);
			// 设置颜色
			detailTrend.p.setColor(color);
			String rate = StringUtil.subNumber(detailTrend.rate, 8);
			canvas.drawText(rate, detailTrend.width - detailTrend.p.measureText(rate) - marginSapce, detailTrend.top_margin + 3 * h, detailTrend.p);

			// 总手
			detailTrend.p.setColor(textColor);
			int resource_id_total_share = GlobalUtil.getResourcesID(detailTrend.res, "total_share", "string");
			String total_share = detailTrend.res.getString(resource_id_total_share);
			canvas.drawText(total_share, x, detailTrend.top_margin + 4 * h, detailTrend.p);

			// 设置颜色
			detailTrend.p.setColor(yellowColor);
			total_share = NumberUtil.volumeFormat(detailTrend.total_share, GlobalUtil.language, true);
			canvas.drawText(total_share, detailTrend.width - detailTrend.p.measureText(total_share) - marginSapce, detailTrend.top_margin + 4 * h, detailTrend.p);
			// 总金额
			detailTrend.p.setColor(textColor);
			int resource_id_total_money = GlobalUtil.getResourcesID(detailTrend.res, "total_money", "string");
			String total_money = detailTrend.res.getString(resource_id_total_money);
			canvas.drawText(total_money, x, detailTrend.top_margin + 5 * h, detailTrend.p);

			// 设置颜色
			detailTrend.p.setColor(yellowColor);
			total_money = NumberUtil.volumeFormat(detailTrend.total_money, GlobalUtil.language, true);
			total_money = StringUtil.subNumber(total_money, 7);
			canvas.drawText(total_money, detailTrend.width - detailTrend.p.measureText(total_money) - marginSapce, detailTrend.top_margin + 5 * h, detailTrend.p);
			// 量比
			detailTrend.p.setColor(textColor);
			int resource_id_volume_ratio = GlobalUtil.getResourcesID(detailTrend.res, "volume_ratio", "string");
			String volume_ratio = detailTrend.res.getString(resource_id_volume_ratio);
			canvas.drawText(volume_ratio, x, detailTrend.top_margin + 6 * h, detailTrend.p);
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
			volume_ratio = "";
			// A volume ratio or price/earnings value of 0 is shown as "-" instead of "0.00".
			if (detailTrend.volumeRatio == 0)
			{
				volume_ratio = "-";
			}
			else
			{
				volume_ratio = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.volumeRatio, 2), 7);
			}
			canvas.drawText(volume_ratio, detailTrend.width - detailTrend.p.measureText(volume_ratio) - marginSapce, detailTrend.top_margin + 6 * h, detailTrend.p);

			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
			canvas.drawLine(detailTrend.left_margin + detailTrend.price_width, detailTrend.top_margin + 6 * h + 4, detailTrend.left_margin + detailTrend.price_width
					+ detailTrend.right_margin, detailTrend.top_margin + 6 * h + 4, detailTrend.p);

			// 内盘
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
			int resource_id_nei_pan = GlobalUtil.getResourcesID(detailTrend.res, "nei_pan", "string");
			String nei_pan = detailTrend.res.getString(resource_id_nei_pan);
			canvas.drawText(nei_pan, x, detailTrend.top_margin + 7 * h, detailTrend.p);

			// 设置颜色
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "c009900", "color")));
			nei_pan = NumberUtil.volumeFormat(detailTrend.nei_pan, GlobalUtil.language, true);
			canvas.drawText(nei_pan, detailTrend.width - detailTrend.p.measureText(nei_pan) - marginSapce, detailTrend.top_margin + 7 * h, detailTrend.p);

			// 外盘
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
			int resource_id_wai_pan = GlobalUtil.getResourcesID(detailTrend.res, "wai_pan", "string");
			String wai_pan = detailTrend.res.getString(resource_id_wai_pan);
			canvas.drawText(wai_pan, x, detailTrend.top_margin + 8 * h, detailTrend.p);

			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
			wai_pan = NumberUtil.volumeFormat(detailTrend.wai_pan, GlobalUtil.language, true);
			canvas.drawText(wai_pan, detailTrend.width - detailTrend.p.measureText(wai_pan) - marginSapce, detailTrend.top_margin + 8 * h, detailTrend.p);

			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
			canvas.drawLine(detailTrend.left_margin + detailTrend.price_width, detailTrend.top_margin + 8 * h + 4, detailTrend.left_margin + detailTrend.price_width
					+ detailTrend.right_margin, detailTrend.top_margin + 8 * h + 4, detailTrend.p);

			// 最高
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
			int resource_id_high_price = GlobalUtil.getResourcesID(detailTrend.res, "high_price", "string");
			String high_price = detailTrend.res.getString(resource_id_high_price);
			canvas.drawText(high_price, x, detailTrend.top_margin + 9 * h, detailTrend.p);

			// 设置颜色
			detailTrend.p.setColor(color);
			high_price = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.actual_max_price, detailTrend.accuracy), 7);
			canvas.drawText(high_price, detailTrend.width - detailTrend.p.measureText(high_price) - marginSapce, detailTrend.top_margin + 9 * h, detailTrend.p);
			// 最低
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
			int resource_id_low_price = GlobalUtil.getResourcesID(detailTrend.res, "low_price", "string");
			String low_price = detailTrend.res.getString(resource_id_low_price);
			canvas.drawText(low_price, x, detailTrend.top_margin + 10 * h, detailTrend.p);

			// 设置颜色
			detailTrend.p.setColor(color);
			low_price = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.actual_min_price, detailTrend.accuracy), 7);
			canvas.drawText(low_price, detailTrend.width - detailTrend.p.measureText(low_price) - marginSapce, detailTrend.top_margin + 10 * h, detailTrend.p);

			// 前收
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
			int resource_id_prv_close = GlobalUtil.getResourcesID(detailTrend.res, "prv_close", "string");
			String prv_close = detailTrend.res.getString(resource_id_prv_close);
			canvas.drawText(prv_close, x, detailTrend.top_margin + 11 * h, detailTrend.p);

			// 设置颜色
			detailTrend.p.setColor(yellowColor);
			prv_close = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.prvClose, detailTrend.accuracy), 7);
			canvas.drawText(prv_close, detailTrend.width - detailTrend.p.measureText(prv_close) - marginSapce, detailTrend.top_margin + 11 * h, detailTrend.p);

			// 市盈
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
			int resource_id_pe = GlobalUtil.getResourcesID(detailTrend.res, "price_earning", "string");
			String pe = detailTrend.res.getString(resource_id_pe);
			canvas.drawText(pe, x, detailTrend.top_margin + 12 * h, detailTrend.p);
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));

			String string_121 = "";
			if (detailTrend.priceEarning == 0)
			{
				string_121 = "-";
			}
			else
			{
				string_121 = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.priceEarning, 2), 7);
			}
			canvas.drawText(string_121, detailTrend.width - detailTrend.p.measureText(string_121) - marginSapce, detailTrend.top_margin + 12 * h, detailTrend.p);
		}

		/**
		 * 指数的详细信息
		 * 
		 * @param canvas
		 */
		private void drawRightIndexDetail(Canvas canvas)
		{
			int h = detailTrend.fontHeight;
			int marginSpace = detailTrend.w1 >> 1;
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;
			int x = detailTrend.left_margin + detailTrend.price_width + marginSpace;
			int textColor = detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color"));
			int yellowColor = detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "yellow", "color"));
			int color = 0;
			if (detailTrend.current_price > detailTrend.prvClose)
			{
				color = GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 0);
			}
			else if (detailTrend.current_price < detailTrend.prvClose)
			{
				color = GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 1);
			}
			else
			{
				color = GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 2);
			}

			// 边框
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
			detailTrend.p.setStyle(Paint.Style.STROKE);
			canvas.drawRect(detailTrend.left_margin + detailTrend.price_width, crossPoint, detailTrend.left_margin + detailTrend.price_width + detailTrend.right_margin,
					crossPoint + detailTrend.price_height + detailTrend.share_height, detailTrend.p);

			// 最新价
			detailTrend.p.setColor(textColor);
			int resource_id_nominal_price = GlobalUtil.getResourcesID(detailTrend.res, "nominal_price", "string");
			String nominal_price = detailTrend.res.getString(resource_id_nominal_price);
			canvas.drawText(nominal_price, x, detailTrend.top_margin, detailTrend.p);

			String current_price = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.current_price, detailTrend.accuracy), 7);
			detailTrend.p.setColor(color);
			canvas.drawText(current_price, detailTrend.width - detailTrend.p.measureText(current_price) - marginSpace, detailTrend.top_margin, detailTrend.p);

			// 平均价格
			detailTrend.p.setColor(textColor);
			int resource_id_average_price = GlobalUtil.getResourcesID(detailTrend.res, "average_price", "string");
			String average_price = detailTrend.res.getString(resource_id_average_price);
			canvas.drawText(average_price, x, detailTrend.top_margin + h, detailTrend.p);
			if (detailTrend.average_price.length > 0)
			{
				detailTrend.p.setColor(color);
				average_price = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.average_price[detailTrend.average_price.length - 1], detailTrend.accuracy), 7);
			}
			else
			{
				detailTrend.p.setColor(textColor);
				average_price = "-";
			}
			canvas.drawText(average_price, detailTrend.width - detailTrend.p.measureText(average_price) - marginSpace, detailTrend.top_margin + h, detailTrend.p);
			// 涨/跌
			detailTrend.p.setColor(textColor);
			int resource_id_rise_down = GlobalUtil.getResourcesID(detailTrend.res, "rise_down", "string");
			String rise_down = detailTrend.res.getString(resource_id_rise_down);
			canvas.drawText(rise_down, x, detailTrend.top_margin + 2 * h, detailTrend.p);
			// 设置颜色
			detailTrend.p.setColor(color);
			String difference = StringUtil.subNumber(detailTrend.difference, 8);
			canvas.drawText(difference, detailTrend.width - detailTrend.p.measureText(difference) - marginSpace, detailTrend.top_margin + 2 * h, detailTrend.p);
			// 涨幅
			detailTrend.p.setColor(textColor);
			int resource_id_rise_rate = GlobalUtil.getResourcesID(detailTrend.res, "rise_rate", "string");
			String rise_rate = detailTrend.res.getString(resource_id_rise_rate);
			canvas.drawText(rise_rate, x, detailTrend.top_margin + 3 * h, detailTrend.p);

			// 设置颜色
			detailTrend.p.setColor(color);
			String rate = StringUtil.subNumber(detailTrend.rate, 8);
			canvas.drawText(rate, detailTrend.width - detailTrend.p.measureText(rate) - marginSpace, detailTrend.top_margin + 3 * h, detailTrend.p);
			// 最高
			detailTrend.p.setColor(textColor);
			int resource_id_high_price = GlobalUtil.getResourcesID(detailTrend.res, "high_price", "string");
			String high_price = detailTrend.res.getString(resource_id_high_price);
			canvas.drawText(high_price, x, detailTrend.top_margin + 4 * h, detailTrend.p);

			// 设置颜色
			detailTrend.p.setColor(color);
			high_price = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.actual_max_price, detailTrend.accuracy), 7);
			canvas.drawText(high_price, detailTrend.width - detailTrend.p.measureText(high_price) - marginSpace, detailTrend.top_margin + 4 * h, detailTrend.p);
			// 最低
			detailTrend.p.setColor(textColor);
			int resource_id_low_price = GlobalUtil.getResourcesID(detailTrend.res, "low_price", "string");
			String low_price = detailTrend.res.getString(resource_id_low_price);
			canvas.drawText(low_price, x, detailTrend.top_margin + 5 * h, detailTrend.p);

			// 设置颜色
			detailTrend.p.setColor(color);
			low_price = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.actual_min_price, detailTrend.accuracy), 7);
			canvas.drawText(low_price, detailTrend.width - detailTrend.p.measureText(low_price) - marginSpace, detailTrend.top_margin + 5 * h, detailTrend.p);
			// 总手
			detailTrend.p.setColor(textColor);
			// Codes starting with 'E' replace the single total-share label with a stacked array of
			// labels in three-quarter-size text. The block is bottom-aligned on row 6 and each line is
			// one small-font height above the next. The font size is restored before the value is
			// drawn.
			if (detailTrend.stockPrice.reqCode.charAt(0) == 'E')
			{
				CharSequence[] stock_prices = detailTrend.res.getTextArray(GlobalUtil.getResourcesID(detailTrend.res, "stock_money", "array"));
				detailTrend.p.setTextSize((float) detailTrend.fontSize * 3 / 4);
				Paint.FontMetrics fm = detailTrend.p.getFontMetrics();
				int handDetailDis = (int) Math.ceil(fm.descent - fm.top) - 3;
				int disV = 3;
				for (int i = 0; i < stock_prices.length; i++)
				{
					canvas.drawText(stock_prices[i].toString(), x, detailTrend.top_margin + 6 * h - ((stock_prices.length - i - 1) * handDetailDis) + disV, detailTrend.p);
				}
				detailTrend.p.setTextSize(detailTrend.fontSize);
			}
			else
			{
				int resource_id_total_share = GlobalUtil.getResourcesID(detailTrend.res, "total_share", "string");
				String total_share = detailTrend.res.getString(resource_id_total_share);
				canvas.drawText(total_share, x, detailTrend.top_margin + 6 * h, detailTrend.p);
			}

			// 设置颜色
			detailTrend.p.setColor(yellowColor);
			String total_share = NumberUtil.volumeFormat(detailTrend.total_share, GlobalUtil.language, true);
			total_share = StringUtil.subNumber(total_share, 7);
			canvas.drawText(total_share, detailTrend.width - detailTrend.p.measureText(total_share) - marginSpace, detailTrend.top_margin + 6 * h, detailTrend.p);

			// 总金额
			detailTrend.p.setColor(textColor);
			int resource_id_total_money = GlobalUtil.getResourcesID(detailTrend.res, "total_money", "string");
			String total_money = detailTrend.res.getString(resource_id_total_money);
			canvas.drawText(total_money, x, detailTrend.top_margin + 7 * h, detailTrend.p);

			// 设置颜色
			detailTrend.p.setColor(yellowColor);
			total_money = NumberUtil.volumeFormat(detailTrend.total_money, GlobalUtil.language, true);
			total_money = StringUtil.subNumber(total_money, 7);
			canvas.drawText(total_money, detailTrend.width - detailTrend.p.measureText(total_money) - marginSpace, detailTrend.top_margin + 7 * h, detailTrend.p);
			// 量比
			detailTrend.p.setColor(textColor);
			int resource_id_volume_ratio = GlobalUtil.getResourcesID(detailTrend.res, "volume_ratio", "string");
			String volume_ratio = detailTrend.res.getString(resource_id_volume_ratio);
			canvas.drawText(volume_ratio, x, detailTrend.top_margin + 8 * h, detailTrend.p);
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
			volume_ratio = "";
			if (detailTrend.volumeRatio == 0)
			{
				volume_ratio = "-";
			}
			else
			{
				volume_ratio = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.volumeRatio, 2), 7);
			}
			canvas.drawText(volume_ratio, detailTrend.width - detailTrend.p.measureText(volume_ratio) - marginSpace, detailTrend.top_margin + 8 * h, detailTrend.p);

			// 分隔线
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
			canvas.drawLine(detailTrend.left_margin + detailTrend.price_width, detailTrend.top_margin + 9 * h, detailTrend.left_margin + detailTrend.price_width
					+ detailTrend.right_margin, detailTrend.top_margin + 9 * h, detailTrend.p);

			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
			int resource_id_prv_close = GlobalUtil.getResourcesID(detailTrend.res, "rise_text", "string");
			String prv_close = detailTrend.res.getString(resource_id_prv_close);
			canvas.drawText(prv_close, x, detailTrend.top_margin + 10 * h, detailTrend.p);

			// 设置颜色
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "yellow", "color")));
			// The index rise, unchanged and down counts are formatted with no decimals.
			prv_close = NumberUtil.decimalFormat(detailTrend.rise, 0);
			canvas.drawText(prv_close, detailTrend.width - detailTrend.p.measureText(prv_close) - marginSpace, detailTrend.top_margin + 10 * h, detailTrend.p);

			// 设置颜色
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
			int resource_id_pe = GlobalUtil.getResourcesID(detailTrend.res, "unchg_text", "string");
			String pe = detailTrend.res.getString(resource_id_pe);
			canvas.drawText(pe, x, detailTrend.top_margin + 11 * h, detailTrend.p);

			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "yellow", "color")));

			String string_121 = NumberUtil.decimalFormat(detailTrend.unchg, 0);
			canvas.drawText(string_121, detailTrend.width - detailTrend.p.measureText(string_121) - marginSpace, detailTrend.top_margin + 11 * h, detailTrend.p);

			// 设置颜色
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
			int resource_id_total_ = GlobalUtil.getResourcesID(detailTrend.res, "down_text", "string");
			string_121 = detailTrend.res.getString(resource_id_total_);
			canvas.drawText(string_121, x, detailTrend.top_margin + 12 * h, detailTrend.p);

			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "yellow", "color")));
			String string_1221 = NumberUtil.decimalFormat(detailTrend.down, 0);
			canvas.drawText(string_1221, detailTrend.width - detailTrend.p.measureText(string_1221) - marginSpace, detailTrend.top_margin + 12 * h, detailTrend.p);

		}

		/**
		 * 右上侧买卖条
		 * 
		 * @param canvas
		 */
		private void drawRightMarginBuySellData(Canvas canvas)
		{
			int step_a = detailTrend.price_height + detailTrend.share_height;
			// ws + w1 is the width of the "buy/sell" character column. Level numbers start after it,
			// and prices start two further w1 units in.
			int start_x_loc = detailTrend.ws + detailTrend.w1;
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;

			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
			canvas.drawLine(detailTrend.left_margin + detailTrend.price_width, crossPoint, detailTrend.left_margin + detailTrend.price_width + detailTrend.right_margin,
					crossPoint, detailTrend.p);
			canvas.drawLine(detailTrend.left_margin + detailTrend.price_width, crossPoint, detailTrend.left_margin + detailTrend.price_width, crossPoint + step_a,
					detailTrend.p);
			canvas.drawLine(detailTrend.left_margin + detailTrend.price_width + detailTrend.right_margin, crossPoint, detailTrend.left_margin + detailTrend.price_width
					+ detailTrend.right_margin, crossPoint + step_a, detailTrend.p);
			canvas.drawLine(detailTrend.left_margin + detailTrend.price_width, crossPoint + step_a, detailTrend.left_margin + detailTrend.price_width
					+ detailTrend.right_margin, crossPoint + step_a, detailTrend.p);
			// The middle line splits the ladder box into sell levels above and buy levels below. Each
			// label and list is placed by quarter and half fractions of step_a.
			canvas.drawLine(detailTrend.left_margin + detailTrend.price_width, (crossPoint + step_a / 2), detailTrend.left_margin + detailTrend.price_width
					+ detailTrend.right_margin, crossPoint + step_a / 2, detailTrend.p);
			canvas.drawLine(detailTrend.left_margin + detailTrend.price_width + start_x_loc, crossPoint, detailTrend.left_margin + detailTrend.price_width
					+ start_x_loc, crossPoint + step_a, detailTrend.p);

			int fontH = detailTrend.fontHeight;
			int buySellText_start_x = detailTrend.left_margin + detailTrend.price_width;

			int two_col_width = detailTrend.w1 << 1;
			// 价格列起点
			int buy_sell_number_point = buySellText_start_x + start_x_loc + two_col_width + detailTrend.adjust_slight;
			// “买”“卖”文字起点
			int buy_sell_price_point = buySellText_start_x + detailTrend.adjust_slight;

			// 买卖信息
			int buy_sell_text_y_start;
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
			String buy_sell_text;

			// 卖价信息
			int price_vertical_point = 0;
			int sell_start_point = crossPoint + (step_a >> 2) - detailTrend.fontHeight;
			buy_sell_text_y_start = sell_start_point;
			buy_sell_text = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "sale_text", "string"));
			// The label is drawn one character per line, so each character goes on its own row.
			for (int i = 0; i < buy_sell_text.length(); i++)
			{
				buy_sell_text_y_start += fontH;
				// 竖排写“卖”字样
				canvas.drawText(buy_sell_text.substring(i, i + 1), buy_sell_price_point, buy_sell_text_y_start - fontH, detailTrend.p);
			}
			// Sell levels are written from the highest index down. Level 1 (index 0) lands on the row
			// nearest the middle line, right next to buy level 1.
			for (int i = detailTrend.sell_price.length - 1; i >= 0; i--)
			{
				price_vertical_point = fontH * (detailTrend.sell_price.length - 1 - i);
				int write_y = detailTrend.top_margin + price_vertical_point + detailTrend.adjust_slight;
				// 写位置
				canvas.drawText((i + 1) + "", buySellText_start_x + start_x_loc + detailTrend.adjust_slight, write_y, detailTrend.p);
				// When a code starts with 'E' and itemType is 70, only level 1 shows a price and
				// volume. The other levels keep their numbers but stay empty.
				if (!(detailTrend.stockPrice.reqCode.charAt(0) == 'E' && detailTrend.itemType == 70 && i != 0))
				{
					String sell_price_text = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.sell_price[i], detailTrend.accuracy), 7);
					String sell_volume_text = StringUtil.subNumber(NumberUtil.volumeFormat(detailTrend.sell_volume[i], GlobalUtil.language, true), 7);
					if (detailTrend.sell_price[i] > detailTrend.prvClose)
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 0));
					}
					else if (detailTrend.sell_price[i] < detailTrend.prvClose)
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 1));
					}
					else
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 2));
					}
					if (i == 0)
					{
						// The level-1 price is drawn 10% larger. The size is restored before the
						// volume, which is right-aligned with measureText at the normal size.
						detailTrend.p.setTextSize(detailTrend.fontSize * 1.1f);
						canvas.drawText(sell_price_text, buy_sell_number_point, write_y, detailTrend.p);
						detailTrend.p.setTextSize(detailTrend.fontSize);
					}
					else
					{
						canvas.drawText(sell_price_text, buy_sell_number_point, write_y, detailTrend.p);
					}
					detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
					// 写量
					canvas.drawText(sell_volume_text, detailTrend.width - detailTrend.p.measureText(sell_volume_text) - detailTrend.adjust_slight, write_y, detailTrend.p);
				}
			}

			// 买价
			detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
			buy_sell_text_y_start = crossPoint + (step_a >> 1) + (step_a >> 2) - detailTrend.fontHeight;
			buy_sell_text = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "buy_text", "string"));
			for (int i = 0; i < buy_sell_text.length(); i++)
			{
				buy_sell_text_y_start += fontH;
				canvas.drawText(buy_sell_text.substring(i, i + 1), buy_sell_price_point, buy_sell_text_y_start - fontH, detailTrend.p);
			}

			for (int i = 0; i < detailTrend.buy_price.length; i++)
			{
				price_vertical_point = fontH * i;

				// Buy levels start half the box height lower and run downward from level 1.
				int write_y = detailTrend.top_margin + step_a / 2 + price_vertical_point + detailTrend.adjust_slight;
				// 写位置
				canvas.drawText((i + 1) + "", buySellText_start_x + start_x_loc + detailTrend.adjust_slight, write_y, detailTrend.p);
				if (!(detailTrend.stockPrice.reqCode.charAt(0) == 'E' && detailTrend.itemType == 70 && i != 0))
				{
					String sell_price_text = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.buy_price[i], detailTrend.accuracy), 7);
					String sell_volume_text = StringUtil.subNumber(NumberUtil.volumeFormat(detailTrend.buy_volume[i], GlobalUtil.language, true), 7);
					if (detailTrend.buy_price[i] > detailTrend.prvClose)
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 0));
					}
					else if (detailTrend.buy_price[i] < detailTrend.prvClose)
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 1));
					}
					else
					{
						detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 2));
					}
					if (i == 0)
					{
						detailTrend.p.setTextSize(detailTrend.fontSize * 1.1f);
						canvas.drawText(sell_price_text, buy_sell_number_point, write_y, detailTrend.p);
						detailTrend.p.setTextSize(detailTrend.fontSize);
					}
					else
					{
						// 写价
						canvas.drawText(sell_price_text, buy_sell_number_point, write_y, detailTrend.p);
					}
					detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
					// 写量
					canvas.drawText(sell_volume_text, detailTrend.width - detailTrend.p.measureText(sell_volume_text) - detailTrend.adjust_slight, write_y, detailTrend.p);
				}
			}

		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			if (GlobalUtil.modelLock || detailTrend.isNewLock)
			{
				return false;
			}
			// The base handler runs first and its result is returned. Cursor keys move the line only
			// in special mode, without changing that result.
			boolean k = super.onKeyDown(keyCode, event);
			if (detailTrend.is_special)
			{
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// 竖线左移
					left();
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// 竖线右移
					right();
					break;
				}
			}
			return k;
		}
	
		public void run()
		{
			try
			{
				// 循环运算
				int time = GlobalUtil.interval_time * 1000;
				while (detailTrend.isLoop)
				{
					Thread.sleep(time);
					// isLoop is checked again after sleeping so a stop requested during the sleep
					// sends no further request.
					if (detailTrend.isLoop == false)
					{
						// 结束循环
						break;
					}
					// A new request is sent only when the previous model has been consumed, no K-line
					// view is active and no new-data lock is held. This keeps to one outstanding
					// request at a time.
					if (detailTrend.dataService.model == null && detailTrend.klineHandler == null && !detailTrend.isNewLock)
					{
						detailTrend.stockPrice.reqType = 0;
						detailTrend.stockPrice.state = 0;
						detailTrend.dataService.searchPrice(detailTrend.stockPrice);
						// A helper thread waits for the reply and then sends the handler message; on a
						// timeout it clears the pending model instead.
						new Thread(new Runnable()
						{
							public void run() {
								try {
									Tools.waittingForResponse( detailTrend.stockPrice );
									detailTrend.handler.sendEmptyMessage( 0 );
								}
								catch( QueryTimeoutException e ) {
									detailTrend.handleQueryTimeout( e.getModel() );
									detailTrend.dataService.model = null;
									if ( detailTrend.progressDialog != null ) {
										detailTrend.progressDialog.dismiss();
									}
								}
							}
						}).start();
					}
				}
				// After the loop ends, a leftover model with state 1 is cleared, unless a model lock
				// is held, so the next screen does not treat it as fresh data.
				if (GlobalUtil.modelLock == false)
				{
					if (detailTrend.dataService.model != null && detailTrend.dataService.model.state == 1)
					{
						detailTrend.dataService.model = null;
					}
				}
			}
			catch (Exception e)
			{
				Log.e("DetailTrend", "e:" + e);
			}
		}
	}
}
