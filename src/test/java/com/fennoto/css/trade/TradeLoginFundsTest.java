/*
 * Robolectric tests run the trade login screen against the server held by the Trade rule and
 * follow the screens it leads to: funds and holdings, the currency dialog, the holding detail and
 * its sell order, logout, and the ping and reconnect after the server drops its sessions. The
 * loginToFunds helpers give each test a loaded FundsActivity: they log in, require the next intent
 * to be FundsActivity, build it, and wait until account info has arrived and the progress dialog
 * is closed. State shared between the app and the tests lives in static fields
 * (GlobalUtil.tradeLoginState, GlobalUtil.loginSucc, ErrorMessages.userInfo,
 * ErrorMessages.counter), and the assertions read it directly. Because the looper is paused, every
 * wait goes through waitFor, idle or frame.
 */
package com.fennoto.css.trade;

import static com.fennoto.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Spinner;

import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.service.ErrorMessages;
import com.fennoto.stubs.QuoteServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Trade login (css LoginActivity) against the stand-in trade server, then funds and holdings
 * (FundsActivity), the currency switch, the holding detail, logout, ping and auto-reconnect. The
 * screen is the start runner's (480x800 hdpi).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class TradeLoginFundsTest {

	/**
	 * The rule owns the trade server; tests read its ping count, its open sessions and its port
	 * from trade.server.
	 */
	@Rule
	public final Trade trade = new Trade();
	/**
	 * Only the funds test starts a quote server; in the other tests this stays null and tearDown
	 * skips it.
	 */
	private QuoteServer quotes;

	@After
	public void tearDown() throws Exception {
		if (quotes != null) {
			// The static market-login flag is set back to -1 before the server stops, so a later
			// test does not start with it set.
			GlobalUtil.loginSucc = -1;
			quotes.stop();
		}
	}

	@Test
	public void loginShowsFundsAndHoldingsAndTheCurrencyChangesTheTotals() throws Exception {
		// logged in to the market too, so the names come from the quote server
		quotes = startQuotes();
		quoteLogin();

		final FundsActivity funds = loginToFunds("T1001", "trade123");
		waitFor(() -> funds.dataTable.getCellValues() != null && funds.accountSpinner != null);
		CharSequence[][] rows = funds.dataTable.getCellValues();
		assertEquals(4, rows.length);
		assertEquals("00700", rows[0][0].toString());
		assertEquals("腾讯控股", rows[0][1].toString());
		assertEquals("港股", rows[0][2].toString());
		assertEquals("400.000", rows[0][3].toString());
		assertEquals("148360.000", rows[0][6].toString()); // 400 x 370.90
		assertEquals("350.000", rows[0][7].toString());
		assertEquals("8360.000", rows[0][8].toString()); // (370.90 - 350) x 400
		// The profit percentage is taken on cost: 8360 / (350 x 400 = 140000) = 0.05971, shown as
		// 5.971%.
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
		// a tap on the currency lists the currencies
		FundsSummaryView summary = funds.fundsView;
		// The touch lands at the centre of the currency value cell, using the bounds
		// FundsSummaryView records when it draws; both time arguments are 0.
		summary.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
				(summary.ccyValueStartX + summary.ccyValueEndX) / 2, (summary.rowTop + summary.rowBottom) / 2, 0));
		// The tap opens a list dialog; item 1 must be USD for the click below to switch to
		// dollars.
		AlertDialog currencies = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("USD", currencies.getListView().getAdapter().getItem(1));
		shadowOf(currencies).clickOnItem(1);
		// The currency change is applied asynchronously, so the test waits for funds.currency
		// before it redraws.
		waitFor(() -> "USD".equals(funds.currency));
		texts = drawn(funds);
		assertTrue(texts.toString(), texts.contains("4000.000"));
		assertTrue(texts.contains("40676.297")); // 317275.12 / 7.8
		// Total in USD is cash plus holdings: 4000 + 40676.297 = 44676.297.
		assertTrue(texts.contains("44676.297"));

		// a holding opens its detail, whose sell button leads to the sell order
		tapRow(funds.dataTable, 1);
		// The shadow records the started intent without launching it, so the detail activity is
		// built from that intent by hand.
		Intent detailIntent = shadowOf(funds).getNextStartedActivity();
		assertEquals(StockDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		final StockDetailActivity detail = Robolectric.buildActivity(StockDetailActivity.class, detailIntent).setup().get();
		waitFor(() -> !detail.progressDialog.isShowing());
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
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// login returns null when no next activity is started, which is how a rejected login shows
		// here.
		assertNull(login(activity, "T1001", "nope"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, GlobalUtil.tradeLoginState);
		// a numeric code that the error table lacks is shown as it came
		MessageUtil.showMessage(activity, "12345");
		assertEquals("12345", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pingKeepsTheSessionAndAReconnectFollowsALostConnection() throws Exception {
		loginToFunds("T1002", "pass888");
		// At least one ping must have reached the server before the drop, so the reconnect follows
		// a session that was live.
		waitFor(() -> trade.server.pings > 0);
		trade.server.dropSessions();
		// A reconnect counts as done when the login state is back to 0 and exactly one session is
		// open again; the user id from the first login is kept.
		waitFor(() -> GlobalUtil.tradeLoginState == 0 && trade.server.openSessions() == 1);
		assertEquals("T1002", ErrorMessages.userInfo.userId);
	}

	@Test
	public void aReconnectLogsInAgainOnTheServerChosenAtLogin() throws Exception {
		// two servers: the first is not listening, the second is the stand-in
		int closedPort;
		// Binding to port 0 and closing the socket at once gives a port that nothing listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		DBProvider db = new DBProvider(RuntimeEnvironment.getApplication());
		// The table is emptied so only the two rows below exist, and their insert order puts the
		// working server at spinner position 1.
		db.execSQL("delete from trade_servers");
		db.execSQL("insert into trade_servers(serverkey,servername,serverip,serverport) values(?,?,?,?)",
				new Object[] { "down", "停用交易", "127.0.0.1", closedPort });
		db.execSQL("insert into trade_servers(serverkey,servername,serverip,serverport) values(?,?,?,?)",
				new Object[] { "local", "本机交易", "127.0.0.1", trade.server.getPort() });
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((Spinner) view(activity, "ServerList")).setSelection(1); // the user picks the second server
		// A frame is run so the spinner selection is delivered before the login reads it.
		frame();
		loginToFunds(activity, "T1002", "pass888");
		waitFor(() -> trade.server.pings > 0);

		// the lost connection is logged in again on that server, not on the first one
		trade.server.dropSessions();
		// Because && binds tighter than ||, the wait also ends on the first failed reconnect, and
		// the assertion below then reports that failure instead of timing out.
		waitFor(() -> GlobalUtil.tradeLoginState == 0 && trade.server.openSessions() == 1 || ErrorMessages.counter > 0);
		assertEquals("failed reconnects", 0, ErrorMessages.counter);
		assertEquals(0, GlobalUtil.tradeLoginState);
		assertEquals("T1002", ErrorMessages.userInfo.userId);
	}

	@Test
	public void logoutClosesTheSessionAndReturnsToTheMainMenu() throws Exception {
		FundsActivity funds = loginToFunds("T1001", "trade123");
		funds.showExitDialog();
		// With the paused looper, the dialog is only shown after idling.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(funds).getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, GlobalUtil.tradeLoginState);
		// The server closes the session asynchronously, so the test waits for it rather than
		// asserting at once.
		waitFor(() -> trade.server.openSessions() == 0);
	}

	// ---------------------------------------------------------------- helpers

	private FundsActivity loginToFunds(String user, String password) throws Exception {
		// A fresh login screen logs in on whichever server the list selects by default.
		return loginToFunds(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, password);
	}

	private FundsActivity loginToFunds(LoginActivity activity, String user, String password) throws Exception {
		Intent next = login(activity, user, password);
		assertEquals(FundsActivity.class.getName(), next.getComponent().getClassName());
		final FundsActivity funds = Robolectric.buildActivity(FundsActivity.class, next).setup().get();
		// Both conditions are needed: accountInfo arrives from the server, and the dialog closes
		// only after the screen has handled it.
		waitFor(() -> funds.accountInfo != null && !funds.progressDialog.isShowing());
		return funds;
	}

	/** The texts FundsSummaryView draws. */
	private static List<String> drawn(FundsActivity funds) {
		final List<String> texts = new ArrayList<String>();
		// The anonymous Canvas records text instead of drawing it; each string is trimmed so
		// padded values compare equal to plain numbers.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text.trim());
			}
		};
		funds.fundsView.draw(canvas);
		return texts;
	}
}
