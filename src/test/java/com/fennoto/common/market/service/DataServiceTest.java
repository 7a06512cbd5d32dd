package com.fennoto.common.market.service;

import static com.fennoto.TestSupport.startQuotes;
import static com.fennoto.TestSupport.stopQuotes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.ExitHandler;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.KLineChildren;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.model.Rank;
import com.fennoto.common.market.model.RankChildren;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.model.StockCodeChildren;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TradeChildren;
import com.fennoto.stubs.QuoteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** DataService against the stand-in QuoteServer: each request/reply pair, pushes, failures. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

	/** A screen with the push methods the quote screens have. */
	public static class PushActivity extends BaseActivity {
		public final List<Object> pushed = new ArrayList<Object>();

		public void pushStockPrice(StockPrice sp) {
			pushed.add(sp);
		}

		public void pushTradeChild(TradeChildren tc) {
			pushed.add(tc);
		}
	}

	QuoteServer server;
	DataService ds;

	@Before
	public void setUp() throws Exception {
		server = startQuotes();
		ds = DataService.getInstance(0);
		ds.currActivity = null;
		ds.setHandler(null);
	}

	@After
	public void tearDown() throws Exception {
		stopQuotes(server);
	}

	private static MainModel await(MainModel m) throws Exception {
		Tools.waittingForResponse(m);
		return m;
	}

	@Test
	public void loginAndRequests() throws Exception {
		assertEquals(-4, ds.login("demo", "wrong", ""));
		assertEquals(-7, ds.login("expired", "pass1", ""));
		assertEquals(0, ds.login("demo", "demo123", ""));
		assertEquals(0, GlobalUtil.loginSucc);
		assertEquals(86, GlobalUtil.userLoginInfo.length);

		// code digits without the market letter and leading zeros
		StockCode code = new StockCode();
		code.reqKey = "700";
		ds.searchCode(code);
		assertEquals(1, await(code).state);
		assertEquals("E00700", ((StockCodeChildren) code.subList.get(0)).code);

		StockPrice price = new StockPrice();
		price.reqCode = "E00700";
		ds.searchPrice(price);
		assertEquals(1, await(price).state);
		assertEquals(15064, price.resProtocal);
		StockPriceChildren p = (StockPriceChildren) price.child;
		assertTrue(p.lowPrice <= p.nominalPrice && p.nominalPrice <= p.highPrice);
		assertTrue(p.buyPrice < p.sellPrice && p.sellPrice < p.sellPrice10);

		StockPrice index = new StockPrice();
		index.reqCode = "EHSI";
		ds.searchPrice(index);
		await(index);
		IndexPriceChildren i = (IndexPriceChildren) index.child;
		assertEquals(15008, index.resProtocal);
		assertEquals(6, i.rise + i.unchg + i.down);

		KLine day = kline(3);
		KLine week = kline(4);
		KLineChildren lastDay = (KLineChildren) day.subList.lastElement();
		KLineChildren lastWeek = (KLineChildren) week.subList.lastElement();
		assertEquals(121, day.subList.size());
		assertEquals(20261214, lastDay.date);
		assertEquals(p.nominalPrice, lastDay.closePrice, 0);
		assertTrue(week.subList.size() < 30 && week.subList.size() > 20);
		assertEquals(lastDay.closePrice, lastWeek.closePrice, 0);
		// the week before (Monday 7th to Friday 11th) sums its five days
		KLineChildren weekBefore = (KLineChildren) week.subList.get(week.subList.size() - 2);
		float share = 0;
		for (int n = day.subList.size() - 6; n < day.subList.size() - 1; n++) {
			share += ((KLineChildren) day.subList.get(n)).share;
		}
		assertEquals(20261211, weekBefore.date);
		assertEquals(share, weekBefore.share, share * 1e-6);

		// sort 0 is the top change %, sort 3 the bottom
		assertTrue(rankOrder(0) < 0);
		assertTrue(rankOrder(3) > 0);

		GlobalUtil.softVersion = "1.0";
		GlobalUtil.softVersionUpdate = null;
		ds.checkVersion("x");
		Thread.sleep(300);
		assertEquals("2.0.1", GlobalUtil.softVersionUpdate);
	}

	private KLine kline(int type) throws Exception {
		KLine k = new KLine();
		k.reqCode = "E00700";
		k.reqType = type;
		k.reqParam = 1;
		k.reqMax = 200;
		ds.searchKLine(k);
		assertEquals(1, await(k).state);
		for (int n = 1; n < k.subList.size(); n++) {
			assertTrue(((KLineChildren) k.subList.get(n - 1)).date < ((KLineChildren) k.subList.get(n)).date);
		}
		return k;
	}

	/** Sign of (last - first) indicator over the rank rows, after checking they are sorted. */
	private int rankOrder(int sort) throws Exception {
		Rank rank = new Rank();
		rank.reqCode = 'E';
		rank.reqGroup = 'A';
		rank.reqSort = sort;
		rank.reqMax = 10;
		ds.searchRank(rank);
		await(rank);
		assertEquals(6, rank.subList.size());
		float first = ((RankChildren) rank.subList.get(0)).indicator;
		float prev = first;
		int sign = 0;
		for (Object o : rank.subList) {
			float v = ((RankChildren) o).indicator;
			int s = Float.compare(v, prev);
			assertTrue(sign == 0 || s == 0 || s == sign);
			sign = s == 0 ? sign : s;
			prev = v;
		}
		return sign;
	}

	@Test
	public void pushesReachScreenHandlerAndExit() throws Exception {
		assertEquals(0, ds.login("demo", "demo123", ""));
		PushActivity screen = new PushActivity();
		ds.currActivity = screen;
		ds.requestItemChannel("E00700", 1, 1);
		Thread.sleep(500);
		assertTrue(screen.pushed.get(0) instanceof StockPrice);
		assertEquals("E00700", ((StockPrice) screen.pushed.get(0)).reqCode);
		assertTrue(screen.pushed.get(1) instanceof TradeChildren);

		// a screen without push methods gets the price through its handler, in model
		final List<Integer> what = new ArrayList<Integer>();
		ds.currActivity = null;
		ds.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				what.add(msg.what);
			}
		});
		ds.requestItemChannel("E00005", 1, 3);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, (int) what.get(0));
		assertEquals("E00005", ((StockPrice) ds.model).reqCode);

		ExitHandler exit = ExitHandler.getInstance(screen);
		server.shutdown(2);
		Thread.sleep(300);
		assertTrue(exit.hasMessages(0));
		Field reason = ExitHandler.class.getDeclaredField("reason");
		reason.setAccessible(true);
		assertEquals(2, reason.getInt(exit));
	}

	@Test
	public void failureStates() throws Exception {
		assertEquals(0, ds.login("demo", "demo123", ""));
		// error reply: an unknown code
		StockPrice price = new StockPrice();
		price.reqCode = "E99999";
		ds.searchPrice(price);
		assertEquals(DataService.SERVERFAIL, await(price).state);

		// no reply: run() gives up after 10 s, marks TIMEOUT and still sends what=0
		final List<Integer> what = new ArrayList<Integer>();
		ds.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				what.add(msg.what);
			}
		});
		server.silent = true;
		KLine k = new KLine();
		k.reqCode = "E00700";
		k.reqType = 3;
		ds.searchKLine(k);
		ds.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DataService.TIMEOUT, k.state);
		assertTrue(ds.timer >= 10000);
		assertEquals(0, (int) what.get(0));

		// server gone: the connection drops, requests fail at once and login reports -100
		server.stop();
		Thread.sleep(300);
		assertEquals(-1, GlobalUtil.loginSucc);
		price = new StockPrice();
		price.reqCode = "E00700";
		ds.searchPrice(price);
		assertEquals(DataService.FAIL, price.state);
		assertFalse(ds.conn.isConnected());
		assertEquals(-100, ds.login("demo", "demo123", ""));
	}
}
