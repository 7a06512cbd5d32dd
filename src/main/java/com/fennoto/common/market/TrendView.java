/*
 * Draws an intraday price-and-volume chart for one quote, with a grid, scale labels, price and
 * average lines, volume bars, header and footer text, and a side panel chosen by screen mode.
 * Every layout value, data array and piece of cursor state lives in fields of the shared
 * DetailTrend, which this view both reads and writes. The constructor clears the bounds, lays out
 * margins and starts updates, either through the push channel or through a polling loop in run(),
 * and each reply reaches a handler that asks for a redraw. onDraw renders into an offscreen
 * bitmap: it first lets DetailTrend load its data, then draws the chart, the panel and the cursor
 * in that order. Touch drags and D-pad keys move a cursor line that, in special mode, shows a
 * detail box for the chosen item.
 */
package com.fennoto.common.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.service.GlobalUtil;

import dalvik.system.VMRuntime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 趋势视图
 */
class TrendView extends View implements Runnable
{
    /**
     * Both fields are set to the same DetailTrend in the constructor, so a write through one is
     * seen through the other.
     */
    final DetailTrend detailTrend;
	final DetailTrend trend;
	/**
	 * Reused for every draw; onDraw attaches a fresh bitmap to it each time before anything is
	 * drawn.
	 */
	private Canvas mCanvas = null;

	/**
	 * The steps run in a fixed order. Bounds are cleared first, then margins and item spacing are
	 * derived from the font and width values DetailTrend already holds, then the polling flag is
	 * raised and updates are started.
	 */
	public TrendView(DetailTrend detailTrend, Context context)
	{
		super(context);
        this.detailTrend = detailTrend;
		this.trend = detailTrend;
		reset();
		setFocusable(true);
		setLongClickable(true);
		// 初始化数据
		initialViewData(detailTrend.is_special);
		// run() tests this flag before its first sleep, so it must be true before refresh can
		// start the polling thread; once it turns false, the loop ends after the current sleep.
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
		// or from the polling thread in run() always has a target. TrendViewHandler takes each reply;
		// a redraw follows while a data service exists and the view is in special mode.
		detailTrend.handler = new TrendViewHandler(this)
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// 判断当前页面，是否还存在
				if (detailTrend.dataService != null && detailTrend.is_special)
				{
					// 刷新当前页数据
					postInvalidate();
				}
			};
		};
		// A pushFlag of 1 subscribes to the quote through the data service, which is told that
		// this DetailTrend is the current receiver. Otherwise a positive interval_time starts
		// run() on its own thread, polling every interval_time seconds. When neither holds,
		// nothing requests fresh data after construction.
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
		// reset runs only from the constructor in this class, so the share extremes found by
		// setDataBounds carry over from one redraw to the next. min_share starts at
		// Double.MAX_VALUE and max_share at 0, so the first share compared replaces each of them.
		detailTrend.max_price = 0;
		detailTrend.min_price = 0;
		detailTrend.middle_price = 0;
		detailTrend.max_share = 0;
		detailTrend.min_share = Double.MAX_VALUE;
	}

	/** 初始化画布，详细报价等其他组建信息 */
	private void initialViewData(boolean is_special)
	{
		// top_margin is two text lines. The chart's top edge, crossPoint, sits one fontHeight
		// below it, which leaves room for the header row drawn by drawTopMarginData. With
		// fontHeight 20 the margin is 40 and the grid starts at y 20.
		detailTrend.top_margin = detailTrend.fontHeight << 1;
		if (!is_special)
		{
			// No left column is reserved outside special mode; left-side scale labels are then
			// pinned at x 0 by drawYPriceLable.
			detailTrend.left_margin = 0;
			// Protocol 15008 is handled as an index throughout this class. Its right panel is 14
			// digitWidth units wide, narrower than the 18 or 20 units used for stocks.
			if (detailTrend.stockPrice.resProtocal == 15008)
			{
				// 指数
				detailTrend.right_margin = 14 * detailTrend.digitWidth;
			}
			else
			{
				// Stocks get the widest panel, 20 units, only when shown on neither the first nor
				// the second screen.
				if (detailTrend.is_first_screen || detailTrend.is_second_screen)
				{
					detailTrend.right_margin = 18 * detailTrend.digitWidth;
				}
				else
				{
					detailTrend.right_margin = 20 * detailTrend.digitWidth;
				}
			}
		}
		else
		{
			// Special mode puts value labels in an 8 digitWidth left column and gives the chart the full
			// right side.
			detailTrend.left_margin = 8 * detailTrend.digitWidth;
			detailTrend.right_margin = 0;
		}
		// price_width is what is left between the two margins, and internal is the pixel step
		// between items. For example, width 480 and digitWidth 10 on the first screen give
		// right_margin 180 and price_width 300; with 300 items, internal is 1.0 px.
		detailTrend.price_width = detailTrend.width - detailTrend.left_margin - detailTrend.right_margin;
		// length starts at the full item count and is later narrowed to the number of loaded
		// prices by setDataBounds. internal keeps the full-count spacing, so a partly filled day
		// occupies only the left part of the chart.
		detailTrend.length = detailTrend.totalItems;
		detailTrend.internal = (float) (detailTrend.price_width) / detailTrend.totalItems;
		detailTrend.startIndex = 0;
		// A cursor location of -1 means no cursor; onDraw and the cursor methods test for it.
		detailTrend.current_line_location = -1;
	}

	/** 重写绘图 */
	protected void onDraw(Canvas canvas)
	{
        // The height is read from the parent layout on every draw, so a resize is picked up. The
        // space under the top margin is split into thirds, two for price and one for volume. The
        // division by 3 happens first: with height 401 and top_margin 40, both parts come from 361
        // / 3 = 120, giving 240 and 120 and dropping the remainder.
        detailTrend.height = detailTrend.layout.getHeight();
		// 设置价格显示区域和成交量显示区域
		detailTrend.price_height = (detailTrend.height - detailTrend.top_margin) / 3 * 2;
		detailTrend.share_height = (detailTrend.height - detailTrend.top_margin) / 3;
		detailTrend.p.setTextSize(detailTrend.fontSize);
		// Each frame is drawn into a new bitmap of the full view size, copied onto the real canvas
		// at the end, and then recycled.
		Bitmap bitmap = Bitmap.createBitmap(detailTrend.width, detailTrend.height, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(bitmap);

		// With no cursor, detailPositon 0 lets drawYPriceLable draw every scale label, since it
		// hides labels only for positions 1 and 2.
		if (detailTrend.current_line_location == -1)
		{
			detailTrend.detailPositon = 0;
		}
		// In special mode the chart gets the left label column and no right panel. Protocols 15007
		// and 15064 load stock data and 15008 loads index data; any other protocol still draws the
		// chart and column on whatever data is already held. Outside special mode only 15007 and
		// 15008 draw anything before the cursor step.
		if (detailTrend.is_special)
		{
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
			if (detailTrend.stockPrice.resProtocal == 15007)
			{
				System.out.println("~~~~~~~~~~~~is_not_special~~~~~~~~~~~~~~");
				// 初始化
				detailTrend.initStockPrice();
				// 趋势图
				drawTimerGrahpics(mCanvas);
				// For stocks, the first screen shows the order book and the second screen the
				// statistics panel; a view that is neither shows the chart with an empty right
				// margin.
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
		// The cursor and its detail box are drawn last so they sit on top of the chart and labels.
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
		// The grid splits price plus volume height into six bands. With price_height 240 and
		// share_height 120 the step is 60, so the line at i = 4 falls at 240, on the border
		// between price and volume, and the line at i = 2 falls at 120, the middle of the price
		// area, whenever the heights divide evenly.
		int step = (detailTrend.price_height + detailTrend.share_height) / 6;
		// crossPoint, one text line below top_margin, is the top edge of the chart in the chart
		// drawing methods of this class.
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
		float timeScale = (detailTrend.price_width / 2);
		// When at least two session times are known, the first break line is placed by time rather
		// than at half width. Times are HHMMSS integers split by 10000 and 100. For 93000 and
		// 120000 the span is 150 minutes, and adding one gives 151 items, which is then multiplied
		// by internal. Both times share today's date on the Calendar, so only the time of day
		// counts.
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
			timeScale = (int) (c.getTimeInMillis() - start_time) / 60000 + 1;
			timeScale *= detailTrend.internal;
		}

		// 画中线
		detailTrend.p.setColor(0xff7f0000);
		// Quotes whose reqCode starts with 'N' get no break line.
		if ('N' != detailTrend.timerGraphics.reqCode.charAt(0))
		{
			canvas.drawLine(detailTrend.left_margin + timeScale, crossPoint, detailTrend.left_margin + timeScale, crossPoint + detailTrend.price_height + detailTrend.share_height, detailTrend.p);
		}
		// With more than five entries a second break line is drawn. Its offset from the first is
		// the span from timeRange[2] to timeRange[3], computed the same way.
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
		// Outlines the left label column used in special mode: an outer edge at x 1, its right
		// edge at left_margin, and two cross lines at two and four grid steps that match drawGrid,
		// so the column's rules line up with the chart's. The paint is left in STROKE style for
		// later calls.
		int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;
		int step = (detailTrend.price_height + detailTrend.share_height) / 6;
		// 画边框
		detailTrend.p.setColor(0xffa30000);
		canvas.drawLine(1, crossPoint, 1, crossPoint + detailTrend.price_height + detailTrend.share_height, detailTrend.p);
		canvas.drawLine(1, crossPoint, detailTrend.left_margin, crossPoint, detailTrend.p);
		detailTrend.p.setColor(0xff7f0000);
		canvas.drawLine(detailTrend.left_margin, crossPoint, detailTrend.left_margin, crossPoint + detailTrend.price_height
				+ detailTrend.share_height, detailTrend.p);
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
		// The box needs a location of 0 or more, but drawLine calls this only for locations above
		// 0.
		if (detailTrend.current_line_location >= 0)
		{
			detailTrend.p.setTextSize(detailTrend.fontSize);
			String time_text = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "time_text", "string"));
			// The detail box width is the widest label plus room for nine digitWidth units of value text.
			// Its height is four text lines plus 4 px, matching the four rows drawn below it.
			int textWidth = (int) detailTrend.p.measureText(time_text) + detailTrend.digitWidth * 9;
			int height = (detailTrend.fontHeight << 2) + 4;
			int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;

			// Indexing is bounded by the shortest of the three series, so the same index is read
			// from each of them.
			int length = Math.min(detailTrend.share.length, Math.min(detailTrend.times.length, detailTrend.price.length));

			// Cursor locations count from 1 for the first item, so one is subtracted and the
			// result is clamped into 0 to length - 1. For startIndex 0 and location 1 the index is
			// 0; a location past the data, say 150 with 100 prices, reads the last item, 99.
			int adjustIndex = detailTrend.startIndex + detailTrend.current_line_location - 1;
			adjustIndex = (adjustIndex >= length) ? length - 1 : adjustIndex;
			adjustIndex = (adjustIndex < 0) ? 0 : adjustIndex;

			// Rise rate and color compare against the previous close, or against the opening price
			// when the previous close is 0.
			double prvClose = detailTrend.prvClose == 0 ? detailTrend.open_price : detailTrend.prvClose;
			// A cursor in the left half of the chart puts the box against the right edge of the
			// view, otherwise against the left edge, so the box stays clear of the line. moveLine,
			// left() and right() record the same choice in detailPositon for the scale labels.
			if (detailTrend.current_line_location * (detailTrend.internal) <= (detailTrend.price_width / 2))
			{
				// 画到右边
				System.out.println("~~~~~~~~~~~~~~~~222222222222222~~~~~~~~~~~~~~~~~");
				int length1 = detailTrend.width - textWidth;
				int length2 = detailTrend.width - 1;
				detailTrend.p.setStyle(Paint.Style.FILL);
				detailTrend.p.setColor(0xff000000);
				// The fill is drawn at alpha 180 so the chart shows faintly through it; alpha is
				// set back to 255 before the border so that later drawing is opaque.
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
				String current_price = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "nominal_price", "string"));
				canvas.drawText(current_price, length1, detailTrend.top_margin + detailTrend.fontHeight, detailTrend.p);

				// Stock color index 0 is used when the price is above the reference, 2 when equal
				// and 1 when below, the same scheme used elsewhere in this class.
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

				// The price is formatted to the quote's accuracy and cut to 7 characters by
				// StringUtil.subNumber, then right-aligned by subtracting its measured width from
				// the box's right edge.
				String strdata = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.price[adjustIndex], detailTrend.accuracy), 7);
				canvas.drawText(strdata, length2 - detailTrend.p.measureText(strdata), detailTrend.top_margin + detailTrend.fontHeight, detailTrend.p);

				detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
				String rise_rate = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "rise_rate", "string"));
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
				String cur_volume = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "current_volume", "string"));
				canvas.drawText(cur_volume, length1, detailTrend.top_margin + 3 * detailTrend.fontHeight, detailTrend.p);

				detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "yellow", "color")));
				// Volume is formatted for the current language, then cut to 7 characters and
				// right-aligned like the other values.
				String detail_volume = StringUtil.subNumber(NumberUtil.volumeFormat(detailTrend.share[adjustIndex], GlobalUtil.language, true), 7);
				canvas.drawText(detail_volume, length2 - detailTrend.p.measureText(detail_volume), detailTrend.top_margin + 3 * detailTrend.fontHeight, detailTrend.p);

			}
			else
			{
				// 画到左边
				System.out.println("~~~~~~~~~~~~~~~~1111111111111111~~~~~~~~~~~~~~~~~");
				// The left-hand box starts at x 1 and is textWidth wide; its rows are built the
				// same way as in the right-hand box.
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
				String current_price = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "nominal_price", "string"));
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
				String rise_rate = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "rise_rate", "string"));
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
				String cur_volume = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "current_volume", "string"));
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
		// The cursor is shown only in special mode and only for locations above 0, so location 0,
		// which right() can reach after wrapping, draws no line or box.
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
		// The count is capped so startIndex + length never passes the end of price; with 100
		// prices, startIndex 0 and length 242, only 100 points are built. Consecutive points are
		// joined by segments, so fewer than two prices draw nothing, and the paint is left black
		// afterwards.
		int length = 0;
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
		// Uses the same count as drawPriceData, taken from price.length, so share and direction
		// must hold at least as many entries. Each bar runs from its computed top down to sy, the
		// bottom of the volume area.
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
			sy[i] = detailTrend.top_margin - detailTrend.fontHeight + detailTrend.price_height + detailTrend.share_height;
		}

		for (int i = 0; i < points.length; i++)
		{
			// A zero share puts the top on the bottom line, so that bar is skipped instead of
			// drawing an empty rectangle.
			if (points[i].y != sy[i])
			{
				// direction 2 colors the bar with the green resource color; any other value uses
				// the red one.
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
		// Drawing is clipped to the price area, so an average outside the min–max price range
		// cannot spill into the header or the volume bars. save and restore keep the clip from
		// reaching later drawing.
		int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;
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
		// Writes five price labels on the left, from max_price down to min_price in quarter steps.
		// When middle_price is not 0, it also writes percent changes against middle_price at the
		// right edge of the chart. For max 10.4, min 9.6 and middle 10.0 the step is 0.2, giving
		// 10.4, 10.2, 10.0, 9.8, 9.6 and +4.00% to -4.00%. The center row prints middle_price
		// itself rather than max minus two steps.
		System.out.println("~~~~~~~~~~4444444444444444~~~~~~~~~~~~~~~`");
		double step = (detailTrend.max_price - detailTrend.min_price) / 4;
		double price_top_1 = detailTrend.max_price;
		int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;
		// status is the bottom of the detail box: crossPoint plus four lines plus 4 px. A label
		// whose baseline falls between crossPoint and status is skipped when detailPositon says
		// the box covers that side; 1 hides the left prices and 2 hides the right percents.
		int status = (detailTrend.fontHeight << 2) + crossPoint + 4;
		int detail = detailTrend.top_margin - 2;

		// 上1
		if (!(detailTrend.detailPositon == 1 && (detail <= status && detail >= crossPoint)))
		{
			detailTrend.p.setColor(GlobalUtil.getStockColor(detailTrend.res, GlobalUtil.usage, 0));
			String str = StringUtil.subNumber(NumberUtil.decimalFormat(price_top_1, detailTrend.accuracy), 7);
			// The variable holds an x position. The label is right-aligned to left_margin and
			// pinned at 0 if it is wider than the column.
			float y = detailTrend.left_margin - detailTrend.p.measureText(str);
			canvas.drawText(str, y < 0 ? 0 : y, detailTrend.top_margin - 2, detailTrend.p);
		}
		int x_loc = detailTrend.left_margin + detailTrend.price_width;
		// Percents are skipped while middle_price is 0, which also keeps the division below from
		// running with a zero divisor.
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
		// Quarter-height rows are raised by half a text line so the text centers on its grid line,
		// and lifted 2 px more so baselines stay off the line.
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
		// Labels the volume area with max_share at its top and half of max_share at its middle;
		// max_share 1000 gives the values 1000 and 500 before formatting. Both labels are yellow
		// and right-aligned to left_margin.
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
		// Maps an item index to a point in the price area. x is the index's offset from startIndex
		// times internal; y is how far the price lies below max_price, as a share of the price
		// range. With max 10.4, min 9.6, price 10.0 and price_height 240, y is 0.4 / 0.8 * 240 =
		// 120, the middle of the area, and max_price lands on crossPoint.
		double price = detailTrend.price[index];
		Point p = new Point();
		int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;

		float x = (index - startIndex) * detailTrend.internal;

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
		// Uses the same mapping as getPriceXY, applied to average_price, so both lines share one
		// vertical scale. An average outside the min and max price falls outside the price area
		// and is cut off by the clip in drawAveragePriceData.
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
		// Bars scale against max_share within the volume area below the price area. With max_share
		// 1000, share 250 and share_height 120, y is 750 / 1000 * 120 = 90, so the bar fills the
		// bottom 30 px; a share equal to max_share reaches the top of the volume area.
		double share = detailTrend.share[index];
		Point p = new Point();
		int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;

		float x = (index - startIndex) * detailTrend.internal;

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
		/**
		 * Plain mutable coordinate pair returned by the get...XY methods; it is not
		 * android.graphics.Point.
		 */
		float x, y;
	}

	/** 移动竖线到触摸位置 */
	private void moveLine(int xLoc)
	{
		// Touches are ignored while either lock is set. Otherwise the touch x becomes an item
		// location: (x - left_margin) / internal, truncated and capped at length. With left_margin
		// 80, internal 1.5 and x 230 the location is 100. A touch on or left of left_margin, or
		// any touch outside special mode, clears the cursor with -1.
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
					// The same half-width test as drawDetail: the right half sets 1, which puts
					// the box at the left, and the left half sets 2, which puts it at the right.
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
					detailTrend.current_line_location = -1;
				}
			}
			else
			{
				detailTrend.current_line_location = -1;
			}
			// The redraw is posted in every unlocked case, including when the cursor was just
			// cleared.
			postInvalidate();
		}
	}

	/** 用于记录Y坐标 */
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// Returning false while locked leaves the touch to other views. Otherwise, touches at or
		// below crossPoint return true, so the move and up events of the same gesture keep
		// arriving.
		if (GlobalUtil.modelLock || detailTrend.isNewLock)
		{
			return false;
		}
		int touchEvent = e.getAction();
		int x = (int) e.getX();
		int y = (int) e.getY();
		int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;
		// Touches in the header row above the chart's top edge are not taken.
		if (y < crossPoint)
			return false;
		switch (touchEvent)
		{
		case MotionEvent.ACTION_DOWN:
			detailTrend.touchY = y;
			moveLine(x);
			break;
		case MotionEvent.ACTION_MOVE:
			detailTrend.touchMove = true;
			moveLine(x);
			break;
		case MotionEvent.ACTION_UP:
			// A gesture counts as a swipe only if a move was seen and the finger ended more than
			// 40 px below or above where it went down. touchMove is then cleared for the next
			// gesture.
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
		super.onTouchEvent(e);
		return true;
	}

	/** 竖线左移一格 */
	private void left()
	{
		// Acts only when no price request is pending in dataService.model. From no cursor it
		// starts at length + 1 and steps to length, the right end, so with length 100, -1 becomes
		// 101 and then 100. Location 0 stays at 0.
		if (detailTrend.dataService.model == null)
		{
			if (detailTrend.current_line_location < 0)
			{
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
		// Also acts only with no pending request. A location past length - 1 wraps to -1 and is
		// then stepped to 0, so with length 100 the key goes 99, 100, 0, 1. The step is taken only
		// while location + startIndex is below price.length.
		if (detailTrend.dataService.model == null)
		{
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
		// open_price is taken from the first price only when there are at least two prices.
		// Because reset does not run per draw, max_share and min_share keep the extremes of every
		// share array seen since construction. length becomes the loaded price count, which the
		// line, bar and cursor code then use as the item count.
		if (detailTrend.price.length > 1)
		{
			detailTrend.open_price = detailTrend.price[0];
		}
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
		// initTimerPrice and setDataBounds run before anything is drawn, because the borders, grid
		// and every point below read the data arrays, length and max_share. The average line is
		// drawn before the price line so the price line lies on top of it.
		detailTrend.initTimerPrice();
		// 计算数据边界值
		setDataBounds();
		int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;
		detailTrend.p.setColor(0xffa30000);
		// Bottom border of the volume area, from x 1 to the chart's right edge; the right border
		// follows at the view's last column.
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
		// Without a timeRange no times are written. The first entry is the start label at the left
		// of the chart, and the last entry is the end label, right-aligned at its right edge. All
		// labels sit one text height below the bottom of the volume area.
		detailTrend.p.setColor(0xffffffff);
		int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;

		// 底部标注
		if (detailTrend.timerGraphics.timeRange != null)
		{
			int length = detailTrend.timerGraphics.timeRange.length;
			// 中间显示的时间，左右分别设为开始和结束
			String startTime = NumberUtil.timeFormat(detailTrend.timerGraphics.timeRange[0]);
			String endTime = NumberUtil.timeFormat(detailTrend.timerGraphics.timeRange[length - 1]);

			Rect startRect = detailTrend.getTextRect(startTime, detailTrend.p.getTextSize());
			Rect endRect = detailTrend.getTextRect(endTime, detailTrend.p.getTextSize());
			// 开始时间
			canvas.drawText(startTime, detailTrend.left_margin, crossPoint + detailTrend.price_height + detailTrend.share_height + startRect.height(), detailTrend.p);

			// The middle label is centered on the gap between the start and end labels:
			// left_margin + startWidth + (price_width - endWidth - startWidth) / 2. With
			// left_margin 0, price_width 300 and both labels 40 px wide, the center is 40 + 110 =
			// 150, half the chart width.
			float middleWdith = detailTrend.left_margin + startRect.width();
			// 中间位置
			middleWdith += (detailTrend.price_width - endRect.width() - startRect.width()) / 2;

			// A middle label is drawn unless itemType is 70 with more than five times. For codes
			// not starting with 'N' and more than three times it reads timeRange[1]/timeRange[2];
			// for codes starting with 'N' it shows a clock time instead.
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
					// When usTimeSpacing is non-zero, the current time minus usTimeSpacing
					// milliseconds is formatted in GMT as date and minute, and the text EST is
					// appended.
					if (GlobalUtil.usTimeSpacing != 0)
					{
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
		// The header row's baseline is 4 px above the chart's top edge. Latest price, rise rate
		// and total volume are placed at the left edge, the center and the right edge of the view.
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
		String nominal_price_short = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "nominal_price_short", "string"));
		// The latest price follows the short nominal-price label and is cut to 7 characters.
		String str = nominal_price_short + StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.current_price, detailTrend.accuracy), 7);
		canvas.drawText(str, 0, crossPoint, detailTrend.p);

		// For 'N' codes, (USD) follows the price text at half size, with its x taken from the
		// measured price width. Size and color are restored afterwards so later header text keeps
		// the header style.
		if (detailTrend.stockPrice != null && 'N' == detailTrend.stockPrice.reqCode.charAt(0))
		{
			// 美股画一个()
			float textSize = detailTrend.p.getTextSize();
			int oldColor = detailTrend.p.getColor();
			Rect rect = detailTrend.getTextRect(str, textSize);
			detailTrend.p.setTextSize(textSize / 2);
			detailTrend.p.setColor(0xffffffff);
			canvas.drawText("(USD)", rect.width() + 2, crossPoint, detailTrend.p);
			detailTrend.p.setTextSize(textSize);
			detailTrend.p.setColor(oldColor);
		}

		// 涨幅
		String rate_str = null;
		// A rate of "-" shows the rise label alone instead of appending the dash.
		if ("-".equals(detailTrend.rate))
		{
			rate_str = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "rise_short", "string"));
		}
		else
		{
			rate_str = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "rise_short", "string")) + detailTrend.rate;

		}
		canvas.drawText(rate_str, detailTrend.width / 2 - detailTrend.p.measureText(rate_str) / 2, crossPoint, detailTrend.p);
		// 总手
		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "yellow", "color")));
		// Total volume is prefixed with its short label and right-aligned to the view edge in
		// yellow.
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
		// Fills the right margin of the second screen with thirteen label rows, from latest price
		// down to price-earnings, at top_margin plus k text heights for k from 0 to 12. Labels
		// start at x, and values are right-aligned to the view edge. The color picked below, by
		// latest price against previous close, is reused for the latest, average, change, rate,
		// high and low values.
		int h = detailTrend.fontHeight;
		// Panel text is inset by half a digitWidth on both sides: labels from the left edge and values
		// right-aligned to the view edge.
		int marginSapce = detailTrend.digitWidth >> 1;
		int x = detailTrend.left_margin + detailTrend.price_width + marginSapce;
		int crossPoint = detailTrend.top_margin - detailTrend.fontHeight;

		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
		detailTrend.p.setStyle(Paint.Style.STROKE);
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

		String nominal_price = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "nominal_price", "string"));
		detailTrend.p.setColor(textColor);
		canvas.drawText(nominal_price, x, detailTrend.top_margin, detailTrend.p);

		String current_price = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.current_price, detailTrend.accuracy), 7);
		detailTrend.p.setColor(color);
		canvas.drawText(current_price, detailTrend.width - detailTrend.p.measureText(current_price) - marginSapce, detailTrend.top_margin, detailTrend.p);

		// 平均价格
		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
		String average_price = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "average_price", "string"));
		canvas.drawText(average_price, x, detailTrend.top_margin + h, detailTrend.p);
		// average_price is read at its last entry as the current average; an empty array shows "-"
		// in the label color.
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
		String rise_down = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "rise_down", "string"));
		canvas.drawText(rise_down, x, detailTrend.top_margin + 2 * h, detailTrend.p);

		// 设置颜色
		detailTrend.p.setColor(color);
		String difference = StringUtil.subNumber(detailTrend.difference, 8);
		canvas.drawText(difference, detailTrend.width - detailTrend.p.measureText(difference) - marginSapce, detailTrend.top_margin + 2 * h, detailTrend.p);
		// 涨幅
		detailTrend.p.setColor(textColor);
		String rise_rate = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "rise_rate", "string"));
		canvas.drawText(rise_rate, x, detailTrend.top_margin + 3 * h, detailTrend.p);
		// 设置颜色
		detailTrend.p.setColor(color);
		String rate = StringUtil.subNumber(detailTrend.rate, 8);
		canvas.drawText(rate, detailTrend.width - detailTrend.p.measureText(rate) - marginSapce, detailTrend.top_margin + 3 * h, detailTrend.p);

		// 总手
		detailTrend.p.setColor(textColor);
		String total_share = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "total_share", "string"));
		canvas.drawText(total_share, x, detailTrend.top_margin + 4 * h, detailTrend.p);

		// 设置颜色
		detailTrend.p.setColor(yellowColor);
		total_share = NumberUtil.volumeFormat(detailTrend.total_share, GlobalUtil.language, true);
		canvas.drawText(total_share, detailTrend.width - detailTrend.p.measureText(total_share) - marginSapce, detailTrend.top_margin + 4 * h, detailTrend.p);
		// 总金额
		detailTrend.p.setColor(textColor);
		String total_money = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "total_money", "string"));
		canvas.drawText(total_money, x, detailTrend.top_margin + 5 * h, detailTrend.p);

		// 设置颜色
		detailTrend.p.setColor(yellowColor);
		total_money = NumberUtil.volumeFormat(detailTrend.total_money, GlobalUtil.language, true);
		total_money = StringUtil.subNumber(total_money, 7);
		canvas.drawText(total_money, detailTrend.width - detailTrend.p.measureText(total_money) - marginSapce, detailTrend.top_margin + 5 * h, detailTrend.p);
		// 量比
		detailTrend.p.setColor(textColor);
		String volume_ratio = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "volume_ratio", "string"));
		canvas.drawText(volume_ratio, x, detailTrend.top_margin + 6 * h, detailTrend.p);
		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
		volume_ratio = "";
		// A volume ratio of 0 is shown as "-" rather than as a formatted zero.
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
		// Separators are drawn 4 px below rows 6 and 8, which sets rows 7 and 8 apart as their own
		// group.
		canvas.drawLine(detailTrend.left_margin + detailTrend.price_width, detailTrend.top_margin + 6 * h + 4, detailTrend.left_margin + detailTrend.price_width
				+ detailTrend.right_margin, detailTrend.top_margin + 6 * h + 4, detailTrend.p);

		// 内盘
		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
		String nei_pan = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "nei_pan", "string"));
		canvas.drawText(nei_pan, x, detailTrend.top_margin + 7 * h, detailTrend.p);

		// 设置颜色
		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "c009900", "color")));
		nei_pan = NumberUtil.volumeFormat(detailTrend.nei_pan, GlobalUtil.language, true);
		canvas.drawText(nei_pan, detailTrend.width - detailTrend.p.measureText(nei_pan) - marginSapce, detailTrend.top_margin + 7 * h, detailTrend.p);

		// 外盘
		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
		String wai_pan = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "wai_pan", "string"));
		canvas.drawText(wai_pan, x, detailTrend.top_margin + 8 * h, detailTrend.p);

		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
		wai_pan = NumberUtil.volumeFormat(detailTrend.wai_pan, GlobalUtil.language, true);
		canvas.drawText(wai_pan, detailTrend.width - detailTrend.p.measureText(wai_pan) - marginSapce, detailTrend.top_margin + 8 * h, detailTrend.p);

		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));
		canvas.drawLine(detailTrend.left_margin + detailTrend.price_width, detailTrend.top_margin + 8 * h + 4, detailTrend.left_margin + detailTrend.price_width
				+ detailTrend.right_margin, detailTrend.top_margin + 8 * h + 4, detailTrend.p);

		// 最高
		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
		String high_price = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "high_price", "string"));
		canvas.drawText(high_price, x, detailTrend.top_margin + 9 * h, detailTrend.p);

		// 设置颜色
		detailTrend.p.setColor(color);
		high_price = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.actual_max_price, detailTrend.accuracy), 7);
		canvas.drawText(high_price, detailTrend.width - detailTrend.p.measureText(high_price) - marginSapce, detailTrend.top_margin + 9 * h, detailTrend.p);
		// 最低
		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
		String low_price = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "low_price", "string"));
		canvas.drawText(low_price, x, detailTrend.top_margin + 10 * h, detailTrend.p);

		// 设置颜色
		detailTrend.p.setColor(color);
		low_price = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.actual_min_price, detailTrend.accuracy), 7);
		canvas.drawText(low_price, detailTrend.width - detailTrend.p.measureText(low_price) - marginSapce, detailTrend.top_margin + 10 * h, detailTrend.p);

		// 前收
		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
		String prv_close = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "prv_close", "string"));
		canvas.drawText(prv_close, x, detailTrend.top_margin + 11 * h, detailTrend.p);

		// 设置颜色
		detailTrend.p.setColor(yellowColor);
		prv_close = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.prvClose, detailTrend.accuracy), 7);
		canvas.drawText(prv_close, detailTrend.width - detailTrend.p.measureText(prv_close) - marginSapce, detailTrend.top_margin + 11 * h, detailTrend.p);

		// 市盈
		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
		String pe = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "price_earning", "string"));
		canvas.drawText(pe, x, detailTrend.top_margin + 12 * h, detailTrend.p);
		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "red", "color")));

		String string_121 = "";
		// A price-earnings value of 0 is shown as "-", like the volume ratio above.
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
		// Right panel for index quotes. It is laid out like drawRightMarginData: latest, average,
		// change, rate, high, low, total volume, total money and volume ratio, then, after a
		// separator, the rise, unchg and down counts.
		int h = detailTrend.fontHeight;
		int marginSpace = detailTrend.digitWidth >> 1;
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
		String nominal_price = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "nominal_price", "string"));
		canvas.drawText(nominal_price, x, detailTrend.top_margin, detailTrend.p);

		String current_price = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.current_price, detailTrend.accuracy), 7);
		detailTrend.p.setColor(color);
		canvas.drawText(current_price, detailTrend.width - detailTrend.p.measureText(current_price) - marginSpace, detailTrend.top_margin, detailTrend.p);

		// 平均价格
		detailTrend.p.setColor(textColor);
		String average_price = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "average_price", "string"));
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
		String rise_down = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "rise_down", "string"));
		canvas.drawText(rise_down, x, detailTrend.top_margin + 2 * h, detailTrend.p);
		// 设置颜色
		detailTrend.p.setColor(color);
		String difference = StringUtil.subNumber(detailTrend.difference, 8);
		canvas.drawText(difference, detailTrend.width - detailTrend.p.measureText(difference) - marginSpace, detailTrend.top_margin + 2 * h, detailTrend.p);
		// 涨幅
		detailTrend.p.setColor(textColor);
		String rise_rate = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "rise_rate", "string"));
		canvas.drawText(rise_rate, x, detailTrend.top_margin + 3 * h, detailTrend.p);

		// 设置颜色
		detailTrend.p.setColor(color);
		String rate = StringUtil.subNumber(detailTrend.rate, 8);
		canvas.drawText(rate, detailTrend.width - detailTrend.p.measureText(rate) - marginSpace, detailTrend.top_margin + 3 * h, detailTrend.p);
		// 最高
		detailTrend.p.setColor(textColor);
		String high_price = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "high_price", "string"));
		canvas.drawText(high_price, x, detailTrend.top_margin + 4 * h, detailTrend.p);

		// 设置颜色
		detailTrend.p.setColor(color);
		high_price = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.actual_max_price, detailTrend.accuracy), 7);
		canvas.drawText(high_price, detailTrend.width - detailTrend.p.measureText(high_price) - marginSpace, detailTrend.top_margin + 4 * h, detailTrend.p);
		// 最低
		detailTrend.p.setColor(textColor);
		String low_price = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "low_price", "string"));
		canvas.drawText(low_price, x, detailTrend.top_margin + 5 * h, detailTrend.p);

		// 设置颜色
		detailTrend.p.setColor(color);
		low_price = StringUtil.subNumber(NumberUtil.decimalFormat(detailTrend.actual_min_price, detailTrend.accuracy), 7);
		canvas.drawText(low_price, detailTrend.width - detailTrend.p.measureText(low_price) - marginSpace, detailTrend.top_margin + 5 * h, detailTrend.p);
		// 总手
		detailTrend.p.setColor(textColor);
		// For codes starting with 'E', the total-volume label is replaced by the entries of the
		// stock_money array, drawn at three-quarter size and stacked upward so the last entry sits
		// on row 6. With two entries and a line step of 12 px, entry 0 is 12 px above entry 1, and
		// each baseline is moved down 3 px.
		if (detailTrend.stockPrice.reqCode.charAt(0) == 'E')
		{
			CharSequence[] stock_prices = detailTrend.res.getTextArray(GlobalUtil.getResourcesID(detailTrend.res, "stock_money", "array"));
			detailTrend.p.setTextSize(detailTrend.fontSize * 3 / 4);
			Paint.FontMetrics fm = detailTrend.p.getFontMetrics();
			// handDetailDis is the small font's line height, descent minus top rounded up, less 3
			// px so the stacked lines sit closer together.
			int handDetailDis = (int) Math.ceil(fm.descent - fm.top) - 3;
			int disV = 3;
			for (int i = 0; i < stock_prices.length; i++)
			{
				canvas.drawText(stock_prices[i].toString(), x, detailTrend.top_margin + 6 * h - ((stock_prices.length - i - 1) * handDetailDis) + disV, detailTrend.p);
			}
			// Restores the normal size before the value is drawn on the same row.
			detailTrend.p.setTextSize(detailTrend.fontSize);
		}
		else
		{
			String total_share = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "total_share", "string"));
			canvas.drawText(total_share, x, detailTrend.top_margin + 6 * h, detailTrend.p);
		}

		// 设置颜色
		detailTrend.p.setColor(yellowColor);
		String total_share = NumberUtil.volumeFormat(detailTrend.total_share, GlobalUtil.language, true);
		total_share = StringUtil.subNumber(total_share, 7);
		canvas.drawText(total_share, detailTrend.width - detailTrend.p.measureText(total_share) - marginSpace, detailTrend.top_margin + 6 * h, detailTrend.p);

		// 总金额
		detailTrend.p.setColor(textColor);
		String total_money = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "total_money", "string"));
		canvas.drawText(total_money, x, detailTrend.top_margin + 7 * h, detailTrend.p);

		// 设置颜色
		detailTrend.p.setColor(yellowColor);
		total_money = NumberUtil.volumeFormat(detailTrend.total_money, GlobalUtil.language, true);
		total_money = StringUtil.subNumber(total_money, 7);
		canvas.drawText(total_money, detailTrend.width - detailTrend.p.measureText(total_money) - marginSpace, detailTrend.top_margin + 7 * h, detailTrend.p);
		// 量比
		detailTrend.p.setColor(textColor);
		String volume_ratio = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "volume_ratio", "string"));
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
		// This separator sits on the row 9 baseline itself, without the 4 px gap used in
		// drawRightMarginData.
		canvas.drawLine(detailTrend.left_margin + detailTrend.price_width, detailTrend.top_margin + 9 * h, detailTrend.left_margin + detailTrend.price_width
				+ detailTrend.right_margin, detailTrend.top_margin + 9 * h, detailTrend.p);

		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
		String prv_close = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "rise_text", "string"));
		canvas.drawText(prv_close, x, detailTrend.top_margin + 10 * h, detailTrend.p);

		// 设置颜色
		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "yellow", "color")));
		// The rise, unchg and down counts are formatted with no decimals.
		prv_close = NumberUtil.decimalFormat(detailTrend.rise, 0);
		canvas.drawText(prv_close, detailTrend.width - detailTrend.p.measureText(prv_close) - marginSpace, detailTrend.top_margin + 10 * h, detailTrend.p);

		// 设置颜色
		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
		String pe = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "unchg_text", "string"));
		canvas.drawText(pe, x, detailTrend.top_margin + 11 * h, detailTrend.p);

		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "yellow", "color")));

		String string_121 = NumberUtil.decimalFormat(detailTrend.unchg, 0);
		canvas.drawText(string_121, detailTrend.width - detailTrend.p.measureText(string_121) - marginSpace, detailTrend.top_margin + 11 * h, detailTrend.p);

		// 设置颜色
		detailTrend.p.setColor(detailTrend.res.getColor(GlobalUtil.getResourcesID(detailTrend.res, "white", "color")));
		string_121 = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "down_text", "string"));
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
		// step_a is the full chart height. The panel is boxed, split in half by a horizontal line,
		// with sell levels above and buy levels below, and split again by a vertical line after
		// the label column.
		int step_a = detailTrend.price_height + detailTrend.share_height;
		// sellLabelCharWidth + digitWidth is the width of the "buy/sell" character column. Level numbers start after it,
		// and prices start two further digitWidth units in.
		int start_x_loc = detailTrend.sellLabelCharWidth + detailTrend.digitWidth;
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
		canvas.drawLine(detailTrend.left_margin + detailTrend.price_width, (crossPoint + step_a / 2), detailTrend.left_margin + detailTrend.price_width
				+ detailTrend.right_margin, crossPoint + step_a / 2, detailTrend.p);
		canvas.drawLine(detailTrend.left_margin + detailTrend.price_width + start_x_loc, crossPoint, detailTrend.left_margin + detailTrend.price_width
				+ start_x_loc, crossPoint + step_a, detailTrend.p);

		int fontH = detailTrend.fontHeight;
		int buySellText_start_x = detailTrend.left_margin + detailTrend.price_width;

		int two_col_width = detailTrend.digitWidth << 1;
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
		// The vertical sell label starts a quarter of the chart height down, less one line, and
		// each character goes one fontHeight lower. The buy label below starts three quarters down
		// in the same way.
		int sell_start_point = crossPoint + (step_a >> 2) - detailTrend.fontHeight;
		buy_sell_text_y_start = sell_start_point;
		buy_sell_text = detailTrend.res.getString(GlobalUtil.getResourcesID(detailTrend.res, "sale_text", "string"));
		for (int i = 0; i < buy_sell_text.length(); i++)
		{
			buy_sell_text_y_start += fontH;
			// 竖排写“卖”字样
			canvas.drawText(buy_sell_text.substring(i, i + 1), buy_sell_price_point, buy_sell_text_y_start - fontH, detailTrend.p);
		}
		// Sell levels run from the last index at the top to index 0 at the bottom of the upper
		// half, so level 1 is the one nearest the mid line. With five levels, i = 4 is on the
		// top_margin row and i = 0 is four rows lower.
		for (int i = detailTrend.sell_price.length - 1; i >= 0; i--)
		{
			price_vertical_point = fontH * (detailTrend.sell_price.length - 1 - i);
			int write_y = detailTrend.top_margin + price_vertical_point + detailTrend.adjust_slight;
			// 写位置
			canvas.drawText((i + 1) + "", buySellText_start_x + start_x_loc + detailTrend.adjust_slight, write_y, detailTrend.p);
			// For codes starting with 'E' with itemType 70, levels other than the first show only
			// their number, without price or volume.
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
				// The first level's price is drawn at 1.1 times the font size, and the size is set
				// back right after.
				if (i == 0)
				{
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

		// Buy levels go top down from index 0, starting at the mid line row top_margin + step_a /
		// 2, so level 1 sits nearest the sell side. buy_volume is read at the same indices as
		// buy_price and must be at least as long.
		for (int i = 0; i < detailTrend.buy_price.length; i++)
		{
			price_vertical_point = fontH * i;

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

	/**
	 * While either lock is set, the key is refused with false. Otherwise the superclass handles
	 * the key first and its result is returned; in special mode the left and right D-pad keys also
	 * move the cursor one item.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (GlobalUtil.modelLock || detailTrend.isNewLock)
		{
			return false;
		}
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
	
	/**
	 * Polling loop started by refresh when push updates are off. Each pass sleeps interval_time
	 * seconds, so 5 gives 5000 ms, then checks isLoop again, so a stop during the sleep sends no
	 * further request.
	 */
	public void run()
	{
		try
		{
			// 循环运算
			int time = GlobalUtil.interval_time * 1000;
			while (detailTrend.isLoop)
			{
				Thread.sleep(time);
				if (detailTrend.isLoop == false)
				{
					// 结束循环
					break;
				}
				// A request is sent only when none is pending in dataService.model, klineHandler
				// is unset and the new-lock flag is clear. reqType and state are zeroed before the
				// call.
				if (detailTrend.dataService.model == null && detailTrend.klineHandler == null && !detailTrend.isNewLock)
				{
					detailTrend.stockPrice.reqType = 0;
					detailTrend.stockPrice.state = 0;
					detailTrend.dataService.searchPrice(detailTrend.stockPrice);
					// A helper thread waits for the reply and then sends the handler message; on a
					// timeout it clears the pending model instead.
					new Thread(new TrendViewPriceWaiter(this)).start();
				}
			}
			// After the loop ends, a pending model in state 1 is dropped unless modelLock is set.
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
			// Any exception, including an interrupt during the sleep, ends polling for this view
			// and is only logged.
			Log.e("DetailTrend", "e:" + e);
		}
	}
}
