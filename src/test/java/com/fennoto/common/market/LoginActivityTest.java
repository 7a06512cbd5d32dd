package com.fennoto.common.market;

import static com.fennoto.TestSupport.*;
import static com.fennoto.common.market.StartActivityTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.stubs.ConfigServer;
import com.fennoto.stubs.QuoteServer;
import com.fennoto.stubs.TradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Market login against the stand-in quote and config servers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginActivityTest {

	/**
	 * The tests change GlobalUtil's server lists and login flags; the rule restores them after
	 * each test so the next one starts from the same state.
	 */
	@Rule
	public final Clean clean = new Clean();

	QuoteServer quote;
	ConfigServer config;

	/** Starts the stand-ins and points the app (and the HTTP client's proxy) at them. */
	static void startServers(QuoteServer quote, ConfigServer config) throws Exception {
		// The new application of each test must open its own database, so the helper kept from the
		// last test is dropped first.
		freshDatabase();
		quote.start();
		config.setQuotePort(quote.getPort());
		config.start();
		GlobalUtil.ServerAddress = "http://127.0.0.1:" + config.getPort() + "/";
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + config.getPort());
		// The failure count and the two dialog-shown flags start cleared, so no earlier test's
		// network errors hold back this test's dialogs.
		GlobalUtil.autoConnectFaildTimes = 0;
		GlobalUtil.isShutdownGuestDialogShow = false;
		GlobalUtil.isNetErrDialogShow = false;
	}

	static void stopServers(QuoteServer quote, ConfigServer config) throws Exception {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		config.stop();
		quote.stop();
	}

	/** From the first start to the login screen, as a new user taking the default settings. */
	static LoginActivity openLogin() throws Exception {
		// The intent comes from StartActivity after the disclaimer is agreed to and the default
		// settings are picked.
		Intent intent = StartActivityTest.startToLogin();
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Ends System.exit calls with an exception instead of the JVM. */
	static void catchExit() {
		// checkPermission allows everything, while checkExit throws, so a System.exit call raises
		// SecurityException in its caller instead of ending the JVM; tearDown removes the manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}

	@Before
	public void setUp() throws Exception {
		// Cleared so getLatestAlertDialog sees only this test's dialogs.
		ShadowAlertDialog.reset();
		quote = new QuoteServer();
		config = new ConfigServer();
		startServers(quote, config);
	}

	@After
	public void tearDown() throws Exception {
		// Tests set TAIWAN or zh-Hans-CN as the default locale; US is put back along with the
		// removed security manager.
		java.util.Locale.setDefault(java.util.Locale.US);
		System.setSecurityManager(null);
		stopServers(quote, config);
	}

	@Test
	public void realTimeLoginOpensMainMenu() throws Exception {
		// Under TAIWAN the first login stores language 2 in userinfo.
		java.util.Locale.setDefault(java.util.Locale.TAIWAN);
		LoginActivity a = openLogin();
		view(a, "InstantRadio").performClick();
		assertEquals(quote.getPort(), GlobalUtil.serverList.get(0).serverPort);
		assertEquals(1, GlobalUtil.serverList.get(0).realTime);
		Intent next = login(a, "demo", "demo123");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// A loginSucc of 0 here goes with a successful login.
		assertEquals(0, GlobalUtil.loginSucc);
		assertEquals("demo", GlobalUtil.loginId);
		// the first login stores the language of the device's locale, as the start chose it
		assertEquals(1, StartActivityTest.count(a, "select * from userinfo where userid='demo' and servertype=1 and language=2"));
	}

	@Test
	public void firstLoginInSimplifiedChineseWithScriptStoresSimplifiedChinese() throws Exception {
		// A locale with the Hans script stores language 1.
		java.util.Locale.setDefault(java.util.Locale.forLanguageTag("zh-Hans-CN"));
		LoginActivity a = openLogin();
		view(a, "InstantRadio").performClick();
		Intent next = login(a, "demo", "demo123");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, StartActivityTest.count(a, "select * from userinfo where userid='demo' and language=1"));
	}

	@Test
	public void keptMarketPasswordStaysOutOfUserinfo() throws Exception {
		LoginActivity a = openLogin();
		view(a, "InstantRadio").performClick();
		// One click checks the box; the kept password is still stored as an empty string.
		view(a, "KeepPwd").performClick();
		assertTrue(((CheckBox) view(a, "KeepPwd")).isChecked());
		Intent next = login(a, "demo", "demo123");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, StartActivityTest.count(a, "select * from userinfo where userid='demo' and password=''"));
	}

	@Test
	public void combinedMarketAndTradeLogin() throws Exception {
		TradeServer trade = new TradeServer();
		trade.start();
		config.setTradePort(trade.getPort());
		try {
			LoginActivity a = openCombinedLogin();
			assertEquals(View.VISIBLE, view(a, "tradeServerTableRow").getVisibility());
			assertEquals(trade.getPort(), ((ServerInfo) GlobalUtil.tradeServerList.get(0)).serverPort);
			Intent next = login(a, "T1001", "trade123");
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(0, GlobalUtil.loginSucc);
		} finally {
			GlobalUtil.marketortradelogin = false;
			trade.stop();
		}
	}

	@Test
	public void delayButtonWithOnlyRealTimeServersReturns() throws Exception {
		TradeServer trade = new TradeServer();
		trade.start();
		config.setTradePort(trade.getPort());
		try {
			final LoginActivity a = openCombinedLogin();
			GlobalUtil.serverList.removeIf(s -> s.realTime == 0); // no delayed server listed
			// Index 0 now names the real-time server, the only kind left in the list.
			a.marketServerIndex = 0;
			quote.stop(); // the real-time market server is down: the market leg fails
			((EditText) view(a, "LoginIdText")).setText("T1001");
			((EditText) view(a, "LoginPwdText")).setText("trade123");
			// The market leg fails against the stopped quote server, which shows the login alert
			// dialog.
			view(a, "LoginOk").performClick();
			waitFor(() -> a.loginAlertDialog != null && a.loginAlertDialog.isShowing());
			// The delay button is the first child of the dialog's custom view, checked by its text
			// below.
			Button delay = (Button) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
			assertEquals(str("login_delay_btntext"), delay.getText().toString());
			// The click runs on a daemon thread joined for 5 s: a click that blocks fails the test
			// instead of hanging it, and the daemon flag keeps it from holding the JVM open.
			Thread click = new Thread(delay::performClick);
			click.setDaemon(true);
			click.start();
			click.join(5000);
			assertTrue("the delay button never returned", !click.isAlive());
		} finally {
			GlobalUtil.marketortradelogin = false;
			trade.stop();
		}
	}

	@Test
	public void wrongPasswordOrEmptyUserIdShowsItsText() throws Exception {
		LoginActivity a = openLogin();
		view(a, "InstantRadio").performClick();
		// No screen is started on failure, so login returns null once a toast shows: a wrong
		// password, the user named expired and an empty id each give their own text.
		assertNull(login(a, "demo", "wrong"));
		assertEquals(str("login_error"), ShadowToast.getTextOfLatestToast());
		assertNull(login(a, "expired", "pass1"));
		assertEquals(str("user_outdate_login_error"), ShadowToast.getTextOfLatestToast());
		assertNull(login(a, "", "demo123"));
		assertEquals(str("login_warning"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverListFromArrayUntilRefreshed() throws Exception {
		// With no server address the start has no page to read the server list from.
		GlobalUtil.ServerAddress = "";
		LoginActivity a = openLogin();
		// no info_servers rows: the delayed entries of server_values_all
		assertEquals(1, GlobalUtil.serverList.size());
		// One entry with port 7709 and realTime 0.
		assertEquals(7709, GlobalUtil.serverList.get(0).serverPort);
		assertEquals(0, GlobalUtil.serverList.get(0).realTime);

		GlobalUtil.ServerAddress = "http://127.0.0.1:" + config.getPort() + "/";
		view(a, "RefreshServer").performClick();
		StartActivityTest.ok();
		assertEquals(str("market_server_update_success"), ShadowToast.getTextOfLatestToast());
		assertEquals(quote.getPort(), GlobalUtil.serverList.get(0).serverPort);
	}

	/** The login screen of a brand whose login also logs in to trading: its trade servers come from the config's page. */
	static LoginActivity openCombinedLogin() throws Exception {
		Intent intent = StartActivityTest.startToLogin();
		// Set after StartActivity has run but before LoginActivity is built, so only the login
		// screen sees combined mode.
		GlobalUtil.marketortradelogin = true; // a brand whose login also logs in to trading
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	@Test
	public void busyServerListFailsTheRefresh() throws Exception {
		// Every request to this host gets the text server busy.
		HttpServer busy = host(ex -> reply(ex, "server busy"));
		try {
			GlobalUtil.ServerAddress = "http://127.0.0.1:" + busy.getAddress().getPort() + "/";
			LoginActivity a = openLogin(); // its start updates the market servers from the busy host
			// The busy answer leaves the list as it was, with port 7709, both at start and after
			// the refresh.
			assertEquals(7709, GlobalUtil.serverList.get(0).serverPort);
			view(a, "RefreshServer").performClick();
			StartActivityTest.ok();
			assertEquals(str("market_server_update_fail"), ShadowToast.getTextOfLatestToast());
			assertEquals(7709, GlobalUtil.serverList.get(0).serverPort);
		} finally {
			busy.stop(0);
		}
	}

	@Test
	public void tradeServerPageWithoutServersKeepsTheStoredOnes() throws Exception {
		LoginActivity a = openCombinedLogin();
		assertEquals(1, StartActivityTest.count(a, "select * from trade_servers"));
		HttpServer busy = host(ex -> reply(ex, "server busy"));
		// The trade server request now reaches the busy host, whose answer names no server, so the
		// stored row and the list both stay at one.
		System.setProperty("http.proxyPort", "" + busy.getAddress().getPort());
		try {
			a.updateTradeServer(GlobalUtil.currBrokerPrefix);
			// Runs what the update posted to the main looper before the counts are checked.
			idle();
			assertEquals(1, StartActivityTest.count(a, "select * from trade_servers"));
			assertEquals(1, GlobalUtil.tradeServerList.size());
		} finally {
			System.setProperty("http.proxyPort", "" + config.getPort());
			busy.stop(0);
		}
	}

	@Test
	public void tradeServerRefreshFetchesOffTheUiThread() throws Exception {
		LoginActivity a = openCombinedLogin();
		// asked opens when the trade server page is requested; answer holds that reply back for up
		// to 10 s.
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		HttpServer slow = host(ex -> {
			if (ex.getRequestURI().getPath().contains("tradeServers")) {
				asked.countDown();
				try {
					answer.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// A page in the format the app parses: one server named backup on port 7720.
			reply(ex, "cms_server_1\r\nkey=\"backup\"\r\nservername=\"backup\"\r\nserverip=\"127.0.0.1\"\r\nserverport=\"7720\"\r\n");
		});
		System.setProperty("http.proxyPort", "" + slow.getAddress().getPort());
		try {
			ShadowToast.reset();
			view(a, "RefreshServer").performClick();
			// Item 1 of the refresh dialog is trade servers; pick idles the main looper, and the
			// request is waited on only after that returns.
			StartActivityTest.pick(1); // trade servers
			// the tap is over while the page is still held
			assertTrue(asked.await(10, TimeUnit.SECONDS));
			answer.countDown();
			waitFor(() -> ((ServerInfo) GlobalUtil.tradeServerList.get(0)).serverPort == 7720);
			assertEquals(1, StartActivityTest.count(a, "select * from trade_servers where servername='backup' and serverport=7720"));
			assertEquals("更新交易服务器成功", ShadowToast.getTextOfLatestToast());
		} finally {
			// Counted down again so a failure above does not leave the handler waiting while the
			// host stops.
			answer.countDown();
			System.setProperty("http.proxyPort", "" + config.getPort());
			slow.stop(0);
		}
	}

	@Test
	public void brokerTapLoadsBrokerListFromConfig() throws Exception {
		final LoginActivity a = openLogin();
		// Before any tap the broker item 1 is titled CSS.
		assertEquals("CSS", ((IconAdapter.IconListItem) a.brokerSpinner.getAdapter().getItem(1)).getTitle().toString());
		a.brokerSpinner.performClick(); // a tap loads the list from the config server
		assertTrue(await(10000, () -> !"CSS".equals(((IconAdapter.IconListItem) a.brokerSpinner.getAdapter().getItem(1))
				.getTitle().toString())));
		assertEquals(2, StartActivityTest.count(a, "select * from brokersinfo"));
		// Which title is expected depends on the language the start chose, 1 for the first form.
		String name = GlobalUtil.language == 1 ? "CSS证券" : "CSS證券";
		assertEquals(name, ((IconAdapter.IconListItem) a.brokerSpinner.getAdapter().getItem(1)).getTitle().toString());
	}

	@Test
	public void doubleBackExits() throws Exception {
		LoginActivity a = openLogin();
		// The manager is set only after the login screen is open.
		catchExit();
		// The first back shows the confirm toast and the activity keeps running.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(str("market_confirm_exit"), ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
		try {
			// The second back finishes the activity and kills the process; the System.exit that
			// follows throws from catchExit.
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException e) {
			// System.exit after the process is killed
		}
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
