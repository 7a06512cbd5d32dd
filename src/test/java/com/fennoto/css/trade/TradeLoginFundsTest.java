package com.fennoto.css.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.service.ErrorMessages;
import com.fennoto.css.trade.service.TradeDataService;
import com.fennoto.stubs.QuoteServer;
import com.fennoto.stubs.TradeServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Trade login (css LoginActivity) against the stand-in trade server, then funds and holdings
 * (FundsActivity), the currency switch, the holding detail, logout, ping and auto-reconnect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class TradeLoginFundsTest {

	private TradeServer server;
	private QuoteServer quotes;

	@Before
	public void setUp() throws Exception {
		server = new TradeServer();
		server.start();
		GlobalUtil.applicationPackageName = RuntimeEnvironment.getApplication().getPackageName();
		GlobalUtil.DATABASE_NAME = "TSCI";
		GlobalUtil.DATABASE_VERSION = 1;
		GlobalUtil.currBrokerPrefix = "tsci_";
		GlobalUtil.language = 1;
		DBProvider db = new DBProvider(RuntimeEnvironment.getApplication());
		// the tables StartActivity makes; the trade server list points at the stand-in
		db.execSQL("create table if not exists trade_userinfo(uid integer primary key autoincrement,userid varchar(30),password varchar(30),autologin integer,serverindex integer,language integer,maxitems integer,interval integer,str1 varchar(30),str2 varchar(30),int1 integer,int2 integer);");
		db.execSQL("create table if not exists trade_servers(sid integer primary key autoincrement,serverkey varchar(15),servername varchar(100),serverip varchar(20),serverport int);");
		db.execSQL("delete from trade_servers");
		db.execSQL("insert into trade_servers(serverkey,servername,serverip,serverport) values(?,?,?,?)",
				new Object[] { "local", "本机交易", "127.0.0.1", server.getPort() });
	}

	@After
	public void tearDown() throws Exception {
		if (TradeDataService.dataService != null) {
			TradeDataService.dataService.logout();
		}
		server.stop();
		if (quotes != null) {
			GlobalUtil.loginSucc = -1;
			quotes.stop();
		}
	}

	@Test
	public void loginShowsFundsAndHoldingsAndTheCurrencyChangesTheTotals() throws Exception {
		// logged in to the market too, so the names come from the quote server
		quotes = new QuoteServer();
		quotes.start();
		ServerInfo quoteServer = new ServerInfo();
		quoteServer.serverIp = "127.0.0.1";
		quoteServer.serverPort = quotes.getPort();
		quoteServer.realTime = 1;
		GlobalUtil.serverList.clear();
		GlobalUtil.serverList.add(quoteServer);
		assertEquals(0, DataService.getInstance(0).login("demo", "demo123", ""));

		final FundsActivity funds = loginToFunds("T1001", "trade123");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return funds.dataTable.getCellValues() != null && funds.accountSpinner != null;
			}
		});
		CharSequence[][] rows = funds.dataTable.getCellValues();
		assertEquals(4, rows.length);
		assertEquals("00700", rows[0][0].toString());
		assertEquals("腾讯控股", rows[0][1].toString());
		assertEquals("港股", rows[0][2].toString());
		assertEquals("400.000", rows[0][3].toString());
		assertEquals("148360.000", rows[0][6].toString()); // 400 x 370.90
		assertEquals("350.000", rows[0][7].toString());
		assertEquals("8360.000", rows[0][8].toString()); // (370.90 - 350) x 400
		assertEquals("5.971%", rows[0][9].toString());
		assertEquals("4620.000", rows[1][8].toString()); // (72.81 - 70.50) x 2000
		assertEquals("美股", rows[2][2].toString());

		// HKD: available 150000 - 12000 frozen; holdings 148360 + 145620 + 10 x 192.04 x 7.8 + 1000 x 7.70 x 1.08
		List<String> texts = drawn(funds);
		assertTrue(texts.toString(), texts.contains("陈大文"));
		assertTrue(texts.contains("C0001001"));
		assertTrue(texts.contains("138000.000"));
		assertTrue(texts.contains("150000.000"));
		assertTrue(texts.contains("8000.000"));
		assertTrue(texts.contains("317275.120")); // market value
		assertTrue(texts.contains("455275.120")); // total value
		assertTrue(texts.contains("13487.120")); // P/L 8360 + 4620 + 120.4 x 7.8 - 400 x 1.08

		// USD: its own cash, the holdings at 7.8 HKD per USD
		assertEquals("USD", funds.accountSpinner.getAdapter().getItem(1));
		funds.accountSpinner.setSelection(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "USD".equals(funds.currency);
			}
		});
		texts = drawn(funds);
		assertTrue(texts.toString(), texts.contains("4000.000"));
		assertTrue(texts.contains("40676.297")); // 317275.12 / 7.8
		assertTrue(texts.contains("44676.297"));

		// a holding opens its detail, whose sell button leads to the sell order
		tapRow(funds, 1);
		Intent detailIntent = shadowOf(funds).getNextStartedActivity();
		assertEquals(StockDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		final StockDetailActivity detail = Robolectric.buildActivity(StockDetailActivity.class, detailIntent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !detail.progressDialog.isShowing();
			}
		});
		assertEquals("00005", detail.valueViews[0].getText().toString());
		assertEquals("1600", detail.valueViews[4].getText().toString());
		StockDetailActivity.openSellOrder(detail);
		Intent sell = shadowOf(detail).getNextStartedActivity();
		assertEquals(BuyOrSaleActivity.class.getName(), sell.getComponent().getClassName());
		assertEquals("00005", sell.getStringExtra("stockCode"));
		assertEquals("S", sell.getStringExtra("type"));
	}

	@Test
	public void wrongPasswordShowsItsErrorAndStaysOnLogin() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeAndLogin(login, "T1001", "nope");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(-1, GlobalUtil.tradeLoginState);
	}

	@Test
	public void pingKeepsTheSessionAndAReconnectFollowsALostConnection() throws Exception {
		loginToFunds("T1002", "pass888");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.pings > 0;
			}
		});
		server.dropSessions();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GlobalUtil.tradeLoginState == 0 && server.openSessions() == 1;
			}
		});
		assertEquals("T1002", ErrorMessages.userInfo.userId);
	}

	@Test
	public void logoutClosesTheSessionAndReturnsToTheMainMenu() throws Exception {
		FundsActivity funds = loginToFunds("T1001", "trade123");
		funds.showExitDialog();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(funds).getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, GlobalUtil.tradeLoginState);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.openSessions() == 0;
			}
		});
	}

	// ---------------------------------------------------------------- helpers

	private FundsActivity loginToFunds(String user, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeAndLogin(login, user, password);
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(login).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(FundsActivity.class.getName(), next[0].getComponent().getClassName());
		final FundsActivity funds = Robolectric.buildActivity(FundsActivity.class, next[0]).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return funds.accountInfo != null && !funds.progressDialog.isShowing();
			}
		});
		return funds;
	}

	private static void typeAndLogin(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(id(login, "LoginIdText"))).setText(user);
		((EditText) login.findViewById(id(login, "LoginPwdText"))).setText(password);
		login.findViewById(id(login, "LoginOk")).performClick();
	}

	private static int id(LoginActivity a, String name) {
		return GlobalUtil.getResourcesID(a.getResources(), name, "id");
	}

	/** A tap on a row of the holdings table. */
	private static void tapRow(FundsActivity funds, int index) {
		TableLayout table = (TableLayout) funds.dataTable.findViewById(GlobalUtil.getResourcesID(funds.getResources(), "table1", "id"));
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			if (row instanceof TableRow && row.getId() == index) {
				row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
				row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
				return;
			}
		}
		throw new AssertionError("no row " + index);
	}

	/** The texts FundsSummaryView draws. */
	private static List<String> drawn(FundsActivity funds) {
		final List<String> texts = new ArrayList<String>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text.trim());
			}
		};
		funds.fundsView.draw(canvas);
		return texts;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
