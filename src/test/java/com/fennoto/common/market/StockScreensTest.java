package com.fennoto.common.market;

import static com.fennoto.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.model.TimerGraphicsChildren;
import com.fennoto.common.market.model.TradeChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;


/** Trend, deals and teletext screens against the stand-in quote server, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class StockScreensTest {

	@Rule
	public final Quotes quotes = new Quotes();

	DetailTrend openTrend(String code) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final DetailTrend trend = Robolectric.buildActivity(DetailTrend.class, forward(host, code, IDS, DetailTrend.class)).setup().get();
		// idle: the snapshot pushed on subscribing has replaced the price the screen opened with
		final Object opened = trend.getIntent().getSerializableExtra("stockprice");
		waitFor(() -> trend.stockPrice != opened && DataService.getInstance(0).model == null);
		draw(trend);
		return trend;
	}

	/** The trend screen idle on the code: its price and minutes answered (with the push of its subscription). */
	static void waitIdle(final DetailTrend trend, final String code) throws Exception {
		waitFor(() -> !trend.isNewLock && trend.timerGraphics.reqCode.equals(code) && DataService.getInstance(0).model == null);
	}

	static void draw(DetailTrend trend) {
		trend.trendView.draw(new Canvas(Bitmap.createBitmap(trend.width, 400, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void trendShowsMinuteLineAndBookThenMovesAndFollowsPushes() throws Exception {
		final DetailTrend trend = openTrend("E00005");
		StockPriceChildren child = (StockPriceChildren) trend.stockPrice.child;
		assertEquals("汇丰控股", trend.stockName);
		assertEquals(trend.timerGraphics.subList.size(), trend.price.length);
		assertTrue(trend.price.length > 300);
		assertEquals(72.81, trend.price[trend.price.length - 1], 0.001);
		assertEquals(child.buyPrice, trend.buy_price[0], 0.0001);
		assertEquals(child.sellPrice5, trend.sell_price[4], 0.0001);
		assertTrue(trend.buy_price[0] > 0 && trend.sell_price[0] > trend.buy_price[0]);

		// next: the following code of ids, with its own minute line
		trend.next();
		waitIdle(trend, "E00700");
		draw(trend);
		assertEquals("腾讯控股", trend.stockName);
		assertEquals(trend.timerGraphics.subList.size(), trend.price.length);

		// the code left behind is unsubscribed; pushes of the code on screen reach it
		assertEquals(0, quotes.server.push("E00005"));
		final StockPrice shown = trend.stockPrice;
		assertEquals(1, quotes.server.push("E00700"));
		waitFor(() -> trend.stockPrice != shown);
		assertEquals("E00700", trend.stockPrice.reqCode);

		// prev twice wraps round to the first code
		trend.prev();
		waitIdle(trend, "E00005");
		trend.prev();
		waitIdle(trend, "E00001");
		assertEquals("长和", trend.stockName);
	}

	@Test
	public void mainlandIndexTrendWithOtherMarketsOnKeepsItOutOfTheCachedNames() throws Exception {
		// other markets on, as StartActivity reads them, then the login screen's initStockMap
		GlobalUtil.ISSHOWOTHERMARKET = true;
		GlobalUtil.initStockMap();
		DetailTrend trend = openTrend("B1A0001");
		assertEquals("上证指数", trend.stockName);
		// a default index, listed by defaultStockMap: not cached again among the names of opened codes
		assertFalse(GlobalUtil.allStockMap.containsKey("B1A0001"));
	}

	@Test
	public void dealsListTheStandInTradesThenMoveAndTakePushedDeals() throws Exception {
		DetailTrend trend = openTrend("E00001");
		// the trend menu's "detail" item
		new EnterDetailList().search(trend, "E00001", trend.title, trend.accuracy, IDS, false);
		final DetailList list = Robolectric.buildActivity(DetailList.class, nextStarted(trend)).setup().get();
		assertEquals("E00001", list.trade.reqKey);
		TradeChildren last = (TradeChildren) list.trade.subList.lastElement();
		assertEquals(155705, last.time);
		assertEquals(41.61, last.price, 0.001);
		assertEquals(7000, last.share, 0.1);
		assertEquals('P', last.type);

		waitFor(() -> DataService.getInstance(0).model == null && !list.progressDialog.isShowing());
		list.next();
		waitFor(() -> "E00005".equals(list.trade.reqKey) && list.trade.state == 1 && !list.progressDialog.isShowing());
		assertTrue(list.title.startsWith("汇丰控股"));
		last = (TradeChildren) list.trade.subList.lastElement();
		assertEquals(72.82, last.price, 0.001);

		// the market trades on: the first deal after the list has subscribed is added to it, once
		final int size = list.trade.subList.size();
		waitFor(() -> quotes.server.push("E00005") == 1);
		waitFor(() -> list.trade.subList.size() == size + 1);
		assertTrue(((TradeChildren) list.trade.subList.lastElement()).time > last.time);
	}

	@Test
	public void teletextShowsPriceTableAndBothBrokerQueues() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GlobalUtil.usage = 1;
		Intent intent = forward(host, "E00005", IDS, PriceDetail.class);
		assertEquals(TeletextActivity.class.getName(), intent.getComponent().getClassName());
		final TeletextActivity teletext = Robolectric.buildActivity(TeletextActivity.class, intent).setup().get();
		waitFor(() -> teletext.sellBrokerList != null && teletext.priceView.getTrade() != null);
		StockPriceChildren child = (StockPriceChildren) teletext.stockPrice.child;
		assertEquals("↑ 72.81", text(teletext, "teletext_current_price"));
		assertEquals("68.90", text(teletext, "teletext_closing_price"));
		assertEquals(child.highPrice, Double.parseDouble(text(teletext, "teletext_high_price")), 0.001);
		List<?> deals = teletext.priceView.getTrade().subList;
		assertEquals(3, deals.size());
		assertTrue(((TradeChildren) deals.get(0)).time < ((TradeChildren) deals.get(1)).time
				&& ((TradeChildren) deals.get(1)).time < ((TradeChildren) deals.get(2)).time);
		assertEquals(40, teletext.buyBrokerList.brokers.size());
		assertEquals(40, teletext.sellBrokerList.brokers.size());
		assertEquals(1010, teletext.buyBrokerList.brokers.get(0).brokerCode);
		assertEquals("招商证券", teletext.buyBrokerList.brokers.get(0).brokerName);
		assertEquals(1018, teletext.sellBrokerList.brokers.get(1).brokerCode);
		assertNotNull(teletext.buyBrokersView.getParent());
		assertNotNull(teletext.sellBrokersView.getParent());
		teletext.buyBrokersView.draw(new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888)));

		// the market trades on: a pushed snapshot, deal and broker queue reach the open screen
		final StockPrice shown = teletext.stockPrice;
		final Object lastDeal = teletext.trade.subList.lastElement();
		final Object queried = teletext.buyBrokerList;
		waitFor(() -> quotes.server.push("E00005") == 1 && teletext.stockPrice != shown
				&& teletext.trade.subList.lastElement() != lastDeal && teletext.buyBrokerList != queried);
		assertEquals(40, teletext.buyBrokerList.brokers.size());
		assertEquals(3, teletext.trade.subList.size());
	}

	static String text(Activity a, String id) {
		return ((TextView) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).getText().toString();
	}

	/** A trend screen's minute data, computed the way onDraw computes it. */
	static DetailTrend minutes(double prvClose, double high, double low, double[][] priceShareTurnover) {
		DetailTrend trend = new DetailTrend();
		trend.dataService = DataService.getInstance(0);
		trend.dataService.model = null;
		trend.timerGraphics = new TimerGraphics();
		trend.timerGraphics.prvClosePrice = (float) prvClose;
		for (double[] m : priceShareTurnover) {
			TimerGraphicsChildren c = new TimerGraphicsChildren();
			c.price = (float) m[0];
			c.share = (float) m[1];
			c.turnover = (float) m[2];
			trend.timerGraphics.subList.add(c);
		}
		trend.actual_max_price = high;
		trend.actual_min_price = low;
		trend.initTimerPrice();
		return trend;
	}

	@Test
	public void averagePriceIsTurnoverOverSharesElseTheRunningMeanOfPrices() {
		DetailTrend trend = minutes(10, 10.5, 9.8, new double[][] { { 10, 100, 1000 }, { 10.4, 300, 3120 }, { 9.8, 100, 980 } });
		assertEquals(10, trend.average_price[0], 1e-6);
		assertEquals(4120.0 / 400, trend.average_price[1], 1e-6);
		assertEquals(5100.0 / 500, trend.average_price[2], 1e-6);
		// turnover in another unit than price x shares puts the average out of [0.9 low, 1.1 high]
		trend = minutes(10, 10.5, 9.8, new double[][] { { 10, 100, 100000 }, { 10.4, 300, 312000 }, { 9.8, 100, 98000 } });
		assertEquals(10, trend.average_price[0], 1e-6);
		assertEquals(10.2, trend.average_price[1], 1e-6);
		assertEquals(30.2 / 3, trend.average_price[2], 1e-6);
	}

	@Test
	public void priceAxisIsSymmetricAboutThePreviousClose() {
		DetailTrend trend = minutes(10, 10.5, 9.8, new double[][] { { 10.5, 1, 10.5 }, { 9.8, 1, 9.8 } });
		assertEquals(10.5, trend.max_price, 1e-6);
		assertEquals(9.5, trend.min_price, 1e-6);
		trend = minutes(10, 10.1, 9.4, new double[][] { { 10.1, 1, 10.1 }, { 9.4, 1, 9.4 } });
		assertEquals(10.6, trend.max_price, 1e-6);
		assertEquals(9.4, trend.min_price, 1e-6);
		// one flat minute: plus and minus 1% of the previous close
		trend = minutes(10, 10, 10, new double[][] { { 10, 1, 10 } });
		assertEquals(10.1, trend.max_price, 1e-6);
		assertEquals(9.9, trend.min_price, 1e-6);
	}
}
