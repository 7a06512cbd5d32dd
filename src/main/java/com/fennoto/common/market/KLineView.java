/*
 * Draws a candlestick chart with 5-, 10- and 20-bar averages, a volume pane, axis labels and a
 * cursor readout, and scrolls, zooms or moves the cursor on touch and D-pad input. The chart's
 * data, metrics, Paint and flags live on the owning KLineActivity; input handlers change that
 * state and call postInvalidate, and onDraw rebuilds everything from it. In onDraw, paintData
 * calls initMaxLabel to fill the price arrays, ranges and positionList that paintTopLine,
 * paintLine and paintNote then read. New data comes by push or by the polling loop in run; the
 * Handler from refresh reloads it while isLock blocks input.
 */
package com.fennoto.common.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.KLineChildren;
import com.fennoto.common.market.service.GlobalUtil;

import dalvik.system.VMRuntime;

/**
 * Serves as its own polling loop through run, which refresh starts on a new thread when push
 * updates are off and a positive refresh interval is set.
 */
class KLineView extends View implements Runnable {

	/**
	 * Owning activity; every method reads and writes chart state through it, including the Paint p
	 * that all drawing methods share, so each drawing step sets its own color and style before
	 * use.
	 */
	final KLineActivity kLineActivity;
	
	/**
	 * Line and label colors of the 5-, 10- and 20-bar averages, in that order; paintData and
	 * paintTopLine both index it 0, 1, 2 so a line and its top label match.
	 */
	private final int[] avgColors = { Color.YELLOW, -65025, Color.GREEN };

	/**
	 * Reused for every frame; onDraw binds it to a new bitmap each time with setBitmap.
	 */
	private Canvas mCanvas = null;
	
	private Context context = null;
	
	/**
	 * 初始化
	 */
	public KLineView(KLineActivity activity,Context mContext) {
		super(mContext);
		this.kLineActivity = activity;
		this.context = mContext;
		// Set before refresh so that a polling thread started there finds isLoop true and enters
		// its loop.
		kLineActivity.isLoop = true;
		// Focus is needed for onKeyDown to receive the D-pad keys.
		setFocusable(true);
		setLongClickable(true);
		mCanvas = new Canvas();
		// Comes after kLineActivity is assigned, since refresh installs the activity's handler and
		// may start the polling thread.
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

		// The arrow is a closed seven-point outline: a shaft four pixels either side of x from F,G
		// at y - width/2 down to D,E at y + width/2, then a head twenty pixels wide from A to B
		// with its tip C at y + width. For x = 100, y = 50, width = 8: F(96,46), D(96,54),
		// A(90,54), C(100,58), B(110,54).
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
		// Green when GlobalUtil.usage is 0 and red otherwise, the reverse of drawUpArrow.
		if (GlobalUtil.usage == 0) {
			paint.setColor(kLineActivity.ArrowGreen);
		} else {
			paint.setColor(kLineActivity.ArrowRed);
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
		// Draws the grid: an outer border, a line under the heading at y + top, a line above the
		// date row, the vertical line at x + left that separates the price labels, and the line
		// dividing the price pane from the volume pane.
		kLineActivity.p.setColor(-6094848);
		kLineActivity.p.setStyle(Style.STROKE);
		canvas.drawRect(x, y, width - 1, height - y, kLineActivity.p);
		kLineActivity.p.setColor(-8454144);
		// 顶部线
		canvas.drawLine(x, y + top, width - 1, y + top, kLineActivity.p);
		// 底部底部日期
		canvas.drawLine(x, height - kLineActivity.fontHeight - y, width - 1, height - kLineActivity.fontHeight - y, kLineActivity.p);
		// 左线
		canvas.drawLine(x + left, y + top, x + left, height - kLineActivity.fontHeight - y, kLineActivity.p);
		// 中间线
		canvas.drawLine(x, y + top + ((height - (kLineActivity.fontHeight << 2)) / 3 * 2), width, y + top + ((height - (kLineActivity.fontHeight << 2)) / 3 * 2), kLineActivity.p);
		// Horizontal grid lines sit at sixths of the plot height (height minus four font heights,
		// the value onDraw stores as frameHeight). The divider above is drawn at two thirds of it,
		// matching the 2:1 price/volume split in paintData, so i = 4 (4/6 = 2/3) is skipped.
		// Example: height 600, fontHeight 20 gives 520 / 6 ≈ 86.7, so lines at about 86.7, 173.3,
		// 260 and 433.3 below y + top.
		float unitY = ((height - (kLineActivity.fontHeight << 2)) / 6f);
		for (int i = 1; i < 6; i++) {
			if (i == 4)
				continue;
			kLineActivity.p.setColor(-8454144);
			canvas.drawLine(x + left, y + top + i * unitY, width - 1, y + top + i * unitY, kLineActivity.p);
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

		// Mirror of drawDownArrow: the tip C is at y - width and the shaft runs from y - width/2
		// down to y + width/2, so the arrow points up.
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
		// Red when usage is 0 and green otherwise, opposite to the down arrow.
		if (GlobalUtil.usage == 0) {
			paint.setColor(kLineActivity.ArrowRed);
		} else {
			paint.setColor(kLineActivity.ArrowGreen);
		}
		paint.setStyle(Style.FILL);// 实心
		cas.drawPath(path, paint);
	}

	/**
	 * 初始化最大最小坐标值
	 * 
	 */
	private void initMaxLabel(int dataStart, int dataEnd) {
		// Sentinels -1 and Double.MAX_VALUE are replaced by the first visible bar. highPrice and
		// lowPrice end as the extremes of the visible bars only; paintData compares each bar
		// against them to place the high and low markers.
		kLineActivity.highPrice = -1;
		kLineActivity.lowPrice = Double.MAX_VALUE;
		kLineActivity.maxShareLabel = -1;
		kLineActivity.minShareLabel = Double.MAX_VALUE;
		// Bounded by both dataEnd and the list size, so an end index past the data is harmless. If
		// the range is empty, the price labels keep their previous values and the share label
		// stays -1, which the rounding below turns into 100.
		for (int i = dataStart; (i < dataEnd && i < kLineActivity.kline.subList.size()); i++) {
			KLineChildren wtj = (KLineChildren) kLineActivity.kline.subList.get(i);
			// Copies each bar into the parallel arrays at the same index i; paintData reads these
			// arrays afterwards, so this method has to run before any bar is drawn.
			kLineActivity.openList[i] = wtj.openPrice;
			kLineActivity.closeList[i] = wtj.closePrice;
			kLineActivity.highList[i] = wtj.highPrice;
			kLineActivity.lowList[i] = wtj.lowPrice;
			kLineActivity.shareList[i] = wtj.share;

			kLineActivity.highPrice = (kLineActivity.highPrice < kLineActivity.highList[i] ? kLineActivity.highList[i] : kLineActivity.highPrice);
			kLineActivity.highPrice = (kLineActivity.highPrice < kLineActivity.openList[i] ? kLineActivity.openList[i] : kLineActivity.highPrice);
			kLineActivity.highPrice = (kLineActivity.highPrice < kLineActivity.closeList[i] ? kLineActivity.closeList[i] : kLineActivity.highPrice);

			kLineActivity.lowPrice = (kLineActivity.lowPrice > kLineActivity.lowList[i] ? kLineActivity.lowList[i] : kLineActivity.lowPrice);
			kLineActivity.lowPrice = (kLineActivity.lowPrice > kLineActivity.openList[i] ? kLineActivity.openList[i] : kLineActivity.lowPrice);
			kLineActivity.lowPrice = (kLineActivity.lowPrice > kLineActivity.closeList[i] ? kLineActivity.closeList[i] : kLineActivity.lowPrice);

			kLineActivity.maxShareLabel = (kLineActivity.maxShareLabel < kLineActivity.shareList[i] ? kLineActivity.shareList[i]
					: kLineActivity.maxShareLabel);
			kLineActivity.minShareLabel = (kLineActivity.minShareLabel > kLineActivity.shareList[i] ? kLineActivity.shareList[i]
					: kLineActivity.minShareLabel);

			// On the first bar the labels are reset to that bar's extremes, so values from an
			// earlier frame do not widen the range.
			kLineActivity.maxPriceLabel = (i == dataStart ? kLineActivity.highPrice : Math.max(kLineActivity.maxPriceLabel, kLineActivity.highPrice));
			kLineActivity.minPriceLabel = (i == dataStart ? kLineActivity.lowPrice : Math.min(kLineActivity.minPriceLabel, kLineActivity.lowPrice));
			// 5日
			if (i >= 4) {
				// The average and share-average arrays are read so that entry i - 4 belongs to bar
				// i (i - 9 and i - 19 for the longer periods); each average a bar has is folded
				// into the ranges so the lines stay inside the panes.
				kLineActivity.maxPriceLabel = (kLineActivity.maxPriceLabel < kLineActivity.average5[i - 4] ? kLineActivity.average5[i - 4]
						: kLineActivity.maxPriceLabel);
				kLineActivity.minPriceLabel = (kLineActivity.minPriceLabel > kLineActivity.average5[i - 4] ? kLineActivity.average5[i - 4]
						: kLineActivity.minPriceLabel);
				kLineActivity.maxShareLabel = (kLineActivity.maxShareLabel < kLineActivity.share5[i - 4] ? kLineActivity.share5[i - 4]
						: kLineActivity.maxShareLabel);
				kLineActivity.minShareLabel = (kLineActivity.minShareLabel > kLineActivity.share5[i - 4] ? kLineActivity.share5[i - 4]
						: kLineActivity.minShareLabel);
			}
			// 10日
			if (i >= 9) {
				kLineActivity.maxPriceLabel = (kLineActivity.maxPriceLabel < kLineActivity.average10[i - 9] ? kLineActivity.average10[i - 9]
						: kLineActivity.maxPriceLabel);
				kLineActivity.minPriceLabel = (kLineActivity.minPriceLabel > kLineActivity.average10[i - 9] ? kLineActivity.average10[i - 9]
						: kLineActivity.minPriceLabel);
				kLineActivity.maxShareLabel = (kLineActivity.maxShareLabel < kLineActivity.share10[i - 9] ? kLineActivity.share10[i - 9]
						: kLineActivity.maxShareLabel);
				kLineActivity.minShareLabel = (kLineActivity.minShareLabel > kLineActivity.share10[i - 9] ? kLineActivity.share10[i - 9]
						: kLineActivity.minShareLabel);

			}
			// 20日
			if (i >= 19) {
				kLineActivity.maxPriceLabel = (kLineActivity.maxPriceLabel < kLineActivity.average20[i - 19] ? kLineActivity.average20[i - 19]
						: kLineActivity.maxPriceLabel);
				kLineActivity.minPriceLabel = (kLineActivity.minPriceLabel > kLineActivity.average20[i - 19] ? kLineActivity.average20[i - 19]
						: kLineActivity.minPriceLabel);
				kLineActivity.maxShareLabel = (kLineActivity.maxShareLabel < kLineActivity.share20[i - 19] ? kLineActivity.share20[i - 19]
						: kLineActivity.maxShareLabel);
				kLineActivity.minShareLabel = (kLineActivity.minShareLabel > kLineActivity.share20[i - 19] ? kLineActivity.share20[i - 19]
						: kLineActivity.minShareLabel);
			}
		}
		// The price range is cut into four steps and rounded outward at a precision chosen by the
		// step size: whole units above 1, tenths above 0.1, hundredths above 0.01; smaller steps
		// leave the raw extremes. Example: max 23.4, min 10.2 gives mid 16.8 and step 3.3, so
		// midPrice = 17, distance = ceil(3.4) = 4, and the range becomes 9 to 25.
		double midPriceTmp = (kLineActivity.maxPriceLabel + kLineActivity.minPriceLabel) / 2;
		double diffPrice = (kLineActivity.maxPriceLabel - kLineActivity.minPriceLabel) / 4;
		double maxTmpTop = 0;
		if (diffPrice > 1) {
			maxTmpTop = kLineActivity.maxPriceLabel;
			double midPrice = Math.ceil(midPriceTmp);
			double distance = Math.ceil((midPrice - kLineActivity.minPriceLabel) / 2);
			kLineActivity.maxPriceLabel = midPrice + 2 * distance;
			kLineActivity.minPriceLabel = midPrice - 2 * distance;
			// A lower bound at or below zero is replaced by lowPrice rounded down, and the step is
			// rebuilt from highPrice so the labels stay positive. Example: max 6, min 1 gives
			// midPrice 4, distance 2 and min 0, so min becomes floor(lowPrice) and distance
			// ceil((highPrice - min) / 4).
			if (kLineActivity.minPriceLabel <= 0) {
				kLineActivity.minPriceLabel = Math.floor(kLineActivity.lowPrice);
				distance = Math.ceil((kLineActivity.highPrice - kLineActivity.minPriceLabel) / 4);
				kLineActivity.maxPriceLabel = kLineActivity.minPriceLabel + 4 * distance;
			}
			// Trims the top by half a rounding unit per step when the trimmed top still exceeds
			// the unrounded maximum. Example continued: 9 + (4 - 0.5) * 4 = 23, which is not above
			// 23.4, so the top stays at 25.
			double maxTmp = (kLineActivity.minPriceLabel + (distance - 0.5) * 4);
			if (maxTmp > maxTmpTop) {
				kLineActivity.maxPriceLabel = (kLineActivity.minPriceLabel + (distance - 0.5) * 4);
			}
		} else if (diffPrice > 0.1) {
			// Same rounding as above at one decimal place, with 0.05 as the trim.
			maxTmpTop = kLineActivity.maxPriceLabel;
			double midPrice = Math.ceil(midPriceTmp * 10.00) / 10.00;
			double distance = Math.ceil(((midPrice - kLineActivity.minPriceLabel) / 2) * 10.00) / 10.00;
			kLineActivity.maxPriceLabel = midPrice + 2 * distance;
			kLineActivity.minPriceLabel = midPrice - 2 * distance;
			if (kLineActivity.minPriceLabel <= 0) {
				kLineActivity.minPriceLabel = Math.floor(kLineActivity.lowPrice * 10) / 10;
				distance = Math.ceil(((kLineActivity.highPrice - kLineActivity.minPriceLabel) / 4) * 10.00) / 10.00;
				kLineActivity.maxPriceLabel = kLineActivity.minPriceLabel + 4 * distance;
			}
			double maxTmp = (kLineActivity.minPriceLabel + (distance - 0.05) * 4);
			if (maxTmp > maxTmpTop) {
				kLineActivity.maxPriceLabel = (kLineActivity.minPriceLabel + (distance - 0.05) * 4);
			}
		} else if (diffPrice > 0.01) {
			// Same rounding at two decimal places, with 0.005 as the trim.
			maxTmpTop = kLineActivity.maxPriceLabel;
			double midPrice = Math.ceil(midPriceTmp * 100.00) / 100.00;
			double distance = Math.ceil(((midPrice - kLineActivity.minPriceLabel) / 2) * 100.00) / 100.00;
			kLineActivity.maxPriceLabel = midPrice + 2 * distance;
			kLineActivity.minPriceLabel = midPrice - 2 * distance;
			if (kLineActivity.minPriceLabel <= 0) {
				kLineActivity.minPriceLabel = Math.floor(kLineActivity.lowPrice * 100) / 100;
				distance = Math.ceil(((kLineActivity.highPrice - kLineActivity.minPriceLabel) / 4) * 100.00) / 100.00;
				kLineActivity.maxPriceLabel = kLineActivity.minPriceLabel + 4 * distance;
			}
			double maxTmp = (kLineActivity.minPriceLabel + (distance - 0.005) * 4);
			if (maxTmp > maxTmpTop) {
				kLineActivity.maxPriceLabel = (kLineActivity.minPriceLabel + (distance - 0.005) * 4);
			}
		}
		// The volume maximum is rounded up to a whole multiple of 1e9, 1e6, 1e4 or 100 according
		// to its size. Example: 3,456,789 becomes ceil(3.456789) * 1,000,000 = 4,000,000.
		if (kLineActivity.maxShareLabel >= 1000000000) {
			kLineActivity.maxShareLabel = Math.ceil(kLineActivity.maxShareLabel / 1000000000) * 1000000000;
		} else if (kLineActivity.maxShareLabel >= 1000000) {
			kLineActivity.maxShareLabel = Math.ceil(kLineActivity.maxShareLabel / 1000000) * 1000000;
		} else if (kLineActivity.maxShareLabel >= 10000) {
			kLineActivity.maxShareLabel = Math.ceil(kLineActivity.maxShareLabel / 10000) * 10000;
		} else {
			kLineActivity.maxShareLabel = Math.ceil(kLineActivity.maxShareLabel / 100) * 100;
		}
		// paintData divides by maxShareLabel, so zero is replaced; a -1 left by an empty range
		// also lands here, since ceil(-0.01) * 100 is -0.0, which equals 0.
		if (kLineActivity.maxShareLabel == 0) {
			kLineActivity.maxShareLabel = 100;
		}
	}

	/**
	 * 向下移动
	 */
	private void moveDown() {
		kLineActivity.isDrawLine = false;
		kLineActivity.linePosition = 0;
		kLineActivity.screenIndex = (kLineActivity.screenIndex - 1 < 0 ? kLineActivity.maxPrice.length - 1 : kLineActivity.screenIndex - 1);
		postInvalidate();
	}

	/**
	 * 移动线
	 */
	private void moveLine(int x) {
		// While the activity is locked for a reload the cursor does not move and no redraw is
		// posted.
		if (kLineActivity.isLock)
			return;//锁定
		if (x > kLineActivity.frameX) {
			// Bar slot under the touch, counted from the left edge of the plot. Example: frameX
			// 60, lineSpan 8, x 100 gives (100 - 60) / 8 = 5.
			int flag = (int) ((x - kLineActivity.frameX) / (kLineActivity.lineSpan));
			if (kLineActivity.isDrawLine) {
				// With the cursor already shown, a touch beyond the last visible bar hides it and
				// pins the position to the last bar; with it hidden, any touch in the plot shows
				// it.
				if (flag + 0 > kLineActivity.positionList.length - 1) {
					kLineActivity.linePosition = kLineActivity.positionList.length - 1;
					kLineActivity.isDrawLine = false;
				} else {
					kLineActivity.linePosition = flag + 0;

				}
			} else {
				kLineActivity.isDrawLine = true;
				kLineActivity.linePosition = flag + 0;
			}
			// Clamped to 0..positionList.length - 1 because onDraw and paintNote index
			// positionList and the data with this value.
			kLineActivity.linePosition = (kLineActivity.linePosition > kLineActivity.positionList.length - 1 ? kLineActivity.positionList.length - 1
					: kLineActivity.linePosition);
			kLineActivity.linePosition = (kLineActivity.linePosition < 0 ? 0 : kLineActivity.linePosition);
		} else {
			// A touch over the price labels, left of the plot, hides the cursor.
			kLineActivity.linePosition = 0;
			kLineActivity.isDrawLine = false;
		}
		postInvalidate();
	}

	/**
	 * 移动屏幕
	 */
	private boolean moveScreen(int x) {
		// Starts from the current touchMove so a drag too short to scroll keeps whatever earlier
		// moves decided.
		boolean result = kLineActivity.touchMove;
		if (kLineActivity.isLock)
			return result;//锁定
		if (x > kLineActivity.frameX) {
			 // Whole bars dragged since touchX; positive when the finger moves left, which shows
			 // later bars. Example: touchX 200, x 170, lineSpan 10 gives 3, so startIndex grows by
			 // 3. The int cast drops partial spans, and touchX stays put until a full span is
			 // reached, so slow drags still add up.
			 int flag = (int) ((kLineActivity.touchX - x) / (kLineActivity.lineSpan));
			if(Math.abs(flag) > 0) {
				kLineActivity.startIndex = flag + kLineActivity.startIndex;
				kLineActivity.startIndex = kLineActivity.startIndex > 0 ? kLineActivity.startIndex : 0; 
				// Clamped to 0..maxStartIndex, which zoomIn and zoomOut recompute whenever
				// lineSpan changes.
				kLineActivity.startIndex = kLineActivity.startIndex < kLineActivity.maxStartIndex ? kLineActivity.startIndex : kLineActivity.maxStartIndex;
				// Resetting the anchor makes the next move count from here.
				kLineActivity.touchX = x;
				kLineActivity.isDrawLine = false;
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
		kLineActivity.isDrawLine = false;
		kLineActivity.linePosition = 0;
		kLineActivity.screenIndex = (kLineActivity.screenIndex + 1) % (kLineActivity.maxPrice.length);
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
		// dataLength is first capped at the number of bars loaded.
		kLineActivity.dataLength = (kLineActivity.dataLength > kLineActivity.kline.subList.size() ? kLineActivity.kline.subList.size() : kLineActivity.dataLength);
		 
		// The page end is computed from startIndex before it is clamped below, and capped at
		// dataLength.
		end = kLineActivity.startIndex + kLineActivity.ITEMS_PER_PAGE;
		end = end > kLineActivity.dataLength ? kLineActivity.dataLength : end;
		
		kLineActivity.startIndex = kLineActivity.startIndex < 0 ? 0 : kLineActivity.startIndex;
		kLineActivity.startIndex = kLineActivity.startIndex > kLineActivity.maxStartIndex ? kLineActivity.maxStartIndex : kLineActivity.startIndex;
		 
		// When that end is not past the start, endIndex keeps its previous value.
		kLineActivity.endIndex = (end <= kLineActivity.startIndex ? kLineActivity.endIndex : end);
		start = kLineActivity.startIndex;
		// initMaxLabel must run here, before positionList is sized and any bar drawn, since it
		// fills the open/close/high/low/share arrays and the axis labels used below.
		initMaxLabel(start, kLineActivity.endIndex);
		// One slot per visible bar; paintLine, paintNote, paintTopLine and moveLine all index it,
		// so it is rebuilt every frame to match the current page.
		kLineActivity.positionList = new float[kLineActivity.endIndex - kLineActivity.startIndex];
		// A flat range is widened down to zero so its width is not zero, and the bars then sit at
		// the top of the price pane. If both ends are zero, the unit below becomes
		// Double.MAX_VALUE and every price Y maps to 0.
		if (kLineActivity.maxPriceLabel == kLineActivity.minPriceLabel) {
			kLineActivity.minPriceLabel = 0;
		}
		double priceAreaUnit = (kLineActivity.maxPriceLabel - kLineActivity.minPriceLabel);
		priceAreaUnit = (priceAreaUnit == 0 ? Double.MAX_VALUE : priceAreaUnit);
		double shareAreaUnit = kLineActivity.maxShareLabel;
		// Upper two thirds for prices, lower third for volume, matching the divider drawn by
		// drawFrame.
		float priceAreaHeight = (height / 3.0f) * 2;
		float shareAreaHeight = (height / 3.0f);
		float lineHalf = kLineActivity.lineSpan / 2f;
		boolean isDrawHigh = false, isDrawLow = false;
		int openY = 0, closeY = 0, highY = 0, lowY = 0, shareY = 0, currentColor = 0;

		// The clip keeps bars and average lines inside the plot; it is restored before the axis
		// labels, which lie left of frameX and below the plot.
		canvas.save();
		canvas.clipRect(kLineActivity.frameX, kLineActivity.frameY, kLineActivity.frameX + width, kLineActivity.frameY + height);
		// Read by bar index i: "S" puts a down arrow above the bar, "B" an up arrow below it.
		String[] setFlags = kLineActivity.getDealMessagePosition();
		Rect r = new Rect();
		// w and h come from the bounds of the first character of the sale_label string; w sizes
		// the arrows and their offsets, h places the axis labels.
		kLineActivity.p.getTextBounds(kLineActivity.res.getString(GlobalUtil.getResourcesID(kLineActivity.res, "sale_label", "string")), 0, 1, r);
		int w = r.width();
		int h = r.height();
		for (int i = kLineActivity.startIndex; i < kLineActivity.endIndex; i++) {
			// Each Y here is a height in pixels above the bottom of its pane; drawing turns it
			// into a screen row with y + priceAreaHeight - value, or y + height - value for
			// volume. Example: range 9..25, priceAreaHeight 320, close 17 gives (8 * 320) / 16 =
			// 160, drawn at y + 160.
			openY = (int) (((kLineActivity.openList[i] - kLineActivity.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
			closeY = (int) (((kLineActivity.closeList[i] - kLineActivity.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
			highY = (int) (((kLineActivity.highList[i] - kLineActivity.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
			lowY = (int) (((kLineActivity.lowList[i] - kLineActivity.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
			shareY = (int) ((kLineActivity.shareList[i] * shareAreaHeight) / shareAreaUnit);
			int avgIndex = i - kLineActivity.startIndex;

			// Each average line segment joins bar i to bar i + 1, so the last visible bar starts
			// no segment.
			if(i < kLineActivity.endIndex - 1){
				if (i >= 4 && kLineActivity.average5 != null && kLineActivity.share5 != null) {
					// average5[i - 4] is bar i and average5[i - 3] is bar i + 1; the 10- and
					// 20-bar blocks shift the same way by 9 and 19.
					int flag5 = (int) (((kLineActivity.average5[i - 4] - kLineActivity.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
					int flagNext5 = (int) (((kLineActivity.average5[i - 3] - kLineActivity.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
					if (flag5 >= 0 && flag5 >= 0) {
						kLineActivity.p.setColor(avgColors[0]); 
						canvas.drawLine(x + avgIndex * kLineActivity.lineSpan + lineHalf, y + (priceAreaHeight) - flag5,// 向量起点x,y
								x + (avgIndex + 1) * kLineActivity.lineSpan + lineHalf, y + (priceAreaHeight) - flagNext5,// 向量终点x,y
								kLineActivity.p);// 指定的画笔
					}
					// Volume averages use the same segment scheme in the volume pane, scaled by
					// maxShareLabel.
					flag5 = (int) ((kLineActivity.share5[i - 4] * shareAreaHeight) / shareAreaUnit);
					flagNext5 = (int) ((kLineActivity.share5[i - 3] * shareAreaHeight) / shareAreaUnit);
					if (flag5 >= 0 && flag5 >= 0) {
						kLineActivity.p.setColor(avgColors[0]); 
						canvas.drawLine(x + avgIndex * kLineActivity.lineSpan + lineHalf, y + height - flag5, x + (avgIndex + 1) * kLineActivity.lineSpan + lineHalf,
								y + height - flagNext5, kLineActivity.p);
					}
				}
				if (i >= 9 && kLineActivity.average10 != null && kLineActivity.share10 != null) {
					int flag10 = (int) (((kLineActivity.average10[i - 9] - kLineActivity.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
					int flagNext10 = (int) (((kLineActivity.average10[i - 8] - kLineActivity.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
					if (flag10 >= 0 && flag10 >= 0) {
						kLineActivity.p.setColor(avgColors[1]);
						canvas.drawLine(x + avgIndex * kLineActivity.lineSpan + lineHalf, y + (priceAreaHeight) - flag10, x + (avgIndex + 1) * kLineActivity.lineSpan + lineHalf,
								y + (priceAreaHeight) - flagNext10, kLineActivity.p);
					}
					flag10 = (int) ((kLineActivity.share10[i - 9] * shareAreaHeight) / shareAreaUnit);
					flagNext10 = (int) ((kLineActivity.share10[i - 8] * shareAreaHeight) / shareAreaUnit);
					if (flag10 >= 0 && flag10 >= 0) {
						kLineActivity.p.setColor(avgColors[1]);
						canvas.drawLine(x + avgIndex * kLineActivity.lineSpan + lineHalf, y + height - flag10, x + (avgIndex + 1) * kLineActivity.lineSpan + lineHalf,
								y + height - flagNext10, kLineActivity.p);
					}
				}
				if (i >= 19 && kLineActivity.average20 != null && kLineActivity.share20 != null) {
					int flag20 = (int) (((kLineActivity.average20[i - 19] - kLineActivity.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
					int flagNext20 = (int) (((kLineActivity.average20[i - 18] - kLineActivity.minPriceLabel) * priceAreaHeight) / priceAreaUnit);
					if (flag20 >= 0 && flag20 >= 0) {
						kLineActivity.p.setColor(avgColors[2]);
						canvas.drawLine(x + avgIndex * kLineActivity.lineSpan + lineHalf, y + (priceAreaHeight) - flag20, x + (avgIndex + 1) * kLineActivity.lineSpan + lineHalf,
								y + (priceAreaHeight) - flagNext20, kLineActivity.p);
					}
					flag20 = (int) ((kLineActivity.share20[i - 19] * shareAreaHeight) / shareAreaUnit);
					flagNext20 = (int) ((kLineActivity.share20[i - 18] * shareAreaHeight) / shareAreaUnit);
					if (flag20 >= 0 && flag20 >= 0) {
						kLineActivity.p.setColor(avgColors[2]);
						canvas.drawLine(x + avgIndex * kLineActivity.lineSpan + lineHalf, y + height - flag20, x + (avgIndex + 1) * kLineActivity.lineSpan + lineHalf,
								y + height - flagNext20, kLineActivity.p);
					}
				}
			}
			// 价格线
			int highLineY = 0, lowLineY = 0;
			// A bar whose close is not below its open takes RED, else GREEN; highLineY and
			// lowLineY are the top and bottom of the body in either case.
			if ((kLineActivity.openList[i] <= kLineActivity.closeList[i])) {
				currentColor = kLineActivity.RED;
				highLineY = closeY;
				lowLineY = openY;
			} else {
				currentColor = kLineActivity.GREEN;
				highLineY = openY;
				lowLineY = closeY;
			}
			// Center x of the bar: its left edge plus 1 plus half the body width. Wicks, the
			// cursor line and the high/low markers use this x.
			kLineActivity.positionList[avgIndex] = x + avgIndex * kLineActivity.lineSpan + kLineActivity.pixelWidth / 2f + 1;
			// Only the first bar equal to highPrice gets a marker; the flag stops repeats when
			// several visible bars tie.
			if (kLineActivity.highList[i] == kLineActivity.highPrice && !isDrawHigh) {
				paintHighLow(canvas, kLineActivity.positionList[avgIndex], y + priceAreaHeight - highY, priceAreaHeight, true, kLineActivity.highPrice);
				isDrawHigh = true;
			}
			if (kLineActivity.lowList[i] == kLineActivity.lowPrice && !isDrawLow) {
				paintHighLow(canvas, kLineActivity.positionList[avgIndex], y + priceAreaHeight - lowY, priceAreaHeight, false, kLineActivity.lowPrice);
				isDrawLow = true;
			}

			kLineActivity.p.setColor(currentColor);// 设置颜色
			if ((kLineActivity.openList[i] <= kLineActivity.closeList[i])) {// 收盘>开盘
				kLineActivity.p.setStyle(Style.FILL);// 实心
				// Open and close on the same pixel row would give a zero-height rectangle, so a
				// horizontal line is drawn instead.
				if (highLineY == lowLineY){
					canvas.drawLine(x + avgIndex * kLineActivity.lineSpan + 1, y + priceAreaHeight - highLineY, x + avgIndex * kLineActivity.lineSpan + 1
							+ kLineActivity.pixelWidth, y + priceAreaHeight - lowLineY, kLineActivity.p);
				} else {
					// When usage is 0, rising bodies are drawn hollow; falling bodies stay filled.
					if (GlobalUtil.usage == 0)
						kLineActivity.p.setStyle(Style.STROKE);// 空心

					canvas.drawRect(x + avgIndex * kLineActivity.lineSpan + 1, y + priceAreaHeight - highLineY, x + avgIndex * kLineActivity.lineSpan + 1 + kLineActivity.pixelWidth, y
							+ priceAreaHeight - lowLineY, kLineActivity.p);
				}
			} else {// 收盘<开盘
				kLineActivity.p.setStyle(Style.FILL);// 实心
				if (highLineY == lowLineY) {
					canvas.drawLine(x + avgIndex * kLineActivity.lineSpan + 1, y + priceAreaHeight - highLineY, x + avgIndex * kLineActivity.lineSpan + 1
							+ kLineActivity.pixelWidth, y + priceAreaHeight - lowLineY, kLineActivity.p);
				} else {
					canvas.drawRect(x + avgIndex * kLineActivity.lineSpan + 1, y + priceAreaHeight - highLineY, x + avgIndex * kLineActivity.lineSpan + 1 + kLineActivity.pixelWidth, y
							+ priceAreaHeight - lowLineY, kLineActivity.p);
				}
			}

			String flag = setFlags[i];// 是否取买卖派生点信息
			// Upper wick from the body top to the high; a sale flag hangs a down arrow above it.
			if (highY >= highLineY) {
				// 上影线
				canvas.drawLine(kLineActivity.positionList[avgIndex], y + priceAreaHeight - highLineY, kLineActivity.positionList[avgIndex], y + priceAreaHeight - highY, kLineActivity.p);
				if ("S".equals(flag)) {
					float arrowY = 0;
					// If the arrow would start above the plot, it is pushed down by the overshoot.
					// Example: frameY 50, high at row 60, w 8: 60 - 24 = 36 is above 50, so arrowY
					// = 14 and the arrow is drawn at 60 - 16 + 14 = 58.
					if ((y + priceAreaHeight - highY - w * 3) < kLineActivity.frameY) {
						arrowY = kLineActivity.frameY - (y + priceAreaHeight - highY - w * 3); 
					}
					drawDownArrow(canvas, kLineActivity.p, kLineActivity.positionList[avgIndex], y + priceAreaHeight - highY - w * 2 + arrowY, w);
				}
			}
			if (lowY <= lowLineY) {
				canvas.drawLine(kLineActivity.positionList[avgIndex], y + priceAreaHeight - lowY, kLineActivity.positionList[avgIndex], y + priceAreaHeight - lowLineY, kLineActivity.p);
				// The up arrow for a buy flag goes two w below the body bottom (lowLineY), not
				// below the low, so its tip sits w below the body.
				if ("B".equals(flag)) {
					kLineActivity.p.setStyle(Style.FILL);// 实心
					drawUpArrow(canvas, kLineActivity.p, kLineActivity.positionList[avgIndex], y + priceAreaHeight - lowLineY + w * 2, w);
				}
			}

			/**
			 * 成交量
			 */
			kLineActivity.p.setColor(currentColor);

			// Volume bars copy the candle's color and hollow rule; a bar of zero height is drawn
			// as a line on the pane's bottom edge.
			if ((kLineActivity.openList[i] <= kLineActivity.closeList[i])) {// 收盘>开盘
				kLineActivity.p.setStyle(Style.FILL);// 实心
				if (shareY == 0){
					canvas.drawLine(x + avgIndex * kLineActivity.lineSpan + 1, y + height, x + avgIndex * kLineActivity.lineSpan + 1 + kLineActivity.pixelWidth, y + height,
							kLineActivity.p);
				} else {
					if (GlobalUtil.usage == 0)
						kLineActivity.p.setStyle(Style.STROKE);// 空心
					canvas.drawRect(x + avgIndex * kLineActivity.lineSpan + 1, y + height - shareY, x + avgIndex * kLineActivity.lineSpan + 1 + kLineActivity.pixelWidth, y + height,
							kLineActivity.p);
				}
			} else {// 收盘<开盘
				kLineActivity.p.setStyle(Style.FILL);// 实心
				if (shareY == 0){
					canvas.drawLine(x + avgIndex * kLineActivity.lineSpan + 1, y + height, x + avgIndex * kLineActivity.lineSpan + 1 + kLineActivity.pixelWidth, y + height,
							kLineActivity.p);
				} else {
					canvas.drawRect(x + avgIndex * kLineActivity.lineSpan + 1, y + height - shareY, x + avgIndex * kLineActivity.lineSpan + 1 + kLineActivity.pixelWidth, y + height,
							kLineActivity.p);
				}
			}
		}

		// Restores the state saved before clipRect so the labels below can draw outside the plot.
		canvas.restore();

		/**
		 * 绘制坐标文字值
		 */
		// 文字坐标单元
		float priceAreaStepOffset = (priceAreaHeight) / 4;
		// Five price labels, at the top and each quarter down to minPriceLabel, right-aligned
		// against frameX. Example: range 9..25 gives a step of 4 and labels 25, 21, 17, 13, 9.
		double priceStep = (kLineActivity.maxPriceLabel - kLineActivity.minPriceLabel) / 4;

		// 绘制价格
		kLineActivity.p.setColor(0xFFC6C6C6);
		// Formatted to kLineActivity.accuracy decimals and passed through StringUtil.subNumber
		// with 7.
		String price = StringUtil.subNumber(NumberUtil.decimalFormat(kLineActivity.maxPriceLabel, kLineActivity.accuracy), 7);
		// 价格4/4
		canvas.drawText(price, (kLineActivity.frameX - kLineActivity.p.measureText(price)), y + h - 2, kLineActivity.p);
		price = StringUtil.subNumber(NumberUtil.decimalFormat(kLineActivity.maxPriceLabel - priceStep, kLineActivity.accuracy), 7);
		// 价格3/4
		canvas.drawText(price, (kLineActivity.frameX - kLineActivity.p.measureText(price)), y + priceAreaStepOffset + (h >> 1) - 2, kLineActivity.p);
		price = StringUtil.subNumber(NumberUtil.decimalFormat(kLineActivity.maxPriceLabel - priceStep * 2, kLineActivity.accuracy), 7);
		// 价格2/4
		canvas.drawText(price, (kLineActivity.frameX - kLineActivity.p.measureText(price)), y + priceAreaStepOffset * 2 + (h >> 1) - 2, kLineActivity.p);
		price = StringUtil.subNumber(NumberUtil.decimalFormat(kLineActivity.maxPriceLabel - priceStep * 3, kLineActivity.accuracy), 7);
		// 价格1/4
		canvas.drawText(price, (kLineActivity.frameX - kLineActivity.p.measureText(price)), y + priceAreaStepOffset * 3 + (h >> 1) - 2, kLineActivity.p);
		price = StringUtil.subNumber(NumberUtil.decimalFormat(kLineActivity.maxPriceLabel - priceStep * 4, kLineActivity.accuracy), 7);
		// 价格0/4
		canvas.drawText(price, (kLineActivity.frameX - kLineActivity.p.measureText(price)), y + (priceAreaHeight) - 2, kLineActivity.p);
		String share = "";
		// Two volume labels, the maximum and half of it, spaced evenly in the volume pane; no zero
		// label is drawn.
		float shareAreaStepOffset = (shareAreaHeight - h) / 2f;
		double shareStep = kLineActivity.maxShareLabel / 2;
		for (int i = 0; i < 2; i++) {
			share = StringUtil.subNumber(NumberUtil.volumeFormat(kLineActivity.maxShareLabel - shareStep * i, GlobalUtil.language, true), 7);
			canvas.drawText(share, (kLineActivity.frameX - kLineActivity.p.measureText(share)), y + height - shareAreaStepOffset * (2 - i) - 2, kLineActivity.p);
		}
		/**
		 * 绘制时间日期
		 */
		if (kLineActivity.startIndex < kLineActivity.kline.subList.size()) {
			// Begin and end dates are those of the first and last visible bars.
			KLineChildren firstModel = (KLineChildren) kLineActivity.kline.subList.get(kLineActivity.startIndex);
			// endNum is clamped to the last loaded bar if endIndex ran past the list.
			int endNum = (kLineActivity.endIndex > kLineActivity.kline.subList.size() ? kLineActivity.kline.subList.size() - 1 : kLineActivity.endIndex - 1);
			KLineChildren lastModel = (KLineChildren) kLineActivity.kline.subList.get(endNum);
			String beginDate = StringUtil.formatDate(String.valueOf(firstModel.date), false);
			kLineActivity.getTextRect(beginDate, kLineActivity.p.getTextSize());
			kLineActivity.p.setColor(0xFFC6C6C6);
			canvas.drawText(beginDate, x, y + h + height - 2, kLineActivity.p);
			// Equal dates draw only the begin date.
			if (lastModel.date != firstModel.date) {
				String endDate = StringUtil.formatDate(String.valueOf(lastModel.date), false);
				float endXX = 0;
				// The end date goes at the right end of the drawn bars, but never past the frame's
				// right edge. It is also kept at least digitWidth to the right of the begin date, so the
				// two never overlap.
				endXX = (x + kLineActivity.lineSpan * (kLineActivity.endIndex - kLineActivity.startIndex) < (x + width - kLineActivity.p.measureText(endDate) - 1) ? x
						+ kLineActivity.lineSpan * (kLineActivity.endIndex - kLineActivity.startIndex) : (x + width - kLineActivity.p.measureText(endDate) - 1));
				endXX = (!(endXX > x + kLineActivity.p.measureText(beginDate) + kLineActivity.digitWidth) ? x + kLineActivity.p.measureText(beginDate) + kLineActivity.digitWidth : endXX);
				canvas.drawText(endDate, endXX, y + h + height - 2, kLineActivity.p);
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
		// Marks the point with a 3-pixel circle and writes the price next to it; isHeight selects
		// the high-marker layout.
		String number = NumberUtil.decimalFormat(price, kLineActivity.accuracy);
		kLineActivity.p.setColor(kLineActivity.res.getColor(GlobalUtil.getResourcesID(kLineActivity.res, "white", "color")));

		kLineActivity.p.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(startX, y, 3.0f, kLineActivity.p);

		if (isHeight) {
			// The high label's baseline is the point itself unless that is within one font height
			// of the plot top; then it is pinned just under the top so the text stays visible.
			y = y < kLineActivity.frameY + kLineActivity.fontHeight ? kLineActivity.frameY + kLineActivity.fontHeight - 3 : y;
		} else {
			// The low label goes half a font height plus 3 below the point, or is pinned at frameY
			// + height when the point is too close to the bottom of the price pane.
			y = (y < kLineActivity.frameY + height - kLineActivity.fontHeight ? y + (kLineActivity.fontHeight >> 1) + 3 : kLineActivity.frameY + height);
		}
		// In the left half of the view the text goes right of the point, in the right half left of
		// it, so it stays on screen.
		if (startX < kLineActivity.width >> 1) {
			canvas.drawText(number, startX + 4, y, kLineActivity.p);
		} else {
			canvas.drawText(number, startX - kLineActivity.p.measureText(number) - 4, y, kLineActivity.p);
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
		// Vertical cursor line at the bar's center x across the full plot height, price and volume
		// panes.
		kLineActivity.p.setColor(0xFF858585);
		canvas.drawLine(x, y, x, y + height, kLineActivity.p);
	}

	/**
	 * K线显示数据提示框
	 * 
	 * @param canvas
	 */
	private void paintNote(Canvas canvas) {
		// 定义提示框上的字符串
		CharSequence[] titles = kLineActivity.res.getTextArray(GlobalUtil.getResourcesID(kLineActivity.res, "kline_notes", "array"));
		
		// The first title sets the label column width; its row shows the bar's date instead, and
		// rows 1 to 9 hold values: open, high, low, close, volume, turnover, change, change
		// percent, amplitude.
		int len = (int) kLineActivity.p.measureText(titles[0].toString());
		// Box width fits the label column plus eight digit widths; height gives one font row per
		// title plus 4 pixels.
		int w = 4 + len + 8 * kLineActivity.digitWidth;
		int h = 4 + titles.length * kLineActivity.fontHeight;
		// 提示框位置：side = 1 在左边，side = 2在右边
		int side = (kLineActivity.linePosition < (kLineActivity.ITEMS_PER_PAGE >> 1) ? 2 : 1);
		// side is 2 (right) when the cursor is in the left half of the page, so the box sits away
		// from it; x is then 1 for the left side or flush with the right edge.
		int x = 0, y = 0;
		// 向右移1个像素
		x = side == 1 ? 1 : kLineActivity.width - w -1;
		y = kLineActivity.frameY;
		int m = y + kLineActivity.fontHeight;
		// n and p are the two stock colors from GlobalUtil.getStockColor; a value below the
		// previous close is drawn in p, any other in n.
		int n = GlobalUtil.getStockColor(kLineActivity.res, GlobalUtil.usage, 0);
		int p = GlobalUtil.getStockColor(kLineActivity.res, GlobalUtil.usage, 1);
		// q is the x of the value column, one digit width right of the label column.
		int q = x + 2 + len + kLineActivity.digitWidth; // x for drawing price
		kLineActivity.p.setStyle(Style.FILL);// 实心
		kLineActivity.p.setColor(Color.BLACK);
		// The background is drawn semi-transparent (alpha 180 of 255), then alpha is restored for
		// the border and text.
		kLineActivity.p.setAlpha(180);
		// 黑色底
		canvas.drawRect(x + 1, y + 1, x + w, y + h, kLineActivity.p);
		kLineActivity.p.setAlpha(255);
		kLineActivity.p.setStyle(Style.STROKE);
		kLineActivity.p.setColor(0xFFC20003);
		// 边框
		canvas.drawRect(x, y, x + w, y + h, kLineActivity.p);
		// n1 is the absolute data index of the cursor bar.
		int n0 = kLineActivity.startIndex, n1 = kLineActivity.linePosition + n0;
		kLineActivity.p.setColor(Color.WHITE);
		KLineChildren[] mc = new KLineChildren[2];
		mc[1] = (KLineChildren) kLineActivity.kline.subList.elementAt(n1);
		double lastClose = 0;
		// The first bar in the data has no previous close, so its prices are drawn in white and
		// the change rows stay blank.
		if (n1 > 0) {
			mc[0] = (KLineChildren) kLineActivity.kline.subList.elementAt(n1 - 1);
			// Change, percent and amplitude all use the previous bar's close. Example: lastClose
			// 10, close 10.5, high 11, low 9.8: the percent row receives (10.5 - 10) / 10 = 0.05
			// and the amplitude row shows (11 - 9.8) / 10 * 100 = 12 with a % sign.
			lastClose = mc[0].closePrice;
			// 开
			kLineActivity.p.setColor(lastClose > mc[1].openPrice ? p : n);
			canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].openPrice, kLineActivity.accuracy), 7), q, m + 1 + kLineActivity.fontHeight, kLineActivity.p);
			// 高
			kLineActivity.p.setColor(lastClose > mc[1].highPrice ? p : n);
			canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].highPrice, kLineActivity.accuracy), 7), q, m + 1 + kLineActivity.fontHeight * 2, kLineActivity.p);
			// 低
			kLineActivity.p.setColor(lastClose > mc[1].lowPrice ? p : n);
			canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].lowPrice, kLineActivity.accuracy), 7), q, m + 1 + kLineActivity.fontHeight * 3, kLineActivity.p);
			// 收
			kLineActivity.p.setColor(lastClose > mc[1].closePrice ? p : n);
			canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].closePrice, kLineActivity.accuracy), 7), q, m + 1 + kLineActivity.fontHeight * 4, kLineActivity.p);
			// 涨跌额
			canvas.drawText(StringUtil.subNumber(NumberUtil.getUpDown(mc[1].closePrice, lastClose, kLineActivity.accuracy), 8), q, m + 1 + kLineActivity.fontHeight * 7, kLineActivity.p);
			// 涨跌幅
			canvas.drawText(StringUtil.subNumber(NumberUtil.getPercentString((mc[1].closePrice - lastClose) / lastClose), 8), q, m + 1 + kLineActivity.fontHeight * 8, kLineActivity.p);
			kLineActivity.p.setColor(Color.WHITE);
			// 振幅 = (高 - 低) / 昨收
			canvas.drawText(
					StringUtil.subNumber(NumberUtil.decimalFormat((mc[1].highPrice - mc[1].lowPrice) / lastClose * 100, kLineActivity.accuracy) + "%", 8), q,
					m + 1 + kLineActivity.fontHeight * 9, kLineActivity.p);
		} else {
			// 开
			canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].openPrice, kLineActivity.accuracy), 7), q, m + 1 + kLineActivity.fontHeight, kLineActivity.p);
			// 高
			canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].highPrice, kLineActivity.accuracy), 7), q, m + 1 + kLineActivity.fontHeight * 2, kLineActivity.p);
			// 低
			canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].lowPrice, kLineActivity.accuracy), 7), q, m + 1 + kLineActivity.fontHeight * 3, kLineActivity.p);
			// 收
			canvas.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(mc[1].closePrice, kLineActivity.accuracy), 7), q, m + 1 + kLineActivity.fontHeight * 4, kLineActivity.p);
			// Empty strings keep the change rows blank in the first-bar case.
			canvas.drawText("", q, m + 1 + kLineActivity.fontHeight * 7, kLineActivity.p);
			canvas.drawText("", q, m + 1 + kLineActivity.fontHeight * 8, kLineActivity.p);
			canvas.drawText("", q, m + 1 + kLineActivity.fontHeight * 9, kLineActivity.p);
		}
		// 文本第一项之后(开始)的各项居左显示
		for (int i = 1; i < titles.length; i++) {
			// Titles from index 1 go down the left column, one font height apart, level with their
			// values.
			canvas.drawText(titles[i].toString(), x + 2, m + 1 + kLineActivity.fontHeight * i, kLineActivity.p);
		}
		// 日期属性项居左显示
		canvas.drawText(StringUtil.formatDate(String.valueOf(mc[1].date), true), x + 2, m + 1, kLineActivity.p);
		// 量
		canvas.drawText(StringUtil.subNumber(NumberUtil.volumeFormat(mc[1].share, GlobalUtil.language, true), 7), q, m + 1 + kLineActivity.fontHeight * 5, kLineActivity.p);
		// Volume above is drawn in the color last set, which is white in both branches; turnover
		// sets white explicitly.
		kLineActivity.p.setColor(Color.WHITE);
		// 额
		canvas.drawText(StringUtil.subNumber(NumberUtil.volumeFormat(mc[1].turnover, GlobalUtil.language, true), 7), q, m + 1 + kLineActivity.fontHeight * 6, kLineActivity.p);		
	}

	/**
	 * 画顶部文字
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 */
	private void paintTopLine(Canvas canvas, int x, int y) {
		// Writes a label and value for each available average in one row, left to right; xx is the
		// running x offset and len, the width of "10", is the gap between pairs.
		float xx = 0;
		y += kLineActivity.fontHeight;
		float len = kLineActivity.p.measureText("10");
		// n is the absolute index of the bar whose averages are shown.
		int n = kLineActivity.startIndex + kLineActivity.linePosition;
		// With no cursor, the average values shown are for the last bar on screen.
		n = (kLineActivity.isDrawLine ? n : kLineActivity.startIndex + kLineActivity.positionList.length - 1);
		String flag = "5SMA:";
		// An average is shown only when bar n has enough bars before it and its array exists; a
		// skipped pair takes no space, so later pairs move left.
		if (n >= 4 && kLineActivity.average5 != null) {
			kLineActivity.p.setColor(Color.LTGRAY);
			canvas.drawText(flag, x + xx, y, kLineActivity.p);
			xx += kLineActivity.p.measureText(flag);
			String number = StringUtil.subNumber(NumberUtil.decimalFormat(kLineActivity.average5[n - 4], kLineActivity.accuracy), 7);
			kLineActivity.p.setColor(avgColors[0]);
			canvas.drawText(number, x + xx, y, kLineActivity.p);
			xx += kLineActivity.p.measureText(number) + len;
		}
		flag = "10SMA:";
		if (n >= 9 && kLineActivity.average10 != null) {
			kLineActivity.p.setColor(Color.LTGRAY);
			canvas.drawText(flag, x + xx, y, kLineActivity.p);
			xx += kLineActivity.p.measureText(flag);
			String number = StringUtil.subNumber(NumberUtil.decimalFormat(kLineActivity.average10[n - 9], kLineActivity.accuracy), 7);
			kLineActivity.p.setColor(avgColors[1]);
			canvas.drawText(number, x + xx, y, kLineActivity.p);
			xx += kLineActivity.p.measureText(number) + len;
		}
		flag = "20SMA:";
		if (n >= 19 && kLineActivity.average20 != null) {
			kLineActivity.p.setColor(Color.LTGRAY);
			canvas.drawText(flag, x + xx, y, kLineActivity.p);
			xx += kLineActivity.p.measureText(flag);
			String number = StringUtil.subNumber(NumberUtil.decimalFormat(kLineActivity.average20[n - 19], kLineActivity.accuracy), 7);
			kLineActivity.p.setColor(avgColors[2]);
			canvas.drawText(number, x + xx, y, kLineActivity.p);
		}
	}

	/**
	 * 请求数据
	 */
	private void refresh() { 
		// Handler() binds to the looper of the thread running the constructor, so handleMessage
		// runs there; run's waiter thread posts message 0 to it after each poll.
		kLineActivity.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				kLineActivity.initTitle();
				GlobalUtil.modelLock = true;
				// isLock makes onTouchEvent and onKeyDown return early while initialData replaces
				// the data.
				kLineActivity.isLock = true;
				// Clearing the model under modelLock marks the request as done, which lets run
				// start the next poll.
				kLineActivity.dataService.model = null;
				GlobalUtil.modelLock = false;
				kLineActivity.initialData();
				kLineActivity.isLock = false;
				// After the reload the chart is redrawn and the progress dialog dismissed.
				postInvalidate();
				kLineActivity.progressDialog.dismiss();
			}
		};

		// Push mode subscribes once through requestItemChannel with this activity as the receiver;
		// otherwise the polling loop runs only when interval_time is positive, and with neither no
		// refresh starts here.
		if (GlobalUtil.pushFlag == 1) {
			kLineActivity.dataService.currActivity = kLineActivity;
			kLineActivity.dataService.requestItemChannel(kLineActivity.kline.reqCode, 1,1);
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
		// Narrower bars, at least 3 pixels, fit more per page.
		kLineActivity.lineSpan -= 1;
		kLineActivity.lineSpan = (kLineActivity.lineSpan < 3 ? 3 : kLineActivity.lineSpan);
		// Page size in bars from the plot width less 5 pixels. Example: frameWidth 405, lineSpan 8
		// gives 50.
		kLineActivity.ITEMS_PER_PAGE = (int) ((kLineActivity.frameWidth - 5) / kLineActivity.lineSpan);
		// lastSpanLength counts bars that fit after reserving lastSpan pixels; maxStartIndex =
		// dataLength - lastSpanLength, clamped to 0..dataLength - 1. Example: dataLength 200,
		// lastSpanLength 45 gives 155.
		kLineActivity.lastSpanLength = (int) ((kLineActivity.frameWidth - 5 - kLineActivity.lastSpan) / kLineActivity.lineSpan);
		kLineActivity.maxStartIndex = kLineActivity.dataLength - kLineActivity.lastSpanLength;
		kLineActivity.maxStartIndex = (kLineActivity.maxStartIndex >= kLineActivity.dataLength ? kLineActivity.dataLength - 1 : kLineActivity.maxStartIndex);
		kLineActivity.maxStartIndex = (kLineActivity.maxStartIndex > 0 ? kLineActivity.maxStartIndex : 0);
		// Only zoomIn clamps startIndex here; after zoomOut, paintData clamps it on the next draw.
		kLineActivity.startIndex = (kLineActivity.startIndex > kLineActivity.maxStartIndex ? kLineActivity.maxStartIndex : kLineActivity.startIndex);
		// The gap is a fifth of the span and the body the rest. Example: lineSpan 10 gives padding
		// 2 and pixelWidth 8.
		kLineActivity.padding = kLineActivity.lineSpan / 5.0f;
		kLineActivity.pixelWidth = kLineActivity.lineSpan - kLineActivity.padding;
		postInvalidate();
	}

	/**
	 * 放大
	 */
	private void zoomOut() {
		// Wider bars, at most 50 pixels, fit fewer per page; the rest mirrors zoomIn.
		kLineActivity.lineSpan += 1;
		kLineActivity.lineSpan = (kLineActivity.lineSpan > 50 ? 50 : kLineActivity.lineSpan);
		kLineActivity.ITEMS_PER_PAGE = (int) ((kLineActivity.frameWidth - 5) / kLineActivity.lineSpan);
		kLineActivity.lastSpanLength = (int) ((kLineActivity.frameWidth - 5 - kLineActivity.lastSpan) / kLineActivity.lineSpan);
		kLineActivity.maxStartIndex = kLineActivity.dataLength - kLineActivity.lastSpanLength;
		kLineActivity.maxStartIndex = (kLineActivity.maxStartIndex >= kLineActivity.dataLength ? kLineActivity.dataLength - 1 : kLineActivity.maxStartIndex);
		kLineActivity.maxStartIndex = (kLineActivity.maxStartIndex > 0 ? kLineActivity.maxStartIndex : 0);
		kLineActivity.padding = kLineActivity.lineSpan / 5.0f;
		kLineActivity.pixelWidth = kLineActivity.lineSpan - kLineActivity.padding;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas cas) { try{
		// The height is read from the layout on each draw, and a new bitmap of that size is
		// created, painted off screen, copied to the view's canvas and recycled.
		kLineActivity.height = kLineActivity.layout.getHeight();

		Bitmap bitmap = Bitmap.createBitmap(kLineActivity.width, kLineActivity.height, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(bitmap);// 关联位图

		int fontHalf = kLineActivity.fontHeight >> 1;
		int fontDouble = kLineActivity.fontHeight << 1;
		// frameY is two and a half font heights. Example: fontHeight 20 gives 50, equal to
		// drawFrame's y (10) plus top (40), so the plot starts on the heading line.
		kLineActivity.frameY = fontHalf + fontDouble; 
		drawFrame(mCanvas, 1, fontHalf, kLineActivity.width, 
				kLineActivity.height, fontDouble, kLineActivity.frameX);

		// frameHeight is the height less four font rows; bottomY is used by onTouchEvent to ignore
		// touches below the plot.
		kLineActivity.frameHeight = kLineActivity.height - (kLineActivity.fontHeight << 2);
		kLineActivity.bottomY = kLineActivity.frameY + kLineActivity.frameHeight;
		/**
		 * 实时坐标值
		 */
		paintData(mCanvas, kLineActivity.frameX, kLineActivity.frameY, kLineActivity.frameWidth, kLineActivity.frameHeight);

		// Must follow paintData, which rebuilds positionList, the visible range and the labels
		// that the top line, cursor and note read.
		paintTopLine(mCanvas, 4, 2 + fontHalf);
		// 绘制通透线
		if (kLineActivity.isDrawLine) {
			// The cursor line and note box use the linePosition set by moveLine or onKeyDown.
			paintLine(mCanvas, kLineActivity.positionList[kLineActivity.linePosition], kLineActivity.frameY, 
					kLineActivity.frameWidth,kLineActivity.frameHeight);
			paintNote(mCanvas);
		}
		cas.drawBitmap(bitmap, 0,0, kLineActivity.p);

		// 释放
		if (!bitmap.isRecycled()) {
			// Recycling releases the bitmap, since a new one is created on every draw.
			bitmap.recycle();
			VMRuntime.getRuntime().gcSoftReferences();
		}
	} catch (Exception e) {
		// Any exception while drawing is printed and that frame's picture is not copied to the
		// view.
		e.printStackTrace();
	}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A locked view reports the key as not handled.
		boolean result = false;
		// 锁定界面
		if (kLineActivity.isLock)
			return result;
			// modelLock stays set while the keys change the cursor and is cleared before
			// returning.
			GlobalUtil.modelLock = true;
			result = super.onKeyDown(keyCode, event);
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Keys move the cursor only when dataService.model is null, the state run treats
				// as no request pending.
				if (kLineActivity.dataService.model == null) {
					if (kLineActivity.isDrawLine) {
						// Left shows the cursor on the last visible bar, then steps left and stops
						// at 0.
						kLineActivity.linePosition = (kLineActivity.linePosition - 1 < 0 ? 0 : kLineActivity.linePosition - 1);
					} else {
						kLineActivity.isDrawLine = true;
						kLineActivity.linePosition = kLineActivity.positionList.length - 1;
					}
					postInvalidate();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (kLineActivity.dataService.model == null) {
					if (kLineActivity.isDrawLine) {
						// Right shows the cursor on the first bar, then steps right and wraps from
						// the last bar to 0.
						kLineActivity.linePosition = (kLineActivity.linePosition + 1) % kLineActivity.positionList.length;
					} else {
						kLineActivity.isDrawLine = true;
						kLineActivity.linePosition = 0;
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
		// A locked view, or a touch below bottomY, returns false; every other event is reported as
		// handled.
		boolean result = false;
		int pointerCount = event.getPointerCount();
		// 锁定界面
		if (kLineActivity.isLock)
			return result;
			GlobalUtil.modelLock = true;
			int action = event.getAction(); 
			
			// Only the first two pointers are tracked; with one pointer the second is zeroed.
			kLineActivity.pointerX[0] = (int) (event.getX(0));
			kLineActivity.pointerY[0] = (int) (event.getY(0));
			if (pointerCount > 1) {
				kLineActivity.pointerX[1] = (int) (event.getX(1));
				kLineActivity.pointerY[1] = (int) (event.getY(1));
			} else {
				kLineActivity.pointerX[1] = 0;
				kLineActivity.pointerY[1] = 0;
			}
			// 图表底部以下的触摸不处理
			if (kLineActivity.pointerY[0] > kLineActivity.bottomY){
				GlobalUtil.modelLock = false;
				return result;
			}
			switch (action) { 
			case MotionEvent.ACTION_DOWN: {
				// 单点触摸屏幕
				kLineActivity.touchX = kLineActivity.pointerX[0];
				kLineActivity.touchY = kLineActivity.pointerY[0];
				kLineActivity.touchMove = false;
				kLineActivity.isMultiTouch = false;
				kLineActivity.isZoom = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (kLineActivity.isMultiTouch) {
					// Pinch: compares the current distance between the two pointers with the
					// distance at the last anchor.
					double beforeDistance = Math.sqrt(Math.pow(kLineActivity.touchX2 - kLineActivity.touchX, 2)
							+ Math.pow(kLineActivity.touchY2 - kLineActivity.touchY, 2));
					double afterDistance = Math.sqrt(Math.pow(kLineActivity.pointerX[1] - kLineActivity.pointerX[0], 2)
							+ Math.pow(kLineActivity.pointerY[1] - kLineActivity.pointerY[0], 2));
					// A change larger than one bar span zooms by one step. Example: with lineSpan
					// 8, the distance going from 100 to 110 calls zoomOut; from 100 to 90, zoomIn.
					if (afterDistance - beforeDistance > kLineActivity.lineSpan) {
						zoomOut();
					} else if (beforeDistance - afterDistance > kLineActivity.lineSpan) {
						zoomIn();
					}
					// Every pinch move hides the cursor, marks the gesture as a zoom and
					// re-anchors both pointers, so each further span of spread gives one more
					// step.
					kLineActivity.linePosition = 0;
					kLineActivity.isDrawLine = false;
					kLineActivity.touchMove = true;
					kLineActivity.isZoom = true;
					kLineActivity.touchX = kLineActivity.pointerX[0];
					kLineActivity.touchY = kLineActivity.pointerY[0];
					kLineActivity.touchX2 = kLineActivity.pointerX[1];
					kLineActivity.touchY2 = kLineActivity.pointerY[1];
				} else {
					// One-finger vertical drags beyond an eighth of the view height zoom: upward
					// widens the bars (zoomOut), downward narrows them (zoomIn). Example: height
					// 800 needs more than 100 pixels.
					if ((kLineActivity.touchY - kLineActivity.pointerY[0]) > (kLineActivity.height >> 3)) {
						zoomOut();
						kLineActivity.linePosition = 0;
						kLineActivity.isDrawLine = false;
						kLineActivity.touchMove = true;
						kLineActivity.isZoom = true;
						kLineActivity.touchX = kLineActivity.pointerX[0];
						kLineActivity.touchY = kLineActivity.pointerY[0];
					} else if ((kLineActivity.pointerY[0] - kLineActivity.touchY) > (kLineActivity.height >> 3)) {
						zoomIn();
						kLineActivity.linePosition = 0;
						kLineActivity.isDrawLine = false;
						kLineActivity.touchMove = true;
						kLineActivity.isZoom = true;
						kLineActivity.touchX = kLineActivity.pointerX[0];
						kLineActivity.touchY = kLineActivity.pointerY[0];
					} else if (kLineActivity.isDrawLine) {
						// Smaller drags inside the plot move the cursor when it is shown,
						// otherwise scroll through moveScreen, whose result records whether the
						// gesture became a scroll.
						if (kLineActivity.pointerY[0] > kLineActivity.frameY){
							kLineActivity.touchMove = false;
							moveLine(kLineActivity.pointerX[0]);
						}
					} else {
						// 移动屏幕
						if (kLineActivity.pointerY[0] > kLineActivity.frameY) 
							kLineActivity.touchMove = moveScreen(kLineActivity.pointerX[0]);
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				// A tap that neither zoomed nor scrolled places or hides the cursor through
				// moveLine; zooms and scrolls just hide it.
				if (kLineActivity.isZoom){
					kLineActivity.isDrawLine = false;
				} else if (kLineActivity.touchMove) {
					kLineActivity.isDrawLine = false;
				} else { 
					// 画线
					if (kLineActivity.pointerY[0] > kLineActivity.frameY){ 
						moveLine(kLineActivity.pointerX[0]);
					}
				}
				// touchX -1 and a zeroed second pointer clear the anchors for the next gesture.
				kLineActivity.touchX = -1;
				kLineActivity.touchX2 = 0;
				kLineActivity.touchY2 = 0;
				break;
			}
			case MotionEvent.ACTION_POINTER_2_DOWN: {
				// 多点触摸屏幕
				kLineActivity.touchX2 = kLineActivity.pointerX[1];
				kLineActivity.touchY2 = kLineActivity.pointerY[1];
				// A second finger switches the gesture to pinch mode and stores its position as
				// the second anchor.
				kLineActivity.isMultiTouch = true;
				kLineActivity.isZoom = true;
				break;
			}
			}
			GlobalUtil.modelLock = false;
			// super.onTouchEvent still runs, but its result is overwritten with true.
			result = super.onTouchEvent(event);
			// 事件已处理
			result = true;
		return result;
	}

	@Override
	public void run() {

		try {
			// interval_time is in seconds. Example: 5 gives a 5000 ms sleep.
			int timer = GlobalUtil.interval_time * 1000;// 刷新时间间隔
			while (kLineActivity.isLoop) {
				// Sleep comes first and isLoop is checked again after it, so clearing isLoop
				// during the sleep stops the loop without another request.
				Thread.sleep(timer);
				if (!kLineActivity.isLoop)
					break;
				/* 为空表示没有正在执行的请求，则开始定时轮询 */
				if (kLineActivity.dataService.model == null && kLineActivity.klineHandler == null) {
					// A poll starts only when no request is pending and klineHandler is null; it
					// reuses kline with reqType set to periodType, reqParam 1 and state 0.
					kLineActivity.kline.reqType = kLineActivity.periodType;
					kLineActivity.kline.reqParam = 1;
					kLineActivity.kline.state = 0;
					kLineActivity.dataService.searchKLine(kLineActivity.kline);
					// A waiter thread blocks on the response while this loop goes back to sleep;
					// on success it posts message 0 to the handler from refresh, which reloads the
					// data.
					new Thread( new Runnable() {

						@Override
						public void run() {
							try {
								Tools.waittingForResponse(kLineActivity.kline);
								kLineActivity.handler.sendEmptyMessage(0);
							} catch (QueryTimeoutException e) {
								// On timeout the model goes to handleQueryTimeout, the pending
								// request is cleared so the next tick can poll again, and any
								// progress dialog is dismissed.
								kLineActivity.handleQueryTimeout(e.getModel());
								kLineActivity.dataService.model = null;

								if (kLineActivity.progressDialog != null) {
									kLineActivity.progressDialog.dismiss();
								}
							}
						}
						
					}).start();
				}
			}
			// After the loop ends, a model in state 1 is cleared unless modelLock is held.
			if (!GlobalUtil.modelLock) {
				if(kLineActivity.dataService.model != null && kLineActivity.dataService.model.state == 1)
					kLineActivity.dataService.model = null;
			}
		} catch (Exception e) { 
			// Any exception, including an interrupt during sleep, ends the loop and is only
			// logged.
			Log.e("KLine", "e:" + e);
		}
	}
}
