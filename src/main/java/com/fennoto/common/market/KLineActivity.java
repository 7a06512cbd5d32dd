package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.KLineChildren;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import dalvik.system.VMRuntime;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class KLineActivity extends BaseActivity {
	private static final int kSTCSARVKONST = 3;
	private static final int kSTCSARVLONG = 1;
	private static final int kSTCSARVNUMDAY = 7;
	private static final int kSTCSARVSHORT = 2;
	private static final double[] param = { kSTCSARVNUMDAY, kSTCSARVKONST };
	private int curIndex = -1; // 正在请求的ids中的item的ID

	int width = 0;
	int height = 0;

	StockPrice stockPrice;
	DataService dataService;
	Handler handler;
	private DBProvider provider = null;

	int screenIndex;

	int fontHeight = 0;
	private float fontSize;

	int frameX;
	int frameY;
	float frameWidth;
	int frameHeight;
	int bottomY;

	int dataLength = 20;// 绘画数据的实际长度
	int ITEMS_PER_PAGE = 50;

	/* Variables Created by MenuListener */
	int periodType = 3;

	boolean isDrawLine;
	int linePosition;

	/* Other Variables */
	float lineSpan = 6;
	float padding = 1;
	float pixelWidth;

	/* Stock Data */
	String[] ids;
	String title;
	String stockName;

	int accuracy;

	KLine kline;
	KLineView klineView;
	LinearLayout layout;

	/* Variables Created by zoom up and zoom down */
	float[] positionList;// 存储X坐标
	double[] openList;
	double[] closeList;
	double[] highList;
	double[] lowList;
	double[] maxPrice; // store the data with max max value of close
	private double[] minPrice;// store the data with min max value of close
	double[] shareList;
	private double[] maxShare;
	private double[] minShare;

	/* Variables contains temporary data */
	double highPrice;
	double lowPrice;
	double maxPriceLabel;
	double minPriceLabel;
	double maxShareLabel;
	double minShareLabel;

	/* Related to Touch */
	int touchX, touchY, touchX2, touchY2;
	boolean touchMove; // True if one finger is touching it
	double[] average5; // 5 days average
	double[] average10; // 10 days average
	double[] average20; // 20 days average
	double[] share5;
	double[] share10;
	double[] share20;
	boolean isZoom;
	Paint p;
	int lastSpanLength; // How many items be displayed and, if it doesnt fill
						// the screen, fulfill with blank area
	int startIndex; // The first element to display
	int endIndex; // The last element to display
	private static final int ROUNDLINE = 10;
	boolean isLock = false;

	// for resolution
	int w1;
	private boolean arrowdirection = false;

	private static final int DAY_LINE_ID = 1;
	private static final int WEEK_LINE_ID = 2;
	private static final int PREV_BACK_ID = 3;
	private static final int MAIN_BACK_ID = 4;

	int RED;
	int GREEN;
	int ArrowRed;
	int ArrowGreen;

	int[] mx = new int[2];
	int[] my = new int[2];

	// touch event
	float lastSpan;
	boolean isMultiTouch;

	ProgressDialog progressDialog;

	Resources res;

	Handler klineHandler;

	private Dialog menuDialog;

	ToolBar bottomToolBar;

	TextView marketStatusTextView, marketUSTimeTextView;
	private Timer timer;
	int maxStartIndex;

	EditText dialogEditText;
	boolean isLoop;
	private Intent shownIntent;

	/**
	 * Volatility stop-and-reverse over the bar series. Writes SARVal and buySellFlag from the
	 * first bar after the NUMDAY-bar ATR seed onward; earlier slots keep the zeros they had.
	 * parameters[0] is the window in bars and parameters[1] the ATR multiplier.
	 */
	private void calcSARVPrice(final double[] allPrice, final double high[], final double low[], final double close[],
			short dataCount, final double SARVal[], final int buySellFlag[], final double parameters[]) {
		final short kSTCSARVNUMDAY = (short) parameters[0];
		final double kSTCSARVKONST = parameters[1];

		short iaf;

		// Fewer than 50 bars, or a non-positive window or multiplier, leaves both output arrays
		// untouched, so every flag stays 0.
		if (dataCount < 50 || kSTCSARVNUMDAY <= 0 || kSTCSARVKONST <= 0)
			return;

		// find the first day with data
		for (iaf = 0; iaf < dataCount; iaf++)
			if (allPrice[iaf] > 0)
				break;

		// The seed loop reads up to index iaf + NUMDAY, so at least NUMDAY bars must follow the
		// first priced bar.
		if (iaf >= dataCount || ((dataCount - iaf) < kSTCSARVNUMDAY)) { // not enough data
			return;
		}

		// Starts in the short state; the first flip to long happens when a close rises above the
		// lowest seed close plus the stop distance.
		int trend = kSTCSARVSHORT;
		double sar, bigestHigh, temp1, temp2, trueRange, ATR;
		double tr10;

		// In the seed loop this tracks the lowest close, despite its name, because the starting
		// trend is short.
		bigestHigh = close[iaf];

		// first get the ATR for NUMDAY-days
		tr10 = 0.0;

		// With the default window of 7 and a first priced bar at 0, iend is 7, so bars 1..7 feed
		// the seed ATR.
		short iend = (short) (iaf + kSTCSARVNUMDAY);

		// True range is the largest of high-low, |high-prevClose| and |low-prevClose|; starting at
		// iaf+1 keeps close[iaf - 1] in range.
		for (iaf++; iaf <= iend; iaf++) {
			temp1 = high[iaf] - low[iaf];
			temp2 = Math.abs(high[iaf] - close[iaf - 1]);
			if (temp2 > temp1) {
				temp1 = temp2;
			}
			temp2 = Math.abs(low[iaf] - close[iaf - 1]);
			if (temp2 > temp1) {
				temp1 = temp2;
			}

			tr10 = tr10 + temp1;

			bigestHigh = close[iaf] < bigestHigh ? close[iaf] : bigestHigh;
		}

		tr10 = tr10 / kSTCSARVNUMDAY;
		ATR = tr10;
		// Stop distance is multiplier times ATR, e.g. ATR 0.5 with multiplier 3 gives 1.5.
		sar = kSTCSARVKONST * ATR;

		// then get the SAR, from the kSTCSARVNUMDAY-th day to the present day
		for (iaf = (short) (iend + 1); iaf < dataCount; iaf++) {
			// Long: the stop trails below the highest close. A close under it flips to short and
			// restarts the extreme at that close.
			if (trend == kSTCSARVLONG) { // long trend
				SARVal[iaf] = bigestHigh - sar;
				buySellFlag[iaf] = trend;
				if (close[iaf] < SARVal[iaf]) { // change to short trend
					trend = 2;
					buySellFlag[iaf] = trend;
					bigestHigh = close[iaf];
				} else {
					// Without a flip the stop is pulled down to the bar's low if the low is lower.
					SARVal[iaf] = low[iaf] < SARVal[iaf] ? low[iaf] : SARVal[iaf];
					buySellFlag[iaf] = trend;
					bigestHigh = close[iaf] > bigestHigh ? close[iaf] : bigestHigh;
				}
			} else {
				// Short: the stop sits above the lowest close. A close above it flips to long.
				SARVal[iaf] = bigestHigh + sar;
				buySellFlag[iaf] = trend;

				if (close[iaf] > SARVal[iaf]) { // change to long trend
					trend = 1;
					buySellFlag[iaf] = trend;
					bigestHigh = close[iaf];
				} else {
					// Without a flip the stop is raised to the bar's high if the high is higher.
					SARVal[iaf] = high[iaf] > SARVal[iaf] ? high[iaf] : SARVal[iaf];
					buySellFlag[iaf] = trend;
					bigestHigh = close[iaf] < bigestHigh ? close[iaf] : bigestHigh;
				}
			}

			// True range for this bar is computed after the stop is placed, so the new ATR only
			// affects the next bar.
			temp1 = high[iaf] - low[iaf];
			temp2 = Math.abs(high[iaf] - close[iaf - 1]);
			if (temp2 > temp1) {
				temp1 = temp2;
			}
			temp2 = Math.abs(low[iaf] - close[iaf - 1]);
			if (temp2 > temp1) {
				temp1 = temp2;
			}

			trueRange = temp1;
			// Wilder-style smoothing: with window 7, ATR 0.5 and true range 1.2 the new ATR is
			// (6*0.5+1.2)/7 = 0.6.
			ATR = (double) ((kSTCSARVNUMDAY - 1) * ATR + trueRange) / kSTCSARVNUMDAY;

			sar = kSTCSARVKONST * ATR;
		}
	}

	/**
	 * Reloads the K-line for the current code and periodType, showing the progress dialog until
	 * the reply, timeout or failure arrives.
	 */
	final void convert() {
		progressDialog.show();
		setBackgroundDim(0.001f);

		// Each request gets a fresh handler, cleared once the K-line is taken; next(), prev() and
		// refresh reject a new request while it is set.
		klineHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Acts only once the pending model reports state 1; otherwise the dialog stays open.
				if (dataService.model != null && dataService.model.state == 1) {
					// The global lock is held while the shared model is taken and cleared, so no other
					// reader sees it half-handled.
					GlobalUtil.modelLock = true;
					if (dataService.model instanceof KLine) {
						kline = (KLine) dataService.model;
						dataService.model = null;
						GlobalUtil.modelLock = false;
						// Clearing the handler marks the request as done; the refresh tab only starts a
						// new one when this is null.
						klineHandler = null;

						periodType = kline.reqType;
						// Period 3 is labelled day and 4 week; any other value leaves the label empty.
						String periodStr = "";
						if (periodType == 3) {
							periodStr = res.getString(GlobalUtil.getResourcesID(res, "bottom_day", "string"));
						} else if (periodType == 4) {
							periodStr = res.getString(GlobalUtil.getResourcesID(res, "bottom_week", "string"));
						}
						LinearLayout layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
						ToolBar titleToolBar = (ToolBar) layout.getChildAt(0);
						titleToolBar.setTitleText(title + "-" + periodStr
								+ res.getString(GlobalUtil.getResourcesID(res, "kline_title", "string")));
						titleToolBar.postInvalidate();
						isDrawLine = false;
						linePosition = 0;

						screenIndex = 0;
						// At most 200 bars are used. With frameWidth 485, lastSpan 0 and lineSpan 6,
						// lastSpanLength is 80, so maxStartIndex is 120.
						dataLength = kline.subList.size() > 200 ? 200 : kline.subList.size();
						lastSpanLength = (int) ((frameWidth - 5.0f - lastSpan) / lineSpan);
						maxStartIndex = dataLength - lastSpanLength;
						// Keeps the start index within 0 to dataLength-1, including when fewer bars than
						// fit on screen.
						maxStartIndex = maxStartIndex >= dataLength ? dataLength - 1 : maxStartIndex;
						maxStartIndex = maxStartIndex > 0 ? maxStartIndex : 0;
						startIndex = maxStartIndex;

						resetArgs();
						initialData();
						klineView.postInvalidate();

					}
					// The dialog closes for any completed model, even one that is not a K-line.
					progressDialog.dismiss();
				}
			}
		};

		// reqType 3 is the day line and 4 the week line, as used by initTitle and the bottom
		// toolbar.
		kline.reqType = periodType;
		kline.reqParam = 1;
		// state is reset to 0 so the waiting thread sees the reply marking it, not a leftover
		// state.
		kline.state = 0;

		dataService.searchKLine(kline);

		// Waiting blocks, so it runs off the UI thread and reports back through klineHandler.
		new Thread(new Runnable() {
			public void run() {
				try {
					Tools.waittingForResponse(kline);
					// klineHandler must still be set here; the handler clears it only after consuming the
					// result.
					klineHandler.sendEmptyMessage(0);
				} catch (QueryTimeoutException e) {
					handleQueryTimeout(e.getModel());
					// Clearing the shared model on timeout lets later requests proceed.
					dataService.model = null;

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}).start();

	}

	/**
	 * Inquiry dialog: searches the entered code with the current period.
	 */
	private AlertDialog dialogCreate() {

		return new AlertDialog.Builder(KLineActivity.this).setTitle(GlobalUtil.getResourcesID(res, "inquiry_label", "string"))// 设置对话框标题
				.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"), new DialogInterface.OnClickListener() {// 确定按钮的响应事件
					public void onClick(DialogInterface dialog, int which) {
						// Surrounding spaces are removed before the code is searched.
						String code = dialogEditText.getText().toString().trim();
						SearchKLine sk = new SearchKLine();
						sk.search(KLineActivity.this, periodType, code);
					}
				}).setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel", "string"), new DialogInterface.OnClickListener() {// 取消按钮的响应事件

					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
	}

	/**
	 * Returns one entry per bar: "B" where the stop-and-reverse flag turns long, "S" where it
	 * turns short, and "" elsewhere.
	 */
	final String[] getDealMessagePosition() {

		Vector subList = kline.subList;

		int i;
		// Highs, lows and closes laid out back to back in one array of 3*length; only the highs
		// are read by calcSARVPrice when looking for the first priced bar.
		double[] data = new double[subList.size() * 3];
		int length = subList.size();
		double[] high = new double[length], low = new double[length], close = new double[length];

		for (i = 0; i < subList.size(); i++) {
			KLineChildren line = (KLineChildren) subList.get(i);
			data[i] = line.highPrice;
			data[length + i] = line.lowPrice;
			data[length * 2 + i] = line.closePrice;
			high[i] = line.highPrice;
			low[i] = line.lowPrice;
			close[i] = line.closePrice;
		}
		double[] allPrice = data;
		double[] SARVal = new double[length];
		int[] buySellFlag = new int[length];
		// Bar counts are cast to short; initialData caps the drawn bars at 200 but this uses the
		// whole list.
		short dataCount = (short) length;

		calcSARVPrice(allPrice, high, low, close, dataCount, SARVal, buySellFlag, param);

		// fall-rise signal
		length = buySellFlag.length;
		String[] DealMsgList = new String[length];
		int lastPosition = 0;
		for (int k = 0; k < length; k++) {
			DealMsgList[k] = "";
			int buySellFlagV = (int) buySellFlag[k];

			// Zero flags (before the seed window ends) keep the last known direction, so no signal
			// is emitted at the first flagged bar.
			if (buySellFlagV != 0) {
				if ((lastPosition != 0) && (lastPosition != buySellFlagV)) {
					DealMsgList[k] = lastPosition == 1 ? "S" : "B";
				}
				lastPosition = buySellFlagV;
			}
		}

		return DealMsgList;
	}

	/**
	 * Returns a rect at the origin sized to the text at the given font size, with the height
	 * rounded up from descent minus ascent.
	 */
	final Rect getTextRect(String text, float fontSize) {

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);
		int textLenght = text.length();
		paint.measureText(text, 0, textLenght);
		FontMetrics mFontMetricsInt = paint.getFontMetrics();
		double textH = Math.ceil(mFontMetricsInt.descent - mFontMetricsInt.ascent);

		double textW = paint.measureText(text, 0, textLenght);
		Rect resultRect = new Rect();
		resultRect.set(0, 0, (int) textW, (int) textH);
		return resultRect;
	} // method end

	// Initialize the ave. line of 5,10 and 20 days.
	private double[] initAverageShare(int numDays) {
		double[] averageList = null;
		int startIndex = 0;
		if (dataLength > numDays) {
			averageList = new double[dataLength - numDays];
			int sumIndex = 0;
			for (int i = startIndex + numDays; i < dataLength; i++) {
				double sum = 0;
				for (sumIndex = 0; sumIndex <= numDays; sumIndex++) {
					sum = sum + shareList[i - sumIndex];
				}
				averageList[i - numDays - startIndex] = sum / (numDays + 1);

				// Get the max share
				maxShare[0] = maxShare[0] < averageList[i - numDays - startIndex] ? averageList[i - numDays - startIndex]
						: maxShare[0];

				// Get the min share
				minShare[0] = minShare[0] > averageList[i - numDays - startIndex] ? averageList[i - numDays - startIndex]
						: minShare[0];
			}
		}
		return averageList;
	} // initAverageShare() end

	/**
	 * Same moving average over closes; widens maxPrice and minPrice so the lines fit the price
	 * scale.
	 */
	private double[] initAverages(int numDays) {
		double[] averageList = null;
		int startIndex = 0;
		if (dataLength > numDays) {
			averageList = new double[dataLength - numDays];
			int sumIndex = 0;
			for (int i = startIndex + numDays; i < dataLength; i++) {
				double sum = 0;
				for (sumIndex = 0; sumIndex <= numDays; sumIndex++) {
					sum = sum + closeList[i - sumIndex];
				}
				// For numDays 4 and closes 10,11,12,13,14 the entry is 60/5 = 12.
				averageList[i - numDays - startIndex] = (double) (sum / (numDays + 1));

				// Get the max price
				maxPrice[0] = maxPrice[0] < averageList[i - numDays - startIndex] ? averageList[i - numDays
						- startIndex] : maxPrice[0];

				// Get the min price
				minPrice[0] = minPrice[0] > averageList[i - numDays - startIndex] ? averageList[i - numDays
						- startIndex] : minPrice[0];
			}
		}
		return averageList;
	} // initAverages() end

	/**
	 * Indeterminate and not cancellable; the set progress values do not show while indeterminate.
	 */
	private void initProgressDialog() {
		// init progress dialog
		progressDialog = new ProgressDialog(KLineActivity.this);
		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
				}
				// Returning false lets the dialog's own key handling still run.
				return false;
			}
		});
	}

	/**
	 * Builds or reuses the top toolbar, sets the title "name-period" plus the suffix, and picks
	 * the bottom tip by code prefix.
	 */
	final void initTitle() {
		periodType = kline.reqType;
		String period = "";
		if (periodType == 3) {
			period = res.getString(GlobalUtil.getResourcesID(res, "bottom_day", "string"));
		} else if (periodType == 4) {
			period = res.getString(GlobalUtil.getResourcesID(res, "bottom_week", "string"));
		}

		LinearLayout topLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		ToolBar toolBar = null;
		// The toolbar is created only once; later calls update the existing first child.
		if (topLayout.getChildCount() == 0) {
			toolBar = new ToolBar(this, 0, null);
			topLayout.addView(toolBar);
		} else {
			toolBar = (ToolBar) topLayout.getChildAt(0);
		}

		toolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			public void onTabClick(int resouceId) {
				if (resouceId == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
					Intent intent = new Intent();
					// 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing instance forward.
					intent.addFlags(131072);
					intent.setClass(KLineActivity.this, InquiryActivity.class);
					Bundle bundle = new Bundle();
					// InquiryActivity gets the current period and the name of the screen to return to.
					bundle.putInt("periodtype", periodType);
					bundle.putString("nextactivity", "KLine");
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (resouceId == GlobalUtil.getResourcesID(res, "menu_prev", "string")) {
					prev();
				} else if (resouceId == GlobalUtil.getResourcesID(res, "menu_next", "string")) {
					next();
				}
			}
		});

		toolBar.setTitleText(title + "-" + period
				+ res.getString(GlobalUtil.getResourcesID(res, "kline_title", "string")));

		boolean isDigitCode = false;
		boolean isETF = false;
		dataService = DataService.getInstance(0);

		if (kline != null) {
			// A code counts as an ETF when it starts with E or e and its second character is a
			// digit; such codes fetch a teletext tip.
			if (kline.reqCode != null && (('0' <= kline.reqCode.charAt(1) && '9' >= kline.reqCode.charAt(1)))) {
				isDigitCode = true;
			}
			if (('E' == kline.reqCode.charAt(0)) || ('e' == kline.reqCode.charAt(0))) {
				isETF = true;
			}
		}

		if (isDigitCode && isETF) {

			StockPrice stockPrice = new StockPrice();
			stockPrice.reqCode = kline.reqCode;
			dataService.searchItemMessageInTeletxt(stockPrice);

			try {
				// This wait blocks the calling thread, here the UI thread, for up to 2 seconds.
				Tools.waittingForResponse(stockPrice, 2000);
			} catch (QueryTimeoutException e) {
				e.printStackTrace();
			}
			// Clearing the service model lets next() and prev() run again.
			dataService.model = null;
			if (stockPrice.state == 1) {
				toolBar.setBottomTips(stockPrice.teletextMsg);

			} else {
				toolBar.setBottomTips(null);
			}
		} else if ('N' == kline.reqCode.charAt(0)) {
			String info = res.getString(GlobalUtil.getResourcesID(res, "us_stock_tip_info", "string"));
			toolBar.setBottomTips(info);
		} else {
			toolBar.setBottomTips(null);
		}

	}

	/**
	 * Copies at most the first 200 bars into the drawing arrays and recomputes the price and
	 * volume extremes and the moving averages.
	 */
	final void initialData() {
		// 获取dataLength
		dataLength = kline.subList.size() > 200 ? 200 : kline.subList.size();
		// 初始化各数据列表，长度为dataLength
		openList = new double[dataLength];
		closeList = new double[dataLength];
		highList = new double[dataLength];
		lowList = new double[dataLength];
		shareList = new double[dataLength];
		
		// Fresh one-element holders; resetArgs must run before the scan so max starts at -1 and
		// min at Double.MAX_VALUE.
		maxPrice = new double[1];
		minPrice = new double[1];
		maxShare = new double[1];
		minShare = new double[1];
		
		resetArgs();

		// 初始化各数据列表的实际数据
		for (int i = 0; i < dataLength; i++) {
			KLineChildren klineChildren = (KLineChildren) kline.subList.get(i);
			openList[i] = klineChildren.openPrice;
			closeList[i] = klineChildren.closePrice;
			highList[i] = klineChildren.highPrice;
			lowList[i] = klineChildren.lowPrice;
			shareList[i] = klineChildren.share;
			// Get the max price
			maxPrice[0] = maxPrice[0] < highList[i] ? highList[i] : maxPrice[0];
			maxPrice[0] = maxPrice[0] < openList[i] ? openList[i] : maxPrice[0];
			maxPrice[0] = maxPrice[0] < closeList[i] ? closeList[i] : maxPrice[0];

			// Get the min price
			minPrice[0] = minPrice[0] > lowList[i] ? lowList[i] : minPrice[0];
			minPrice[0] = minPrice[0] > openList[i] ? openList[i] : minPrice[0];
			minPrice[0] = minPrice[0] > closeList[i] ? closeList[i] : minPrice[0];

			// Get the max share
			maxShare[0] = maxShare[0] < shareList[i] ? shareList[i] : maxShare[0];

			// Get the min share
			minShare[0] = minShare[0] > shareList[i] ? shareList[i] : minShare[0];
		}
		// Averages run after the raw scan, so their extremes widen the raw ones and never shrink
		// them.
		average5 = initAverages(4);
		average10 = initAverages(9);
		average20 = initAverages(19);
		share5 = initAverageShare(4);
		share10 = initAverageShare(9);
		share20 = initAverageShare(19);
	}

	/**
	 * Moves to the next code in ids. It does nothing at the end of the list or while a stock-info
	 * or K-line request is still outstanding.
	 */
	final void next() {
		if (ids == null || ids.length <= 1 || curIndex >= ids.length - 1 || dataService.model != null
				|| klineHandler != null) {
			return;
		}
		final String oldCode = kline.reqCode;
		// The index and code move before the lookup, and stay moved on timeout.
		kline.reqCode = ids[++curIndex];

		progressDialog.show();
		setBackgroundDim(0.001f);

		kline.reqType = periodType;
		kline.reqParam = 1;
		kline.state = 0;

		final StockInfo stockInfo = new StockInfo();

		stockInfo.reqCode = kline.reqCode;
		dataService.searchStockInfo(stockInfo);

		new Thread(new Runnable() {
			public void run() {
				try {
					// Blocks this worker thread until the stock info arrives or times out.
					Tools.waittingForResponse(stockInfo);

					stockName = stockInfo.name;
					// The title takes the form name[code] and is set before the handler redraws.
					title = stockName + "[" + Tools.getStockCodeDisplayString(stockInfo.reqCode) + "]";
					dataService.searchKLine(kline);
					Tools.waittingForResponse(kline);
					// The channel request is made only after the K-line data has arrived.
					dataService.requestItemChannel(oldCode, 0, 1);
					// The code now shown takes over the push channel.
					if (GlobalUtil.pushFlag == 1) dataService.requestItemChannel(kline.reqCode, 1, 1);
					handler.sendEmptyMessage(0);
				} catch (QueryTimeoutException e) {
					// On timeout the later steps are skipped, the shared model is cleared and the dialog
					// closes.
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
	 * Mirror of next() that steps back through ids and stops at the first entry.
	 */
	final void prev() {
		if (ids == null || ids.length <= 1 || curIndex <= 0 || dataService.model != null || klineHandler != null) {
			return;
		}

		final String oldCode = kline.reqCode;
		kline.reqCode = ids[--curIndex];

		progressDialog.show();
		setBackgroundDim(0.001f);

		kline.reqType = periodType;
		kline.reqParam = 1;
		kline.state = 0;

		final StockInfo stockInfo = new StockInfo();

		stockInfo.reqCode = kline.reqCode;
		dataService.searchStockInfo(stockInfo);

		new Thread(new Runnable() {
			public void run() {
				try {
					// Blocks this worker thread until the stock info arrives or times out.
					Tools.waittingForResponse(stockInfo);

					stockName = stockInfo.name;
					// The title takes the form name[code] and is set before the handler redraws.
					title = stockName + "[" + Tools.getStockCodeDisplayString(stockInfo.reqCode) + "]";
					dataService.searchKLine(kline);
					Tools.waittingForResponse(kline);
					// The channel request is made only after the K-line data has arrived.
					dataService.requestItemChannel(oldCode, 0, 1);
					// The code now shown takes over the push channel.
					if (GlobalUtil.pushFlag == 1) dataService.requestItemChannel(kline.reqCode, 1, 1);
					handler.sendEmptyMessage(0);
				} catch (QueryTimeoutException e) {
					// On timeout the later steps are skipped, the shared model is cleared and the dialog
					// closes.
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
	 * Sentinels: any real price or volume replaces them on the first compare.
	 */
	final void resetArgs() {
		for (int i = 0; i < maxPrice.length; i++) {
			maxPrice[i] = -1;
			minPrice[i] = Double.MAX_VALUE;
			maxShare[i] = -1;
			minShare[i] = Double.MAX_VALUE;
		}
	}

	/**
	 * Sets how strongly the progress dialog dims the screen behind it: 0.001 while loading, 0.6
	 * afterwards.
	 */
	final void setBackgroundDim(float v) {
		WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
		params.dimAmount = v;
		progressDialog.getWindow().setAttributes(params);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Builds the bottom toolbar and the pop-up menu only once per layout; later calls return
	 * early.
	 */
	private void setMenuClickListener() {
		LinearLayout bottomLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout",
				"id"));
		if (bottomLayout.getChildCount() != 0) {
			return;
		}

		bottomToolBar = new ToolBar(KLineActivity.this, 1, null);
		bottomLayout.addView(bottomToolBar);

		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_trend", "string"),
				GlobalUtil.getResourcesID(res, "menu_fenshi1", "drawable"), GlobalUtil.getResourcesID(res,
						"menu_fenshi2", "drawable")));
		if (periodType == 3) {
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_week", "string"),
					GlobalUtil.getResourcesID(res, "menu_zhouxian1", "drawable"), GlobalUtil.getResourcesID(res,
							"menu_zhouxian2", "drawable")));
		} else if (periodType == 4) {
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_day", "string"),
					GlobalUtil.getResourcesID(res, "menu_rixian1", "drawable"), GlobalUtil.getResourcesID(res,
							"menu_rixian2", "drawable")));
		} else {
			// With any other period the second slot is an empty member, which keeps the positions
			// used below.
			bottomToolBar.addToolBarMember(new ToolBarMember(0, 0, 0));
		}
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_price", "string"),
				GlobalUtil.getResourcesID(res, "menu_baojia1", "drawable"), GlobalUtil.getResourcesID(res,
						"menu_baojia2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_refresh", "string"),
				GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"), GlobalUtil.getResourcesID(res,
						"menu_shuanxin2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"),
				GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res,
						"menu_fanhui2", "drawable")));

		bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			public void onTabClick(int resourceId) {
				if (resourceId == GlobalUtil.getResourcesID(res, "bottom_trend", "string")) {
					new StartForDetail().foward(KLineActivity.this, kline.reqCode, ids, DetailTrend.class, true);
				} else if (resourceId == GlobalUtil.getResourcesID(res, "bottom_week", "string")) {
					// Period 4 is week; the switch happens before the toolbar button is relabelled.
					periodType = 4;
					convert();
					// the week button turns into the day button
					ToolBarMember btn;
					ArrayList<ToolBarMember> toolBarMemberList = bottomToolBar.getmTabMembers();
					// Only the first button currently labelled week is changed, so the tab toggles between
					// the two states.
					for (int i = 0; i < toolBarMemberList.size(); i++) {
						if (((ToolBarMember) toolBarMemberList.get(i)).getStringResourceID() == GlobalUtil
								.getResourcesID(res, "bottom_week", "string")) {
							btn = (ToolBarMember) toolBarMemberList.get(i);
							btn.setIconResourceId(GlobalUtil.getResourcesID(res, "menu_rixian1", "drawable"));
							btn.setmSelectedIconResourceId(GlobalUtil.getResourcesID(res, "menu_rixian2", "drawable"));
							btn.setStringResouceId(GlobalUtil.getResourcesID(res, "bottom_day", "string"));
							break;
						}
					}

					bottomToolBar.postInvalidate();
				} else if (resourceId == GlobalUtil.getResourcesID(res, "bottom_day", "string")) {
					// Period 3 is day; the matching button is changed back into the week button.
					periodType = 3;
					convert();

					// the day button turns into the week button
					ToolBarMember btn;
					ArrayList<ToolBarMember> toolBarMemberList = bottomToolBar.getmTabMembers();
					// Looks up the button by its current label, which the week branch set to day.
					for (int i = 0; i < toolBarMemberList.size(); i++) {
						if (((ToolBarMember) toolBarMemberList.get(i)).getStringResourceID() == GlobalUtil
								.getResourcesID(res, "bottom_day", "string")) {
							btn = (ToolBarMember) toolBarMemberList.get(i);
							btn.setIconResourceId(GlobalUtil.getResourcesID(res, "menu_zhouxian1", "drawable"));
							btn.setmSelectedIconResourceId(GlobalUtil.getResourcesID(res, "menu_zhouxian2", "drawable"));
							btn.setStringResouceId(GlobalUtil.getResourcesID(res, "bottom_week", "string"));
							break;
						}
					}
					bottomToolBar.postInvalidate();

				} else if (resourceId == GlobalUtil.getResourcesID(res, "bottom_price", "string")) {
					// With both delayed-service flags set, codes starting with 'E' open in the browser;
					// others show the price detail page.
					if (GlobalUtil.isDelayedService && GlobalUtil.isshowqqprice) {
						String codeWith = kline.reqCode;
						// Throws if reqCode is empty, because charAt(0) is read without a length check.
						if ('E' != codeWith.charAt(0)) {
							new StartForDetail().foward(KLineActivity.this, codeWith, ids, PriceDetail.class, false);
						} else {
							// codes prefixed with 'E' open the quote page in the browser
							codeWith = codeWith.substring(1);
							// A code that is only 'E' falls back to the default 00001.
							if ("".equals(codeWith))
								codeWith = "00001";
							String url = "http://m.finance.qq.com/hk/q?s=" + codeWith;
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						}
					} else {
						new StartForDetail().foward(KLineActivity.this, kline.reqCode, ids, PriceDetail.class, true);
					}
				} else if (resourceId == GlobalUtil.getResourcesID(res, "bottom_refresh", "string")) {
					// A new refresh starts only while no model is pending and no K-line handler is active.
					if (dataService.model == null && klineHandler == null) {
						progressDialog.show();
						setBackgroundDim(0.001f);
						// Request fields are reset before the search; state 0 marks the response as not
						// yet arrived.
						kline.reqType = periodType;
						kline.reqParam = 1;
						kline.state = 0;
						dataService.searchKLine(kline);

						new Thread(new Runnable() {
							public void run() {
								try {
									Tools.waittingForResponse(kline);
									handler.sendEmptyMessage(0);
								} catch (QueryTimeoutException e) {
									// On timeout the shared model is cleared so a later refresh can start, and the dialog
									// closes.
									handleQueryTimeout(e.getModel());
									dataService.model = null;

									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}
							}
						}).start();
					}
				} else if (resourceId == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
					backToPrevActivity(false);
				}
			}
		});

		ArrayList<ToolBarMember> menu = new ArrayList<ToolBarMember>();
		if (GlobalUtil.isTrade) {
			menu.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_buy", "string"), GlobalUtil.getResourcesID(
					res, "menu_mairu", "drawable"), -1));
			menu.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_sell", "string"), GlobalUtil
					.getResourcesID(res, "menu_maichu", "drawable"), -1));
		}
		menu.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_add", "string"), GlobalUtil.getResourcesID(res,
				"menu_tianjia", "drawable"), -1));
		menu.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_detail", "string"), GlobalUtil.getResourcesID(
				res, "menu_mingxi", "drawable"), -1));
		menu.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "stock_news", "string"), GlobalUtil.getResourcesID(
				res, "menu_geguziliao", "drawable"), -1));
		menu.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "system_label", "string"), GlobalUtil.getResourcesID(
				res, "menu_shezhi", "drawable"), -1));
		menu.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_stock", "string"), GlobalUtil.getResourcesID(
				res, "menu_geguziliao", "drawable"), -1));
		if (GlobalUtil.isDelayedService) {
			menu.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_qq_price", "string"), GlobalUtil
					.getResourcesID(res, "menu_qq_price", "drawable"), -1));
		}

		CustomizeMenu customizeMenu = new CustomizeMenu(this, menu, new ToolBarMember.OnTabClickListener() {
			public void onTabClick(int resouceId) {
				if (resouceId == GlobalUtil.getResourcesID(res, "menu_buy", "string")) {
					// For broker key CTS, buy is blocked once the out-of-time flag is set, and a dialog is
					// shown instead.
					if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
						GlobalUtil.showScreenOutTimeDialog();

					} else {
						// The buy screen class is loaded by name; if the name cannot be found, the stack
						// trace is printed and nothing opens.
						try {
							Verification vt = new Verification();
							// "B" marks a buy order for the verification step.
							vt.varify(KLineActivity.this, Class.forName(GlobalUtil.tradeBuyClassName), kline.reqCode, "B");

						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				} else if (resouceId == GlobalUtil.getResourcesID(res, "menu_sell", "string")) {
					if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
						GlobalUtil.showScreenOutTimeDialog();

					} else {
						try {
							Verification vt = new Verification();
							// "S" marks a sell order; the same timeout and lookup rules apply as for
							// buying.
							vt.varify(KLineActivity.this, Class.forName(GlobalUtil.tradeSaleClassName), kline.reqCode, "S");
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}

				} else if (resouceId == GlobalUtil.getResourcesID(res, "menu_add", "string")) {
					// Adds the current code to the user's watch list.
					Tools.addChoice(KLineActivity.this, kline.reqCode);

				} else if (resouceId == GlobalUtil.getResourcesID(res, "menu_detail", "string")) {
					// Opens the detail list with the current code, title, accuracy and ids.
					new EnterDetailList().search(KLineActivity.this, kline.reqCode, title, accuracy, ids, true);

				} else if (resouceId == GlobalUtil.getResourcesID(res, "stock_news", "string")) {
					Intent intent = new Intent();

					intent.setClass(KLineActivity.this, NewsMinesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("code", kline.reqCode);
					intent.putExtras(bundle);
					intent.addFlags(131072);
					startActivity(intent);
				} else if (resouceId == GlobalUtil.getResourcesID(res, "system_label", "string")) {
					// Items are taken from the systemlist array resource, in the order of that array.
					AlertDialog dialog = new AlertDialog.Builder(KLineActivity.this).setItems(
							GlobalUtil.getResourcesID(res, "systemlist", "array"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which) {
									Intent intent = new Intent();
									switch (which) {
									// Index 0 opens the parameter settings screen.
									case 0:
										intent.setClass(KLineActivity.this, ParameterActivity.class);
										break;
									// Indexes 1 to 3 open the flow, version and help dialogs.
									case 1:
										new FlowDialog(KLineActivity.this).show();
										return;
									case 2:
										new VersionDialog(KLineActivity.this).show();
										return;
									case 3:
										new HelpDialog(KLineActivity.this).show();
										return;
									// Indexes 4 to 6 open the service, duty and trade phone screens.
									case 4:
										intent.setClass(KLineActivity.this, ServiceActivity.class);
										break;
									case 5:
										intent.setClass(KLineActivity.this, DutyActivity.class);
										break;
									case 6:
										intent.setClass(KLineActivity.this, TradeTelActivity.class);
										break;
									// Any other index does nothing.
									default:
										return;
									}
									intent.addFlags(131072);
									startActivity(intent);
								}
							}).show();
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					// A dim amount of 0.001 with FLAG_DIM_BEHIND leaves the screen behind nearly undimmed.
					params.dimAmount = 0.001f;
					dialog.getWindow().setAttributes(params);
					dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				} else if (resouceId == GlobalUtil.getResourcesID(res, "menu_stock", "string")) {
					Intent intent = new Intent();
					intent.setClass(KLineActivity.this, StockSectionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("code", kline.reqCode);
					bundle.putString("name", stockName);
					bundle.putInt("accuracy", accuracy);
					intent.putExtras(bundle);
					intent.addFlags(131072);
					startActivity(intent);

				} else if (resouceId == GlobalUtil.getResourcesID(res, "menu_qq_price", "string")) {
					Intent intent = new Intent();
					intent.setClass(KLineActivity.this, QQPriceWebView.class);
					Bundle bundle = new Bundle();
					// The external quote page gets stubs that carry only the request code, plus the ids.
					StockPrice stockPrice = new StockPrice();
					stockPrice.reqCode = kline.reqCode;
					bundle.putSerializable("stockprice", stockPrice);
					TimerGraphics timer = new TimerGraphics();
					timer.reqCode = kline.reqCode;
					bundle.putSerializable("timergraphics", timer);
					bundle.putStringArray("ids", ids);
					intent.putExtras(bundle);
					intent.addFlags(131072);
					startActivity(intent);
				}
			}
		});
		menuDialog = customizeMenu.createMenuDailog();
	}

	public KLine getKLine() {
		return kline;
	}

	public StockPrice getStockPrice() {
		return stockPrice;
	}

	/**
	 * Format is "yyyy-MM-dd HH:mm EST", built from GMT shifted by usTimeSpacing; returns "" for
	 * codes not starting with N.
	 */
	public String getUSTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		sdf.applyPattern("yyyy-MM-dd HH:mm ");

		double now = System.currentTimeMillis() - GlobalUtil.usTimeSpacing;
		String timeStr = sdf.format(now);

		timeStr += "EST";

		if ('N' == kline.reqCode.charAt(0)) {
			return timeStr;
		}
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();

		GlobalUtil.setLocale(res);

		setContentView(GlobalUtil.getResourcesID(res, "market_kline", "layout"));

		marketUSTimeTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "marketUSTimeTextView", "id"));
		marketStatusTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "marketStatusTextView", "id"));

		super.drawTradeTel(KLineActivity.this);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuDialog != null) {
			menuDialog.show();
		}
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		isLoop = false;
		if (GlobalUtil.pushFlag == 1) {
			dataService.currActivity = null;
			dataService.requestItemChannel(kline.reqCode, 0, 1);
		}
		super.onPause();
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		dataService = DataService.getInstance(0);
		LinearLayout linearLayout1 = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		LinearLayout linearLayout2 = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bodyLinearLayout", "id"));
		LinearLayout linearLayout3 = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout",
				"id"));

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((LinearLayout.LayoutParams) linearLayout1.getLayoutParams()).weight = 4.3f;
			((LinearLayout.LayoutParams) linearLayout2.getLayoutParams()).weight = 1.6f;
			((LinearLayout.LayoutParams) linearLayout3.getLayoutParams()).weight = 4.3f;
		} else {
			((LinearLayout.LayoutParams) linearLayout1.getLayoutParams()).weight = 4.5f;
			((LinearLayout.LayoutParams) linearLayout2.getLayoutParams()).weight = 1.0f;
			((LinearLayout.LayoutParams) linearLayout3.getLayoutParams()).weight = 4.5f;
		}

		if (GlobalUtil.usage == 0) {
			RED = Color.RED;
			GREEN = Color.CYAN;
		} else {
			RED = Color.parseColor("#FF0000");
			GREEN = Color.parseColor("#00FF00");
		}

		ArrowRed = Color.parseColor("#ff3366");
		ArrowGreen = Color.parseColor("#009900");

		if (this.getIntent().getExtras() != null) {
			ids = this.getIntent().getExtras().getStringArray("ids");
			// Title and bars are taken once per intent (the first, or a new one handed on by
			// onNewIntent), so a resume does not undo next(), prev() or the day/week switch.
			if (getIntent() != shownIntent) {
			shownIntent = getIntent();
			title = this.getIntent().getExtras().getString("title");

			kline = (KLine) this.getIntent().getExtras().getSerializable("kline");
			}

			boolean sensorResume = this.getIntent().getExtras().getBoolean("isSensorResume");
			Class prevClass = (Class) this.getIntent().getExtras().getSerializable("prevClass");
			if (sensorResume) {
				List stack = getActivityStackList();
				// On a sensor-driven resume this screen's own stack entry is dropped first; in
				// portrait it then forwards to prevClass and skips setup.
				stack.remove(stack.size() - 1);
			}

			if (sensorResume && (Tools.getScreenOrientation(KLineActivity.this) == Configuration.ORIENTATION_PORTRAIT)) {
				StartForDetail start = new StartForDetail();
				start.foward(KLineActivity.this, kline.reqCode, ids, prevClass, false);
				return;
			}

			if (isLocaleChanged()) {
				final StockInfo stockInfo = new StockInfo();
				stockInfo.reqCode = kline.reqCode;
				dataService.searchStockInfo(stockInfo);
				try {
					// Blocks the UI thread for up to a second to refresh the title after a locale
					// change.
					Tools.waittingForResponse(stockInfo, 1000);
					title = stockInfo.name;
				} catch (QueryTimeoutException e) {
					handleQueryTimeout(e.getModel());
					dataService.model = null;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}

			this.accuracy = this.getIntent().getExtras().getInt("accuracy");

		} else {
			ids = null;
			title = null;
			kline = null;
			this.accuracy = 0;
		}

		if (ids != null && kline != null) {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].equals(kline.reqCode)) {
					curIndex = i;
					break;
				}
			}
		}

		// 0 means no accuracy was passed in; 2 decimals is the default.
		if (this.accuracy == 0) {
			this.accuracy = 2;
		}

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth() - 1;
		height = display.getHeight();
		// Height is capped at 800, then 50 is taken off.
		height = height > 800 ? 800 : height;
		height -= 50;

		// Everything from here assumes kline is not null; with no extras it would throw here.
		Tools.addHistory(kline.reqCode);

		stockName = title;
		// Drops the trailing "[...]" part of the title, cut at the last "[".
		if (title != null && title.indexOf("[") >= 0)
			stockName = title.substring(0, title.lastIndexOf("["));

		if (!(GlobalUtil.defaultStockKey).contains(kline.reqCode)) {
			GlobalUtil.allStockMap.put(kline.reqCode, this.accuracy + "|" + stockName);
		}

		initProgressDialog();

		initTitle();

		TextView textView = new TextView(KLineActivity.this);
		p = textView.getPaint();

		layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "KLine_LinearLayout", "id"));
		isDrawLine = false;
		linePosition = 0;

		// 200 is the bar cap used by initialData; initialData recomputes dataLength from the list
		// size.
		dataLength = 200;
		this.initialData();

		setMenuClickListener();

		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp12", "dimen"));
		} else {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp15", "dimen"));
		}

		FontMetrics mFontMetrics = p.getFontMetrics();
		fontHeight = (int) (Math.ceil(mFontMetrics.descent - mFontMetrics.top));

		marketUSTimeTextView.setPadding(50, 0, 0, fontHeight >> 1);
		marketStatusTextView.setPadding(5, 0, 0, fontHeight + (fontHeight >> 1));

		w1 = (int) p.measureText("2");

		// Seven digit widths are reserved on the left for the Y-axis labels.
		frameX = w1 * 7;

		// 除掉Y轴刻度之后剩余的宽度
		frameWidth = width - frameX;
		// A bar uses 4/5 of its slot, e.g. 4.8 of 6 pixels, with 1.2 of gap.
		padding = lineSpan / 5;
		pixelWidth = lineSpan - padding;
		ITEMS_PER_PAGE = ((int) ((frameWidth - 5) / (lineSpan)));

		lastSpan = 3 * lineSpan;
		// Three slots are left blank on the right. With frameWidth 400 and slot 6, (400-5-18)/6
		// gives 62 bars.
		lastSpanLength = (int) ((frameWidth - 5 - lastSpan) / (lineSpan));

		// Start so the last bars fill the view, clamped to 0..dataLength-1.
		maxStartIndex = dataLength - lastSpanLength;
		maxStartIndex = maxStartIndex >= dataLength ? (dataLength - 1) : maxStartIndex;
		maxStartIndex = maxStartIndex > 0 ? maxStartIndex : 0;
		startIndex = maxStartIndex;

		layout.removeAllViews();
		klineView = new KLineView(this);
		layout.addView(klineView);

		ExitHandler.getInstance(this);

		VersionHandler.getInstance(this);

		if (kline != null) {
			initADRList(kline.reqCode);
		} else {
			ImageView adrImageView = getADRImageView();
			if (adrImageView != null) {
				adrImageView.setVisibility(View.GONE);
			}
		}

		if (kline != null && 'N' == kline.reqCode.charAt(0)) {
			stockPrice = new StockPrice();
			stockPrice.reqCode = kline.reqCode;
			stockPrice.reqType = 0;
			stockPrice.state = 0;

			dataService.searchPrice(stockPrice);
			new Thread(new Runnable() {
				public void run() {
					try {
						Tools.waittingForResponse(stockPrice);
						dataService.model = null;
						marketStatusHandler.sendEmptyMessage(0);
					} catch (Exception e) {
					}
				}
			}).start();
		} else {
			marketStatusTextView.setText("");
		}
		marketUSTimeTextView.setText(getUSTime());

		// Daemon timer refreshing the US time every 30 seconds; UI work is handed to taskHandler because
		// timer threads must not touch views.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				taskHandler.sendEmptyMessage(0);
			}
		}, 30 * 1000, 30 * 1000);

	}

	Handler marketStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (stockPrice != null) {
				if (stockPrice.child instanceof StockPriceChildren) {
					StockPriceChildren usa = (StockPriceChildren) stockPrice.child;
					// the market state is carried in buyVolume5, scaled by 100 when large
					double marketStats = usa.buyVolume5;
					// Values above one million are divided by 100, so 250000000 becomes 2500000 before
					// the status lookup.
					if (marketStats > 1e6) {
						marketStats = marketStats / 100;
					}
					final int marketStatusText = NumberUtil.getUSMarketStats(res, marketStats);
					// The status label is two lines: the currency text, then the market state string.
					marketStatusTextView.setText("USD\n" + res.getString(marketStatusText));
				}
			}
		}
	};

	Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (klineView != null) {
				marketUSTimeTextView.setText(getUSTime());
			}
		}
	};

	public void pushKLine(KLine kline) {

		if (kline != null) {
			this.kline = kline;
			initialData();
			klineView.postInvalidate();
		}
	}

	public void pushStockPrice(StockPrice stockPrice) {
		// The status line is for US codes only, as in onResume.
		if (stockPrice != null && 'N' == stockPrice.reqCode.charAt(0)) {
			this.stockPrice = stockPrice;
			marketStatusHandler.sendEmptyMessage(0);
		}
	}

	class KLineView extends View implements Runnable {

		private final int[] avgColors = { -256, -65025, -16711936 };

		private Canvas mCanvas = null;
	
		private Context context = null;
	
		/**
		 * 初始化
		 */
		public KLineView(Context mContext) {
			super(mContext);
			this.context = mContext;
			KLineActivity.this.isLoop = true;
			setFocusable(true);
			setLongClickable(true);
			mCanvas = new Canvas();
			refresh();
		}

		/**
		 * 向下箭头
		 * 
		 * @param cas
		 * @param paint
		 * @param x
		 * @param y
		 * @param width
		 */
		private void drawDownArrow(Canvas cas,Paint paint, float x, float y, float width) {
			/* 箭头 */
			Point pointA = new Point();
			Point pointB = new Point();
			Point pointC = new Point();
			Point pointD = new Point();
			Point pointE = new Point();
			Point pointF = new Point();
			Point pointG = new Point();

			// The seven points form an arrow pointing down. The tip C is at y + width and the head is
			// 20px wide. The shaft, from D/E to F/G, is 8px wide and spans width above and below the
			// head line.
			pointA.x = (int) (x - 10);
			pointA.y = (int) (y + width * 0.5f);
			pointB.x = (int) (x + 10);
			pointB.y = (int) (y + width * 0.5f);
			pointC.x = (int) (x);
			pointC.y = (int) (y + width);
			pointD.x = (int) (x - 4);
			pointD.y = (int) (y + width * 0.5f);
			pointE.x = (int) (x + 4);
			pointE.y = (int) (y + width * 0.5f);
			pointF.x = (int) (x - 4);
			pointF.y = (int) (y - width * 0.5f);
			pointG.x = (int) (x + 4);
			pointG.y = (int) (y - width * 0.5f);

			Path path = new Path();
			path.moveTo(pointA.x, pointA.y);
			path.lineTo(pointD.x, pointD.y);
			path.lineTo(pointF.x, pointF.y);
			path.lineTo(pointG.x, pointG.y);
			path.lineTo(pointE.x, pointE.y);
			path.lineTo(pointB.x, pointB.y);
			path.lineTo(pointC.x, pointC.y);
			path.close();
			// Arrow colours swap with usage, mirroring the swap of up and down colours in drawUpArrow.
			if (GlobalUtil.usage == 0) {
				paint.setColor(KLineActivity.this.ArrowGreen);
			} else {
				paint.setColor(KLineActivity.this.ArrowRed);
			}
			paint.setStyle(Style.FILL);// 实心
			cas.drawPath(path, paint);
		}

		/**
		 * 绘制外框
		 * 
		 * @param canvas
		 * @param x
		 * @param y
		 * @param width
		 * @param height
		 * @param top
		 * @param left
		 */
		private void drawFrame(Canvas canvas, int x, int y, int width, int height, int top, int left) {
			KLineActivity.this.p.setColor(-6094848);
			KLineActivity.this.p.setStyle(Style.STROKE);
			// The frame is inset by y at top and bottom. The lines below reserve a strip of one
			// fontHeight at the bottom for the dates.
			canvas.drawRect(x, y, width - 1, height - y, KLineActivity.this.p);
			KLineActivity.this.p.setColor(-8454144);
			// 顶部线
			canvas.drawLine(x, y + top, width - 1, y + top, KLineActivity.this.p);
			// 底部底部日期
			canvas.drawLine(x, height - KLineActivity.this.fontHeight - y, width - 1, height - KLineActivity.this.fontHeight - y, KLineActivity.this.p);
			// 左线
			canvas.drawLine(x + left, y + top, x + left, height - KLineActivity.this.fontHeight - y, KLineActivity.this.p);
			// 中间线
			canvas.drawLine(x, y + top + ((height - (KLineActivity.this.fontHeight << 2)) / 3 * 2), width, y + top + ((height - (KLineActivity.this.fontHeight << 2)) / 3 * 2), KLineActivity.this.p);
			// The plot height is split into sixths for gridlines. The fourth sixth is skipped because
			// it is the same 2/3 line as the price/volume divider drawn above.
			float unitY = ((height - (KLineActivity.this.fontHeight << 2)) / 6f);
			for (int i = 1; i < 6; i++) {
				if (i == 4)
					continue;
				KLineActivity.this.p.setColor(-8454144);
				canvas.drawLine(x + left, y + top + i * unitY, width - 1, y + top + i * unitY, KLineActivity.this.p);
			}

		}

		/**
		 * 向上箭头
		 * 
		 * @param cas
		 * @param paint
		 * @param x
		 * @param y
		 * @param width
		 */
		private void drawUpArrow(Canvas cas,Paint paint, float x, float y, float width) {
			/* 箭头 */
			Point pointA = new Point();
			Point pointB = new Point();
			Point pointC = new Point();
			Point pointD = new Point();
			Point pointE = new Point();
			Point pointF = new Point();
			Point pointG = new Point();

			// The shape mirrors drawDownArrow, with the tip C at y - width.
			pointA.x = (int) (x - 10);
			pointA.y = (int) (y - width * 0.5f);
			pointB.x = (int) (x + 10);
			pointB.y = (int) (y - width * 0.5f);
			pointC.x = (int) (x);
			pointC.y = (int) (y - width);
			pointD.x = (int) (x - 4);
			pointD.y = (int) (y - width * 0.5f);
			pointE.x = (int) (x + 4);
			pointE.y = (int) (y - width * 0.5f);
			pointF.x = (int) (x - 4);
			pointF.y = (int) (y + width * 0.5f);
			pointG.x = (int) (x + 4);
			pointG.y = (int) (y + width * 0.5f);

			Path path = new Path();
			path.moveTo(pointA.x, pointA.y);
			path.lineTo(pointC.x, pointC.y);
			path.lineTo(pointB.x, pointB.y);
			path.lineTo(pointE.x, pointE.y);
			path.lineTo(pointG.x, pointG.y);
			path.lineTo(pointF.x, pointF.y);
			path.lineTo(pointD.x, pointD.y);

			path.close();
			if (GlobalUtil.usage == 0) {
				paint.setColor(KLineActivity.this.ArrowRed);
			} else {
				paint.setColor(KLineActivity.this.ArrowGreen);
			}
			paint.setStyle(Style.FILL);// 实心
			cas.drawPath(path, paint);
		}

		/**
		 * 初始化最大最小坐标值
		 * 
		 */
		private void initMaxLabel(int dataStart, int dataEnd) {
			// These sentinels make the first bar in the window set both extremes. An empty window
			// leaves them in place.
			KLineActivity.this.highPrice = -1;
			KLineActivity.this.lowPrice = Double.MAX_VALUE;
			KLineActivity.this.maxShareLabel = -1;
			KLineActivity.this.minShareLabel = Double.MAX_VALUE;
			// The loop is bounded by both the requested end and the list size, so a stale end index
			// cannot read past the data.
			for (int i = dataStart; (i < dataEnd && i < KLineActivity.this.kline.subList.size()); i++) {
				KLineChildren wtj = (KLineChildren) KLineActivity.this.kline.subList.get(i);
				KLineActivity.this.openList[i] = wtj.openPrice;
				KLineActivity.this.closeList[i] = wtj.closePrice;
				KLineActivity.this.highList[i] = wtj.highPrice;
				KLineActivity.this.lowList[i] = wtj.lowPrice;
				KLineActivity.this.shareList[i] = wtj.share;

				KLineActivity.this.highPrice = (KLineActivity.this.highPrice < KLineActivity.this.highList[i] ? KLineActivity.this.highList[i] : KLineActivity.this.highPrice);
				KLineActivity.this.highPrice = (KLineActivity.this.highPrice < KLineActivity.this.openList[i] ? KLineActivity.this.openList[i] : KLineActivity.this.highPrice);
				KLineActivity.this.highPrice = (KLineActivity.this.highPrice < KLineActivity.this.closeList[i] ? KLineActivity.this.closeList[i] : KLineActivity.this.highPrice);

				KLineActivity.this.lowPrice = (KLineActivity.this.lowPrice > KLineActivity.this.lowList[i] ? KLineActivity.this.lowList[i] : KLineActivity.this.lowPrice);
				KLineActivity.this.lowPrice = (KLineActivity.this.lowPrice > KLineActivity.this.openList[i] ? KLineActivity.this.openList[i] : KLineActivity.this.lowPrice);
				KLineActivity.this.lowPrice = (KLineActivity.this.lowPrice > KLineActivity.this.closeList[i] ? KLineActivity.this.closeList[i] : KLineActivity.this.lowPrice);

				KLineActivity.this.maxShareLabel = (KLineActivity.this.maxShareLabel < KLineActivity.this.shareList[i] ? KLineActivity.this.shareList[i]
						: KLineActivity.this.maxShareLabel);
				KLineActivity.this.minShareLabel = (KLineActivity.this.minShareLabel > KLineActivity.this.shareList[i] ? KLineActivity.this.shareList[i]
						: KLineActivity.this.minShareLabel);

				KLineActivity.this.maxPriceLabel = KLineActivity.this.highPrice;
				KLineActivity.this.minPriceLabel = KLineActivity.this.lowPrice;
				// 5日
				if (i >= 4) {
					KLineActivity.this.maxPriceLabel = (KLineActivity.this.maxPriceLabel < KLineActivity.this.average5[i - 4] ? KLineActivity.this.average5[i - 4]
							: KLineActivity.this.maxPriceLabel);
					KLineActivity.this.minPriceLabel = (KLineActivity.this.minPriceLabel > KLineActivity.this.average5[i - 4] ? KLineActivity.this.average5[i - 4]
							: KLineActivity.this.minPriceLabel);
					KLineActivity.this.maxShareLabel = (KLineActivity.this.maxShareLabel < KLineActivity.this.share5[i - 4] ? KLineActivity.this.share5[i - 4]
							: KLineActivity.this.maxShareLabel);
					KLineActivity.this.minShareLabel = (KLineActivity.this.minShareLabel > KLineActivity.this.share5[i - 4] ? KLineActivity.this.share5[i - 4]
							: KLineActivity.this.minShareLabel);
				}
				// 10日
				if (i >= 9) {
					KLineActivity.this.maxPriceLabel = (KLineActivity.this.maxPriceLabel < KLineActivity.this.average10[i - 9] ? KLineActivity.this.average10[i - 9]
							: KLineActivity.this.maxPriceLabel);
					KLineActivity.this.minPriceLabel = (KLineActivity.this.minPriceLabel > KLineActivity.this.average10[i - 9] ? KLineActivity.this.average10[i - 9]
							: KLineActivity.this.minPriceLabel);
					KLineActivity.this.maxShareLabel = (KLineActivity.this.maxShareLabel < KLineActivity.this.share10[i - 9] ? KLineActivity.this.share10[i - 9]
							: KLineActivity.this.maxShareLabel);
					KLineActivity.this.minShareLabel = (KLineActivity.this.minShareLabel > KLineActivity.this.share10[i - 9] ? KLineActivity.this.share10[i - 9]
							: KLineActivity.this.minShareLabel);

				}
				// 20日
				if (i >= 19) {
					KLineActivity.this.maxPriceLabel = (KLineActivity.this.maxPriceLabel < KLineActivity.this.average20[i - 19] ? KLineActivity.this.average20[i - 19]
							: KLineActivity.this.maxPriceLabel);
					KLineActivity.this.minPriceLabel = (KLineActivity.this.minPriceLabel > KLineActivity.this.average20[i - 19] ? KLineActivity.this.average20[i - 19]
							: KLineActivity.this.minPriceLabel);
					KLineActivity.this.maxShareLabel = (KLineActivity.this.maxShareLabel < KLineActivity.this.share20[i - 19] ? KLineActivity.this.share20[i - 19]
							: KLineActivity.this.maxShareLabel);
					KLineActivity.this.minShareLabel = (KLineActivity.this.minShareLabel > KLineActivity.this.share20[i - 19] ? KLineActivity.this.share20[i - 19]
							: KLineActivity.this.minShareLabel);
				}
			}
			// The price range is snapped to round steps so the four price gridlines get tidy labels.
			// Example with max 23.4 and min 18.2: the quarter span is 1.3, so the whole-unit branch
			// runs. The midpoint 20.8 rounds up to 21, distance is ceil((21 - 18.2) / 2) = 2, and the
			// range becomes 17 to 25. The trimmed top 17 + 1.5 * 4 = 23 is not above 23.4, so 25
			// stays.
			double midPriceTmp = (KLineActivity.this.maxPriceLabel + KLineActivity.this.minPriceLabel) / 2;
			double diffPrice = (KLineActivity.this.maxPriceLabel - KLineActivity.this.minPriceLabel) / 4;
			double maxTmpTop = 0;
			// The three branches use the same rounding at steps of 1, 0.1 and 0.01, picked by the size
			// of a quarter of the range. A quarter span of 0.01 or less leaves the raw labels
			// unrounded.
			if (diffPrice > 1) {
				maxTmpTop = KLineActivity.this.maxPriceLabel;
				double midPrice = Math.ceil(midPriceTmp);
				double distance = Math.ceil((midPrice - KLineActivity.this.minPriceLabel) / 2);
				KLineActivity.this.maxPriceLabel = midPrice + 2 * distance;
				KLineActivity.this.minPriceLabel = midPrice - 2 * distance;
				// A symmetric range around the midpoint can fall to zero or below. In that case the
				// range is rebuilt upward from the floored low price, so no negative price label is
				// shown.
				if (KLineActivity.this.minPriceLabel <= 0) {
					KLineActivity.this.minPriceLabel = Math.floor(KLineActivity.this.lowPrice);
					distance = Math.ceil((KLineActivity.this.highPrice - KLineActivity.this.minPriceLabel) / 4);
					KLineActivity.this.maxPriceLabel = KLineActivity.this.minPriceLabel + 4 * distance;
				}
				// The top is pulled down by half a step per quarter, but only when that still stays
				// above the unrounded maximum. This keeps the highest value inside the chart while
				// using less empty headroom.
				double maxTmp = (KLineActivity.this.minPriceLabel + (distance - 0.5) * 4);
				if (maxTmp > maxTmpTop) {
					KLineActivity.this.maxPriceLabel = (KLineActivity.this.minPriceLabel + (distance - 0.5) * 4);
				}
			} else if (diffPrice > 0.1) {
				maxTmpTop = KLineActivity.this.maxPriceLabel;
				double midPrice = Math.ceil(midPriceTmp * 10.00) / 10.00;
				double distance = Math.ceil(((midPrice - KLineActivity.this.minPriceLabel) / 2) * 10.00) / 10.00;
				KLineActivity.this.maxPriceLabel = midPrice + 2 * distance;
				KLineActivity.this.minPriceLabel = midPrice - 2 * distance;
				if (KLineActivity.this.minPriceLabel <= 0) {
					KLineActivity.this.minPriceLabel = Math.floor(KLineActivity.this.lowPrice * 10) / 10;
					distance = Math.ceil(((KLineActivity.this.highPrice - KLineActivity.this.minPriceLabel) / 4) * 10.00) / 10.00;
					KLineActivity.this.maxPriceLabel = KLineActivity.this.minPriceLabel + 4 * distance;
				}
				double maxTmp = (KLineActivity.this.minPriceLabel + (distance - 0.05) * 4);
				if (maxTmp > maxTmpTop) {
					KLineActivity.this.maxPriceLabel = (KLineActivity.this.minPriceLabel + (distance - 0.05) * 4);
				}
			} else if (diffPrice > 0.01) {
				maxTmpTop = KLineActivity.this.maxPriceLabel;
				double midPrice = Math.ceil(midPriceTmp * 100.00) / 100.00;
				double distance = Math.ceil(((midPrice - KLineActivity.this.minPriceLabel) / 2) * 100.00) / 100.00;
				KLineActivity.this.maxPriceLabel = midPrice + 2 * distance;
				KLineActivity.this.minPriceLabel = midPrice - 2 * distance;
				if (KLineActivity.this.minPriceLabel <= 0) {
					KLineActivity.this.minPriceLabel = Math.floor(KLineActivity.this.lowPrice * 100) / 100;
					distance = Math.ceil(((KLineActivity.this.highPrice - KLineActivity.this.minPriceLabel) / 4) * 100.00) / 100.00;
					KLineActivity.this.maxPriceLabel = KLineActivity.this.minPriceLabel + 4 * distance;
				}
				double maxTmp = (KLineActivity.this.minPriceLabel + (distance - 0.005) * 4);
				if (maxTmp > maxTmpTop) {
					KLineActivity.this.maxPriceLabel = (KLineActivity.this.minPriceLabel + (distance - 0.005) * 4);
				}
			}
			// The volume ceiling is rounded up at a scale picked by its size. Example: 3,450,000
			// becomes ceil(3.45) * 1,000,000 = 4,000,000.
			if (KLineActivity.this.maxShareLabel >= 1000000000) {
				KLineActivity.this.maxShareLabel = Math.ceil(KLineActivity.this.maxShareLabel / 1000000000) * 1000000000;
			} else if (KLineActivity.this.maxShareLabel >= 1000000) {
				KLineActivity.this.maxShareLabel = Math.ceil(KLineActivity.this.maxShareLabel / 1000000) * 1000000;
			} else if (KLineActivity.this.maxShareLabel >= 10000) {
				KLineActivity.this.maxShareLabel = Math.ceil(KLineActivity.this.maxShareLabel / 10000) * 10000;
			} else {
				KLineActivity.this.maxShareLabel = Math.ceil(KLineActivity.this.maxShareLabel / 100) * 100;
			}
			// A ceiling of zero, from an all-zero volume window, is raised to 100 because paintData
			// divides bar heights by it.
			if (KLineActivity.this.maxShareLabel == 0) {
				KLineActivity.this.maxShareLabel = 100;
			}
		}

		/**
		 * 向下移动
		 */
		private void moveDown() {
			KLineActivity.this.isDrawLine = false;
			KLineActivity.this.linePosition = 0;
			// screenIndex wraps in both directions over the length of maxPrice, so moving down from 0
			// goes to the last entry.
			KLineActivity.this.screenIndex = (KLineActivity.this.screenIndex - 1 < 0 ? KLineActivity.this.maxPrice.length - 1 : KLineActivity.this.screenIndex - 1);
			postInvalidate();
		}

		/**
		 * 移动线
		 */
		private void moveLine(int x) {
			if (KLineActivity.this.isLock)
				return;//锁定
			if (x > KLineActivity.this.frameX) {
				// The touch x is turned into a column index relative to the frame's left edge, at
				// lineSpan pixels per bar.
				int flag = (int) ((x - KLineActivity.this.frameX) / (KLineActivity.this.lineSpan));
				if (KLineActivity.this.isDrawLine) {
					// Tapping past the last bar while the cursor is shown hides the cursor and parks
					// it on the last bar.
					if (flag + 0 > KLineActivity.this.positionList.length - 1) {
						KLineActivity.this.linePosition = KLineActivity.this.positionList.length - 1;
						KLineActivity.this.isDrawLine = false;
					} else {
						KLineActivity.this.linePosition = flag + 0;

					}
				} else {
					KLineActivity.this.isDrawLine = true;
					KLineActivity.this.linePosition = flag + 0;
				}
				// The result is clamped to the valid range of positionList in every case.
				KLineActivity.this.linePosition = (KLineActivity.this.linePosition > KLineActivity.this.positionList.length - 1 ? KLineActivity.this.positionList.length - 1
						: KLineActivity.this.linePosition);
				KLineActivity.this.linePosition = (KLineActivity.this.linePosition < 0 ? 0 : KLineActivity.this.linePosition);
			} else {
				KLineActivity.this.linePosition = 0;
				KLineActivity.this.isDrawLine = false;
			}
			postInvalidate();
		}

		/**
		 * 移动屏幕
		 */
		private boolean moveScreen(int x) {
			// The return value becomes touchMove. It stays true once any shift has happened during the
			// gesture, so the lift that follows does not place a cursor.
			boolean result = KLineActivity.this.touchMove;
			if (KLineActivity.this.isLock)
				return result;//锁定
			if (x > KLineActivity.this.frameX) {
				 // Dragging left (x below touchX) gives a positive shift and shows later bars. Example
				 // with lineSpan 8: a 20px drag moves the window by 2 bars.
				 int flag = (int) ((KLineActivity.this.touchX - x) / (KLineActivity.this.lineSpan));
				// touchX is reset only after at least one whole bar of shift. Smaller moves therefore
				// add up instead of being lost.
				if(Math.abs(flag) > 0) {
					KLineActivity.this.startIndex = flag + KLineActivity.this.startIndex;
					KLineActivity.this.startIndex = KLineActivity.this.startIndex > 0 ? KLineActivity.this.startIndex : 0; 
					KLineActivity.this.startIndex = KLineActivity.this.startIndex < KLineActivity.this.maxStartIndex ? KLineActivity.this.startIndex : KLineActivity.this.maxStartIndex;
					KLineActivity.this.touchX = x;
					KLineActivity.this.isDrawLine = false;
					postInvalidate();
					result = true;
				}
			}
			return result;
		}

		/**
		 * 向上移动
		 */
		private void moveUp() {
			KLineActivity.this.isDrawLine = false;
			KLineActivity.this.linePosition = 0;
			// Wraps forward to 0 after the last entry.
			KLineActivity.this.screenIndex = (KLineActivity.this.screenIndex + 1) % (KLineActivity.this.maxPrice.length);
			postInvalidate();
		}

		/**
		 * 绘制当前实时行情x轴数据
		 * 
		 * @param canvas
		 * @param x
		 * @param y
		 * @param width
		 * @param height
		 */
		private void paintData(Canvas canvas, int x, int y, float width, float height) {
			int start = 0, end = 0;
			KLineActivity.this.dataLength = (KLineActivity.this.dataLength > KLineActivity.this.kline.subList.size() ? KLineActivity.this.kline.subList.size() : KLineActivity.this.dataLength);
		 
			end = KLineActivity.this.startIndex + KLineActivity.this.ITEMS_PER_PAGE;
			end = end > KLineActivity.this.dataLength ? KLineActivity.this.dataLength : end;
		
			KLineActivity.this.startIndex = KLineActivity.this.startIndex < 0 ? 0 : KLineActivity.this.startIndex;
			KLineActivity.this.startIndex = KLineActivity.this.startIndex > KLineActivity.this.maxStartIndex ? KLineActivity.this.maxStartIndex : KLineActivity.this.startIndex;
		 
			// If the window would be empty (end not past start), the previous endIndex is kept instead
			// of producing a zero-width window.
			KLineActivity.this.endIndex = (end <= KLineActivity.this.startIndex ? KLineActivity.this.endIndex : end);
			start = KLineActivity.this.startIndex;
			initMaxLabel(start, KLineActivity.this.endIndex);
			// positionList holds one x centre per visible bar and is indexed relative to startIndex.
			// The cursor, the note box and the key handlers all index into it.
			KLineActivity.this.positionList = new float[KLineActivity.this.endIndex - KLineActivity.this.startIndex];
			// A flat range is widened down to zero so the bars get a usable scale instead of dividing
			// by zero.
			if (KLineActivity.this.maxPriceLabel == KLineActivity.this.minPriceLabel) {
				KLineActivity.this.minPriceLabel = 0;
			}
			double priceAreaUnit = (KLineActivity.this.maxPriceLabel - KLineActivity.this.minPriceLabel);
			// If the range is still zero, the unit becomes huge so every value maps to height 0 rather
			// than to infinity.
			priceAreaUnit = (priceAreaUnit == 0 ? Double.MAX_VALUE : priceAreaUnit);
			double shareAreaUnit = KLineActivity.this.maxShareLabel;
			float priceAreaHeight = (height / 3.0f) * 2;
			float shareAreaHeight = (height / 3.0f);
			float lineHalf = KLineActivity.this.lineSpan / 2f;
			boolean isDrawHigh = false, isDrawLow = false;
			int openY = 0, closeY = 0, highY = 0, lowY = 0, shareY = 0, currentColor = 0;

			// Everything drawn until the restore below is clipped to the chart frame, so bars and
			// average lines scrolled past the edge do not spill onto the axis labels.
			canvas.save();
			canvas.clipRect(KLineActivity.this.frameX, KLineActivity.this.frameY, KLineActivity.this.frameX + width, KLineActivity.this.frameY + height);
			String[] setFlags = KLineActivity.this.getDealMessagePosition();
			Rect r = new Rect();
			KLineActivity.this.p.getTextBounds(KLineActivity.this.res.getString(GlobalUtil.getResourcesID(KLineActivity.this.res, "sale_label", "string")), 0, 1, r);
			int w = r.width();
			int h = r.height();
			for (int i = KLineActivity.this.startIndex; i < KLineActivity.this.endIndex; i++) {
				// Values are heights measured up from the bottom of the price area. The drawing code
				// converts them with y + priceAreaHeight - value, so a larger price sits higher on
				// screen.
				openY = (int) (((KLineActivity.this.openList[i] - KLineActivity.this.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
				closeY = (int) (((KLineActivity.this.closeList[i] - KLineActivity.this.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
				highY = (int) (((KLineActivity.this.highList[i] - KLineActivity.this.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
				lowY = (int) (((KLineActivity.this.lowList[i] - KLineActivity.this.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
				shareY = (int) ((KLineActivity.this.shareList[i] * shareAreaHeight) / shareAreaUnit);
				int avgIndex = i - KLineActivity.this.startIndex;

				// Average segments run from this bar to the next, so none starts at the last visible
				// bar.
				if(i < KLineActivity.this.endIndex - 1){
					if (i >= 4 && KLineActivity.this.average5 != null && KLineActivity.this.share5 != null) {
						int flag5 = (int) (((KLineActivity.this.average5[i - 4] - KLineActivity.this.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
						int flagNext5 = (int) (((KLineActivity.this.average5[i - 3] - KLineActivity.this.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
						if (flag5 >= 0 && flag5 >= 0) {
							KLineActivity.this.p.setColor(avgColors[0]); 
							canvas.drawLine(x + avgIndex * KLineActivity.this.lineSpan + lineHalf, y + (priceAreaHeight) - flag5,// 向量起点x,y
									x + (avgIndex + 1) * KLineActivity.this.lineSpan + lineHalf, y + (priceAreaHeight) - flagNext5,// 向量终点x,y
									KLineActivity.this.p);// 指定的画笔
						}
						flag5 = (int) ((KLineActivity.this.share5[i - 4] * shareAreaHeight) / shareAreaUnit);
						flagNext5 = (int) ((KLineActivity.this.share5[i - 3] * shareAreaHeight) / shareAreaUnit);
						if (flag5 >= 0 && flag5 >= 0) {
							KLineActivity.this.p.setColor(avgColors[0]); 
							canvas.drawLine(x + avgIndex * KLineActivity.this.lineSpan + lineHalf, y + height - flag5, x + (avgIndex + 1) * KLineActivity.this.lineSpan + lineHalf,
									y + height - flagNext5, KLineActivity.this.p);
						}
					}
					if (i >= 9 && KLineActivity.this.average10 != null && KLineActivity.this.share10 != null) {
						int flag10 = (int) (((KLineActivity.this.average10[i - 9] - KLineActivity.this.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
						int flagNext10 = (int) (((KLineActivity.this.average10[i - 8] - KLineActivity.this.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
						if (flag10 >= 0 && flag10 >= 0) {
							KLineActivity.this.p.setColor(avgColors[1]);
							canvas.drawLine(x + avgIndex * KLineActivity.this.lineSpan + lineHalf, y + (priceAreaHeight) - flag10, x + (avgIndex + 1) * KLineActivity.this.lineSpan + lineHalf,
									y + (priceAreaHeight) - flagNext10, KLineActivity.this.p);
						}
						flag10 = (int) ((KLineActivity.this.share10[i - 9] * shareAreaHeight) / shareAreaUnit);
						flagNext10 = (int) ((KLineActivity.this.share10[i - 8] * shareAreaHeight) / shareAreaUnit);
						if (flag10 >= 0 && flag10 >= 0) {
							KLineActivity.this.p.setColor(avgColors[1]);
							canvas.drawLine(x + avgIndex * KLineActivity.this.lineSpan + lineHalf, y + height - flag10, x + (avgIndex + 1) * KLineActivity.this.lineSpan + lineHalf,
									y + height - flagNext10, KLineActivity.this.p);
						}
					}
					if (i >= 19 && KLineActivity.this.average20 != null && KLineActivity.this.share20 != null) {
						int flag20 = (int) (((KLineActivity.this.average20[i - 19] - KLineActivity.this.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
						int flagNext20 = (int) (((KLineActivity.this.average20[i - 18] - KLineActivity.this.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
						if (flag20 >= 0 && flag20 >= 0) {
							KLineActivity.this.p.setColor(avgColors[2]);
							canvas.drawLine(x + avgIndex * KLineActivity.this.lineSpan + lineHalf, y + (priceAreaHeight) - flag20, x + (avgIndex + 1) * KLineActivity.this.lineSpan + lineHalf,
									y + (priceAreaHeight) - flagNext20, KLineActivity.this.p);
						}
						flag20 = (int) ((KLineActivity.this.share20[i - 19] * shareAreaHeight) / shareAreaUnit);
						flagNext20 = (int) ((KLineActivity.this.share20[i - 18] * shareAreaHeight) / shareAreaUnit);
						if (flag20 >= 0 && flag20 >= 0) {
							KLineActivity.this.p.setColor(avgColors[2]);
							canvas.drawLine(x + avgIndex * KLineActivity.this.lineSpan + lineHalf, y + height - flag20, x + (avgIndex + 1) * KLineActivity.this.lineSpan + lineHalf,
									y + height - flagNext20, KLineActivity.this.p);
						}
					}
				}
				// 价格线
				int highLineY = 0, lowLineY = 0;
				// An open equal to the close counts as a rising bar and takes the RED colour.
				if ((KLineActivity.this.openList[i] <= KLineActivity.this.closeList[i])) {
					currentColor = KLineActivity.this.RED;
					highLineY = closeY;
					lowLineY = openY;
				} else {
					currentColor = KLineActivity.this.GREEN;
					highLineY = openY;
					lowLineY = closeY;
				}
				KLineActivity.this.positionList[avgIndex] = (float) (x + avgIndex * KLineActivity.this.lineSpan + KLineActivity.this.pixelWidth / 2f + 1);
				if (KLineActivity.this.highList[i] == KLineActivity.this.highPrice && !isDrawHigh) {
					paintHighLow(canvas, KLineActivity.this.positionList[avgIndex], y + priceAreaHeight - highY, priceAreaHeight, true, KLineActivity.this.highPrice);
					isDrawHigh = true;
				}
				if (KLineActivity.this.lowList[i] == KLineActivity.this.lowPrice && !isDrawLow) {
					paintHighLow(canvas, KLineActivity.this.positionList[avgIndex], y + priceAreaHeight - lowY, priceAreaHeight, false, KLineActivity.this.lowPrice);
					isDrawLow = true;
				}

				KLineActivity.this.p.setColor(currentColor);// 设置颜色
				if ((KLineActivity.this.openList[i] <= KLineActivity.this.closeList[i])) {// 收盘>开盘
					KLineActivity.this.p.setStyle(Style.FILL);// 实心
					// When the body rounds to zero height, a horizontal line is drawn so the bar stays
					// visible.
					if (highLineY == lowLineY){
						canvas.drawLine(x + avgIndex * KLineActivity.this.lineSpan + 1, y + priceAreaHeight - highLineY, x + avgIndex * KLineActivity.this.lineSpan + 1
								+ KLineActivity.this.pixelWidth, y + priceAreaHeight - lowLineY, KLineActivity.this.p);
					} else {
						// With usage 0, rising bodies are drawn hollow and falling bodies solid. Any
						// other usage draws both solid.
						if (GlobalUtil.usage == 0)
							KLineActivity.this.p.setStyle(Style.STROKE);// 空心

						canvas.drawRect(x + avgIndex * KLineActivity.this.lineSpan + 1, y + priceAreaHeight - highLineY, x + avgIndex * KLineActivity.this.lineSpan + 1 + KLineActivity.this.pixelWidth, y
								+ priceAreaHeight - lowLineY, KLineActivity.this.p);
					}
				} else {// 收盘<开盘
					KLineActivity.this.p.setStyle(Style.FILL);// 实心
					if (highLineY == lowLineY) {
						canvas.drawLine(x + avgIndex * KLineActivity.this.lineSpan + 1, y + priceAreaHeight - highLineY, x + avgIndex * KLineActivity.this.lineSpan + 1
								+ KLineActivity.this.pixelWidth, y + priceAreaHeight - lowLineY, KLineActivity.this.p);
					} else {
						canvas.drawRect(x + avgIndex * KLineActivity.this.lineSpan + 1, y + priceAreaHeight - highLineY, x + avgIndex * KLineActivity.this.lineSpan + 1 + KLineActivity.this.pixelWidth, y
								+ priceAreaHeight - lowLineY, KLineActivity.this.p);
					}
				}

				// setFlags is indexed by the absolute bar index, not by the position in the window.
				String flag = setFlags[i];// 是否取买卖派生点信息
				// The upper wick is drawn only when the high is at or above the body top. The S arrow
				// is tied to that wick, and the B arrow to the lower wick below.
				if (highY >= highLineY) {
					// 上影线
					canvas.drawLine(KLineActivity.this.positionList[avgIndex], y + priceAreaHeight - highLineY, KLineActivity.this.positionList[avgIndex], y + priceAreaHeight - highY, KLineActivity.this.p);
					if ("S".equals(flag)) {
						float arrowY = 0;
						// If the sell arrow would start above the frame top, it is pushed down by the
						// overflow so it stays visible.
						if ((y + priceAreaHeight - highY - w * 3) < KLineActivity.this.frameY) {
							arrowY = KLineActivity.this.frameY - (y + priceAreaHeight - highY - w * 3); 
						}
						drawDownArrow(canvas, KLineActivity.this.p, KLineActivity.this.positionList[avgIndex], y + priceAreaHeight - highY - w * 2 + arrowY, w);
					}
				}
				if (lowY <= lowLineY) {
					canvas.drawLine(KLineActivity.this.positionList[avgIndex], y + priceAreaHeight - lowY, KLineActivity.this.positionList[avgIndex], y + priceAreaHeight - lowLineY, KLineActivity.this.p);
					if ("B".equals(flag)) {
						KLineActivity.this.p.setStyle(Style.FILL);// 实心
						drawUpArrow(canvas, KLineActivity.this.p, KLineActivity.this.positionList[avgIndex], y + priceAreaHeight - lowLineY + w * 2, w);
					}
				}

				/**
				 * 成交量
				 */
				KLineActivity.this.p.setColor(currentColor);

				if ((KLineActivity.this.openList[i] <= KLineActivity.this.closeList[i])) {// 收盘>开盘
					KLineActivity.this.p.setStyle(Style.FILL);// 实心
					if (shareY == 0){
						canvas.drawLine(x + avgIndex * KLineActivity.this.lineSpan + 1, y + height, x + avgIndex * KLineActivity.this.lineSpan + 1 + KLineActivity.this.pixelWidth, y + height,
								KLineActivity.this.p);
					} else {
						if (GlobalUtil.usage == 0)
							KLineActivity.this.p.setStyle(Style.STROKE);// 空心
						canvas.drawRect(x + avgIndex * KLineActivity.this.lineSpan + 1, y + height - shareY, x + avgIndex * KLineActivity.this.lineSpan + 1 + KLineActivity.this.pixelWidth, y + height,
								KLineActivity.this.p);
					}
				} else {// 收盘<开盘
					KLineActivity.this.p.setStyle(Style.FILL);// 实心
					if (shareY == 0){
						canvas.drawLine(x + avgIndex * KLineActivity.this.lineSpan + 1, y + height, x + avgIndex * KLineActivity.this.lineSpan + 1 + KLineActivity.this.pixelWidth, y + height,
								KLineActivity.this.p);
					} else {
						canvas.drawRect(x + avgIndex * KLineActivity.this.lineSpan + 1, y + height - shareY, x + avgIndex * KLineActivity.this.lineSpan + 1 + KLineActivity.this.pixelWidth, y + height,
								KLineActivity.this.p);
					}
				}
			}

			canvas.restore();

			/**
			 * 绘制坐标文字值
			 */
			// 文字坐标单元
			float priceAreaStepOffset = (priceAreaHeight) / 4;
			double priceStep = (KLineActivity.this.maxPriceLabel - KLineActivity.this.minPriceLabel) / 4;

			// 绘制价格
			KLineActivity.this.p.setColor(0xFFC6C6C6);
			String price = StringUtil.subNumber(NumberUtil.decimalFormat(KLineActivity.this.maxPriceLabel, KLineActivity.this.accuracy), 7);
			// 价格4/4
			canvas.drawText(price, (KLineActivity.this.frameX - KLineActivity.this.p.measureText(price)), y + h - 2, KLineActivity.this.p);
			price = StringUtil.subNumber(NumberUtil.decimalFormat(KLineActivity.this.maxPriceLabel - priceStep, KLineActivity.this.accuracy), 7);
			// 价格3/4
			canvas.drawText(price, (KLineActivity.this.frameX - KLineActivity.this.p.measureText(price)), y + priceAreaStepOffset + (h >> 1) - 2, KLineActivity.this.p);
			price = StringUtil.subNumber(NumberUtil.decimalFormat(KLineActivity.this.maxPriceLabel - priceStep * 2, KLineActivity.this.accuracy), 7);
			// 价格2/4
			canvas.drawText(price, (KLineActivity.this.frameX - KLineActivity.this.p.measureText(price)), y + priceAreaStepOffset * 2 + (h >> 1) - 2, KLineActivity.this.p);
			price = StringUtil.subNumber(NumberUtil.decimalFormat(KLineActivity.this.maxPriceLabel - priceStep * 3, KLineActivity.this.accuracy), 7);
			// 价格1/4
			canvas.drawText(price, (KLineActivity.this.frameX - KLineActivity.this.p.measureText(price)), y + priceAreaStepOffset * 3 + (h >> 1) - 2, KLineActivity.this.p);
			price = StringUtil.subNumber(NumberUtil.decimalFormat(KLineActivity.this.maxPriceLabel - priceStep * 4, KLineActivity.this.accuracy), 7);
			// 价格0/4
			canvas.drawText(price, (KLineActivity.this.frameX - KLineActivity.this.p.measureText(price)), y + (priceAreaHeight) - 2, KLineActivity.this.p);
			String share = "";
			// The volume area gets two labels, the ceiling and half of it, spaced evenly within the
			// area after the text height is subtracted.
			float shareAreaStepOffset = (shareAreaHeight - h) / 2f;
			double shareStep = KLineActivity.this.maxShareLabel / 2;
			for (int i = 0; i < 2; i++) {
				share = StringUtil.subNumber(NumberUtil.volumeFormat(KLineActivity.this.maxShareLabel - shareStep * i, GlobalUtil.language, true), 7);
				canvas.drawText(share, (KLineActivity.this.frameX - KLineActivity.this.p.measureText(share)), y + height - shareAreaStepOffset * (2 - i) - 2, KLineActivity.this.p);
			}
			/**
			 * 绘制时间日期
			 */
			if (KLineActivity.this.startIndex < KLineActivity.this.kline.subList.size()) {
				KLineChildren firstModel = (KLineChildren) KLineActivity.this.kline.subList.get(KLineActivity.this.startIndex);
				// The last date comes from the last visible bar, clamped to the end of the list.
				int endNum = (KLineActivity.this.endIndex > KLineActivity.this.kline.subList.size() ? KLineActivity.this.kline.subList.size() - 1 : KLineActivity.this.endIndex - 1);
				KLineChildren lastModel = (KLineChildren) KLineActivity.this.kline.subList.get(endNum);
				String beginDate = StringUtil.formatDate(String.valueOf(firstModel.date), false);
				KLineActivity.this.getTextRect(beginDate, KLineActivity.this.p.getTextSize());
				KLineActivity.this.p.setColor(0xFFC6C6C6);
				canvas.drawText(beginDate, x, y + h + height - 2, KLineActivity.this.p);
				if (lastModel.date != firstModel.date) {
					String endDate = StringUtil.formatDate(String.valueOf(lastModel.date), false);
					float endXX = 0;
					// The end date goes at the right end of the drawn bars, but never past the frame's
					// right edge. It is also kept at least w1 to the right of the begin date, so the
					// two never overlap.
					endXX = (x + KLineActivity.this.lineSpan * (KLineActivity.this.endIndex - KLineActivity.this.startIndex) < (x + width - KLineActivity.this.p.measureText(endDate) - 1) ? x
							+ KLineActivity.this.lineSpan * (KLineActivity.this.endIndex - KLineActivity.this.startIndex) : (x + width - KLineActivity.this.p.measureText(endDate) - 1));
					endXX = (!(endXX > x + KLineActivity.this.p.measureText(beginDate) + KLineActivity.this.w1) ? x + KLineActivity.this.p.measureText(beginDate) + KLineActivity.this.w1 : endXX);
					canvas.drawText(endDate, endXX, y + h + height - 2, KLineActivity.this.p);
				}
			}
	
		}

		/**
		 * 绘制最大值(最高和最低)
		 * 
		 * @param canvas
		 * @param price
		 */
		private void paintHighLow(Canvas canvas, float startX,float y,float height,boolean isHeight,double price) {
			String number = NumberUtil.decimalFormat(price, KLineActivity.this.accuracy);
			KLineActivity.this.p.setColor(KLineActivity.this.res.getColor(GlobalUtil.getResourcesID(KLineActivity.this.res, "white", "color")));

			KLineActivity.this.p.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(startX, y, 3.0f, KLineActivity.this.p);

			if (isHeight) {
				// The high label is kept below the frame top. The low label is placed half a font
				// height under its point unless that would leave the price area, in which case it sits
				// on the area's bottom edge.
				y = y < KLineActivity.this.frameY + KLineActivity.this.fontHeight ? KLineActivity.this.frameY + KLineActivity.this.fontHeight - 3 : y;
			} else {
				y = (y < KLineActivity.this.frameY + height - KLineActivity.this.fontHeight ? y + (KLineActivity.this.fontHeight >> 1) + 3 : KLineActivity.this.frameY + height);
			}
			// Labels in the left half are written to the right of the point and those in the right
			// half to its left, so they stay inside the view.
			if (startX < KLineActivity.this.width >> 1) {
				canvas.drawText(number, startX + 4, y, KLineActivity.this.p);
			} else {
				canvas.drawText(number, startX - KLineActivity.this.p.measureText(number) - 4, y, KLineActivity.this.p);
			}
		}

		/**
		 * 绘制实时行情竖线
		 * 
		 * @param canvas
		 * @param x
		 * @param y
		 * @param width
		 * @param height
		 */
		private void paintLine(Canvas canvas, float x, int y, float width, float height) {
			KLineActivity.this.p.setColor(0xFF858585);
			canvas.drawLine(x, y, x, y + height, KLineActivity.this.p);
		}

		/**
		 * K线显示数据提示框
		 * 
		 * @param canvas
		 */
		private void paintNote(Canvas canvas) {
			// 定义提示框上的字符串
			CharSequence[] titles = KLineActivity.this.res.getTextArray(GlobalUtil.getResourcesID(KLineActivity.this.res, "kline_notes", "array"));
		
			int len = (int) KLineActivity.this.p.measureText(titles[0].toString());
			int w = 4 + len + 8 * KLineActivity.this.w1;
			int h = 4 + titles.length * KLineActivity.this.fontHeight;
			// 提示框位置：side = 1 在左边，side = 2在右边
			int side = (KLineActivity.this.linePosition < (KLineActivity.this.ITEMS_PER_PAGE >> 1) ? 2 : 1);
			int x = 0, y = 0;
			// 向右移1个像素
			x = side == 1 ? 1 : KLineActivity.this.width - w -1;
			y = KLineActivity.this.frameY;
			int m = y + KLineActivity.this.fontHeight;
			int n = GlobalUtil.getStockColor(KLineActivity.this.res, GlobalUtil.usage, 0);
			int p = GlobalUtil.getStockColor(KLineActivity.this.res, GlobalUtil.usage, 1);
			int q = x + 2 + len + KLineActivity.this.w1; // x for drawing price
			KLineActivity.this.p.setStyle(Style.FILL);// 实心
			KLineActivity.this.p.setColor(Color.BLACK);
			KLineActivity.this.p.setAlpha(180);
			// 黑色底
			canvas.drawRect(x + 1, y + 1, x + w, y + h, KLineActivity.this.p);
			KLineActivity.this.p.setAlpha(255);
			KLineActivity.this.p.setStyle(Style.STROKE);
			KLineActivity.this.p.setColor(0xFFC20003);
			// 边框
			canvas.drawRect(x, y, x + w, y + h, KLineActivity.this.p);
			// n1 is the absolute bar index under the cursor.
			int n0 = KLineActivity.this.startIndex, n1 = KLineActivity.this.linePosition + n0;
			KLineActivity.this.p.setColor(Color.WHITE);
			KLineChildren[] mc = new KLineChildren[2];
			mc[1] = (KLineChildren) KLineActivity.this.kline.subList.elementAt(n1);
			double lastClose = 0;
			// Change, percentage and amplitude need the previous close. For the first bar, those rows
			// are written as empty strings.
			if (n1 > 0) {
				mc[0] = (KLineChildren) KLineActivity.this.kline.subList.elementAt(n1 - 1);
				lastClose = mc[0].closePrice;
				// 开
				KLineActivity.this.p.setColor(lastClose > mc[1].openPrice ? p : n);
				canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].openPrice, KLineActivity.this.accuracy), 7), q, m + 1 + KLineActivity.this.fontHeight, KLineActivity.this.p);
				// 高
				KLineActivity.this.p.setColor(lastClose > mc[1].highPrice ? p : n);
				canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].highPrice, KLineActivity.this.accuracy), 7), q, m + 1 + KLineActivity.this.fontHeight * 2, KLineActivity.this.p);
				// 低
				KLineActivity.this.p.setColor(lastClose > mc[1].lowPrice ? p : n);
				canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].lowPrice, KLineActivity.this.accuracy), 7), q, m + 1 + KLineActivity.this.fontHeight * 3, KLineActivity.this.p);
				// 收
				KLineActivity.this.p.setColor(lastClose > mc[1].closePrice ? p : n);
				canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].closePrice, KLineActivity.this.accuracy), 7), q, m + 1 + KLineActivity.this.fontHeight * 4, KLineActivity.this.p);
				// 涨跌额
				canvas.drawText(StringUtil.subNumber(NumberUtil.getUpDown(mc[1].closePrice, lastClose, KLineActivity.this.accuracy), 8), q, m + 1 + KLineActivity.this.fontHeight * 7, KLineActivity.this.p);
				// 涨跌幅
				canvas.drawText(StringUtil.subNumber(NumberUtil.getPercentString((mc[1].closePrice - lastClose) / lastClose), 8), q, m + 1 + KLineActivity.this.fontHeight * 8, KLineActivity.this.p);
				KLineActivity.this.p.setColor(Color.WHITE);
				// 振幅 = (高 - 低) / 昨收
				canvas.drawText(
						StringUtil.subNumber(NumberUtil.decimalFormat((mc[1].highPrice - mc[1].lowPrice) / lastClose * 100, KLineActivity.this.accuracy) + "%", 8), q,
						m + 1 + KLineActivity.this.fontHeight * 9, KLineActivity.this.p);
			} else {
				// 开
				canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].openPrice, KLineActivity.this.accuracy), 7), q, m + 1 + KLineActivity.this.fontHeight, KLineActivity.this.p);
				// 高
				canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].highPrice, KLineActivity.this.accuracy), 7), q, m + 1 + KLineActivity.this.fontHeight * 2, KLineActivity.this.p);
				// 低
				canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].lowPrice, KLineActivity.this.accuracy), 7), q, m + 1 + KLineActivity.this.fontHeight * 3, KLineActivity.this.p);
				// 收
				canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].closePrice, KLineActivity.this.accuracy), 7), q, m + 1 + KLineActivity.this.fontHeight * 4, KLineActivity.this.p);
				canvas.drawText("", q, m + 1 + KLineActivity.this.fontHeight * 7, KLineActivity.this.p);
				canvas.drawText("", q, m + 1 + KLineActivity.this.fontHeight * 8, KLineActivity.this.p);
				canvas.drawText("", q, m + 1 + KLineActivity.this.fontHeight * 9, KLineActivity.this.p);
			}
			// 文本第一项之后(开始)的各项居左显示
			for (int i = 1; i < titles.length; i++) {
				canvas.drawText(titles[i].toString(), x + 2, m + 1 + KLineActivity.this.fontHeight * i, KLineActivity.this.p);
			}
			// 日期属性项居左显示
			canvas.drawText(StringUtil.formatDate(String.valueOf(mc[1].date), true), x + 2, m + 1, KLineActivity.this.p);
			// 量
			canvas.drawText(StringUtil.subNumber(NumberUtil.volumeFormat(mc[1].share, GlobalUtil.language, true), 7), q, m + 1 + KLineActivity.this.fontHeight * 5, KLineActivity.this.p);
			KLineActivity.this.p.setColor(Color.WHITE);
			// 额
			canvas.drawText(StringUtil.subNumber(NumberUtil.volumeFormat(mc[1].turnover, GlobalUtil.language, true), 7), q, m + 1 + KLineActivity.this.fontHeight * 6, KLineActivity.this.p);		
		}

		/**
		 * 画顶部文字
		 * 
		 * @param canvas
		 * @param x
		 * @param y
		 */
		private void paintTopLine(Canvas canvas, int x, int y) {
			float xx = 0;
			y += KLineActivity.this.fontHeight;
			float len = KLineActivity.this.p.measureText("10");
			int n = KLineActivity.this.startIndex + KLineActivity.this.linePosition;
			// With no cursor, the average values shown are for the last index of positionList.
			n = (KLineActivity.this.isDrawLine ? n : KLineActivity.this.positionList.length - 1);
			String flag = "5SMA:";
			// An average value exists only from the 5th, 10th and 20th bar on, matching the array
			// offsets of 4, 9 and 19.
			if (n >= 4 && KLineActivity.this.average5 != null) {
				KLineActivity.this.p.setColor(Color.LTGRAY);
				canvas.drawText(flag, x + xx, y, KLineActivity.this.p);
				xx += KLineActivity.this.p.measureText(flag);
				String number = StringUtil.subNumber(NumberUtil.decimalFormat(KLineActivity.this.average5[n - 4], KLineActivity.this.accuracy), 7);
				KLineActivity.this.p.setColor(avgColors[0]);
				canvas.drawText(number, x + xx, y, KLineActivity.this.p);
				xx += KLineActivity.this.p.measureText(number) + len;
			}
			flag = "10SMA:";
			if (n >= 9 && KLineActivity.this.average10 != null) {
				KLineActivity.this.p.setColor(Color.LTGRAY);
				canvas.drawText(flag, x + xx, y, KLineActivity.this.p);
				xx += KLineActivity.this.p.measureText(flag);
				String number = StringUtil.subNumber(NumberUtil.decimalFormat(KLineActivity.this.average10[n - 9], KLineActivity.this.accuracy), 7);
				KLineActivity.this.p.setColor(avgColors[1]);
				canvas.drawText(number, x + xx, y, KLineActivity.this.p);
				xx += KLineActivity.this.p.measureText(number) + len;
			}
			flag = "20SMA:";
			if (n >= 19 && KLineActivity.this.average20 != null) {
				KLineActivity.this.p.setColor(Color.LTGRAY);
				canvas.drawText(flag, x + xx, y, KLineActivity.this.p);
				xx += KLineActivity.this.p.measureText(flag);
				String number = StringUtil.subNumber(NumberUtil.decimalFormat(KLineActivity.this.average20[n - 19], KLineActivity.this.accuracy), 7);
				KLineActivity.this.p.setColor(avgColors[2]);
				canvas.drawText(number, x + xx, y, KLineActivity.this.p);
			}
		}

		/**
		 * 请求数据
		 */
		private void refresh() { 
			// The Handler is created here on the constructing thread, so parsing in handleMessage and
			// the calls to postInvalidate run on that thread's looper.
			KLineActivity.this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					KLineActivity.this.initTitle();
					GlobalUtil.modelLock = true;
					// isLock stays set while initialData rebuilds, and is released before the view is redrawn.
					KLineActivity.this.isLock = true;
					KLineActivity.this.dataService.model = null;
					GlobalUtil.modelLock = false;
					KLineActivity.this.initialData();
					KLineActivity.this.isLock = false;
					postInvalidate();
					KLineActivity.this.progressDialog.dismiss();
				}
			};

			// In push mode data arrives through the channel request. Otherwise a polling thread runs,
			// but only when interval_time is positive.
			if (GlobalUtil.pushFlag == 1) {
				KLineActivity.this.dataService.currActivity = KLineActivity.this;
				KLineActivity.this.dataService.requestItemChannel(KLineActivity.this.kline.reqCode, 1,1);
			} else {
				/* 刷新间隔大于0时，轮询刷新K线数据 */
				if (GlobalUtil.interval_time > 0){
					new Thread(this).start();
				}
			}
		}

		private void setTouchAction() {
		}

		/**
		 * 缩小
		 */
		private void zoomIn() {
			// The bar width shrinks by one pixel to a minimum of 3, fitting more bars on a page. The
			// page size, the last-page length and the maximum start index are then recomputed from it.
			KLineActivity.this.lineSpan -= 1;
			KLineActivity.this.lineSpan = (KLineActivity.this.lineSpan < 3 ? 3 : KLineActivity.this.lineSpan);
			KLineActivity.this.ITEMS_PER_PAGE = (int) ((KLineActivity.this.frameWidth - 5) / KLineActivity.this.lineSpan);
			KLineActivity.this.lastSpanLength = (int) ((KLineActivity.this.frameWidth - 5 - KLineActivity.this.lastSpan) / KLineActivity.this.lineSpan);
			// maxStartIndex is kept between 0 and dataLength - 1 so the last page is still shown with
			// the trailing lastSpan gap.
			KLineActivity.this.maxStartIndex = KLineActivity.this.dataLength - KLineActivity.this.lastSpanLength;
			KLineActivity.this.maxStartIndex = (KLineActivity.this.maxStartIndex >= KLineActivity.this.dataLength ? KLineActivity.this.dataLength - 1 : KLineActivity.this.maxStartIndex);
			KLineActivity.this.maxStartIndex = (KLineActivity.this.maxStartIndex > 0 ? KLineActivity.this.maxStartIndex : 0);
			KLineActivity.this.startIndex = (KLineActivity.this.startIndex > KLineActivity.this.maxStartIndex ? KLineActivity.this.maxStartIndex : KLineActivity.this.startIndex);
			// One fifth of each slot is the gap between bars and the rest is the body width.
			KLineActivity.this.padding = KLineActivity.this.lineSpan / 5.0f;
			KLineActivity.this.pixelWidth = KLineActivity.this.lineSpan - KLineActivity.this.padding;
			postInvalidate();
		}

		/**
		 * 放大
		 */
		private void zoomOut() {
			// The bar width grows to a maximum of 50. startIndex is not clamped here, because
			// paintData clamps it to maxStartIndex on the next draw.
			KLineActivity.this.lineSpan += 1;
			KLineActivity.this.lineSpan = (KLineActivity.this.lineSpan > 50 ? 50 : KLineActivity.this.lineSpan);
			KLineActivity.this.ITEMS_PER_PAGE = (int) ((KLineActivity.this.frameWidth - 5) / KLineActivity.this.lineSpan);
			KLineActivity.this.lastSpanLength = (int) ((KLineActivity.this.frameWidth - 5 - KLineActivity.this.lastSpan) / KLineActivity.this.lineSpan);
			KLineActivity.this.maxStartIndex = KLineActivity.this.dataLength - KLineActivity.this.lastSpanLength;
			KLineActivity.this.maxStartIndex = (KLineActivity.this.maxStartIndex >= KLineActivity.this.dataLength ? KLineActivity.this.dataLength - 1 : KLineActivity.this.maxStartIndex);
			KLineActivity.this.maxStartIndex = (KLineActivity.this.maxStartIndex > 0 ? KLineActivity.this.maxStartIndex : 0);
			KLineActivity.this.padding = KLineActivity.this.lineSpan / 5.0f;
			KLineActivity.this.pixelWidth = KLineActivity.this.lineSpan - KLineActivity.this.padding;
			postInvalidate();
		}

		@Override
		protected void onDraw(Canvas cas) { try{
			KLineActivity.this.height = KLineActivity.this.layout.getHeight();

			// Each frame is drawn into a new offscreen bitmap, which is copied onto the view canvas
			// and then recycled.
			Bitmap bitmap = Bitmap.createBitmap(KLineActivity.this.width, KLineActivity.this.height, Bitmap.Config.ARGB_8888);
			mCanvas.setBitmap(bitmap);// 关联位图

			int fontHalf = KLineActivity.this.fontHeight >> 1;
			int fontDouble = KLineActivity.this.fontHeight << 1;
			// The plot starts 2.5 font heights down, leaving room for the average line text. Example
			// with fontHeight 20: frameY is 50, and frameHeight is height - 80.
			KLineActivity.this.frameY = fontHalf + fontDouble; 
			drawFrame(mCanvas, 1, fontHalf, KLineActivity.this.width, 
					KLineActivity.this.height, fontDouble, KLineActivity.this.frameX);

			KLineActivity.this.frameHeight = KLineActivity.this.height - (KLineActivity.this.fontHeight << 2);
			KLineActivity.this.bottomY = KLineActivity.this.frameY + KLineActivity.this.frameHeight;
			/**
			 * 实时坐标值
			 */
			paintData(mCanvas, KLineActivity.this.frameX, KLineActivity.this.frameY, KLineActivity.this.frameWidth, KLineActivity.this.frameHeight);

			paintTopLine(mCanvas, 4, 2 + fontHalf);
			// 绘制通透线
			if (KLineActivity.this.isDrawLine) {
				paintLine(mCanvas, KLineActivity.this.positionList[KLineActivity.this.linePosition], KLineActivity.this.frameY, 
						KLineActivity.this.frameWidth,KLineActivity.this.frameHeight);
				paintNote(mCanvas);
			}
			cas.drawBitmap(bitmap, 0,0, KLineActivity.this.p);

			// 释放
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				VMRuntime.getRuntime().gcSoftReferences();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = false;
			// 锁定界面
			if (KLineActivity.this.isLock)
				return result;
				// modelLock is held while a key is handled. The polling thread will not clear
				// dataService.model while it is set.
				GlobalUtil.modelLock = true;
				result = super.onKeyDown(keyCode, event);
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (KLineActivity.this.dataService.model == null) {
						if (KLineActivity.this.isDrawLine) {
							KLineActivity.this.linePosition = (KLineActivity.this.linePosition - 1 < 0 ? 0 : KLineActivity.this.linePosition - 1);
						} else {
							KLineActivity.this.isDrawLine = true;
							// The first left press shows the cursor on the last bar. Later presses
							// move left and stop at 0.
							KLineActivity.this.linePosition = KLineActivity.this.positionList.length - 1;
						}
						postInvalidate();
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (KLineActivity.this.dataService.model == null) {
						if (KLineActivity.this.isDrawLine) {
							// Right presses wrap from the last bar back to 0.
							KLineActivity.this.linePosition = (KLineActivity.this.linePosition + 1) % KLineActivity.this.positionList.length;
						} else {
							KLineActivity.this.isDrawLine = true;
							KLineActivity.this.linePosition = 0;
						}
						postInvalidate();
					}
					break;
				}
				GlobalUtil.modelLock = false;
			return result;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean result = false;
			int pointerCount = event.getPointerCount();
			// 锁定界面
			if (KLineActivity.this.isLock)
				return result;
				GlobalUtil.modelLock = true;
				int action = event.getAction(); 
			
				KLineActivity.this.mx[0] = (int) (event.getX(0));
				KLineActivity.this.my[0] = (int) (event.getY(0));
				if (pointerCount > 1) {
					KLineActivity.this.mx[1] = (int) (event.getX(1));
					KLineActivity.this.my[1] = (int) (event.getY(1));
				} else {
					KLineActivity.this.mx[1] = 0;
					KLineActivity.this.my[1] = 0;
				}
				// 图表底部以下的触摸不处理
				if (KLineActivity.this.my[0] > KLineActivity.this.bottomY){
					GlobalUtil.modelLock = false;
					return result;
				}
				switch (action) { 
				case MotionEvent.ACTION_DOWN: {
					// 单点触摸屏幕
					KLineActivity.this.touchX = KLineActivity.this.mx[0];
					KLineActivity.this.touchY = KLineActivity.this.my[0];
					KLineActivity.this.touchMove = false;
					KLineActivity.this.isMultiTouch = false;
					KLineActivity.this.isZoom = false;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					if (KLineActivity.this.isMultiTouch) {
						double beforeDistance = Math.sqrt(Math.pow(KLineActivity.this.touchX2 - KLineActivity.this.touchX, 2)
								+ Math.pow(KLineActivity.this.touchY2 - KLineActivity.this.touchY, 2));
						double afterDistance = Math.sqrt(Math.pow(KLineActivity.this.mx[1] - KLineActivity.this.mx[0], 2)
								+ Math.pow(KLineActivity.this.my[1] - KLineActivity.this.my[0], 2));
						// A pinch zooms once per gesture step when the finger distance changes by more
						// than one bar width. The start points are then reset so the next step is
						// measured from here.
						if (afterDistance - beforeDistance > KLineActivity.this.lineSpan) {
							zoomOut();
						} else if (beforeDistance - afterDistance > KLineActivity.this.lineSpan) {
							zoomIn();
						}
						KLineActivity.this.linePosition = 0;
						KLineActivity.this.isDrawLine = false;
						KLineActivity.this.touchMove = true;
						KLineActivity.this.isZoom = true;
						KLineActivity.this.touchX = KLineActivity.this.mx[0];
						KLineActivity.this.touchY = KLineActivity.this.my[0];
						KLineActivity.this.touchX2 = KLineActivity.this.mx[1];
						KLineActivity.this.touchY2 = KLineActivity.this.my[1];
					} else {
						// A single-finger vertical drag of more than 1/8 of the view height zooms.
						// Dragging up widens the bars and dragging down narrows them.
						if ((KLineActivity.this.touchY - KLineActivity.this.my[0]) > (KLineActivity.this.height >> 3)) {
							zoomOut();
							KLineActivity.this.linePosition = 0;
							KLineActivity.this.isDrawLine = false;
							KLineActivity.this.touchMove = true;
							KLineActivity.this.isZoom = true;
							KLineActivity.this.touchX = KLineActivity.this.mx[0];
							KLineActivity.this.touchY = KLineActivity.this.my[0];
						} else if ((KLineActivity.this.my[0] - KLineActivity.this.touchY) > (KLineActivity.this.height >> 3)) {
							zoomIn();
							KLineActivity.this.linePosition = 0;
							KLineActivity.this.isDrawLine = false;
							KLineActivity.this.touchMove = true;
							KLineActivity.this.isZoom = true;
							KLineActivity.this.touchX = KLineActivity.this.mx[0];
							KLineActivity.this.touchY = KLineActivity.this.my[0];
						} else if (KLineActivity.this.isDrawLine) {
							if (KLineActivity.this.my[0] > KLineActivity.this.frameY){
								KLineActivity.this.touchMove = false;
								moveLine(KLineActivity.this.mx[0]);
							}
						} else {
							// 移动屏幕
							if (KLineActivity.this.my[0] > KLineActivity.this.frameY) 
								KLineActivity.this.touchMove = moveScreen(KLineActivity.this.mx[0]);
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					// A lift that ends a zoom or a scroll hides the cursor. Only a lift without any
					// movement places the cursor at the touch point.
					if (KLineActivity.this.isZoom){
						KLineActivity.this.isDrawLine = false;
					} else if (KLineActivity.this.touchMove) {
						KLineActivity.this.isDrawLine = false;
					} else { 
						// 画线
						if (KLineActivity.this.my[0] > KLineActivity.this.frameY){ 
							moveLine(KLineActivity.this.mx[0]);
						}
					}
					// touchX is reset to -1 to mark that no gesture is in progress.
					KLineActivity.this.touchX = -1;
					KLineActivity.this.touchX2 = 0;
					KLineActivity.this.touchY2 = 0;
					break;
				}
				case MotionEvent.ACTION_POINTER_2_DOWN: {
					// 多点触摸屏幕
					KLineActivity.this.touchX2 = KLineActivity.this.mx[1];
					KLineActivity.this.touchY2 = KLineActivity.this.my[1];
					KLineActivity.this.isMultiTouch = true;
					KLineActivity.this.isZoom = true;
					break;
				}
				}
				GlobalUtil.modelLock = false;
				result = super.onTouchEvent(event);
				// 事件已处理
				result = true;
			return result;
		}

		@Override
		public void run() {

			try {
				int timer = GlobalUtil.interval_time * 1000;// 刷新时间间隔
				// The thread sleeps before the first poll, and isLoop is checked again after each
				// sleep so it can stop without sending one more request.
				while (KLineActivity.this.isLoop) {
					Thread.sleep(timer);
					if (!KLineActivity.this.isLoop)
						break;
					/* 为空表示没有正在执行的请求，则开始定时轮询 */
					if (KLineActivity.this.dataService.model == null && KLineActivity.this.klineHandler == null) {
						KLineActivity.this.kline.reqType = KLineActivity.this.periodType;
						KLineActivity.this.kline.reqParam = 1;
						KLineActivity.this.kline.state = 0;
						KLineActivity.this.dataService.searchKLine(KLineActivity.this.kline);
						// The fetch runs on its own thread, and the result goes back through the
						// handler so it is parsed off this loop.
						new Thread( new Runnable() {

							@Override
							public void run() {
								try {
									Tools.waittingForResponse(KLineActivity.this.kline);
									KLineActivity.this.handler.sendEmptyMessage(0);
								} catch (QueryTimeoutException e) {
									// On timeout the shared model is cleared and the dialog, if present, is dismissed.
									KLineActivity.this.handleQueryTimeout(e.getModel());
									KLineActivity.this.dataService.model = null;

									if (KLineActivity.this.progressDialog != null) {
										KLineActivity.this.progressDialog.dismiss();
									}
								}
							}

						}).start();
					}
				}
				// After the loop ends, a finished model (state 1) is cleared, but only when no key or
				// touch handler holds modelLock.
				if (!GlobalUtil.modelLock) {
					if(KLineActivity.this.dataService.model != null && KLineActivity.this.dataService.model.state == 1)
						KLineActivity.this.dataService.model = null;
				}
			} catch (Exception e) { 
				Log.e("KLine", "e:" + e);
			}
		}
	}
}
