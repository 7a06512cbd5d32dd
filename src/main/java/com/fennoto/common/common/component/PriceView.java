/*
 * Paints a quote panel onto the canvas of a TextView. The upper section shows a header with the
 * code and trade-records label, the recent trades, the buy and sell price bars, a commission ratio
 * bar and a divider; the lower section is the buy and sell ladder with volumes and brokers.
 * Colors, sizes and labels are looked up by resource name once in initialize. Callers supply data
 * through setTrade, setStockPrice or postInvalidate(Trade), and onDraw reads both fields, draws
 * the upper section, then passes its running Point to drawBidAskView, which continues drawing
 * downward. Touch events flip isDisplay5BidAsk and trigger a redraw, but only on real-time
 * service.
 */
package com.fennoto.common.common.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fennoto.common.common.util.BizCalculator;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.IndexList;
import com.fennoto.common.market.model.BasePriceModel;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.Trade;
import com.fennoto.common.market.model.TradeChildren;
import com.fennoto.common.market.service.GlobalUtil;

public class PriceView extends TextView {
	/**
	 * Caps on the trade rows drawn per frame: 3 for non-index quotes, 10 for index quotes, and 4
	 * for index quotes when GlobalUtil.isDelayedService is set; onDraw also reserves exactly this
	 * many rows of height.
	 */
	public static final int MAX_NORMAL_HISTORY_TRADE_RECORDS = 3;
	public static final int MAX_INDEX_HISTORY_TRADE_RECORDS = 10;
	public static final int MAX_INDEX_DELAY_HISTORY_TRADE_RECORDS = 4;

	private Resources res;
	private Trade trade;
	private StockPrice stockPrice;
	/**
	 * getPaint returns the TextView's own paint, so text size and typeface come from the TextView;
	 * the color and fake-bold changes made here stay on that paint between draws.
	 */
	private Paint paint = getPaint();
	/**
	 * Flipped by onTouchEvent. When false, the upper section is skipped for ordinary codes, and
	 * drawBidAskView may draw levels 6 to 10; when true, at most five levels are drawn.
	 */
	private boolean isDisplay5BidAsk = true;

	/**
	 * Set from the measured size on the first onDraw in which they are still zero, and not updated
	 * after that.
	 */
	private int width;
	private int height;

	private int tradeRecordsBgColor;// 成交历史背景
	private int tradeRecordsFgColor;// 成交历史前景
	private String tradeRecordsLabel;// 成交历史Label
	private String buyLabel;// 买Label
	private String sellLabel;// 卖Label
	private int priceRedContrastColor;// 涨价格背景
	private int priceGreenContrastColor;// 跌价格背景
	private int buyBrokersFg;// 买经纪前景色
	private int sellBrokersFg;// 卖经纪前景色
	private float priceDimen;// 尺寸
	private int teletext_price_redbg_fg_color;// 涨价格背景下前景色
	private int teletext_price_greenbg_fg_color;// 跌价格背景下前景色
	private int teletext_price_unchanged_color;// 价格无涨跌前景色
	private int buyCommissionRatioBgColor;// 买委比背景色
	private int sellCommissionRatioBgColor;// 卖委比背景色
	private int commissionRatioFgColor;// 委比前景色
	private int buyColor;// 买颜色背景
	private int sellColor;// 卖颜色背景
	/**
	 * Color and two text lines for the notice that replaces the ladder on delayed service in
	 * five-level mode.
	 */
	private int delayTipFgColor;

	private String delayTip1;
	private String delayTip2;

	public PriceView(Context context) {
		super(context);
		initialize();
	}

	public PriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public PriceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * Resolves each color, dimension and string by name through GlobalUtil.getResourcesID and
	 * caches the result, so onDraw does no lookups except in getContrastColor, getFgColorByBgColor
	 * and getColor. GlobalUtil.setLocale runs before any string is read.
	 */
	private void initialize() {
		res = getResources();
		GlobalUtil.setLocale(res);
		buyColor = res.getColor(GlobalUtil.getResourcesID(res, "teletext_buy", "color"));
		sellColor = res.getColor(GlobalUtil.getResourcesID(res, "teletext_sell", "color"));
		teletext_price_unchanged_color = res.getColor(GlobalUtil.getResourcesID(res, "teletext_price_unchanged", "color"));
		tradeRecordsBgColor = res.getColor(GlobalUtil.getResourcesID(res, "teletext_label_trade_records_bg", "color"));
		tradeRecordsFgColor = res.getColor(GlobalUtil.getResourcesID(res, "teletext_label_trade_records_fg", "color"));
		priceRedContrastColor = res.getColor(GlobalUtil.getResourcesID(res, "teletext_price_red_contrast_bg", "color"));
		priceGreenContrastColor = res.getColor(GlobalUtil.getResourcesID(res, "teletext_price_green_contrast_bg", "color"));
		teletext_price_redbg_fg_color = res.getColor(GlobalUtil.getResourcesID(res, "teletext_price_redbg_fg", "color"));
		teletext_price_greenbg_fg_color = res.getColor(GlobalUtil.getResourcesID(res, "teletext_price_greenbg_fg", "color"));
		commissionRatioFgColor = Color.BLACK;
		buyCommissionRatioBgColor = res.getColor(GlobalUtil.getResourcesID(res, "teletext_buy_commissionratio_bg", "color"));
		sellCommissionRatioBgColor = res.getColor(GlobalUtil.getResourcesID(res, "teletext_sell_commissionratio_bg", "color"));
		delayTipFgColor = res.getColor(GlobalUtil.getResourcesID(res, "teletext_delay_tip_fg", "color"));
		// On delayed service broker text is plain white; otherwise it uses the broker-name color
		// resource.
		if (GlobalUtil.isDelayedService) {
			buyBrokersFg = Color.WHITE;
		} else {
			buyBrokersFg = res.getColor(GlobalUtil.getResourcesID(res, "teletext_brokers_name_fg", "color"));
		}
		// Buy and sell broker text always share one color.
		sellBrokersFg = buyBrokersFg;
		priceDimen = res.getDimension(GlobalUtil.getResourcesID(res, "sp16", "dimen"));
		tradeRecordsLabel = res.getString(GlobalUtil.getResourcesID(res, "teletext_trade_recordes", "string"));
		buyLabel = res.getString(GlobalUtil.getResourcesID(res, "buy_label", "string"));
		sellLabel = res.getString(GlobalUtil.getResourcesID(res, "sale_label", "string"));
		delayTip1 = res.getString(GlobalUtil.getResourcesID(res, "teletext_price_delay_tip1", "string"));
		delayTip2 = res.getString(GlobalUtil.getResourcesID(res, "teletext_price_delay_tip2", "string"));
	}

	/**
	 * Maps a price color to its bar background. Only an exact match with the "green" or "red"
	 * color resource picks a contrast shade; any other value, including the unchanged color, gives
	 * the unchanged color.
	 */
	public int getContrastColor(int bgColor) {
		int contrastColor = teletext_price_unchanged_color;
		if (bgColor == res.getColor(GlobalUtil.getResourcesID(res, "green", "color"))) {
			contrastColor = priceGreenContrastColor;
		} else if (bgColor == res.getColor(GlobalUtil.getResourcesID(res, "red", "color"))) {
			contrastColor = priceRedContrastColor;
		}
		return contrastColor;
	}

	/**
	 * Chooses the text color to draw over a price background: green or the unchanged color give
	 * the green-background foreground, red gives the red-background foreground, and any other
	 * value gives white.
	 */
	public int getFgColorByBgColor(int bgColor) {
		int fgColor = Color.WHITE;
		if (bgColor == res.getColor(GlobalUtil.getResourcesID(res, "green", "color")) || bgColor == teletext_price_unchanged_color) {
			fgColor = teletext_price_greenbg_fg_color;
		} else if (bgColor == res.getColor(GlobalUtil.getResourcesID(res, "red", "color"))) {
			fgColor = teletext_price_redbg_fg_color;
		}
		return fgColor;
	}

	/**
	 * Compares a price with the previous close: higher gives stock color index 0, lower gives
	 * index 1, equal gives the unchanged color. For example, 10.2 against 10.0 takes index 0.
	 */
	public int getColor(double price, double prvClosePrice) {
		int color = teletext_price_unchanged_color;
		if (price > prvClosePrice) {
			color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
		} else if (price < prvClosePrice) {
			color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
		}
		return color;
	}

	public Trade getTrade() {
		return trade;
	}

	/**
	 * Only stores the trade; the view is not redrawn until something invalidates it, which
	 * postInvalidate(Trade) does.
	 */
	public void setTrade(Trade trade) {
		this.trade = trade;
	}

	public StockPrice getStockPrice() {
		return stockPrice;
	}

	public void setStockPrice(StockPrice stockPrice) {
		this.stockPrice = stockPrice;
	}

	/**
	 * Expects a time of five or six digits. If the first two digits are 24 or more, the value is
	 * read as hmmss: 93000 gives "93", so the hour becomes "09" and the minute "30", giving
	 * "09:30". Otherwise it is read as hhmmss, so 143015 gives "14:30". Seconds are dropped.
	 */
	private String formatTime(int time) {// hhmmss
		String hourStr = new StringBuilder().append(time).toString().substring(0, 2);
		String minute = null;
		if (Integer.parseInt(hourStr) >= 24) {
			hourStr = "0" + new StringBuilder().append(time).toString().substring(0, 1);
			minute = new StringBuilder().append(time).toString().substring(1, 3);
		} else {
			minute = new StringBuilder().append(time).toString().substring(2, 4);
		}
		return new StringBuilder().append(hourStr).append(":").append(minute).toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Read the trade once so the whole draw uses the same instance.
		final Trade trade = this.trade;
		// The cached size is used for every horizontal layout and for the loop cut-off below.
		if (width == 0) {
			width = this.getMeasuredWidth();
		}
		if (height == 0) {
			height = this.getMeasuredHeight();
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Row height spans from the font's top to its descent, rounded up: top -15.2 and descent
		// 3.9 give ceil(19.1) = 20. Every vertical step below is a whole, half or quarter of this
		// value.
		int rowHeight = (int) Math.ceil(fm.descent - fm.top);

		Point point = new Point(0, 0);
		
		// 判断是否是指数类型的 以决定是否显示加长的历史成交记录(10条记录)
		// 判断是否是香港期货类指数
		boolean isIndex = false;
		boolean isHKFuture = false;
		// An index is recognised by the type of its child model; an HK future is recognised by a
		// linear scan of IndexList.HK_FUTURES_CODES for reqCode.
		if (stockPrice != null) {
			if (stockPrice.child != null) {
				if (stockPrice.child instanceof IndexPriceChildren) {
					isIndex = true;
				}
			}
			// 遍历香港期货代码，查看是否是在香港期货代码集合中
			for (int i = 0; i < IndexList.HK_FUTURES_CODES.length; i++) {
				if (IndexList.HK_FUTURES_CODES[i].equals(stockPrice.reqCode)) {
					isHKFuture = true;
					break;
				}
			}
		}
		// 当是指数时始终显示加长的历史成交记录(是延时平台的话则显示4条记录)
		if (!isDisplay5BidAsk && !GlobalUtil.isDelayedService && !isHKFuture && !isIndex) {

		} else {

			// Reached unless ten-level mode is on for a code that is neither an index nor an HK
			// future, on real-time service; in that case the empty branch leaves point at (0,0)
			// and the ladder starts at the top. Here the first baseline sits one row down.
			point.y = rowHeight;
			// 历史成交记录的个数
			int tradeRecordCount = 0;
			// This test matches isIndex, so it selects the cap from the constants above.
			if (stockPrice != null && stockPrice.child instanceof IndexPriceChildren) {
				// 当是指数时并且当前平台为延时版的时候 加长显示历史成交记录
				if (GlobalUtil.isDelayedService) {
					tradeRecordCount = MAX_INDEX_DELAY_HISTORY_TRADE_RECORDS;
				} else {
					tradeRecordCount = MAX_INDEX_HISTORY_TRADE_RECORDS;
				}
			} else {
				tradeRecordCount = MAX_NORMAL_HISTORY_TRADE_RECORDS;
			}
			 
			if (trade != null) {
				// The header highlight runs from a quarter row below the top of the row to a
				// quarter row below the baseline; with rowHeight 20 and baseline 20 that is y 5 to
				// 25, as wide as the code text.
				String tradeRecordCode = Tools.getStockCodeDisplayString(trade.reqKey);
				int tradeRecordCodeWidth = (int) Math.ceil(paint.measureText(tradeRecordCode));
				paint.setColor(tradeRecordsBgColor);
				canvas.drawRect(point.x, point.y - rowHeight + (rowHeight >> 2), point.x + tradeRecordCodeWidth, point.y + (rowHeight >> 2), paint);
				paint.setColor(tradeRecordsFgColor);
				canvas.drawText(tradeRecordCode, point.x, point.y, paint);
				String tmpTradeRecordsLabel = tradeRecordsLabel;
				// Only single-stock quotes get the tick count appended, as in "label(57)".
				if (stockPrice != null) {
					if (stockPrice.child instanceof StockPriceChildren) {
						StockPriceChildren price = (StockPriceChildren) stockPrice.child;
						int tickCount = price.tickCount;
						tmpTradeRecordsLabel += "(" + tickCount + ")";
					}
				}
				// The label is drawn in white, not bold; rows that follow switch to bold.
				paint.setColor(Color.WHITE);
				paint.setFakeBoldText(false);
				canvas.drawText(tmpTradeRecordsLabel, point.x + tradeRecordCodeWidth + 10, point.y, paint);// +10: gap between record code and label
				point.y += rowHeight;
				paint.setFakeBoldText(true);
				int y = 0;
				y = point.y;
				// 如果不是指数，则最多绘制3条历史记录，否则绘制10条(延时版4条)
				int loopCount = trade.subList.size() > tradeRecordCount ? tradeRecordCount : trade.subList.size();
				for (int i = 0; i < loopCount; i++) {
					TradeChildren tmp = (TradeChildren) trade.subList.get(i);
					paint.setColor(Color.WHITE);
					String tmpTime = formatTime(tmp.time);
					// The time is followed by the type value cast to a single char.
					canvas.drawText(new StringBuilder().append(tmpTime).append(" ").append((char) tmp.type).toString(), point.x, y, paint);
					paint.setColor(Color.YELLOW);
					String share = NumberUtil.backPointZero(NumberUtil.volumeFormat(tmp.share, GlobalUtil.language, true));
					int shareWidth = (int) Math.ceil(paint.measureText(share));
					// The share text is centered across the full width.
					point.x = (width - shareWidth) / 2;
					canvas.drawText(share, point.x, y, paint);
					String price = new StringBuilder().append(tmp.price).toString();
					// Price text: for an index it is rounded to a whole number when reqKey is
					// "EHSI" and shows one decimal otherwise; other quotes use the child model's
					// accuracy. With no stockPrice or no child, the raw double text is kept.
					if (stockPrice != null) {
						if (stockPrice.child != null) {
							if (stockPrice.child instanceof IndexPriceChildren) {
								if ("EHSI".equals(trade.reqKey)) {
									price = new StringBuilder().append(Math.round(tmp.price)).toString();
								} else {
									price = NumberUtil.decimalFormat(tmp.price, 1);
								}
							} else {
								int accuracy = ((BasePriceModel) stockPrice.child).accuracy;
								price = NumberUtil.decimalFormat(tmp.price, accuracy);
							}
						}
					}
					String refer = "";
					// A direction of 1 gives a down arrow; any other value gives an up arrow.
					if (tmp.direction == 1) {
						refer += " \u2193";// down
					} else {
						refer += " \u2191";// up
					}
					int priceWidth = (int) Math.ceil(paint.measureText(price));
					int referWidth = (int) Math.ceil(paint.measureText(refer));
					// The price and arrow are right-aligned as a pair; x is then reset to 0 for
					// the next row's time.
					point.x = width - priceWidth - referWidth;
					// The price color compares each trade with the trade's previous close, while
					// the arrow color follows only its direction.
					paint.setColor(getColor(tmp.price, trade.prvClosePrice));

					canvas.drawText(price, point.x, y, paint);
					if (tmp.direction == 1) {// down
						paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));
					} else {
						paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
					}
					canvas.drawText(refer, point.x + priceWidth, y, paint);
					point.x = 0;
					y += rowHeight;
					// Stops once the next baseline would fall below the cached view height.
					if (y > height) {
						break;
					}

				}
			} else {
				// With no trade, the header is drawn in white with no highlight, using
				// stockPrice.reqCode or an empty code, and single stocks show a count of "(0)"; no
				// record rows are drawn.
				paint.setColor(Color.WHITE);
				String tradeRecordCode = Tools.getStockCodeDisplayString(stockPrice != null && stockPrice.reqCode != null ? stockPrice.reqCode : "");
				int tradeRecordCodeWidth = 0;
				if (tradeRecordCode != null) {
					tradeRecordCodeWidth = (int) Math.ceil(paint.measureText(tradeRecordCode));
					canvas.drawText(tradeRecordCode, point.x, point.y, paint);
				}
				String tmpTradeRecordsLabel = tradeRecordsLabel;
				if (stockPrice != null) {
					if (stockPrice.child instanceof StockPriceChildren) {
						tmpTradeRecordsLabel += "(0)";
					}
				}
				canvas.drawText(tmpTradeRecordsLabel, point.x + tradeRecordCodeWidth + 10, point.y, paint);// +10: gap between record code and label
				point.y += rowHeight;
			}
			// Advances by the full cap, however many rows were drawn, so the sections below stay
			// in a fixed place.
			point.y += tradeRecordCount * rowHeight;
			// For anything other than a single stock, onDraw ends here and the ladder is not
			// drawn.
			if (stockPrice == null || !(stockPrice.child instanceof StockPriceChildren))
				return;
			StockPriceChildren price = (StockPriceChildren) stockPrice.child;
			// A copy of the paint is used, so the larger price text size does not carry over to
			// the shared paint.
			Paint paint2 = new Paint(paint);
			paint2.setTextSize(priceDimen);
			paint2.setFakeBoldText(true);
			// draw buy price
			int buyPriceWidth = (int) Math.ceil(paint2.measureText(new StringBuilder().append(price.buyPrice).toString()));
			point.x = ((width / 2) - buyPriceWidth) / 2;
			int buyColor = getColor(price.buyPrice, price.prvClosePrice);
			// The buy bar uses the contrast shade of its price color as background, and the
			// foreground chosen for that price color.
			paint2.setColor(getContrastColor(buyColor));
			// Each price bar runs from three quarters of a row above the baseline to half a row
			// below it, drawn a quarter row lower; with rowHeight 20 and baseline Y, that is Y-15
			// to Y+10, with text at Y+5.
			canvas.drawRect(0, point.y - rowHeight + (rowHeight >> 2), width / 2, point.y + (rowHeight >> 1), paint2);
			paint2.setColor(getFgColorByBgColor(buyColor));
			canvas.drawText(new StringBuilder().append(NumberUtil.decimalFormat(price.buyPrice, price.accuracy)).toString(), point.x, point.y + (rowHeight >> 2), paint2);
			// draw sell price
			int sellPriceWidth = (int) Math.ceil(paint2.measureText(new StringBuilder().append(price.sellPrice).toString()));
			point.x = ((width / 2) - sellPriceWidth) / 2 + (width / 2);
			int sellColor = getColor(price.sellPrice, price.prvClosePrice);
			// The sell bar is filled with the sell price color itself, in the right half.
			paint2.setColor(sellColor);
			canvas.drawRect(width / 2, point.y - rowHeight + (rowHeight >> 2), width, point.y + (rowHeight >> 1), paint2);
			paint2.setColor(getFgColorByBgColor(sellColor));
			canvas.drawText(new StringBuilder().append(NumberUtil.decimalFormat(price.sellPrice, price.accuracy)).toString(), point.x, point.y + (rowHeight >> 2), paint2);
			// Moves down half a row, to the bottom edge of the price bars.
			point.y += rowHeight >> 1;
			paint.setFakeBoldText(true);
			double ratio = -1;
			String buyRatio_ = null;
			String sellRatio_ = null;
			// The commission ratio is computed only on real-time service, and a negative result
			// means nothing is drawn. A ratio of 0.625 gives "62.5%" for buy and "37.5%" for sell,
			// and each string is then passed through StringUtil.subNumber with 8.
			if (!GlobalUtil.isDelayedService) {
			    ratio = BizCalculator.getCommissionRatio_10(price,
				    true);
			    if (ratio >= 0) {
				buyRatio_ = NumberUtil.decimalFormat(ratio * 100, 1);
				sellRatio_ = NumberUtil.decimalFormat(100 - ratio * 100, 1);
				buyRatio_ += "%";
				sellRatio_ += "%";
				buyRatio_ = StringUtil.subNumber(buyRatio_, 8);
				sellRatio_ = StringUtil.subNumber(sellRatio_, 8);
			    }
			}
			if (buyRatio_ != null && sellRatio_ != null) {
			    // The buy share of the bar is width times the ratio, rounded up: width 400 and
			    // ratio 0.625 give 250 pixels, and the sell color fills the rest.
			    int buyRatioWidth = (int) Math.ceil((width) * ratio);
			    paint.setColor(buyCommissionRatioBgColor);
			    // draw buyRatio
			    canvas.drawRect(0, point.y, buyRatioWidth, point.y
				    + rowHeight, paint);
			    paint.setColor(sellCommissionRatioBgColor);
			    // draw sellRatio
			    canvas.drawRect(buyRatioWidth, point.y, width, point.y
				    + rowHeight, paint);
			    paint.setColor(commissionRatioFgColor);

			    // The ratio text baseline sits three quarters of a row below the bar top; buy is
			    // left-aligned and sell right-aligned.
			    point.y += (rowHeight >> 1) + (rowHeight >> 2);
			    // draw buyRatio
			    float sellRatioWidth = paint.measureText(sellRatio_);
			    canvas.drawText(buyRatio_, 0, point.y, paint);
			    canvas.drawText(sellRatio_, width - sellRatioWidth,
				    point.y, paint);
			}
			// The divider is drawn a quarter row below the previous baseline, and the ladder
			// starts one pixel under it.
			point.y += rowHeight;
			int tmpY = point.y - rowHeight + (rowHeight >> 2);
			paint.setColor(Color.BLACK);
			canvas.drawLine(0, tmpY, width, tmpY + 1, paint);
			point.y = tmpY + 1;
		}
		// Also reached straight from the skipped branch, with point still at (0,0).
		drawBidAskView(canvas, stockPrice, isDisplay5BidAsk, point, rowHeight);
	}

	/**
	 * 绘制买卖经纪、买卖5档或10档
	 * 
	 * @param canvas
	 * @param stockPrice
	 * @param isDisplay5BidAsk
	 * @param point
	 *            -start draw point ,out
	 * @param rowHeight
	 *            -the row height
	 */
	private void drawBidAskView(Canvas canvas, StockPrice stockPrice, boolean isDisplay5BidAsk, Point point, int rowHeight) {
		// Same test as not (five-level mode and delayed service): the buy and sell half
		// backgrounds fill down to the bottom of the view in every case except the delayed notice.
		if (isDisplay5BidAsk && !GlobalUtil.isDelayedService || !isDisplay5BidAsk) {
			// the backgroud rect
			paint.setColor(buyColor);
			canvas.drawRect(0, point.y, width / 2.0F, height, paint);
			paint.setColor(sellColor);
			canvas.drawRect(width / 2.0F, point.y, width, height, paint);
		}
		// The label row is one row below the start point, so the ladder labels never overlap the
		// divider.
		point.y += rowHeight;
		// 买档
		paint.setFakeBoldText(false);
		paint.setColor(buyBrokersFg);
		canvas.drawText(buyLabel, 0, point.y, paint);
		// 卖档
		paint.setColor(sellBrokersFg);
		canvas.drawText(sellLabel, width / 2.0F, point.y, paint);
		// Without stock data only the labels are drawn and an error is logged; for a quote that is
		// not a single stock, drawing ends after the labels.
		if (stockPrice != null) {
			if (!(stockPrice.child instanceof StockPriceChildren)) {// 非个股
				return;
			}
			StockPriceChildren price = (StockPriceChildren) stockPrice.child;
			if (isDisplay5BidAsk && !GlobalUtil.isDelayedService || (!isDisplay5BidAsk)) {// 显示10档或非延时版时绘制买卖档
				paint.setFakeBoldText(true);
				String buyNumber = "";
				String buyNumber2 = "";
				String buyNumber3 = "";
				String buyNumber4 = "";
				String buyNumber5 = "";
				String buyNumber6 = "";
				String buyNumber7 = "";
				String buyNumber8 = "";
				String buyNumber9 = "";
				String buyNumber10 = "";
				// A zero volume becomes an empty string, but the broker part in parentheses is
				// still appended below, so such a level shows only "( n)".
				if (price.buyVolume != 0) {
					buyNumber = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.buyVolume, GlobalUtil.language, true));
				}
				if (price.buyVolume2 != 0) {
					buyNumber2 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.buyVolume2, GlobalUtil.language, true));
				}
				if (price.buyVolume3 != 0) {
					buyNumber3 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.buyVolume3, GlobalUtil.language, true));
				}
				if (price.buyVolume4 != 0) {
					buyNumber4 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.buyVolume4, GlobalUtil.language, true));
				}
				if (price.buyVolume5 != 0) {
					buyNumber5 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.buyVolume5, GlobalUtil.language, true));
				}
				if (price.buyVolume6 != 0) {
					buyNumber6 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.buyVolume6, GlobalUtil.language, true));
				}
				if (price.buyVolume7 != 0) {
					buyNumber7 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.buyVolume7, GlobalUtil.language, true));
				}
				if (price.buyVolume8 != 0) {
					buyNumber8 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.buyVolume8, GlobalUtil.language, true));
				}
				if (price.buyVolume9 != 0) {
					buyNumber9 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.buyVolume9, GlobalUtil.language, true));
				}
				if (price.buyVolume10 != 0) {
					buyNumber10 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.buyVolume10, GlobalUtil.language, true));
				}

				String buyNumberBrokers = buyNumber + "(" + " " + price.buyBrokers + ")";
				String buyNumberBrokers2 = buyNumber2 + "(" + " " + price.buyBrokers2 + ")";
				String buyNumberBrokers3 = buyNumber3 + "(" + " " + price.buyBrokers3 + ")";
				String buyNumberBrokers4 = buyNumber4 + "(" + " " + price.buyBrokers4 + ")";
				String buyNumberBrokers5 = buyNumber5 + "(" + " " + price.buyBrokers5 + ")";
				String buyNumberBrokers6 = buyNumber6 + "(" + " " + price.buyBrokers6 + ")";
				String buyNumberBrokers7 = buyNumber7 + "(" + " " + price.buyBrokers7 + ")";
				String buyNumberBrokers8 = buyNumber8 + "(" + " " + price.buyBrokers8 + ")";
				String buyNumberBrokers9 = buyNumber9 + "(" + " " + price.buyBrokers9 + ")";
				String buyNumberBrokers10 = buyNumber10 + "(" + " " + price.buyBrokers10 + ")";

				float buyNumberWidth = paint.measureText(buyNumberBrokers);
				float buyNumberWidth2 = paint.measureText(buyNumberBrokers2);
				float buyNumberWidth3 = paint.measureText(buyNumberBrokers3);
				float buyNumberWidth4 = paint.measureText(buyNumberBrokers4);
				float buyNumberWidth5 = paint.measureText(buyNumberBrokers5);
				float buyNumberWidth6 = paint.measureText(buyNumberBrokers6);
				float buyNumberWidth7 = paint.measureText(buyNumberBrokers7);
				float buyNumberWidth8 = paint.measureText(buyNumberBrokers8);
				float buyNumberWidth9 = paint.measureText(buyNumberBrokers9);
				float buyNumberWidth10 = paint.measureText(buyNumberBrokers10);
				// The buy column steps a local y, so point.y stays on the first level row for the
				// sell column; the sell column then moves point.y itself.
				int tmpY = point.y;
				paint.setColor(buyBrokersFg);

				// 买档
				canvas.drawText(buyNumberBrokers, width / 2.0F - buyNumberWidth - 5, tmpY, paint);

				// reqCode must be non-empty here. A first character of 'N' shows only level 1; any
				// other shows levels 1 to 5, and levels 6 to 10 appear only in ten-level mode when
				// the first character is 'E'.
				if ('N' != (stockPrice.reqCode.charAt(0))) {
					tmpY += rowHeight;
					canvas.drawText(buyNumberBrokers2, width / 2.0F - buyNumberWidth2 - 5, tmpY, paint);
					tmpY += rowHeight;
					canvas.drawText(buyNumberBrokers3, width / 2.0F - buyNumberWidth3 - 5, tmpY, paint);
					tmpY += rowHeight;
					canvas.drawText(buyNumberBrokers4, width / 2.0F - buyNumberWidth4 - 5, tmpY, paint);
					tmpY += rowHeight;
					canvas.drawText(buyNumberBrokers5, width / 2.0F - buyNumberWidth5 - 5, tmpY, paint);

					if (!isDisplay5BidAsk && 'E' == (stockPrice.reqCode.charAt(0))) {
						tmpY += rowHeight;
						canvas.drawText(buyNumberBrokers6, width / 2.0F - buyNumberWidth6 - 5, tmpY, paint);
						tmpY += rowHeight;
						canvas.drawText(buyNumberBrokers7, width / 2.0F - buyNumberWidth7 - 5, tmpY, paint);
						tmpY += rowHeight;
						canvas.drawText(buyNumberBrokers8, width / 2.0F - buyNumberWidth8 - 5, tmpY, paint);
						tmpY += rowHeight;

						canvas.drawText(buyNumberBrokers9, width / 2.0F - buyNumberWidth9 - 5, tmpY, paint);
						tmpY += rowHeight;
						canvas.drawText(buyNumberBrokers10, width / 2.0F - buyNumberWidth10 - 5, tmpY, paint);
					}
				}

				// 卖档
				String sellNumber = "";
				String sellNumber2 = "";
				String sellNumber3 = "";
				String sellNumber4 = "";
				String sellNumber5 = "";
				String sellNumber6 = "";
				String sellNumber7 = "";
				String sellNumber8 = "";
				String sellNumber9 = "";
				String sellNumber10 = "";
				if (price.sellVolume != 0) {
					sellNumber = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.sellVolume, GlobalUtil.language, true));
				}
				if (price.sellVolume2 != 0) {
					sellNumber2 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.sellVolume2, GlobalUtil.language, true));
				}
				if (price.sellVolume3 != 0) {
					sellNumber3 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.sellVolume3, GlobalUtil.language, true));
				}
				if (price.sellVolume4 != 0) {
					sellNumber4 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.sellVolume4, GlobalUtil.language, true));
				}
				if (price.sellVolume5 != 0) {
					sellNumber5 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.sellVolume5, GlobalUtil.language, true));
				}
				if (price.sellVolume6 != 0) {
					sellNumber6 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.sellVolume6, GlobalUtil.language, true));
				}
				if (price.sellVolume7 != 0) {
					sellNumber7 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.sellVolume7, GlobalUtil.language, true));
				}
				if (price.sellVolume8 != 0) {
					sellNumber8 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.sellVolume8, GlobalUtil.language, true));
				}
				if (price.sellVolume9 != 0) {
					sellNumber9 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.sellVolume9, GlobalUtil.language, true));
				}
				if (price.sellVolume10 != 0) {
					sellNumber10 = NumberUtil.backPointZero(NumberUtil.volumeFormat(price.sellVolume10, GlobalUtil.language, true));
				}

				String sellNumberBrokers = sellNumber + "(" + " " + price.sellBrokers + ")";
				String sellNumberBrokers2 = sellNumber2 + "(" + " " + price.sellBrokers2 + ")";
				String sellNumberBrokers3 = sellNumber3 + "(" + " " + price.sellBrokers3 + ")";
				String sellNumberBrokers4 = sellNumber4 + "(" + " " + price.sellBrokers4 + ")";
				String sellNumberBrokers5 = sellNumber5 + "(" + " " + price.sellBrokers5 + ")";
				String sellNumberBrokers6 = sellNumber6 + "(" + " " + price.sellBrokers6 + ")";
				String sellNumberBrokers7 = sellNumber7 + "(" + " " + price.sellBrokers7 + ")";
				String sellNumberBrokers8 = sellNumber8 + "(" + " " + price.sellBrokers8 + ")";
				String sellNumberBrokers9 = sellNumber9 + "(" + " " + price.sellBrokers9 + ")";
				String sellNumberBrokers10 = sellNumber10 + "(" + " " + price.sellBrokers10 + ")";

				float sellNumberWidth = paint.measureText(sellNumberBrokers);
				float sellNumberWidth2 = paint.measureText(sellNumberBrokers2);
				float sellNumberWidth3 = paint.measureText(sellNumberBrokers3);
				float sellNumberWidth4 = paint.measureText(sellNumberBrokers4);
				float sellNumberWidth5 = paint.measureText(sellNumberBrokers5);
				float sellNumberWidth6 = paint.measureText(sellNumberBrokers6);
				float sellNumberWidth7 = paint.measureText(sellNumberBrokers7);
				float sellNumberWidth8 = paint.measureText(sellNumberBrokers8);
				float sellNumberWidth9 = paint.measureText(sellNumberBrokers9);
				float sellNumberWidth10 = paint.measureText(sellNumberBrokers10);
				paint.setColor(sellBrokersFg);

				// Sell entries are right-aligned to the right edge, on the same rows as the buy
				// entries.
				canvas.drawText(sellNumberBrokers, width - sellNumberWidth, point.y, paint);
				if ('N' != (stockPrice.reqCode.charAt(0))) {
					point.y += rowHeight;
					canvas.drawText(sellNumberBrokers2, width - sellNumberWidth2, point.y, paint);
					point.y += rowHeight;
					canvas.drawText(sellNumberBrokers3, width - sellNumberWidth3, point.y, paint);
					point.y += rowHeight;
					canvas.drawText(sellNumberBrokers4, width - sellNumberWidth4, point.y, paint);
					point.y += rowHeight;
					canvas.drawText(sellNumberBrokers5, width - sellNumberWidth5, point.y, paint);

					if (!isDisplay5BidAsk && 'E' == (stockPrice.reqCode.charAt(0))) {
						point.y += rowHeight;
						canvas.drawText(sellNumberBrokers6, width - sellNumberWidth6, point.y, paint);
						point.y += rowHeight;
						canvas.drawText(sellNumberBrokers7, width - sellNumberWidth7, point.y, paint);
						point.y += rowHeight;
						canvas.drawText(sellNumberBrokers8, width - sellNumberWidth8, point.y, paint);
						point.y += rowHeight;

						canvas.drawText(sellNumberBrokers9, width - sellNumberWidth9, point.y, paint);
						point.y += rowHeight;
						canvas.drawText(sellNumberBrokers10, width - sellNumberWidth10, point.y, paint);
					}
				}
			} else {
				// 延时版提示
				point.y += rowHeight * 2;
				paint.setFakeBoldText(false);
				paint.setColor(delayTipFgColor);
				float tip1Width = paint.measureText(delayTip1);
				float tip2Width = paint.measureText(delayTip2);
				canvas.drawText(delayTip1, (width - tip1Width) / 2, point.y, paint);
				point.y += rowHeight;
				canvas.drawText(delayTip2, (width - tip2Width) / 2, point.y, paint);
			}
		} else {
			Log.e("TeletextActivity", this.getClass().getSimpleName() + ": Stock Price Data is null!!!");
		}
	}

	/**
	 * On real-time service, each touch event received flips the mode and schedules a redraw; the
	 * event is still passed on to TextView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!GlobalUtil.isDelayedService) {
			isDisplay5BidAsk = !isDisplay5BidAsk;
			invalidate();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Stores the trade and posts an invalidate, so the redraw runs later on the UI thread; the
	 * local copy at the top of onDraw keeps one frame on a single trade.
	 */
	public void postInvalidate(Trade trade) {
		this.trade = trade;
		postInvalidate();
	}
}
