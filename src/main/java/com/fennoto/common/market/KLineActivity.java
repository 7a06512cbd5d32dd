/*
 * Shows one stock's day or week K-line chart inside a screen of toolbars and menus, and moves
 * between codes, periods and related screens. onResume reads the ids list, title and KLine model
 * from the launching intent, builds the title and bottom toolbars, and copies at most 200 bars
 * into parallel price and volume arrays through initialData. It then sizes the chart frame from
 * the display and hands drawing to a new KLineView. Requests for new bars (convert, next, prev,
 * refresh) go through the shared DataService; a worker thread waits for the reply and posts back
 * to a Handler on the UI thread. DataService.model and klineHandler serve as busy markers that
 * next, prev and refresh check before starting; pushed bars and prices arrive through pushKLine
 * and pushStockPrice.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.KLineChildren;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TimerGraphics;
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
import java.util.Vector;

/**
 * handleQueryTimeout, getActivityStackList, isLocaleChanged, initADRList, getADRImageView,
 * backToPrevActivity and drawTradeTel are not declared here and are inherited from BaseActivity.
 */
public class KLineActivity extends BaseActivity {
	/**
	 * SAR settings: param holds the averaging length (7 bars) and the multiplier (3) that
	 * calcSARVPrice reads as parameters[0] and parameters[1]; LONG (1) and SHORT (2) are the trend
	 * codes it writes into buySellFlag.
	 */
	private static final int kSTCSARVKONST = 3;
	private static final int kSTCSARVLONG = 1;
	private static final int kSTCSARVNUMDAY = 7;
	private static final int kSTCSARVSHORT = 2;
	private static final double[] param = { kSTCSARVNUMDAY, kSTCSARVKONST };
	/**
	 * Stays -1 until onResume finds kline.reqCode in ids; next and prev step it by one and stop at
	 * either end of the list.
	 */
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

	/**
	 * initialData and convert cap it at 200 bars, and it bounds every per-bar array built there.
	 */
	int dataLength = 20;// 绘画数据的实际长度
	/**
	 * Set in onResume to how many lineSpan-wide bars fit into frameWidth less 5 pixels.
	 */
	int ITEMS_PER_PAGE = 50;

	/* Variables Created by MenuListener */
	int periodType = 3;

	/**
	 * Both are reset to false and 0 whenever a new set of bars is loaded by convert or onResume.
	 */
	boolean isDrawLine;
	int linePosition;

	/* Other Variables */
	float lineSpan = 6;
	/**
	 * onResume recomputes it as a fifth of lineSpan and pixelWidth as the rest, so with lineSpan 6
	 * the values are 1.2 and 4.8.
	 */
	float padding = 1;
	float pixelWidth;

	/* Stock Data */
	String[] ids;
	/**
	 * Of the form name[code] after next or prev; stockName is the part before the last '['.
	 */
	String title;
	String stockName;

	/**
	 * Taken from the intent, raised to 2 when it is 0, and handed on to the detail and stock
	 * screens.
	 */
	int accuracy;

	KLine kline;
	/**
	 * Recreated on every onResume and added to KLine_LinearLayout after its old views are removed.
	 */
	KLineView klineView;
	LinearLayout layout;

	/* Variables Created by zoom up and zoom down */
	float[] positionList;// 存储X坐标
	/**
	 * Parallel arrays with one entry per bar in kline.subList order, filled by initialData.
	 */
	double[] openList;
	double[] closeList;
	double[] highList;
	double[] lowList;
	/**
	 * One-element holders so initialData, initAverages and initAverageShare can widen the same
	 * running extreme; resetArgs sets maxima to -1 and minima to Double.MAX_VALUE before each
	 * scan.
	 */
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
	/**
	 * Computed as (frameWidth - 5 - lastSpan) / lineSpan, so three bar widths stay free at the
	 * right edge.
	 */
	int lastSpanLength; // How many items be displayed and, if it doesnt fill
						// the screen, fulfill with blank area
	int startIndex; // The first element to display
	int endIndex; // The last element to display
	private static final int ROUNDLINE = 10;
	boolean isLock = false;

	// for resolution
	int digitWidth;
	private boolean arrowdirection = false;

	private static final int DAY_LINE_ID = 1;
	private static final int WEEK_LINE_ID = 2;
	private static final int PREV_BACK_ID = 3;
	private static final int MAIN_BACK_ID = 4;

	/**
	 * Chosen in onResume from GlobalUtil.usage.
	 */
	int RED;
	int GREEN;
	int ArrowRed;
	int ArrowGreen;

	int[] pointerX = new int[2];
	int[] pointerY = new int[2];

	// touch event
	float lastSpan;
	boolean isMultiTouch;

	/**
	 * Created in onResume before any request can start; convert, next, prev and refresh all show
	 * it.
	 */
	ProgressDialog progressDialog;

	Resources res;

	Handler klineHandler;

	private Dialog menuDialog;

	ToolBar bottomToolBar;

	TextView marketStatusTextView, marketUSTimeTextView;
	/**
	 * Daemon timer created on each onResume and cancelled in onPause.
	 */
	private Timer timer;
	/**
	 * Largest startIndex that still leaves lastSpanLength bars to show, clamped to the range 0 to
	 * dataLength - 1.
	 */
	int maxStartIndex;

	EditText dialogEditText;
	boolean isLoop;
	/**
	 * Intent whose title and KLine were already taken, compared by reference in onResume.
	 */
	private Intent shownIntent;

	/**
	 * Computes a volatility stop line: for each bar after the first kSTCSARVNUMDAY bars with data
	 * it writes a stop value into SARVal and the trend (1 long, 2 short) into buySellFlag. Earlier
	 * entries keep whatever the caller put there, zeros from getDealMessagePosition. The stop sits
	 * parameters[1] times the average true range away from the extreme close of the current trend:
	 * the highest close while long, the lowest while short.
	 */
	private void calcSARVPrice(final double[] allPrice, final double high[], final double low[], final double close[],
			short dataCount, final double SARVal[], final int buySellFlag[], final double parameters[]) {
		// These locals shadow the class constants, so the values in parameters are the ones used.
		final short kSTCSARVNUMDAY = (short) parameters[0];
		final double kSTCSARVKONST = parameters[1];

		short iaf;

		// Fewer than 50 bars, or a non-positive length or multiplier, leaves both output arrays
		// untouched.
		if (dataCount < 50 || kSTCSARVNUMDAY <= 0 || kSTCSARVKONST <= 0)
			return;

		// find the first day with data
		for (iaf = 0; iaf < dataCount; iaf++)
			if (allPrice[iaf] > 0)
				break;

		// Only the first dataCount entries of allPrice are scanned, which getDealMessagePosition
		// fills with highs; iaf is now the first bar with a positive high.
		if (iaf >= dataCount || ((dataCount - iaf) < kSTCSARVNUMDAY)) { // not enough data
			return;
		}

		// Starts in the short trend, so bigestHigh tracks the lowest close until the first flip.
		int trend = kSTCSARVSHORT;
		double sar, bigestHigh, temp1, temp2, trueRange, ATR;
		double tr10;

		bigestHigh = close[iaf];

		// first get the ATR for NUMDAY-days
		tr10 = 0.0;

		// The seed window is bars iaf+1 through iaf+NUMDAY, each compared with the close before
		// it; with iaf 0 and NUMDAY 7 that is bars 1 to 7, and the stop line starts at bar 8.
		short iend = (short) (iaf + kSTCSARVNUMDAY);

		for (iaf++; iaf <= iend; iaf++) {
			// True range is the largest of high minus low, the gap from high to the previous close
			// and the gap from low to the previous close.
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

			// Keeps the lowest close seen, matching the starting short trend.
			bigestHigh = close[iaf] < bigestHigh ? close[iaf] : bigestHigh;
		}

		// Plain mean of the seed true ranges: a total of 14.0 over 7 bars gives ATR 2.0 and, with
		// multiplier 3, a stop distance of 6.0.
		tr10 = tr10 / kSTCSARVNUMDAY;
		ATR = tr10;
		sar = kSTCSARVKONST * ATR;

		// then get the SAR, from the kSTCSARVNUMDAY-th day to the present day
		for (iaf = (short) (iend + 1); iaf < dataCount; iaf++) {
			// Long trend: the stop sits sar below the highest close; a close under it flips to
			// short and restarts the extreme from that close, otherwise the stop is lowered to the
			// bar's low when the low is under it.
			if (trend == kSTCSARVLONG) { // long trend
				SARVal[iaf] = bigestHigh - sar;
				buySellFlag[iaf] = trend;
				if (close[iaf] < SARVal[iaf]) { // change to short trend
					trend = 2;
					buySellFlag[iaf] = trend;
					bigestHigh = close[iaf];
				} else {
					SARVal[iaf] = low[iaf] < SARVal[iaf] ? low[iaf] : SARVal[iaf];
					buySellFlag[iaf] = trend;
					bigestHigh = close[iaf] > bigestHigh ? close[iaf] : bigestHigh;
				}
			} else {
				// Short trend mirrors it: the stop sits sar above the lowest close; a close above
				// it flips to long, otherwise the stop is raised to the bar's high when the high
				// is above it.
				SARVal[iaf] = bigestHigh + sar;
				buySellFlag[iaf] = trend;

				if (close[iaf] > SARVal[iaf]) { // change to long trend
					trend = 1;
					buySellFlag[iaf] = trend;
					bigestHigh = close[iaf];
				} else {
					SARVal[iaf] = high[iaf] > SARVal[iaf] ? high[iaf] : SARVal[iaf];
					buySellFlag[iaf] = trend;
					bigestHigh = close[iaf] < bigestHigh ? close[iaf] : bigestHigh;
				}
			}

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
			// Smoothed update of the true range: with NUMDAY 7, ATR 2.0 and a true range of 3.0
			// the new ATR is (6 * 2.0 + 3.0) / 7, about 2.14.
			ATR = ((kSTCSARVNUMDAY - 1) * ATR + trueRange) / kSTCSARVNUMDAY;

			sar = kSTCSARVKONST * ATR;
		}
	}

	/**
	 * Requests bars of the current periodType for the shown code and redraws when they arrive. The
	 * handler is built before the request so the worker thread can post to it. It takes the reply
	 * only when DataService.model holds a KLine with state 1: it updates the title, caps
	 * dataLength at 200, scrolls to maxStartIndex and rebuilds all arrays. Any other model just
	 * clears the busy markers; on timeout the worker clears them and dismisses the dialog.
	 */
	final void convert() {
		progressDialog.show();
		// A near-zero dim amount leaves the screen behind the progress dialog almost undarkened.
		setBackgroundDim(0.001f);

		// Each request gets a fresh handler, cleared once the K-line is taken; next(), prev() and
		// refresh reject a new request while it is set.
		klineHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// modelLock is raised while the shared model is read and lowered again on both
				// branches before the handler returns.
				if (dataService.model != null && dataService.model.state == 1) {
					GlobalUtil.modelLock = true;
					if (dataService.model instanceof KLine) {
						kline = (KLine) dataService.model;
						dataService.model = null;
						GlobalUtil.modelLock = false;
						klineHandler = null;

						// periodType is taken back from the reply; 3 shows the day text and 4 the
						// week text, and any other value leaves the period part of the title
						// empty.
						periodType = kline.reqType;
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
						// Same 200-bar cap as initialData, needed here because lastSpanLength and
						// maxStartIndex are computed before initialData runs.
						dataLength = kline.subList.size() > 200 ? 200 : kline.subList.size();
						lastSpanLength = (int) ((frameWidth - 5.0f - lastSpan) / lineSpan);
						maxStartIndex = dataLength - lastSpanLength;
						// With 200 bars and 62 fitting, maxStartIndex is 138; with 40 bars it
						// would be -22 and is raised to 0.
						maxStartIndex = maxStartIndex >= dataLength ? dataLength - 1 : maxStartIndex;
						maxStartIndex = maxStartIndex > 0 ? maxStartIndex : 0;
						startIndex = maxStartIndex;

						resetArgs();
						initialData();
						klineView.postInvalidate();

					} else {
						GlobalUtil.modelLock = false;
						klineHandler = null;
					}
					progressDialog.dismiss();
				}
			}
		};

		// reqParam 1 and state 0 mark the shared kline as a fresh request; next, prev and refresh
		// set the same three fields.
		kline.reqType = periodType;
		kline.reqParam = 1;
		kline.state = 0;

		dataService.searchKLine(kline);

		// The wait runs off the UI thread; the result is handed back through klineHandler.
		new Thread(new Runnable() {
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
	 * Inquiry dialog: searches the entered code with the current period.
	 */
	private AlertDialog dialogCreate() {

		// The OK button hands the trimmed text of dialogEditText and the current periodType to
		// SearchKLine; Cancel only closes the dialog.
		return new AlertDialog.Builder(KLineActivity.this).setTitle(GlobalUtil.getResourcesID(res, "inquiry_label", "string"))// 设置对话框标题
				.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"), new DialogInterface.OnClickListener() {// 确定按钮的响应事件
					public void onClick(DialogInterface dialog, int which) {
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
	 * Turns the SAR trend flags into trade marks: an entry is "S" where the trend changes from
	 * long (1) to short, "B" where it changes from short to long, and "" elsewhere, including the
	 * first flagged bar and every bar before the stop line starts. For example, flags
	 * 0,0,2,2,1,1,2 give "","","","","B","","S". The result has one entry for each bar in
	 * kline.subList, not only for the 200 that are drawn.
	 */
	final String[] getDealMessagePosition() {

		Vector subList = kline.subList;

		int i;
		// data packs all highs, then all lows, then all closes; calcSARVPrice reads only its first
		// length entries, the highs, to find the first bar with data.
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
		// calcSARVPrice takes a short count, so the bar count has to stay within 32767.
		short dataCount = (short) length;

		calcSARVPrice(allPrice, high, low, close, dataCount, SARVal, buySellFlag, param);

		// fall-rise signal
		length = buySellFlag.length;
		String[] DealMsgList = new String[length];
		int lastPosition = 0;
		for (int k = 0; k < length; k++) {
			DealMsgList[k] = "";
			int buySellFlagV = buySellFlag[k];

			if (buySellFlagV != 0) {
				// lastPosition 0 means no flag has been seen yet, so the first trend never yields
				// a mark.
				if ((lastPosition != 0) && (lastPosition != buySellFlagV)) {
					DealMsgList[k] = lastPosition == 1 ? "S" : "B";
				}
				lastPosition = buySellFlagV;
			}
		}

		return DealMsgList;
	}

	/**
	 * Measures text at the given size with a fresh anti-aliased Paint: the width comes from
	 * measureText and the height is the rounded-up span from ascent to descent; the rectangle
	 * starts at 0,0.
	 */
	final Rect getTextRect(String text, float fontSize) {

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);
		int textLenght = text.length();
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
	 * Same scheme on closeList: entry k is the mean of closes k through k + numDays, e.g. closes
	 * 10, 11, 12, 13, 14 with numDays 4 give 12.0. Each result widens maxPrice and minPrice so the
	 * price range covers the average lines too; null when there are too few bars.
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
				averageList[i - numDays - startIndex] = sum / (numDays + 1);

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
	 * Builds the indeterminate, non-cancelable progress dialog shown by every request. Its key
	 * listener consumes the first press of the search key and dismisses the dialog on the back
	 * key, even though setCancelable(false) is set.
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

			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0) {
					return true;
				}
				if (i == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Builds or reuses the title ToolBar in topLinearLayout, wires its inquiry, previous and next
	 * buttons, sets the title from title and periodType, and picks the bottom tip line by code
	 * prefix. kline must be set, since it is read before any null test, and the tip tests read the
	 * first and second characters of reqCode.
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
		// Reused on later resumes so only one title bar is ever added.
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
					// Brings an existing instance forward.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(KLineActivity.this, InquiryActivity.class);
					Bundle bundle = new Bundle();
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

		// A tip is fetched only for codes starting with E or e whose second character is a digit;
		// codes starting with N get the fixed US-stock tip, and all others clear it.
		boolean isDigitCode = false;
		boolean isETF = false;
		dataService = DataService.getInstance(0);

		if (kline != null) {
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

			// Blocks the calling thread, the UI thread when reached from onResume, with a limit of
			// 2000; a timeout is only printed, and the tip is cleared when state is not 1
			// afterwards.
			try {
				Tools.waittingForResponse(stockPrice, 2000);
			} catch (QueryTimeoutException e) {
				e.printStackTrace();
			}
			// Clears the shared busy marker whatever the outcome.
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
	 * Rebuilds every per-bar array from kline.subList, taking at most the first 200 bars of the
	 * list, and recomputes the price and volume extremes and the six moving averages. Must run
	 * after kline is set; the averages rely on closeList, shareList and the extreme holders it
	 * creates first.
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
		
		// Fresh one-element holders each time, so that resetArgs below can give them their start
		// values.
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
		// Averages come after the raw scan, so the extremes cover both the bars and the average
		// lines.
		average5 = initAverages(4);
		average10 = initAverages(9);
		average20 = initAverages(19);
		share5 = initAverageShare(4);
		share10 = initAverageShare(9);
		share20 = initAverageShare(19);
	}

	/**
	 * Moves to the next code in ids. Nothing happens when there is no list, only one entry, the
	 * last entry is shown, or a request is pending. Otherwise a worker thread looks up the name,
	 * then fetches the bars, moves the push channel from oldCode to the new code, and posts to
	 * handler.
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

		// The name lookup runs first so title is ready before the bars; both waits share the same
		// timeout path.
		final StockInfo stockInfo = new StockInfo();

		stockInfo.reqCode = kline.reqCode;
		dataService.searchStockInfo(stockInfo);

		new Thread(new Runnable() {
			public void run() {
				try {
					Tools.waittingForResponse(stockInfo);

					stockName = stockInfo.name;
					title = stockName + "[" + Tools.getStockCodeDisplayString(stockInfo.reqCode) + "]";
					dataService.searchKLine(kline);
					Tools.waittingForResponse(kline);
					dataService.requestItemChannel(oldCode, 0, 1);
					// The code now shown takes over the push channel.
					if (GlobalUtil.pushFlag == 1) dataService.requestItemChannel(kline.reqCode, 1, 1);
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
	 * Mirror of next that steps curIndex down and refuses at index 0.
	 */
	final void prev() {
		if (ids == null || ids.length <= 1 || curIndex <= 0 || dataService.model != null || klineHandler != null) {
			return;
		}

		final String oldCode = kline.reqCode;
		// As in next, the index and code stay moved if a lookup times out.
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
					Tools.waittingForResponse(stockInfo);

					stockName = stockInfo.name;
					title = stockName + "[" + Tools.getStockCodeDisplayString(stockInfo.reqCode) + "]";
					dataService.searchKLine(kline);
					Tools.waittingForResponse(kline);
					dataService.requestItemChannel(oldCode, 0, 1);
					// The code now shown takes over the push channel.
					if (GlobalUtil.pushFlag == 1) dataService.requestItemChannel(kline.reqCode, 1, 1);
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
	 * Sets the start values for the running extremes, -1 for maxima and Double.MAX_VALUE for
	 * minima, so the first bar replaces both. The loop runs over maxPrice.length, so the four
	 * holders have to be the same length, which is 1 as initialData builds them.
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
	 * Sets how strongly the window behind progressDialog is darkened; FLAG_DIM_BEHIND has to be on
	 * for dimAmount to take effect.
	 */
	final void setBackgroundDim(float v) {
		WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
		params.dimAmount = v;
		progressDialog.getWindow().setAttributes(params);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Builds the bottom ToolBar and the options-menu dialog once. The bottom bar holds trend,
	 * week-or-day, quote, refresh and back buttons; the menu holds trade items when
	 * GlobalUtil.isTrade is set, add, detail, news, settings and stock items, and an extra quote
	 * item when GlobalUtil.isDelayedService is set.
	 */
	private void setMenuClickListener() {
		LinearLayout bottomLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout",
				"id"));
		// Returns early when the bar already exists, so a resume adds no second bar and menuDialog
		// keeps the one built earlier.
		if (bottomLayout.getChildCount() != 0) {
			return;
		}

		bottomToolBar = new ToolBar(KLineActivity.this, 1, null);
		bottomLayout.addView(bottomToolBar);

		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_trend", "string"),
				GlobalUtil.getResourcesID(res, "menu_fenshi1", "drawable"), GlobalUtil.getResourcesID(res,
						"menu_fenshi2", "drawable")));
		// The middle button offers the other period: week while showing days (3), day while
		// showing weeks (4); any other period gets a member with all-zero ids.
		if (periodType == 3) {
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_week", "string"),
					GlobalUtil.getResourcesID(res, "menu_zhouxian1", "drawable"), GlobalUtil.getResourcesID(res,
							"menu_zhouxian2", "drawable")));
		} else if (periodType == 4) {
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_day", "string"),
					GlobalUtil.getResourcesID(res, "menu_rixian1", "drawable"), GlobalUtil.getResourcesID(res,
							"menu_rixian2", "drawable")));
		} else {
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
					// Switching period starts a request and then relabels the same button to offer
					// the opposite period; the label changes at once, before the bars arrive.
					periodType = 4;
					convert();
					// the week button turns into the day button
					ToolBarMember btn;
					ArrayList<ToolBarMember> toolBarMemberList = bottomToolBar.getmTabMembers();
					for (int i = 0; i < toolBarMemberList.size(); i++) {
						if (toolBarMemberList.get(i).getStringResourceID() == GlobalUtil
								.getResourcesID(res, "bottom_week", "string")) {
							btn = toolBarMemberList.get(i);
							btn.setIconResourceId(GlobalUtil.getResourcesID(res, "menu_rixian1", "drawable"));
							btn.setmSelectedIconResourceId(GlobalUtil.getResourcesID(res, "menu_rixian2", "drawable"));
							btn.setStringResouceId(GlobalUtil.getResourcesID(res, "bottom_day", "string"));
							break;
						}
					}

					bottomToolBar.postInvalidate();
				} else if (resourceId == GlobalUtil.getResourcesID(res, "bottom_day", "string")) {
					periodType = 3;
					convert();

					// the day button turns into the week button
					ToolBarMember btn;
					ArrayList<ToolBarMember> toolBarMemberList = bottomToolBar.getmTabMembers();
					for (int i = 0; i < toolBarMemberList.size(); i++) {
						if (toolBarMemberList.get(i).getStringResourceID() == GlobalUtil
								.getResourcesID(res, "bottom_day", "string")) {
							btn = toolBarMemberList.get(i);
							btn.setIconResourceId(GlobalUtil.getResourcesID(res, "menu_zhouxian1", "drawable"));
							btn.setmSelectedIconResourceId(GlobalUtil.getResourcesID(res, "menu_zhouxian2", "drawable"));
							btn.setStringResouceId(GlobalUtil.getResourcesID(res, "bottom_week", "string"));
							break;
						}
					}
					bottomToolBar.postInvalidate();

				} else if (resourceId == GlobalUtil.getResourcesID(res, "bottom_price", "string")) {
					// With both flags set, codes starting with an upper-case E open a web quote
					// page in the browser, using the code without its first letter or a default
					// code when only the letter remains; other codes open PriceDetail with false.
					if (GlobalUtil.isDelayedService && GlobalUtil.isshowqqprice) {
						String codeWith = kline.reqCode;
						if ('E' != codeWith.charAt(0)) {
							new StartForDetail().foward(KLineActivity.this, codeWith, ids, PriceDetail.class, false);
						} else {
							// codes prefixed with 'E' open the quote page in the browser
							codeWith = codeWith.substring(1);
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
					// Refresh starts only when no request is pending; unlike convert it reports
					// through handler, so klineHandler stays null.
					if (dataService.model == null && klineHandler == null) {
						progressDialog.show();
						setBackgroundDim(0.001f);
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
					// Trading shows the timeout dialog when the broker key is CTS and
					// actionIsBooleanOutTime is set; otherwise the trade screen class is loaded by
					// the name held in GlobalUtil, and a missing class is only printed.
					if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
						GlobalUtil.showScreenOutTimeDialog();

					} else {
						try {
							Verification vt = new Verification();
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
							vt.varify(KLineActivity.this, Class.forName(GlobalUtil.tradeSaleClassName), kline.reqCode, "S");
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}

				} else if (resouceId == GlobalUtil.getResourcesID(res, "menu_add", "string")) {
					Tools.addChoice(KLineActivity.this, kline.reqCode);

				} else if (resouceId == GlobalUtil.getResourcesID(res, "menu_detail", "string")) {
					new EnterDetailList().search(KLineActivity.this, kline.reqCode, title, accuracy, ids, true);

				} else if (resouceId == GlobalUtil.getResourcesID(res, "stock_news", "string")) {
					Intent intent = new Intent();

					intent.setClass(KLineActivity.this, NewsMinesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("code", kline.reqCode);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (resouceId == GlobalUtil.getResourcesID(res, "system_label", "string")) {
					// Items are taken from the systemlist array resource, in the order of that array.
					AlertDialog dialog = new AlertDialog.Builder(KLineActivity.this).setItems(
							GlobalUtil.getResourcesID(res, "systemlist", "array"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which) {
									switch (which) {
									case 0:
										Intent intent = new Intent();
										intent.setClass(KLineActivity.this, ParameterActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										KLineActivity.this.startActivity(intent);
										break;
									case 1:
										new FlowDialog(KLineActivity.this).show();
										break;
									case 2:
										new VersionDialog(KLineActivity.this).show();
										break;
									case 3:
										new HelpDialog(KLineActivity.this).show();
										break;
									case 4:
										Intent intent1 = new Intent();
										intent1.setClass(KLineActivity.this, ServiceActivity.class);
										intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										KLineActivity.this.startActivity(intent1);
										break;
									case 5:
										Intent intent2 = new Intent();
										intent2.setClass(KLineActivity.this, DutyActivity.class);
										intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										KLineActivity.this.startActivity(intent2);
										break;
									case 6:
										Intent intent3 = new Intent();
										intent3.setClass(KLineActivity.this, TradeTelActivity.class);
										intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										KLineActivity.this.startActivity(intent3);
										break;
									}
								}
							}).show();
					// Dims the settings list the same way setBackgroundDim dims the progress
					// dialog.
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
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
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);

				} else if (resouceId == GlobalUtil.getResourcesID(res, "menu_qq_price", "string")) {
					Intent intent = new Intent();
					intent.setClass(KLineActivity.this, QQPriceWebView.class);
					Bundle bundle = new Bundle();
					// The quote page gets fresh StockPrice and TimerGraphics models that carry
					// only the code, plus the ids list.
					StockPrice stockPrice = new StockPrice();
					stockPrice.reqCode = kline.reqCode;
					bundle.putSerializable("stockprice", stockPrice);
					TimerGraphics timer = new TimerGraphics();
					timer.reqCode = kline.reqCode;
					bundle.putSerializable("timergraphics", timer);
					bundle.putStringArray("ids", ids);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
		});
		// Built once here; onMenuOpened shows it.
		menuDialog = customizeMenu.createMenuDailog();
	}

	public KLine getKLine() {
		return kline;
	}

	public StockPrice getStockPrice() {
		return stockPrice;
	}

	/**
	 * Returns the current time shifted back by GlobalUtil.usTimeSpacing, formatted in GMT as
	 * yyyy-MM-dd HH:mm with an EST suffix, for codes starting with N; every other code gets an
	 * empty string. kline must be set.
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

	/**
	 * Only sets up the window, the layout and the two status labels; chart data is loaded in
	 * onResume, so it is rebuilt each time the screen returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();

		GlobalUtil.setLocale(res);

		setContentView(GlobalUtil.getResourcesID(res, "market_kline", "layout"));

		marketUSTimeTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "marketUSTimeTextView", "id"));
		marketStatusTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "marketStatusTextView", "id"));

		super.drawTradeTel(KLineActivity.this);
	}

	/**
	 * A single placeholder item lets the menu key work; onMenuOpened shows the custom dialog
	 * instead and returns false, so the system menu never opens.
	 */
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

	/**
	 * Stops the clock updates and, when push is on, detaches from DataService and sends
	 * requestItemChannel(code, 0, 1) for the shown code, the same call next and prev make for the
	 * code they leave; onResume recreates the timer.
	 */
	@Override
	protected void onPause() {
		isLoop = false;
		if (timer != null) {
			timer.cancel();
		}
		if (GlobalUtil.pushFlag == 1) {
			dataService.currActivity = null;
			dataService.requestItemChannel(kline.reqCode, 0, 1);
		}
		super.onPause();
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Does the whole set-up each time the screen returns: layout weights by orientation, colours,
	 * the intent, the portrait hand-off for sensor resumes, a title refresh after a locale change,
	 * history and stock-map updates, toolbars, data arrays, chart geometry, a new KLineView, the
	 * US status request and the 30-second clock. kline has to be non-null by the time
	 * Tools.addHistory runs.
	 */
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

		// usage 0 pairs red with cyan; other values use pure red and pure green.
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
			// ids are read again on every resume, while title and kline are read only from a new
			// intent.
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
			// On a sensor resume the top entry of the activity stack list is dropped, and in
			// portrait the screen forwards straight to prevClass and returns before any view is
			// built.
			if (sensorResume) {
				List stack = getActivityStackList();
				stack.remove(stack.size() - 1);
			}

			if (sensorResume && (Tools.getScreenOrientation(KLineActivity.this) == Configuration.ORIENTATION_PORTRAIT)) {
				StartForDetail start = new StartForDetail();
				start.foward(KLineActivity.this, kline.reqCode, ids, prevClass, false);
				return;
			}

			// After a locale change the name is fetched again on the UI thread with a limit of
			// 1000, and the title becomes the bare name without the [code] part.
			if (isLocaleChanged()) {
				final StockInfo stockInfo = new StockInfo();
				stockInfo.reqCode = kline.reqCode;
				dataService.searchStockInfo(stockInfo);
				try {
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

		// curIndex keeps its previous value, -1 at first, when the code is not in ids.
		if (ids != null && kline != null) {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].equals(kline.reqCode)) {
					curIndex = i;
					break;
				}
			}
		}

		if (this.accuracy == 0) {
			this.accuracy = 2;
		}

		// width leaves one pixel spare; height is capped at 800 and then reduced by 50.
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth() - 1;
		height = display.getHeight();
		height = height > 800 ? 800 : height;
		height -= 50;

		Tools.addHistory(kline.reqCode);

		stockName = title;
		if (title != null && title.indexOf("[") >= 0)
			stockName = title.substring(0, title.lastIndexOf("["));

		// Records accuracy|name for codes not in the default list, so accuracy 2 gives a value
		// starting with "2|".
		if (!(GlobalUtil.defaultStockKey).contains(kline.reqCode)) {
			GlobalUtil.allStockMap.put(kline.reqCode, this.accuracy + "|" + stockName);
		}

		initProgressDialog();

		initTitle();

		// A throwaway TextView supplies a Paint with default text settings for measuring digit
		// width and line height.
		TextView textView = new TextView(KLineActivity.this);
		p = textView.getPaint();

		layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "KLine_LinearLayout", "id"));
		isDrawLine = false;
		linePosition = 0;

		// Only a starting value; initialData replaces it with the real bar count, capped at 200.
		dataLength = 200;
		this.initialData();

		setMenuClickListener();

		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp12", "dimen"));
		} else {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp15", "dimen"));
		}

		FontMetrics mFontMetrics = p.getFontMetrics();
		// Measured from the font's top line to its descent; the two status labels are padded by
		// it.
		fontHeight = (int) (Math.ceil(mFontMetrics.descent - mFontMetrics.top));

		marketUSTimeTextView.setPadding(50, 0, 0, fontHeight >> 1);
		marketStatusTextView.setPadding(5, 0, 0, fontHeight + (fontHeight >> 1));

		digitWidth = (int) p.measureText("2");

		// Seven digit widths are kept for the Y-axis labels, and the chart frame gets the rest.
		frameX = digitWidth * 7;

		// 除掉Y轴刻度之后剩余的宽度
		frameWidth = width - frameX;
		// With width 479 and digitWidth 10: frameX 70, frameWidth 409, ITEMS_PER_PAGE (409 - 5) /
		// 6 = 67, lastSpanLength (409 - 5 - 18) / 6 = 64, and with 200 bars maxStartIndex 136.
		padding = lineSpan / 5;
		pixelWidth = lineSpan - padding;
		ITEMS_PER_PAGE = ((int) ((frameWidth - 5) / (lineSpan)));

		lastSpan = 3 * lineSpan;
		lastSpanLength = (int) ((frameWidth - 5 - lastSpan) / (lineSpan));

		maxStartIndex = dataLength - lastSpanLength;
		maxStartIndex = maxStartIndex >= dataLength ? (dataLength - 1) : maxStartIndex;
		maxStartIndex = maxStartIndex > 0 ? maxStartIndex : 0;
		startIndex = maxStartIndex;

		// Old chart views are removed so only the new KLineView is shown.
		layout.removeAllViews();
		klineView = new KLineView(this, this);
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

		// US codes (starting with N) get a price request whose reply fills the market status line;
		// all other codes get an empty status.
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
						if (e instanceof QueryTimeoutException) {
							handleQueryTimeout(((QueryTimeoutException) e).getModel());
						}
						dataService.model = null;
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

	/**
	 * Shows the US market state from stockPrice on the UI thread; it does nothing unless the
	 * price's child is a StockPriceChildren, and the text is "USD" above the state label that
	 * NumberUtil picks.
	 */
	Handler marketStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (stockPrice != null) {
				if (stockPrice.child instanceof StockPriceChildren) {
					StockPriceChildren usa = (StockPriceChildren) stockPrice.child;
					// the market state is carried in buyVolume5, scaled by 100 when large
					double marketStats = usa.buyVolume5;
					if (marketStats > 1e6) {
						marketStats = marketStats / 100;
					}
					final int marketStatusText = NumberUtil.getUSMarketStats(res, marketStats);
					marketStatusTextView.setText("USD\n" + res.getString(marketStatusText));
				}
			}
		}
	};

	/**
	 * Runs the clock update on the UI thread for the timer; it is skipped until klineView exists.
	 */
	Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (klineView != null) {
				marketUSTimeTextView.setText(getUSTime());
			}
		}
	};

	/**
	 * Entry point for pushed bars: replaces kline, rebuilds all arrays and asks KLineView to
	 * redraw, ignoring null. startIndex and maxStartIndex are not recomputed, so the scroll
	 * position stays as it was.
	 */
	public void pushKLine(KLine kline) {

		if (kline != null) {
			this.kline = kline;
			initialData();
			klineView.postInvalidate();
		}
	}

	/**
	 * Stores the price and shows the state through marketStatusHandler, which runs on the UI
	 * thread.
	 */
	public void pushStockPrice(StockPrice stockPrice) {
		// The status line is for US codes only, as in onResume.
		if (stockPrice != null && 'N' == stockPrice.reqCode.charAt(0)) {
			this.stockPrice = stockPrice;
			marketStatusHandler.sendEmptyMessage(0);
		}
	}
}
