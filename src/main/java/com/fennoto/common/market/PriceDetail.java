package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PriceDetail extends BaseActivity {

	private int curIndex = -1;

	private DBProvider provider = null;

	int accuracy = 3;
	private double[] price = null;
	private double[] share = null;
	private int[] direction = null;
	double[] average_price = null;

	private double[] turnOver = null;

	private String[] times = null;
	double actual_max_price = 0;
	double actual_min_price = Double.MAX_VALUE;
	double open_price = 0;

	double current_price = 0;

	private double max_share = 0;
	private double min_share = Double.MAX_VALUE;

	double total_share = 0;
	double total_money = 0;

	int width = 0;
	int height = 0;
	double prvClose = 0;

	double[] sell_price = new double[10];
	double[] sell_volume = new double[10];
	double[] sell_brokers = new double[10];
	double[] buy_price = new double[10];
	double[] buy_volume = new double[10];
	double[] buy_brokers = new double[10];

	int w1;

	int adjust_slight;

	int rowHeight;

	double nei_pan = 0;

	double wai_pan = 0;

	String[] ids;

	StockPrice stockPrice;

	TimerGraphics timerGraphics;

	KLine kline;

	String rate = "";
	String difference = "";

	int fontHeight = 0;

	private Timer timer;

	DataService dataService;

	Paint p;

	CharSequence[] sell_label;

	CharSequence[] buy_label;

	Resources res;

	String title;

	String stockName;

	PriceView priceView;

	SwitchButtonMenu switchButtonMenu;

	ProgressDialog progressDialog;

	Handler handler;

	LinearLayout switchMenulayout;

	LinearLayout layout;

	Handler klineHandler;

	float fontSize = 0;

	boolean isLoop;
	
	EditText dialogEditText;

	double priceEarning;
	double volumeRatio;
	int maxDiffY, diffY, touchY;
	
	boolean isTenPrice = false;

	int rise, unchg, down;
	int itemType;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		width = getWindowManager().getDefaultDisplay().getWidth();

		initProgressDialog();
	}
	
	public StockPrice getStockPrice() {
		return stockPrice;
	}

	/**
	 * Returns a rect from the origin whose width and height are the measured width and ceiling
	 * line height of txt at the given size.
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
		// Assumes the child record is an index record. Any other type throws ClassCastException.
		IndexPriceChildren indexPrice = (IndexPriceChildren) stockPrice.child;
		// 精度
		accuracy = indexPrice.accuracy;
		// 现价
		current_price = indexPrice.nominalPrice;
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
	

	private void initProgressDialog() {

		Resources res = this.getResources();

		progressDialog = new ProgressDialog(PriceDetail.this);

		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res,
				"progress_msg", "string")));

		progressDialog.setIndeterminate(true);

		progressDialog.setMax(100);

		// The dialog is indeterminate, so these progress values do not show.
		progressDialog.incrementProgressBy(30);

		progressDialog.incrementSecondaryProgressBy(70);

		progressDialog.setCancelable(false);

		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Consumes the first press of the search key so it cannot act behind the
				// non-cancelable dialog.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0) {

					return true;
				}
				return false;
			}
		});
	}

	// 股票
	final void initStockPrice() {
		// The local name hides the field. It refers to the child record of this.stockPrice, which
		// must be a StockPriceChildren.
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
		min_share = Double.MAX_VALUE;
		total_share = 0;

		// Bounds for checking the average line are built from the high and low set by
		// initStockPrice or initIndexPrice, so one of those must run before this method.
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

			// max_share is not reset here, unlike min_share, so it keeps the largest share seen
			// since the activity was created.
			if (max_share < child.share) {
				max_share = child.share;
			}
			if (min_share > child.share) {
				min_share = child.share;
			}

			total_share += child.share;

			to += child.turnover;
			// Running volume-weighted average: cumulative turnover over cumulative share. If every
			// share so far is zero this divides 0 by 0 and gives NaN, which fails both range
			// tests, so the loop leaves flag true and the NaN stays.
			average_price[i] = to / total_share;

			// 均价大于价格振幅
			if (average_price[i] > rise || average_price[i] < different) {
				flag = false;
			}

			share[i] = child.share;
			direction[i] = child.direction;
			turnOver[i] = child.turnover;
		}

		// If any running average fell outside 90% of the day's low to 110% of the high (for
		// example low 10.0, high 20.0 gives 9.0..22.0), the turnover-based averages are discarded
		// and replaced by a plain running mean of prices: prices 10, 12, 14 give averages 10, 11,
		// 12.
		if (flag == false) { // 修改均价、

			double p = 0;
			for (int i = 0; i < len; i++) {
				p += ((TimerGraphicsChildren) timerGraphics.subList.get(i)).price;
				average_price[i] = p / (i + 1);
			}

		}
	}

	final void initTitle() {
		String code = getCode();
		switch (stockPrice.resProtocal) {
		case 15064:
		case 15007:
			// 股票
			stockName = ((StockPriceChildren) stockPrice.child).name;
			title = stockName + "[" + code + "]";
			// Caches "accuracy|name" for codes outside the default list so other screens can
			// format this code.
			if(!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode))GlobalUtil.allStockMap.put(stockPrice.reqCode, ((StockPriceChildren) stockPrice.child).accuracy + "|" + stockName);
			break;
		case 15008:
			stockName = ((IndexPriceChildren) stockPrice.child).name;
			title = stockName + "[" + code + "]";
			if(!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode))GlobalUtil.allStockMap.put(stockPrice.reqCode, ((IndexPriceChildren) stockPrice.child).accuracy + "|" + stockName);
			break;

		}

		// Falls back to the bare code when the protocol was not one of the known ones or the name
		// was empty.
		if (title == null || "".equals(title.trim())) {
			stockName = "";
			title = "[" + code + "]";
		}

		LinearLayout top = (LinearLayout) this.findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		ToolBar toolBar = null;

		// The toolbar is created once and reused on later onResume calls. The listener is re-set
		// each time.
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
		toolBar.setmOnTabClickListener(new ToolBar.OnTabClickListener() {
			@Override
			public void onClick(int id) {
				switch (id) {
				case GlobalUtil.BUTTON:
					if (GlobalUtil.action == 1){
						GlobalUtil.action = 0;
						showDialog(GlobalUtil.IDD_INQUIRY);
					}else finish();
					
					break;
				case GlobalUtil.LEFT_BUTTON:
					if (GlobalUtil.isEasy){
						Tools.exit(activityman);
					} else{
						GlobalUtil.gotoSubActivity(getApplicationContext(),
								PriceDetail.this, StockClassActivity.class);
						if (GlobalUtil.action == 0) {
							// Default_Percent / 100 is rounded by getFx2 and scaled to 0..1. The
							// dim is one minus that value, clamped to zero, so 80 percent gives a
							// dim of 0.2.
							float index = (float) Tools.getFx2(GlobalUtil.Default_Percent
									/ 100) / 100;
							index = (1 - index) >= 0 ? (1 - index) : 0;
							setBackgroundDim(index);
							GlobalUtil.isBar = true;
							// Handler non-null means a delayed finishForward is pending.
							// RIGHT_BUTTON checks it so a second tap does nothing during the 500
							// ms.
							handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									PriceDetail.this
											.finishForward();
									handler = null;
								}
							}, 500);

						} else {
							finishForward();
						}
					}
					break;
				case GlobalUtil.RIGHT_BUTTON:
					if (handler != null)
						return;
					GlobalUtil.gotoSubActivity(getApplicationContext(),
							PriceDetail.this, HomeSubMenu.class);
					if (GlobalUtil.action == 0) {

						float index = (float) Tools.getFx2(GlobalUtil.Default_Percent / 100) / 100;

						index = (1 - index) >= 0 ? (1 - index) : 0;

						setBackgroundDim(index);

						GlobalUtil.isBar = true;

						handler = new Handler();

						handler.postDelayed(new Runnable() {

							@Override
							public void run() {

								PriceDetail.this.finishForward();
								handler = null;
							}
						}, 500);

					} else {
						finishForward();
					}
					break;
				case GlobalUtil.BUTTON_SWITCH:

					// Zero is View.VISIBLE. The touch listener swallows every touch so nothing
					// under the switch menu reacts.
					switchMenulayout.setVisibility(0);

					switchMenulayout.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
                    
					break;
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
			// Codes starting with 'E' or 'e' that are neither an index nor "EHIFC" fetch a
			// teletext tip synchronously, waiting up to 2 seconds on the UI thread.
			if ('E' == this.stockPrice.reqCode.charAt(0)
					|| 'e' == this.stockPrice.reqCode.charAt(0)) {
				usFlag = true;
			} else {
				usFlag = false;
			}

		}

		if (szFlag == false && indexFlag == false && usFlag == true) {

			stockPrice.state = 0;

			GlobalUtil.modelLock = false;

			dataService.searchItemMessageInTeletxt(stockPrice);

			try {

				Tools.waittingForResponse(stockPrice,
						2000L);// 等待回复
			} catch (QueryTimeoutException e) {
				e.printStackTrace();
			}

			// Clears the shared model after the wait, so next() and prev() are not blocked by this
			// lookup.
			dataService.model = null;

			// State 1 marks a reply that arrived. Otherwise the tip is cleared, and state is reset
			// for reuse either way.
			if (stockPrice != null && stockPrice.state == 1) {
				toolBar.setBottomTips(stockPrice.teletextMsg);
			} else {
				toolBar.setBottomTips(null);
			}
			stockPrice.state = 0;

		} else {
			if ('N' == stockPrice.reqCode.charAt(0)) {
				toolBar.setBottomTips(res.getString(GlobalUtil.getResourcesID(res, "us_stock_tip_info", "string")));
			} else {
				toolBar.setBottomTips(null);
			}

		}

	}

	private AlertDialog dialogCreate(){
		
		return new AlertDialog.Builder(PriceDetail.this)
		.setTitle(GlobalUtil.getResourcesID(res, "inquiry_label", "string"))
		.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Dialog dlg = (Dialog) dialog;
						String text = dialogEditText
								.getText().toString();
						EditText editText = (EditText) dlg
								.findViewById(GlobalUtil.getResourcesID(res, "dialog_editText", "id"));
						Tools.hidIME(activityman, editText);
						// The account must be non-blank and exactly Default_Account_Length
						// characters, or a warning is shown and no query is sent.
						if ("".equals(Tools.trim(text))
								|| text.length() != GlobalUtil.Default_Account_Length) {

							AlertDialog alert = new AlertDialog.Builder(
									dlg.getOwnerActivity())
									.setTitle(GlobalUtil
											.getResourcesID(
													res,
													"warming_label",
													"string"))
									.setMessage(
											GlobalUtil
													.getResourcesID(
															res,
															"dialog_inquiry_condition",
															"string"))
									.setPositiveButton(
											GlobalUtil
													.getResourcesID(
															res,
															"dialog_ok",
															"string"),
											null).create();

							alert.show();

							return;
						}

						Trade trade = new Trade();
						trade.reqCode = "";
						trade.reqCode = Tools
								.fixStockCodeFor7(text);
						trade.reqType = 3;
						trade.state = 0;
						dataService.qryTrade(trade);
						try {
							activityman
									.setCurrentActivity(PriceDetail.this);
							// Blocks the dialog's click thread until the trade reply or
							// Default_Time_Out.
							Tools.waittingForResponse(trade,
									GlobalUtil.Default_Time_Out);
						} catch (final QueryTimeoutException e) {
							e.printStackTrace();
						}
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
	
	final void process() {

		// While klineHandler is non-null, a K-line request is in flight: next() and prev() refuse
		// to run, and the waiting thread only reports back through it.
		klineHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				kline = (KLine) msg.obj;

				klineHandler = null;

				// onResume rebuilds the screen with the K-line now loaded. klineHandler is cleared
				// before that, so next() and prev() stop blocking and a late timeout cannot post
				// its error.
				onResume();

			}

		};

		kline = new KLine();

		kline.reqCode = stockPrice.reqCode;

		kline.reqType = 3;

		kline.reqParam = 1;

		// Requests at most 200 K-line records for the current code.
		kline.reqMax = 200;

		kline.state = 0;

		dataService.searchKLine(kline);

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					Tools.waittingForResponse(kline,
							GlobalUtil.Default_Time_Out);
					
					if	(klineHandler != null) klineHandler
							.sendMessage(klineHandler
									.obtainMessage(0, kline));
				} catch (final QueryTimeoutException e) {
					e.printStackTrace();
					if	(klineHandler != null)klineHandler.post(new Runnable() {

						@Override
						public void run() {
							HandleTimeOutException.handle(activityman, e);
							progressDialog.dismiss();
							GlobalUtil.action = 0;
							activityman.getCurrentActivity()
									.setBackgroundDim(1.0f);
						}
					});
				}
			}

		}).start();

	}

	final void next() {
		// Does nothing without a list of two or more codes, or when already on the last one. The
		// second check blocks while a model request or K-line load is pending.
		if (ids == null || ids.length <= 1 || curIndex >= ids.length - 1)
			return;
		if (dataService.model != null || klineHandler != null) {
			return;
		}
		// The old code is kept so that on timeout the view can fall back to the stock it showed
		// before.
		final String oldPstockCode = stockPrice.reqCode;
		// curIndex moves before the response arrives. On timeout only reqCode is restored, not the
		// index, until onResume looks the code up again.
		stockPrice.reqCode = ids[++curIndex];
		progressDialog.show();
		// A dimAmount near zero keeps the progress dialog modal while barely darkening the screen.
		setBackgroundDim(0.001f);
		stockPrice.reqLan = GlobalUtil.language;
		stockPrice.reqType = 0;
		stockPrice.state = 0;
		dataService.searchPrice(stockPrice);
		new Thread(new Runnable() {
			public void run() {
				try {
					Tools.waittingForResponse(stockPrice,
							GlobalUtil.Default_Time_Out);
					if	(taskHandler != null)taskHandler.sendEmptyMessage(0);
				} catch (final QueryTimeoutException e) {
					// Timeout handling touches UI, so off the main thread it is posted to
					// taskHandler.
					if (Looper.myLooper() == Looper.getMainLooper()) {
						HandleTimeOutException.handle(activityman, e);
					} else	if	(taskHandler != null)taskHandler.post(new Runnable() {
						public void run() {
							HandleTimeOutException.handle(activityman, e);
						}
					});
					stockPrice.reqCode = oldPstockCode;
					if	(taskHandler != null)taskHandler.post(new Runnable() {
						public void run() {
							onResume();
						}
					});
				}
			}
		}).start();
	}

	final void prev() {
		// Mirrors next(): needs two or more codes and stops at the first one.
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
					Tools.waittingForResponse(stockPrice,
							GlobalUtil.Default_Time_Out);
					if	(taskHandler != null)taskHandler.sendEmptyMessage(0);
				} catch (final QueryTimeoutException e) {
					if (Looper.myLooper() == Looper.getMainLooper()) {
						HandleTimeOutException.handle(activityman, e);
					} else	if	(taskHandler != null)taskHandler.post(new Runnable() {
						public void run() {
							HandleTimeOutException.handle(activityman, e);
						}
					});
					stockPrice.reqCode = oldPstockCode;
					if	(taskHandler != null)taskHandler.post(new Runnable() {
						public void run() {
							onResume();
						}
					});
				}

			}
		}).start();
	}

	Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Rebuilds the screen only when the awaited price response was accepted.
			if (Tools.waittingForResponse(activityman, stockPrice)) {
				onResume();
			}
		}

	};

	/**
	 * Sets the dim level of the progress dialog's window. 1.0 is full dim, and 0.001 almost none.
	 */
	final void setBackgroundDim(float value) {

		WindowManager.LayoutParams lp = progressDialog.getWindow()
				.getAttributes();

		lp.dimAmount = value;

		progressDialog.getWindow().setAttributes(lp);

		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private Dialog menuDialog;
	private void setMenuClickListener() {
		LinearLayout menuLayout = (LinearLayout) PriceDetail.this.findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		ToolBar toolBar = null;

		// Bottom bar and popup menu are built only on the first call, while the layout is still
		// empty.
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

			toolBar.setmOnTabClickListener(new ToolBar.OnTabClickListener() {
				@Override
				public void onClick(int id) {
					switch (id) {
					case GlobalUtil.ZIXUAN:
						GlobalUtil.gotoSubActivity(PriceDetail.this, PriceDetail.this,ChoiceActivity.class);
						break;
					case GlobalUtil.FENSHI:
						if(GlobalUtil.isEasy) break;
						if (dataService.qhcangStockPrice == null) {
							GlobalUtil.gotoSubActivity(PriceDetail.this, PriceDetail.this, PriceTimerChartActivity.class);
						} else {
							GlobalUtil.gotoSubActivity(PriceDetail.this, PriceDetail.this, BuyOrSell_PriceTimerChartActivity.class);
						}
						break;
					case GlobalUtil.MINGXI:
						if (getForGuQuan())break;
						GlobalUtil.gotoSubActivity(PriceDetail.this, PriceDetail.this, PriceDetailBuySellActivity.class);
						break;
					case GlobalUtil.FENGGE:
						GlobalUtil.gotoSubActivity(PriceDetail.this, PriceDetail.this, SettingPriceDetailActivity.class);
						break;
					case GlobalUtil.SHUAXIN:
						AndroidMethod.pushDialog(PriceDetail.this);
						onResume();
						break;
					case GlobalUtil.FANHUI:
						if(GlobalUtil.isEasy){
							Tools.exit(activityman);
						} else finish();
						break;
					}
				}
			});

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
			CustomizeMenu menu = new CustomizeMenu(this, list, new CustomizeMenu.OnItemClickListener() {
				@Override
				public void onItemClick() {
					boolean flag = GlobalUtil.gotoActivity(
							PriceDetail.this, getApplicationContext(),
							GlobalUtil.defaultStockKey, dataService.currStockKey, stockPrice.child.getNode(Market.BUY_SELL_STOCK_PRICE),
							Market.BUY_SELL_STOCK_PRICE);
					// If the delayed-service route fails, the delayed flag is turned off and
					// navigation is tried once more through the normal route.
					if (GlobalUtil.isDelayedService && !flag) {
						GlobalUtil.isDelayedService = false;
						GlobalUtil.gotoActivity(
								PriceDetail.this, getApplicationContext(),
								GlobalUtil.defaultStockKey, dataService.currStockKey, stockPrice.child.getNode(Market.BUY_SELL_STOCK_PRICE),
								Market.BUY_SELL_STOCK_PRICE);
					}
				}
			});
			menuDialog = menu.createMenuDailog();
		}
	}

	/**
	 * A null push is ignored. Otherwise the view is invalidated from any thread to redraw with the
	 * new price.
	 */
	public void pushStockPrice(StockPrice stock){
		if(stock!=null){
			stockPrice=stock;
			priceView.postInvalidate();
		}
	}

	@Override
	public void onResume() {

		Bundle b = this.getIntent().getExtras();

		// The intent extras are read again on each resume, so stockPrice and the code list go back
		// to the values from launch, undoing next() and prev().
		if (b != null) {
			ids = b.getStringArray("ids");
			stockPrice = (StockPrice) b.getSerializable("stockprice");
			timerGraphics = (TimerGraphics) b.getSerializable("timergraphics");
		}
		
		// Matches the current code against the list to set curIndex for next() and prev().
		// stockPrice must be non-null here.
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

		setContentView(GlobalUtil.getResourcesID(res, "market_pricedetail", "layout"));
		
		LinearLayout top = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		LinearLayout bodyLP = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res, "bodyLinearLayout", "id"));
		LinearLayout bottomLP = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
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

		p = new TextView(this).getPaint();

		sell_label = res.getTextArray(GlobalUtil.getResourcesID(res, "sale_detail", "array"));

		buy_label = res.getTextArray(GlobalUtil.getResourcesID(res, "buy_detail", "array"));

		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp12", "dimen"));
		} else {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp15", "dimen"));
		}

		p.setTextSize(fontSize);
		// The width of the digit "2" is the base unit. Half of it pads each row, so with a width
		// of 8 and a font height of 20, the row height is 24.
		w1 = (int) p.measureText("2");

		Paint.FontMetrics fm = p.getFontMetrics();

		fontHeight = (int) Math.ceil(fm.descent - fm.top);

		// Right-shift by one halves the value, rounding down.
		adjust_slight = w1 >> 1;

		rowHeight = fontHeight + adjust_slight;

		setMenuClickListener();

		dataService = DataService.getInstance(0);

		switchMenulayout = (LinearLayout) this
				.findViewById(GlobalUtil.getResourcesID(res, "switchMenu", "id"));

		switchButtonMenu = new SwitchButtonMenu(this, this);
		
		layout = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res, "Price_LinearLayout", "id"));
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

		// Every 30 seconds, clear the busy markers and rebuild the whole screen through onResume
		// on the timer thread. onPause cancels only the latest timer, so each onResume call must
		// pair with a pause, or an earlier timer keeps firing.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// These resets let next(), prev() and the toolbar buttons accept input again when
				// a request never answered.
				isLoop = false;
				GlobalUtil.modelLock = false;
				klineHandler = null;
				handler = null;
				onResume();
			}
		}, 30000,30000);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Shows the custom menu dialog instead. Returning false stops the system menu from
		// opening.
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
	 * Stops the refresh timer. In push mode it also detaches this activity and sends an
	 * item-channel request for the current code.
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
}
