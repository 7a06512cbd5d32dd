/*
 * Shows a quote page for one stock code in an embedded WebView, framed by a top title bar, a
 * bottom toolbar and a pop-up menu that lead to other market screens. Each onResume reads the
 * stock, graphics data and id list from the intent extras, sizes the three layout regions by
 * orientation and adds the top bar. It then calls initTitle, setMenuClickListener and showQQPrice
 * in that order: initTitle reads the bar that was just added, and showQQPrice fills the body
 * layout that onResume has just cleared. initTitle blocks on the DataService singleton to fetch
 * the stock name and, for some codes, a teletext tip. process requests K-line data on a worker
 * thread and passes the reply to a Handler that opens KLineActivity, using the static
 * GlobalUtil.modelLock flag and dataService.model to hand the result over.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;

public class QQPriceWebView extends BaseActivity {
	/**
	 * Assigned in onCreate before any resource lookup; every GlobalUtil.getResourcesID call in
	 * this class depends on it.
	 */
	Resources res;
	/**
	 * Built once by setMenuClickListener and shown from onMenuOpened; it stays null until the
	 * bottom bar has been created.
	 */
	private Dialog menuDialog;
	/**
	 * Created anew by each process call and set to null once it has handled its single message.
	 */
	Handler klineHandler;
	
	String[] ids;
	StockPrice stockPrice;
	TimerGraphics timerGraphics;
	String stockName;
	String title;
	ProgressDynDialog progressDialog;
	KLine kline;
	private LinearLayout layout;
	private Handler handler;
	private WebView webView;
	private DBProvider provider = null;
	/**
	 * Starts at 3 and is never reassigned here; it is passed to KLineActivity, EnterDetailList and
	 * StockSectionActivity.
	 */
	int accuracy=3; 
	private boolean isNewLock = false;
	DataService dataService;

	
	
	/**
	 * Blocks for up to 1500 ms on a price query, then sets stockName and title and the top bar's
	 * tip. Example: name "ABC" with display code "00005" gives title "ABC[00005]". Any other reply
	 * protocol, including after a timeout, gives "[00005]".
	 */
	private void initTitle() {
		String showCode=Tools.getStockCodeDisplayString(stockPrice.reqCode);
		
		dataService = DataService.getInstance(0);
		
		// State is set to 0 before each request, so the later check for state == 1 refers to this
		// request.
		stockPrice.state = 0;
		
		try {
			dataService.searchPrice(stockPrice);
			Tools.waittingForResponse(stockPrice,1500L);
		} catch (QueryTimeoutException e) {
			e.printStackTrace();
		}
		
		// The cast depends on this pairing: protocols 15064 and 15007 carry StockPriceChildren and
		// 15008 carries IndexPriceChildren.
		if (stockPrice.resProtocal==15064
				|| stockPrice.resProtocal==15007) {
			StockPriceChildren child=(StockPriceChildren)stockPrice.child;
			stockName=child.name;
			title=stockName+"["+showCode+"]";
			// Caches the value as "accuracy|name", for example accuracy 3 and name "ABC" give
			// "3|ABC". Codes in defaultStockKey are skipped.
			if(!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode)){
				GlobalUtil.allStockMap.put(stockPrice.reqCode, child.accuracy+"|"+child.name);
			}
		} else if (stockPrice.resProtocal==15008 ) {
			IndexPriceChildren child=(IndexPriceChildren) stockPrice.child;
			stockName=child.name;
			title=stockName+"["+showCode+"]";
			if(!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode)){
				GlobalUtil.allStockMap.put(stockPrice.reqCode, child.accuracy+"|"+child.name);
			}
		} else {
			stockName="";
			title="["+showCode+"]";
		}
		
		LinearLayout topLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		// The bar is the first child of the top layout, which onResume adds before it calls this
		// method.
		ToolBar bar = (ToolBar) topLayout.getChildAt(0);
		
		if (bar != null) {
			boolean isIndex = false;
			boolean isEHPrice = false;
			boolean isEPrefix = false; 
			
			if (stockPrice != null) {
				isIndex = stockPrice.child!=null ? ( stockPrice.child instanceof IndexPriceChildren ) : false ;
				isEHPrice = "EHIFC".equals(stockPrice.reqCode);
				isEPrefix = ( 'E' == stockPrice.reqCode.charAt(0) || 'e' == stockPrice.reqCode.charAt(0) ) ;
			}
			// The teletext lookup runs only for codes beginning with 'E' or 'e' that are neither
			// "EHIFC" nor an index. Every other code gets an empty tip.
			if (!isEHPrice && !isIndex && isEPrefix ) {
				stockPrice.state = 0;
				dataService.searchItemMessageInTeletxt(stockPrice);
				 try {
					Tools.waittingForResponse(stockPrice,1500L);
				} catch (QueryTimeoutException e) {
					e.printStackTrace();
				}
				// Clears the shared model field, which is the same field the K-line handler
				// inspects.
				dataService.model = null;
				
				// The tip is shown only when the reply set state to 1 within the wait; otherwise
				// the tip is cleared.
				if (stockPrice != null && stockPrice.state == 1) {
					bar.setBottomTips(stockPrice.teletextMsg);
				} else {
					bar.setBottomTips(null);
				}
				// Resets state after the teletext reply so that the next request starts from 0.
				stockPrice.state = 0; 
			}else {
				bar.setBottomTips(null);
			}
		}
	}

	
	// 前往看K线图
	final void process() {
		// Runs on the UI thread after the worker thread below posts. When the reply has state 1
		// and is a KLine, the handler takes it, clears the model and opens KLineActivity. The
		// dialog is dismissed in every branch.
		klineHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if ( dataService.model != null && dataService.model.state == 1 ) {
					// The lock is held only while the model is read and cleared, then released on
					// both branches.
					GlobalUtil.modelLock = true;
					if (dataService.model instanceof KLine) {
						kline =(KLine) dataService.model;
						dataService.model = null;
						GlobalUtil.modelLock = false;
						// KLineActivity opens only while the progress dialog is still showing; the
						// dialog is dismissed either way.
						if (progressDialog.isShowing()) {
							Intent intent = new Intent();
							intent.setClass(QQPriceWebView.this,
									KLineActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArray("ids", ids);
							bundle.putString("title", title);
							bundle.putSerializable("kline", kline);
							bundle.putInt("accuracy", accuracy);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
						progressDialog.dismiss();
						klineHandler = null;
					} else {
						GlobalUtil.modelLock = false;
						progressDialog.dismiss();
						klineHandler = null;
					} // if instanceof KLine
				}else{
					try {
						// The failure path acts only when this activity is the current one. It
						// clears the model only if no lock is held and the model's state is
						// non-zero.
						if(QQPriceWebView.this == BaseActivity.getCurrentActivity()){
							progressDialog.dismiss();
							//这个加锁过程只是在跳转的时候做一个瞬间的锁
							if(!GlobalUtil.modelLock && dataService.model != null && dataService.model.state != 0){
								dataService.model = null;
							}
							klineHandler = null;
						}
					} catch (Exception e) {
						System.out.println("this class detailtrend exec process() error info :"+e.getMessage());
						e.printStackTrace();
					}
				}
			}

		};

		// The handler takes its result from dataService.model rather than from this request
		// object, and it replaces kline with that reply.
		kline = new KLine();
		kline.reqCode = stockPrice.reqCode;
		kline.reqType = 3;
		kline.reqParam = 1;
		kline.reqMax = 200;
		kline.state = 0;
		dataService.searchKLine(kline);
		// The wait runs off the UI thread and the result is delivered through the Handler. On
		// timeout the worker calls handleQueryTimeout, clears the model and dismisses the dialog
		// itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Tools.waittingForResponse(kline);
					// klineHandler was assigned before this thread started, so it is non-null at
					// the point the message is sent.
					klineHandler.sendEmptyMessage(0);
				} catch (QueryTimeoutException e) {
					QQPriceWebView.this.handleQueryTimeout(e.getModel());
					dataService.model = null;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}).start();
	}

	// 底部的工具栏
	private void setMenuClickListener() {
		// Builds the bottom bar and the custom menu only when the bottom layout is empty, so later
		// resumes keep the first listeners. Those listeners read fields such as stockPrice and
		// title when a tab is clicked, so they see the values set by the latest onResume.
		LinearLayout bottomLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		if (bottomLayout.getChildCount() == 0) {
			ToolBar bar = new ToolBar(this, 1, null);

			bottomLayout.addView(bar);
			// Five tabs are added in display order: choice list, K-line, price, trend and back.
			bar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_choice", "string"), 
					GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
			bar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "menu_kline", "string"),
					GlobalUtil.getResourcesID(res, "menu_kxian1","drawable"), 
					GlobalUtil.getResourcesID(res, "menu_kxian2", "drawable")));
			bar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_price", "string"),
					GlobalUtil.getResourcesID(res, "menu_baojia1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_baojia2","drawable")));
			bar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_trend", "string"),
					GlobalUtil.getResourcesID(res, "menu_fenshi1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fenshi2","drawable")));
			bar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_back", "string"),
					GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fanhui2","drawable")));

			/***************************** 底部工具栏中按钮的监听 **************************/
			bar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				@Override
				public void onTabClick(int tabId) {
					Intent intent = new Intent();
					// Tab ids are the string resource ids of their labels, so each branch compares
					// against the id that was used to build that tab.
					if (tabId == GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
						intent.setClass(QQPriceWebView.this, ChoiceList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						QQPriceWebView.this.startActivity(intent);
					} else if (tabId == GlobalUtil.getResourcesID(res, "menu_kline", "string")) {
							// The dialog is shown before process so the handler's isShowing check
							// can pass when the data arrives.
							progressDialog.show();
							process();
					} else if (tabId == GlobalUtil.getResourcesID(res, "bottom_price", "string")) {
						// When both delayed-service flags are set, codes not starting with 'E'
						// open PriceDetail. 'E' codes drop their first character and open the
						// quote address in an external viewer, for example "E00700" queries
						// "00700". A bare "E" falls back to "00001".
						if(GlobalUtil.isDelayedService&&GlobalUtil.isshowqqprice){	 
							String code = timerGraphics.reqCode;
							if ('E' != code.charAt(0)) {
								new StartForDetail().foward(QQPriceWebView.this,
										code, ids, PriceDetail.class, false);
							} else {
								code = code.substring(1);
								String requrl = "http://m.finance.qq.com/hk/q?s=";
								if ("".equals(code))
									code = "00001";
								requrl = requrl + code;
								Intent intentqqprice = new Intent(
										"android.intent.action.VIEW");
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								intentqqprice.setData(Uri.parse(requrl));
								QQPriceWebView.this.startActivity(intentqqprice);
							}
						}else{
							// Without those flags, PriceDetail always opens for the current stock
							// with the last argument set to true.
							new StartForDetail().foward(QQPriceWebView.this,
									stockPrice.reqCode,ids,PriceDetail.class,true);
						}
					} else if (tabId == GlobalUtil.getResourcesID(res, "bottom_trend", "string")) {
						new StartForDetail().foward(QQPriceWebView.this,
								stockPrice.reqCode,ids,DetailTrend.class,true);
					} else if (tabId == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
						QQPriceWebView.this.backToPrevActivity(false);
					}
				}

			});

			ArrayList<ToolBarMember> tList = new ArrayList<ToolBarMember>();
			// Buy and sell entries appear only when GlobalUtil.isTrade is set; -1 is passed where
			// the other items give a second icon.
			if (GlobalUtil.isTrade) {
				tList.add(new ToolBarMember(
						GlobalUtil.getResourcesID(res, "menu_buy", "string"),
						GlobalUtil.getResourcesID(res, "menu_mairu", "drawable"), -1));
			    tList.add(new ToolBarMember(
			    		GlobalUtil.getResourcesID(res, "menu_sell", "string"),
			    		GlobalUtil.getResourcesID(res, "menu_maichu","drawable"), -1));
			}
			tList.add(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "menu_add", "string"),
					GlobalUtil.getResourcesID(res, "menu_tianjia", "drawable"), -1));
			tList.add(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "menu_detail", "string"), 
					GlobalUtil.getResourcesID(res, "menu_mingxi", "drawable"), -1));
			tList.add(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "stock_news", "string"),
					GlobalUtil.getResourcesID(res, "menu_xinxidilei", "drawable"), -1));
			tList.add(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "system_label", "string"),
					GlobalUtil.getResourcesID(res, "menu_shezhi", "drawable"), -1));
			tList.add(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "menu_stock", "string"),
					GlobalUtil.getResourcesID(res, "menu_geguziliao", "drawable"), -1));

			/***************************** 自定义工具暴栏中的按钮的监听 **************************/
			menuDialog = new CustomizeMenu(this, tList,
					new ToolBarMember.OnTabClickListener() {
						@Override
						public void onTabClick(int tabId) {
							if (tabId == GlobalUtil.getResourcesID(res, "menu_buy", "string")) {// trade-buy
								
								// For broker key "CTS" with actionIsBooleanOutTime set, the
								// timeout dialog replaces the trade verification.
								if("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime){
									GlobalUtil.showScreenOutTimeDialog();
								}else{								    
									try {
										// The trade screen class is loaded by its name from
										// GlobalUtil; if it is not found, the error is only logged
										// and nothing opens.
										new Verification().varify(QQPriceWebView.this,
												Class.forName(GlobalUtil.tradeBuyClassName),
												stockPrice.reqCode,"B");
								    } catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								}
							} else if (tabId == GlobalUtil.getResourcesID(res, "menu_sell", "string")) {// trade-sell
								if("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime){
									GlobalUtil.showScreenOutTimeDialog();
								}else{							    	
									try {
										new Verification().varify(QQPriceWebView.this,
												Class.forName(GlobalUtil.tradeSaleClassName),stockPrice.reqCode,
												"S");
								
								    } catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								}
							} else if (tabId == GlobalUtil.getResourcesID(res, "menu_add","string")) {
								String code=stockPrice.reqCode;
								Tools.addChoice(QQPriceWebView.this, code);
							} else if (tabId == GlobalUtil.getResourcesID(res, "menu_detail","string")) {
								new EnterDetailList().search(QQPriceWebView.this,
										stockPrice.reqCode,title,accuracy,ids,false);
							}else if (tabId == GlobalUtil.getResourcesID(res, "stock_news","string")) {
								 Intent intent = new Intent();
								 intent.setClass(QQPriceWebView.this, NewsMinesActivity.class);// NewsMinesActivity
								 Bundle bundle = new Bundle();
								 bundle.putString("title",title );
								 bundle.putString("code",stockPrice.reqCode);
	 							 intent.putExtras(bundle);
								 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								 QQPriceWebView.this.startActivity(intent);
							}else if (tabId == GlobalUtil.getResourcesID(res, "system_label","string")) {
								// Item positions in the "systemlist" array map to cases 0 to 6, so
								// the array order must match the switch.
								AlertDialog systemDialog = new AlertDialog.Builder(QQPriceWebView.this)
								.setItems(GlobalUtil.getResourcesID(res, "systemlist", "array"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											Intent parameterSetIntent = new Intent();
											parameterSetIntent.setClass(
													QQPriceWebView.this,
													ParameterActivity.class);
											parameterSetIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											QQPriceWebView.this.startActivity(parameterSetIntent);
											break;
										case 1:
											FlowDialog flowDialog = new FlowDialog(QQPriceWebView.this);
											flowDialog.show();
											break;
										case 2:
											VersionDialog versionDialog = new VersionDialog(QQPriceWebView.this);
											versionDialog.show();
											break;
										case 3:
											HelpDialog helpDialog = new HelpDialog(QQPriceWebView.this);
											helpDialog.show();
											break;
										  case 4:
									             Intent it10=new Intent();
									             it10.setClass(QQPriceWebView.this, ServiceActivity.class);
									             it10.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									             QQPriceWebView.this.startActivity(it10);
									        break;	
						                  case 5:
									             Intent it11=new Intent();
									             it11.setClass(QQPriceWebView.this, DutyActivity.class);
									             it11.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									             QQPriceWebView.this.startActivity(it11);
									        break;
						                  case 6:
									             Intent it12=new Intent();
									             it12.setClass(QQPriceWebView.this, TradeTelActivity.class);
									             it12.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									             QQPriceWebView.this.startActivity(it12);
									        break;
										default:
											break;
										}
									}
								}).show();
								// Keeps FLAG_DIM_BEHIND but sets the dim amount to 0.001, so the
								// screen behind the dialog barely darkens.
								WindowManager.LayoutParams wl = systemDialog.getWindow().getAttributes();
								wl.dimAmount = 0.001f;
								systemDialog.getWindow().setAttributes(wl);
						        systemDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							}else if (tabId == GlobalUtil.getResourcesID(res, "menu_stock","string")) {
								 Intent intent = new Intent();
								 intent.setClass(QQPriceWebView.this,StockSectionActivity.class);
								 Bundle bundle = new Bundle();
								 bundle.putString("code", stockPrice.reqCode);
								 bundle.putString("name", stockName);
							     bundle.putInt("accuracy", accuracy);
			  					 intent.putExtras(bundle);
								 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								 QQPriceWebView.this.startActivity(intent);
							}
						}

					}).createMenuDailog();
		}
	}
	
	/**
	 * Sets the bar title and builds the query address from reqCode without its first character,
	 * then loads it in a new WebView that fills the body layout. Example: "E00005" queries
	 * "00005", and a one-character code falls back to "00001". Always returns true.
	 */
	private boolean showQQPrice(){
		String code = stockPrice.reqCode;
		LinearLayout topLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		ToolBar bar = (ToolBar) topLayout.getChildAt(0);
		bar.setTitle(GlobalUtil.getResourcesID(res, "qq_price_title", "string"));
		// Overwrites the code read above; substring(1) requires reqCode to have at least one
		// character.
		code=stockPrice.reqCode.substring(1);
		String requrl = "http://m.finance.qq.com/hk/q?s=";
		if ("".equals(code))
			code = "00001";
		requrl = requrl + code;
		webView = new WebView(this);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setPluginsEnabled(true);
		webView.setInitialScale(1);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		// Every link the page follows is loaded in this same WebView instead of being passed to
		// another app.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(requrl);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Each resume adds a new WebView; onResume clears the layout first, so only one is ever
		// attached.
		this.layout.addView(webView);
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only window and layout setup happens here; data loading and view building happen in
		// onResume.
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉activity的标题栏
		res = getResources();
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_qqprice", "layout"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A placeholder item ensures the options menu exists, so onMenuOpened can be triggered.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Shows the custom menu dialog instead; returning false keeps the platform menu closed.
		if (menuDialog != null) {
			menuDialog.show();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		 dataService = DataService.getInstance(0);
		LinearLayout topLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		LinearLayout bodyLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bodyLinearLayout", "id"));
		LinearLayout bottomLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		// The weights share the leftover space among the top, body and bottom regions. In
		// landscape the body gets 1.6 of 10.2, about 16%, and in portrait 1.0 of 10, that is 10%.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams)topLayout.getLayoutParams();
			topLayoutParams.weight = 4.3f;
			LinearLayout.LayoutParams bodyLayoutParams = (LinearLayout.LayoutParams)bodyLayout.getLayoutParams();
			bodyLayoutParams.weight = 1.6f;
			LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
			bottomLayoutParams.weight = 4.3f;
		}else{
			LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams)topLayout.getLayoutParams();
			topLayoutParams.weight = 4.5f;
			LinearLayout.LayoutParams bodyLayoutParams = (LinearLayout.LayoutParams)bodyLayout.getLayoutParams();
			bodyLayoutParams.weight = 1.0f;
			LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
			bottomLayoutParams.weight = 4.5f;
		}

		// Missing extras set all three fields to null; the history call below then reads
		// stockPrice.reqCode.
		if (getIntent().getExtras() != null) {
			ids = getIntent().getExtras().getStringArray("ids");
			stockPrice = (StockPrice) getIntent().getExtras().getSerializable("stockprice");
			timerGraphics = (TimerGraphics) getIntent().getExtras().getSerializable("timergraphics");
		} else {
			ids = null;
			stockPrice = null;
			timerGraphics = null;
		}
		Tools.addHistory(stockPrice.reqCode);
		
		// The progress dialog is created once and reused; later resumes only refresh its message.
		if (progressDialog == null) {
			progressDialog = new ProgressDynDialog(this, res
					.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		} else {
			progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		}


		

		/*******************************
		 * 得到最顶部的那一行
		 **************************/
		ToolBar bar = new ToolBar(this, 0, null);
		// A new bar is built on every resume, but it is added only when the top layout is empty,
		// so the first bar stays in place.
		bar.setTitle(GlobalUtil.getResourcesID(res, "app_name", "string"));
		bar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		bar.setmOnTabClickListener(new OnTabClickListener() {
			@Override
			public void onTabClick(int tabId) {
				if (tabId == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
					Intent intent = new Intent();
					intent.setClass(QQPriceWebView.this, InquiryActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					QQPriceWebView.this.startActivity(intent);
				}
			}
		});

		LinearLayout topLayout1 = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		if (topLayout1.getChildCount() == 0) {
			topLayout1.addView(bar);
		}
		
		// This must follow the bar being added, because initTitle reads the bar back as the
		// layout's first child.
		initTitle();

		this.layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "DetailTrend_LinearLayout", "id"));
	
		// Clearing the body layout keeps WebViews from building up across resumes before
		// showQQPrice adds a new one.
		this.layout.removeAllViews();
		//底部的工具栏的监听
		setMenuClickListener();
		   //显示页面
		showQQPrice();
		
		super.drawTradeTel(this);
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
	}

}
