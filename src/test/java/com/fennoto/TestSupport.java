package com.fennoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.ExitHandler;
import com.fennoto.common.market.StartForDetail;
import com.fennoto.common.market.VersionHandler;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.common.market.service.NetInfoBroadcast;
import com.fennoto.css.trade.service.TradeDataService;
import com.fennoto.stubs.QuoteServer;
import com.fennoto.stubs.TradeServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The set-up the tests share: what StartActivity leaves behind, the stand-in servers, waiting on the main looper. */
public final class TestSupport {

	/** Tables as StartActivity creates them. */
	public static final String USERINFO = "create table if not exists userinfo(uid integer primary key autoincrement,userid varchar(30),password varchar(30),autologin integer,servertype integer,serverindex integer,server2index integer,language integer,usage integer,maxitems integer,interval integer,sizeindex integer,pushflag integer,str1 varchar(30),str2 varchar(30),int1 integer,int2 integer);";
	public static final String USERCHOICE = "create table if not exists userchoice(cid integer primary key autoincrement,code varchar(30));";
	public static final String TRADETELINFO = "create table if not exists tradetelinfo(tradetelid integer primary key autoincrement,creator varchar(50),name varchar(50),tel varchar(50));";
	public static final String CLIENTSERVICES = "create table if not exists clientservices(id integer primary key autoincrement,code varchar(30),image varchar(1024),titleen varchar(50),titlechs varchar(50),titlecht varchar(50),jsonstr varchar(1024));";

	/** The codes of a quote list, as the detail screens page through them. */
	public static final String[] IDS = { "E00001", "E00005", "E00700" };

	private TestSupport() {
	}

	/** GlobalUtil as StartActivity sets it for a new user (simplified Chinese, HK colours, push on), and the given tables. */
	public static DBProvider boot(String... tables) {
		Application app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		GlobalUtil.applicationPackageName = app.getPackageName();
		GlobalUtil.DATABASE_NAME = "TSCI";
		GlobalUtil.DATABASE_VERSION = 1;
		GlobalUtil.language = GlobalUtil.SIMPLE_CHINESE;
		GlobalUtil.usage = 0;
		GlobalUtil.pushFlag = 1;
		GlobalUtil.isDelayedService = false;
		GlobalUtil.modelLock = false;
		GlobalUtil.adrStockArray = res.getStringArray(GlobalUtil.getResourcesID(res, "market_adr_stocks", "array"));
		freshDatabase();
		DBProvider db = new DBProvider(app);
		for (String sql : tables) {
			db.execSQL(sql);
		}
		return db;
	}

	/** Each test has a new application, while the app opens its database once a process: the test drops the last test's. */
	public static void freshDatabase() {
		try {
			java.lang.reflect.Field helper = DBProvider.class.getDeclaredField("helper");
			helper.setAccessible(true);
			helper.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the quote stand-in and makes it the one (real-time) market server. */
	public static QuoteServer startQuotes() throws Exception {
		QuoteServer server = new QuoteServer();
		server.start();
		ServerInfo info = new ServerInfo();
		info.serverIp = "127.0.0.1";
		info.serverPort = server.getPort();
		info.realTime = 1;
		GlobalUtil.serverList.clear();
		GlobalUtil.serverList.add(info);
		return server;
	}

	/** Logs in to the market as the stand-in's demo user. */
	public static void quoteLogin() {
		DataService ds = DataService.getInstance(0);
		ds.model = null;
		assertEquals(0, ds.login("demo", "demo123", ""));
	}

	/** Closes the market connection, if any, and stops the quote stand-in. */
	public static void stopQuotes(QuoteServer server) throws IOException {
		DataService ds = DataService.getInstance(0);
		ds.currActivity = null;
		if (ds.conn != null) {
			ds.conn.closeAll();
		}
		server.stop();
	}

	/** The classes whose static fields hold what the app keeps for the whole process. */
	private static final Class<?>[] KEPT = { GlobalUtil.class, BaseActivity.class, DataService.class, ExitHandler.class,
			VersionHandler.class, NetInfoBroadcast.class };

	/**
	 * Rule: what the app keeps for the whole process put back after the test as it was before it:
	 * GlobalUtil's settings and flags, BaseActivity's current activity and stacks, the DataService,
	 * ExitHandler, VersionHandler and NetInfoBroadcast singletons (the connection closed, the network
	 * check stopped), the JVM's crash handler, and the threads the app's code started and never ends
	 * (BaseActivity's LED and task-watch loops, TimerUtil, waiters). Every Robolectric test class has
	 * it, or a rule built on it.
	 */
	public static class Clean extends ExternalResource {
		private final Map<Field, Object[]> saved = new HashMap<Field, Object[]>();
		private Set<Thread> threads;
		private Thread.UncaughtExceptionHandler crashHandler;

		@Override
		protected void before() throws Throwable {
			threads = Thread.getAllStackTraces().keySet();
			crashHandler = Thread.getDefaultUncaughtExceptionHandler();
			for (Class<?> c : KEPT) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						Object v = f.get(null);
						saved.put(f, new Object[] { v, copy(v) });
					}
				}
			}
		}

		@Override
		protected void after() {
			// BaseActivity's crash handler (finish, kill the process) is the JVM's: put back first
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!threads.contains(t) && t != Thread.currentThread() && runsAppCode(t)) {
					end(t);
				}
			}
			DataService ds = DataService.getInstance(0);
			if (ds.conn != null) {
				ds.conn.closeAll();
			}
			NetInfoBroadcast.getInstance().stopCheckTimer();
			try {
				for (Map.Entry<Field, Object[]> e : saved.entrySet()) {
					e.getKey().set(null, refill(e.getValue()[0], e.getValue()[1]));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A touch screen's event of xy.length / 2 fingers at the points xy, the gesture begun at downTime. */
	public static MotionEvent touch(long downTime, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = coords[i].size = 1;
		}
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0,
				android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** The contents of a list, map or array, to put back later. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object copy(Object v) {
		if (v instanceof Collection) {
			return new ArrayList((Collection) v);
		} else if (v instanceof Map) {
			return new HashMap((Map) v);
		} else if (v != null && v.getClass().isArray()) {
			Object a = Array.newInstance(v.getClass().getComponentType(), Array.getLength(v));
			System.arraycopy(v, 0, a, 0, Array.getLength(a));
			return a;
		}
		return null;
	}

	/** The object as it was, its contents put back. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object refill(Object v, Object contents) {
		if (v instanceof Collection) {
			((Collection) v).clear();
			((Collection) v).addAll((Collection) contents);
		} else if (v instanceof Map) {
			((Map) v).clear();
			((Map) v).putAll((Map) contents);
		} else if (contents != null) {
			System.arraycopy(contents, 0, v, 0, Array.getLength(contents));
		}
		return v;
	}

	/** Whether the thread runs the app's code (not a test's or a stand-in's). */
	private static boolean runsAppCode(Thread t) {
		for (StackTraceElement e : t.getStackTrace()) {
			String c = e.getClassName();
			if ((c.startsWith("com.fennoto.common.") || c.startsWith("com.fennoto.css.")) && !c.contains("Test")) {
				return true;
			}
		}
		return false;
	}

	/** Ends a loop of the app that has no way to stop (while (true), interrupts caught). */
	@SuppressWarnings({ "deprecation", "removal" })
	private static void end(Thread t) {
		try {
			t.stop();
		} catch (UnsupportedOperationException e) {
			t.interrupt();
		}
		try {
			t.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Rule: boot(tables), the quote stand-in as the one market server, the demo user logged in; all stopped after the test. */
	public static class Quotes extends Clean {
		private final String[] tables;
		public QuoteServer server;

		public Quotes(String... tables) {
			this.tables = tables;
		}

		@Override
		protected void before() throws Throwable {
			super.before();
			boot(tables);
			server = startQuotes();
			quoteLogin();
		}

		@Override
		protected void after() {
			try {
				stopQuotes(server);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			super.after();
		}
	}

	/** Rule: boot(), the trade stand-in as the one trade server in the table StartActivity creates; logged out and stopped after the test. */
	public static class Trade extends Clean {
		public TradeServer server;

		@Override
		protected void before() throws Throwable {
			super.before();
			boot();
			server = new TradeServer();
			server.start();
			GlobalUtil.currBrokerPrefix = "tsci_";
			DBProvider db = new DBProvider(RuntimeEnvironment.getApplication());
			db.execSQL("create table if not exists trade_userinfo(uid integer primary key autoincrement,userid varchar(30),password varchar(30),autologin integer,serverindex integer,language integer,maxitems integer,interval integer,str1 varchar(30),str2 varchar(30),int1 integer,int2 integer);");
			db.execSQL("create table if not exists trade_servers(sid integer primary key autoincrement,serverkey varchar(15),servername varchar(100),serverip varchar(20),serverport int);");
			db.execSQL("delete from trade_servers");
			db.execSQL("insert into trade_servers(serverkey,servername,serverip,serverport) values(?,?,?,?)",
					new Object[] { "local", "本机交易", "127.0.0.1", server.getPort() });
		}

		@Override
		protected void after() {
			if (TradeDataService.dataService != null) {
				TradeDataService.dataService.logout();
			}
			try {
				server.stop();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			super.after();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (at most ms); says whether it does. */
	public static boolean await(long ms, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			if (done.call())
				return true;
			Thread.sleep(20);
		}
		idle();
		return done.call();
	}

	/** Idles the main looper until the condition holds (15 s at most), else fails. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		assertTrue("timed out", await(15000, condition));
		idle();
	}

	/** The next activity the given one starts, once it does. */
	public static Intent nextStarted(Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The intent the app's own searcher builds from the stand-in's answers (price, minutes). */
	public static Intent forward(Activity from, String code, String[] ids, Class<?> to) throws Exception {
		new StartForDetail().foward(from, code, ids, to, false);
		return nextStarted(from);
	}

	/** The activity started with the intent, once the main looper has run. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	public static View view(Activity a, String id) {
		return a.findViewById(GlobalUtil.getResourcesID(a.getResources(), id, "id"));
	}

	/** Types the user and password on a (market or trade) login screen and taps login; waits for the next screen or a message. */
	public static Intent login(Activity a, String id, String pwd) throws Exception {
		((EditText) view(a, "LoginIdText")).setText(id);
		((EditText) view(a, "LoginPwdText")).setText(pwd);
		ShadowToast.reset();
		view(a, "LoginOk").performClick();
		final Intent[] next = new Intent[1];
		await(10000, () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null || ShadowToast.shownToastCount() > 0);
		return next[0];
	}

	/** A host of the test's own on the loopback: every request gets the handler's answer. */
	public static HttpServer host(HttpHandler handler) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", ex -> {
			try {
				handler.handle(ex);
			} finally {
				ex.close();
			}
		});
		s.start();
		return s;
	}

	public static void reply(HttpExchange ex, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	/** A tap on a row of a DataTable: on its fixed columns, or on the scrolled ones when it has none. */
	public static void tapRow(DataTable dataTable, int index) {
		frame();
		for (String name : new String[] { "table1", "table2" }) {
			TableLayout table = (TableLayout) dataTable.findViewById(GlobalUtil.getResourcesID(dataTable.getResources(), name, "id"));
			for (int i = 0; i < table.getChildCount(); i++) {
				View row = table.getChildAt(i);
				if (row instanceof TableRow && row.getId() == index && row.getWidth() > 0) {
					tap(row);
					return;
				}
			}
		}
		throw new AssertionError("no row " + index);
	}

	/** A frame of the screen: what is posted runs, then the windows are laid out. */
	public static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
	}

	/** A finger on the middle of what shows of a view. */
	public static void tap(View v) {
		frame();
		Rect shown = new Rect();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (!v.getGlobalVisibleRect(shown)) {
			shown.set(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
		}
		tapAt(v, shown.exactCenterX() - at[0], shown.exactCenterY() - at[1]);
	}

	/**
	 * A finger at a point of a view (in its own coordinates), as on the device: the window is laid
	 * out and drawn, the point must show on screen and no dialog of the Activity may cover its
	 * window; down and up go to the window, then the main looper runs.
	 */
	public static void tapAt(View v, float x, float y) {
		frame();
		View root = v.getRootView();
		root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
		int[] at = new int[2];
		v.getLocationInWindow(at);
		Rect shown = new Rect();
		assertTrue("not on screen: " + v, v.isShown() && v.getGlobalVisibleRect(shown) && shown.contains((int) (at[0] + x), (int) (at[1] + y)));
		Context activity = activityOf(v.getContext());
		if (activity instanceof Activity && ((Activity) activity).getWindow().getDecorView() == root) {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				assertTrue("under a dialog: " + v, !d.isShowing() || activityOf(d.getContext()) != activity);
			}
		}
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		// a list item's click waits for its pressed state to pass
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	private static Context activityOf(Context c) {
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c;
	}

	/** The texts of a view and its children, one a line. */
	public static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
