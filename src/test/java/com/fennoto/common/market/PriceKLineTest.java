/*
 * Opens PriceDetail and KLineActivity against the Quotes rule's server through the same forward
 * and menu paths the app uses. openPriceDetail and quiet wait until no query is pending, and drawn
 * and chartTexts record the texts the views draw. The tests cover the 5 and 10 level price panel,
 * pushes on channels 3 and 1, next, the switch between day and week bars, cursor and zoom
 * gestures, and axis snapping. The bars helpers fill a KLineActivity directly and run initialData,
 * which lets the moving-average and SAR tests check exact numbers without the server.
 */
package com.fennoto.common.market;

import static com.fennoto.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.KLineChildren;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Price detail and K-line against the stand-in quote server, opened the way their callers open them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PriceKLineTest {

	@Rule
	public final Quotes quotes = new Quotes();
	/**
	 * The controller is kept so the test can pause and resume the same PriceDetail later.
	 */
	ActivityController<PriceDetail> pdController;

	/** PriceDetail as the price tabs open it (StartForDetail: price, then minutes), once it is idle. */
	PriceDetail openPriceDetail(String code) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// forward takes the same route the price tabs use and returns the intent the host would
		// start.
		final Intent intent = forward(host, code, IDS, PriceDetail.class);
		assertEquals(PriceDetail.class.getName(), intent.getComponent().getClassName());
		pdController = Robolectric.buildActivity(PriceDetail.class, intent).setup();
		final PriceDetail pd = pdController.get();
		// the snapshot pushed on subscribing has replaced the price it opened with; no query pending
		waitFor(() -> pd.stockPrice != intent.getSerializableExtra("stockprice") && quiet(pd));
		return pd;
	}

	/** No query of the screen holds DataService.model, as a user's next tap finds it. */
	static boolean quiet(PriceDetail pd) {
		// All three must hold: no model pending on DataService 0, no K-line handler, and no
		// progress dialog showing.
		return DataService.getInstance(0).model == null && pd.klineHandler == null && !pd.progressDialog.isShowing();
	}

	/** The texts the price panel draws. */
	static List<String> drawn(PriceDetail pd) {
		final List<String> texts = new ArrayList<String>();
		// The layout is given a fixed height of 2000 px at the screen's width, so priceView has a
		// size before it draws.
		pd.layout.layout(0, 0, pd.width, 2000);
		// The Canvas subclass overrides drawText to record each string instead of painting it, so
		// the list holds every text in draw order.
		pd.priceView.draw(new Canvas(Bitmap.createBitmap(pd.width, 2000, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	static void up(android.view.View.OnTouchListener l, android.view.View v, float x, float y) {
		// Only ACTION_UP is sent, straight to the listener with no preceding down event, because
		// the toggle acts on the up event.
		l.onTouch(v, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void priceDetailShowsFiveThenTenLevelsAndTakesPushes() throws Exception {
		final PriceDetail pd = openPriceDetail("E00005");
		StockPriceChildren child = (StockPriceChildren) pd.stockPrice.child;
		List<String> texts = drawn(pd);
		assertEquals("汇丰控股", pd.stockName);
		assertTrue(texts.containsAll(Arrays.asList("卖一", "卖五", "买一", "买五")));
		assertFalse(texts.contains("卖六") || texts.contains("买六"));
		assertEquals(child.sellPrice5, pd.sell_price[4], 1e-4);
		assertEquals(child.buyPrice, pd.buy_price[0], 1e-4);

		// the 5/10 toggle in the header's right corner: a tap on its label, drawn at the bottom
		idle();
		android.graphics.Rect label = pd.getTextRect(pd.res.getString(GlobalUtil.getResourcesID(pd.res, "ten_price", "string")), pd.fontSize);
		// The tap lands 1 px inside the right edge and a quarter of the label's height above the
		// bottom, inside the "ten_price" label drawn in that corner.
		up(pd.switchButtonMenu, pd.switchButtonMenu, pd.switchButtonMenu.getWidth() - 1, pd.switchButtonMenu.getHeight() - label.height() / 4);
		assertTrue(pd.isTenPrice);
		texts = drawn(pd);
		assertTrue(texts.containsAll(Arrays.asList("卖十", "卖六", "买六", "买十")));
		assertEquals(child.sellPrice10, pd.sell_price[9], 1e-4);
		assertEquals(child.buyPrice10, pd.buy_price[9], 1e-4);
		// With ten levels, level 10 must sit further from the market than level 1: a higher sell
		// price and a lower buy price.
		assertTrue(pd.sell_price[9] > pd.sell_price[0] && pd.buy_price[9] < pd.buy_price[0]);

		// a pushed snapshot of the code on screen (channel 3) reaches it
		final StockPrice shown = pd.stockPrice;
		// The server must report exactly one push for the code on screen.
		assertEquals(1, quotes.server.push("E00005"));
		waitFor(() -> pd.stockPrice != shown && quiet(pd));
		assertEquals("E00005", pd.stockPrice.reqCode);

		// next: the following code of ids, without the layout or extras being reset
		pd.next();
		// next is finished only when the minute chart holds the new code in state 1 and no query
		// is pending.
		waitFor(() -> "E00700".equals(pd.timerGraphics.reqCode) && pd.timerGraphics.state == 1 && quiet(pd));
		assertTrue(pd.title.startsWith("腾讯控股"));
		idle();
		drawn(pd);
		assertEquals("E00700", pd.stockPrice.reqCode);
		// leaving and coming back keeps the code moved to
		pdController.pause().resume();
		assertEquals("E00700", pd.stockPrice.reqCode);
		// the code now shown pushes here
		final StockPrice moved = pd.stockPrice;
		assertEquals(1, quotes.server.push("E00700"));
		waitFor(() -> pd.stockPrice != moved);
		assertEquals("E00700", pd.stockPrice.reqCode);
	}

	/** Monday-based week of a yyyyMMdd date. */
	static long week(int date) {
		// date / 10000, date / 100 % 100 and date % 100 split yyyyMMdd into year, month and day.
		// Moving back to Monday and taking the epoch day gives the same number for every day of
		// one week.
		return java.time.LocalDate.of(date / 10000, date / 100 % 100, date % 100)
				.with(java.time.temporal.TemporalAdjusters.previousOrSame(java.time.DayOfWeek.MONDAY)).toEpochDay();
	}

	@Test
	public void kLineShowsDayBarsThenSwitchesToWeeksMadeFromThem() throws Exception {
		PriceDetail pd = openPriceDetail("E00005");
		// the price menu's K-line item
		pd.progressDialog.show();
		// process is the K-line menu item's action; nextStarted then reads the intent it launched.
		pd.process();
		Intent intent = nextStarted(pd);
		assertEquals(KLineActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<KLineActivity> kc = Robolectric.buildActivity(KLineActivity.class, intent).setup();
		final KLineActivity k = kc.get();
		drawChart(k);
		assertEquals(3, k.periodType);
		List<KLineChildren> days = new ArrayList<KLineChildren>(k.kline.subList);
		// The day request must fill all 121 bars; dataLength counts the same bars.
		assertEquals(121, days.size());
		assertEquals(121, k.dataLength);
		assertEquals(20261214, days.get(120).date);
		// no cursor: the header's 5-day average is the last bar's
		double sum5 = 0;
		// Indexes 116 to 120 are the last five bars. Their mean, formatted to k.accuracy, must
		// appear among the drawn header texts.
		for (int i = 116; i <= 120; i++) {
			sum5 += days.get(i).closePrice;
		}
		assertTrue(k.startIndex > 0);
		assertTrue(chartTexts(k).contains(NumberUtil.decimalFormat(sum5 / 5, k.accuracy)));
		String daily = k.getString(GlobalUtil.getResourcesID(k.res, "bottom_day", "string"));
		assertTrue(titleOf(k).contains(daily));

		// bottom bar: trend, week, price, refresh, back; the week tab
		tapBottom(k, 1);
		waitFor(() -> k.klineHandler == null && k.kline.reqType == 4 && k.kline.state == 1);
		assertEquals(4, k.periodType);
		List<KLineChildren> weeks = new ArrayList<KLineChildren>(k.kline.subList);
		// w counts weeks as the days are walked in order. On the first day of each new week, that
		// week's open must equal the day's open. Every day must lie within its week's high and
		// low, and the week's date must not be earlier than the day's.
		int w = -1;
		long last = 0;
		for (KLineChildren d : days) {
			if (week(d.date) != last) {
				last = week(d.date);
				w++;
				assertEquals(d.openPrice, weeks.get(w).openPrice, 1e-4);
			}
			assertTrue(weeks.get(w).highPrice >= d.highPrice && weeks.get(w).lowPrice <= d.lowPrice);
			assertTrue(weeks.get(w).date >= d.date);
		}
		assertEquals(w + 1, weeks.size());
		// The last week closes where the last day closes.
		assertEquals(days.get(120).closePrice, weeks.get(w).closePrice, 1e-4);
		assertTrue(titleOf(k).contains(k.getString(GlobalUtil.getResourcesID(k.res, "bottom_week", "string"))));
		// leaving and coming back keeps the weeks
		kc.pause().resume();
		assertEquals(4, k.periodType);
		assertEquals(weeks.size(), k.kline.subList.size());
		// the tab now offers the day line, and takes it back
		assertEquals(GlobalUtil.getResourcesID(k.res, "bottom_day", "string"),
				((com.fennoto.common.common.component.ToolBarMember) k.bottomToolBar.getmTabMembers().get(1)).getStringResourceID());
		tapBottom(k, 1);
		waitFor(() -> k.klineHandler == null && k.kline.reqType == 3 && k.kline.state == 1);
		assertEquals(121, k.kline.subList.size());

		// a pushed price (channel 1) moves today's bar; an HK code shows no US market status
		final KLineChildren today = (KLineChildren) k.kline.subList.lastElement();
		final float close = today.closePrice;
		// The close is zeroed so the wait below can only pass once the pushed price has rewritten
		// it.
		today.closePrice = 0;
		quotes.server.push("E00005");
		waitFor(() -> today.closePrice == close);
		assertEquals("", k.marketStatusTextView.getText().toString());

		// cursor: a tap on the chart picks the bar under the finger; a drag upwards widens the bars
		drawChart(k);
		// The point is 1 px inside bar 10: frameX plus 10 line spans plus 1. The tap must
		// therefore set linePosition to 10.
		int x = (int) (k.frameX + k.lineSpan * 10 + 1), y = k.frameY + 150;
		touch(k, MotionEvent.ACTION_DOWN, x, y);
		touch(k, MotionEvent.ACTION_UP, x, y);
		assertTrue(k.isDrawLine);
		assertEquals(10, k.linePosition);
		drawChart(k);
		float span = k.lineSpan;
		touch(k, MotionEvent.ACTION_DOWN, x, y);
		// An upward drag of height/8 + 5 px must widen the bars by exactly 1 px and clear the
		// cursor.
		touch(k, MotionEvent.ACTION_MOVE, x, y - (k.height >> 3) - 5);
		touch(k, MotionEvent.ACTION_UP, x, y - (k.height >> 3) - 5);
		assertEquals(span + 1, k.lineSpan, 1e-6);
		assertFalse(k.isDrawLine);

		// price axis: snapped to round steps around the bars shown (high 23.4, low 18.2 -> 17..25),
		// and never below zero (high 9, low 0.5 -> 0..10)
		k.kline = bars(k, new double[][] { { 20, 23.4, 19, 22 }, { 22, 23, 18.2, 19 }, { 19, 21, 19, 20 } });
		// Bar highs reach 23.4 and lows 18.2, so the axis must snap outward to 25 and 17.
		drawChart(k);
		assertEquals(25, k.maxPriceLabel, 1e-6);
		assertEquals(17, k.minPriceLabel, 1e-6);
		k.kline = bars(k, new double[][] { { 5, 9, 4, 8 }, { 8, 8.5, 0.5, 1 } });
		// A low of 0.5 would snap below zero, so the axis is held at 0, and the high of 9 snaps up
		// to 10.
		drawChart(k);
		assertEquals(10, k.maxPriceLabel, 1e-6);
		assertEquals(0, k.minPriceLabel, 1e-6);
	}

	/**
	 * Replaces the screen's K-line with the given open, high, low and close rows, keeping reqCode
	 * and giving each bar a share of 1000. startIndex is reset after initialData so the chart
	 * starts at the first bar.
	 */
	static KLine bars(KLineActivity k, double[][] ohlc) {
		KLine kline = new KLine();
		kline.reqCode = k.kline.reqCode;
		for (double[] b : ohlc) {
			KLineChildren c = new KLineChildren();
			c.openPrice = (float) b[0];
			c.highPrice = (float) b[1];
			c.lowPrice = (float) b[2];
			c.closePrice = (float) b[3];
			c.share = 1000;
			kline.subList.add(c);
		}
		k.kline = kline;
		k.initialData();
		k.startIndex = 0;
		return kline;
	}

	static void drawChart(KLineActivity k) {
		// Both the layout and klineView are laid out 600 px tall at the screen's width before
		// drawing, so the view has a size to draw into.
		k.layout.layout(0, 0, k.width, 600);
		k.klineView.layout(0, 0, k.width, 600);
		k.klineView.draw(new Canvas(Bitmap.createBitmap(k.width, 600, Bitmap.Config.ARGB_8888)));
	}

	/** The texts the chart draws into its off-screen canvas. */
	static List<String> chartTexts(KLineActivity k) throws Exception {
		final List<String> texts = new ArrayList<String>();
		// mCanvas is private, so it is replaced through reflection with a Canvas that only records
		// the text passed to drawText.
		java.lang.reflect.Field canvas = KLineView.class.getDeclaredField("mCanvas");
		canvas.setAccessible(true);
		canvas.set(k.klineView, new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		drawChart(k);
		return texts;
	}

	static void touch(KLineActivity k, int action, int x, int y) {
		k.klineView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	static String titleOf(KLineActivity k) {
		android.widget.LinearLayout top = (android.widget.LinearLayout) k.findViewById(GlobalUtil.getResourcesID(k.res, "topLinearLayout", "id"));
		return ((com.fennoto.common.common.component.ToolBar) top.getChildAt(0)).getTitleText();
	}

	static void tapBottom(KLineActivity k, int slot) {
		// When the bar has not been laid out, a width of 500 is assumed. The tap goes to the
		// centre of the slot: with 5 tabs, slot 1 is at 500/5 + 50 = 150.
		float w = k.bottomToolBar.getWidth() > 0 ? k.bottomToolBar.getWidth() : 500;
		k.bottomToolBar.layout(0, 0, (int) w, 50);
		int n = k.bottomToolBar.getmTabMembers().size();
		up(k.bottomToolBar, k.bottomToolBar, w / n * slot + w / n / 2, 10);
	}

	/** A K-line screen holding the given closes (high/low = close +/- 0.2), computed as initialData does. */
	static KLineActivity bars(double... closes) {
		KLineActivity k = new KLineActivity();
		k.kline = new KLine();
		for (int i = 0; i < closes.length; i++) {
			KLineChildren c = new KLineChildren();
			c.date = 20260101 + i;
			c.openPrice = (float) closes[i];
			c.closePrice = (float) closes[i];
			c.highPrice = (float) (closes[i] + 0.2);
			c.lowPrice = (float) (closes[i] - 0.2);
			c.share = (float) (1000 * (i + 1));
			k.kline.subList.add(c);
		}
		k.initialData();
		return k;
	}

	@Test
	public void movingAveragesOfClosesAndVolumes() {
		// The closes run from 10 to 34. That gives 25 − 5 + 1 = 21 five-bar averages: 12 for
		// closes 10 to 14 and 32 for 30 to 34. The first ten-bar average is 14.5 and the first
		// twenty-bar average is 19.5, with six of the latter. Shares give 3000 for the first five
		// and 23000 for the last five.
		double[] closes = new double[25];
		for (int i = 0; i < closes.length; i++) {
			closes[i] = 10 + i;
		}
		KLineActivity k = bars(closes);
		assertEquals(21, k.average5.length);
		assertEquals(12, k.average5[0], 1e-4);
		assertEquals(32, k.average5[20], 1e-4);
		assertEquals(14.5, k.average10[0], 1e-4);
		assertEquals(19.5, k.average20[0], 1e-4);
		assertEquals(6, k.average20.length);
		assertEquals(3000, k.share5[0], 1e-3);
		assertEquals(23000, k.share5[20], 1e-3);
		// fewer bars than the window: no line
		assertEquals(null, bars(1, 2, 3, 4).average5);
	}

	@Test
	public void sarSignalsSellAfterTheTopAndBuyAfterTheBottom() {
		// The closes rise by 0.5 from 10 up to 19.5 at index 19, fall by 0.5 per bar to 9.5 at
		// index 39, then rise again. Exactly one sell must follow the top, within 10 bars, and one
		// buy must follow the bottom.
		double[] closes = new double[60];
		for (int i = 0; i < 60; i++) {
			closes[i] = i < 20 ? 10 + 0.5 * i : i < 40 ? 19.5 - 0.5 * (i - 19) : 10 + 0.5 * (i - 39);
		}
		String[] signals = bars(closes).getDealMessagePosition();
		assertEquals(60, signals.length);
		List<Integer> sells = new ArrayList<Integer>(), buys = new ArrayList<Integer>();
		for (int i = 0; i < 60; i++) {
			if ("S".equals(signals[i])) sells.add(i);
			if ("B".equals(signals[i])) buys.add(i);
		}
		assertEquals(1, sells.size());
		assertEquals(1, buys.size());
		assertTrue(sells.get(0) > 19 && sells.get(0) < 30);
		assertTrue(buys.get(0) > 39 && buys.get(0) < 50);
		// under 50 bars there are no signals
		for (String s : bars(Arrays.copyOf(closes, 49)).getDealMessagePosition()) {
			assertEquals("", s);
		}
	}
}
