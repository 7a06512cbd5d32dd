/*
 * Drives the app under Robolectric the way a scripted user would. run starts the local quote,
 * trade and config servers and launches the launcher Activity, then passes each steps line through
 * act to step. Robolectric only records startActivity calls, so follow turns those records into
 * real Activities and closes finished ones on the runner's own Entry stack, with start, reuse and
 * close driving lifecycles by hand. View lookup and synthetic touches work on the top dialog
 * first, then the Activity. After every step report prints the screen, and the shared field ended
 * stops the loop.
 */
package com.fennoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.stubs.ConfigServer;
import com.fennoto.stubs.QuoteServer;
import com.fennoto.stubs.TradeServer;

/**
 * The start: plays the device for the app. Starts the stand-in servers (stubs/), points the
 * app's settings at them, launches the launcher Activity and follows every started Activity as
 * a stack, runs the steps file named by -Dsteps and prints each screen. Not a test; the plain
 * test run leaves it out (pom property start.skip).
 * Steps, one a line (# starts a comment): tap ID-NAME|TEXT, type ID-NAME|HINT|X,Y TEXT, pick TEXT,
 * BACK, MENU, wait MS, png FILE, tapat X,Y, drag X,Y X,Y, pinch X,Y FROM TO, link URL, shutdown N.
 * The device: a 480x800 hdpi phone, locale en-US, a MENU key (options menu panel), fingers
 * (touch down and up in the middle of a view, or where a view of the app draws the text, or at a
 * point of the screen in px as on the pngs; drags and pinches move in ten steps). A view out of
 * sight in a list (below the fold) is dragged into sight before the tap.
 * When the app calls System.exit, the run ends there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class StartRunner {

	/** One Activity on the back stack. */
	static class Entry {
		/**
		 * The runner drives this Activity's lifecycle through this controller directly: pause,
		 * stop, restart, resume and destroy.
		 */
		ActivityController<? extends Activity> controller;
		Activity activity;
		/**
		 * The entry that was on top when this one started. close hands it the result only while it
		 * is still on the stack.
		 */
		Entry caller;
		/**
		 * -1 means no result is delivered. follow copies in the request code that Robolectric
		 * recorded.
		 */
		int requestCode = -1;
		/**
		 * True once onStop has run. This keeps pause and stop from being sent twice, and makes a
		 * return to the front go through restart first.
		 */
		boolean stopped;
	}

	/** A step that cannot be done on this screen. */
	static class StepError extends RuntimeException {
		StepError(String message) {
			super(message);
		}
	}

	/**
	 * The last element is the front Activity. top, pauseTop and close all rely on that order.
	 */
	private final List<Entry> stack = new ArrayList<Entry>();
	/**
	 * Held as Object, so the finally block in run can stop each server by reflection on a method
	 * named stop.
	 */
	private final List<Object> servers = new ArrayList<Object>();
	private Application app;
	/**
	 * Set when a Spinner is tapped instead of touched. report lists its items until pick matches
	 * one of them.
	 */
	private Spinner openSpinner;
	/**
	 * Offset inside the found view where its painted text sits. findView clears it, byText sets
	 * it, and tap reads it.
	 */
	private float[] tapAt;
	/**
	 * The options menu that key builds for a MENU press. report forgets it once menuOwner is no
	 * longer the front Activity.
	 */
	private Menu menu;
	private Activity menuOwner;
	/**
	 * The number of toasts already reported. Only a rise in the count prints the latest toast, so
	 * each step prints at most one.
	 */
	private int toasts;
	/**
	 * Non-null once the run must stop. The step loop breaks and report prints the reason.
	 */
	private String ended;

	@Test
	public void run() throws Exception {
		// With no steps property, the run only launches the app and reports the first screen.
		String steps = System.getProperty("steps");
		List<String> lines = steps == null || steps.isEmpty() ? Collections.<String>emptyList()
				: Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8);
		app = RuntimeEnvironment.getApplication();
		// The exit guard is installed before anything starts, so a System.exit during launch is
		// caught as well.
		catchExit();
		try {
			startServers();
			Intent found = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// Falls back to a hand-built MAIN/LAUNCHER intent when the package manager has no
			// launch intent.
			final Intent launcher = found != null ? found : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setClassName(app, "com.fennoto.common.market.StartActivity");
			// NEW_TASK, because the start comes from the Application context and not from an
			// Activity.
			act(() -> app.startActivity(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
			report("(launch)");
			for (String line : lines) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				// Once a step has ended the run, by exit, crash or an empty stack, every remaining
				// line is skipped.
				if (ended != null)
					break;
				final String step = line;
				act(() -> step(step));
				report(step);
			}
		} finally {
			// The exit guard comes off first, since its checkExit would otherwise block any later
			// exit of the JVM. A failing stop is printed, not thrown, so the other servers are
			// still stopped.
			System.setSecurityManager(null);
			System.out.flush();
			for (Object s : servers)
				try {
					s.getClass().getMethod("stop").invoke(s);
				} catch (Throwable e) {
					System.out.println("stop " + s.getClass().getSimpleName() + ": " + e);
				}
		}
	}

	// ---------------------------------------------------------------- servers and settings

	private void startServers() throws Exception {
		QuoteServer quote = new QuoteServer();
		TradeServer trade = new TradeServer();
		ConfigServer config = new ConfigServer();
		// Each server is started before its getPort is read below.
		quote.start();
		trade.start();
		config.start();
		servers.add(quote);
		servers.add(trade);
		servers.add(config);
		// the market and trade server lists that the config server hands out name these ports;
		// the app reads them itself (mobileServers.xml, the trade server list page)
		config.setQuotePort(quote.getPort());
		config.setTradePort(trade.getPort());
		// The app's config address is the root of the config server on loopback.
		GlobalUtil.ServerAddress = "http://127.0.0.1:" + config.getPort() + "/";
		System.out.println("stand-ins: quotes 127.0.0.1:" + quote.getPort() + ", trade 127.0.0.1:"
				+ trade.getPort() + ", config " + GlobalUtil.ServerAddress);
		// the placeholder hosts written in the code reach the config server too
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(config.getPort()));
		// the device's SD card, where the F10 screen saves PDF files
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	/** The app ends its process with System.exit: end the run there instead of the JVM. */
	private void catchExit() {
		try {
			// checkPermission allows everything, so only exits are intercepted.
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission perm) {
				}

				// The SecurityException unwinds out of the app's System.exit call. act catches it
				// as a RuntimeException and, because ended is already set, does not relabel it a
				// crash.
				@Override
				public void checkExit(int status) {
					ended = "app ended its process: System.exit(" + status + ")";
					throw new SecurityException(ended);
				}
			});
		} catch (UnsupportedOperationException e) {
			// newer JVMs: System.exit ends the run
		}
	}

	// ---------------------------------------------------------------- the steps

	/** Runs one action, then lets the app settle: main looper, started and finished Activities. */
	private void act(Runnable action) {
		try {
			try {
				// A StepError only reports that the step could not be done here. The run goes on
				// with the next line.
				action.run();
			} catch (StepError e) {
				System.out.println("!! " + e.getMessage());
			}
			// Up to 20 rounds of running the looper and following Activity starts and finishes,
			// stopping at the first round that changes nothing. For example, A starting B, which
			// finishes at once, settles within a few rounds.
			for (int i = 0; i < 20 && ended == null; i++) {
				idle(0);
				if (!follow())
					break;
			}
		} catch (RuntimeException e) {
			// an uncaught exception on the main thread ends the process, as on a device
			if (ended == null) {
				// Any other exception, from the step or from the looper, counts as an app crash
				// and ends the run.
				e.printStackTrace(System.out);
				ended = "the app crashed: " + e;
			}
		}
		// Also catches an app that kills its own pid through Process.
		if (ended == null && ShadowProcess.wasKilled(Process.myPid()))
			ended = "app killed its process";
		// With every Activity finished the user would be on the home screen, so the run stops.
		if (ended == null && stack.isEmpty())
			ended = "no Activity left (home screen)";
	}

	private void step(String line) {
		// The line is split into at most three parts, so typed text keeps its spaces: "type amount
		// 10 20" gives w[1] "amount" and w[2] "10 20". arg is everything after the op word.
		String[] w = line.split("\\s+", 3);
		String op = w[0];
		String arg = line.substring(op.length()).trim();
		// Only BACK and MENU are matched ignoring case; every other op word must be lower case.
		if ("BACK".equalsIgnoreCase(op)) {
			key(KeyEvent.KEYCODE_BACK);
		} else if ("MENU".equalsIgnoreCase(op)) {
			key(KeyEvent.KEYCODE_MENU);
		} else if ("wait".equals(op)) {
			// Real time and the looper clock both move in 50 ms slices, with follow after each. So
			// "wait 120" runs three slices, 150 ms in all, and stops early once the run has ended.
			long ms = Long.parseLong(arg);
			for (long t = 0; t < ms && ended == null; t += 50) {
				sleep(50);
				idle(50);
				follow();
			}
		} else if ("tap".equals(op)) {
			tap(arg);
		} else if ("type".equals(op)) {
			// The field is looked up by id name only, not by shown text, so a label with the same
			// words is never typed into.
			View v = findView(roots(), w[1], false);
			if (v == null) {
				// a field without an id: a finger puts the focus in it, found by its hint or its place
				if (w[1].matches("\\d+,\\d+"))
					fingers(points(w[1]), points(w[1]));
				else
					tap(w[1]);
				// Whatever the finger left focused becomes the field: in the dialog if one shows,
				// else in the Activity.
				v = focusedDecor().findFocus();
			}
			if (!(v instanceof TextView))
				throw new StepError("no field " + w[1]);
			// The field gets focus before its text is replaced. With no text given, the field is
			// emptied.
			v.requestFocus();
			((TextView) v).setText(w.length > 2 ? w[2] : "");
		} else if ("pick".equals(op)) {
			pick(arg);
		} else if ("png".equals(op)) {
			png(arg);
		} else if ("tapat".equals(op)) {
			// A single point: fingers sees from equal to to and sends a plain down and up.
			fingers(points(arg), points(arg));
		} else if ("drag".equals(op)) {
			fingers(points(w[1]), points(w[2]));
		} else if ("pinch".equals(op)) {
			// two fingers either side of the point, FROM px apart moving to TO px apart
			float[] c = points(w[1]);
			String[] d = w[2].split("\\s+");
			// For example, "pinch 240,400 100 300" puts the fingers at x 190 and 290 and moves
			// them out to 90 and 390, all on y 400.
			float from = Float.parseFloat(d[0]) / 2, to = Float.parseFloat(d[1]) / 2;
			fingers(new float[] { c[0] - from, c[1], c[0] + from, c[1] }, new float[] { c[0] - to, c[1], c[0] + to, c[1] });
		} else if ("link".equals(op)) {
			link(arg);
		} else if ("shutdown".equals(op)) {
			// Only the QuoteServer takes a shutdown, and the number is passed to it unchanged.
			for (Object s : servers)
				if (s instanceof QuoteServer)
					try {
						((QuoteServer) s).shutdown(Integer.parseInt(arg));
					} catch (java.io.IOException e) {
						throw new StepError("shutdown push: " + e);
					}
		} else {
			throw new StepError("unknown step: " + line);
		}
	}

	/**
	 * A key press (down and up) sent to the focused window: the top dialog, else the Activity.
	 * A MENU key the Activity leaves alone opens its options menu panel.
	 */
	private void key(int code) {
		// With no window at all, because the stack is empty, the key does nothing.
		View decor = focusedDecor();
		if (decor == null)
			return;
		Activity a = top().activity;
		// MENU with no dialog goes straight to the Activity's dispatchKeyEvent, so the Activity's
		// own key handling sees it before any panel is built. Every other key goes through the
		// focused window's decor.
		boolean panel = code == KeyEvent.KEYCODE_MENU && topDialog() == null;
		long now = SystemClock.uptimeMillis();
		KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
		boolean handled = panel ? a.dispatchKeyEvent(down) : decor.dispatchKeyEvent(down);
		// Lets work posted on key down run before the key comes up.
		idle(0);
		KeyEvent up = new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0);
		handled |= panel ? a.dispatchKeyEvent(up) : decor.dispatchKeyEvent(up);
		// The panel is built only when neither event was handled and no panel is open. All three
		// panel callbacks must return true and at least one item must be visible; otherwise
		// nothing opens.
		if (panel && !handled && menu == null) {
			MenuBuilder m = new MenuBuilder(a);
			if (a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m)
					&& a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m)
					&& a.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, m) && m.hasVisibleItems()) {
				menu = m;
				menuOwner = a;
			}
		} else if (panel && menu != null) {
			closeMenu();
		}
	}

	private void closeMenu() {
		// onPanelClosed gets the menu before it is forgotten. menuOwner is kept, so pick can still
		// reach the owner after closing.
		menuOwner.onPanelClosed(Window.FEATURE_OPTIONS_PANEL, menu);
		menu = null;
	}

	private void tap(String what) {
		List<View> roots = roots();
		// With byText true, an id name is tried first, then the shown text, an exact match before
		// a partial one.
		View v = findView(roots, what, true);
		// out of sight in a list: a finger drags it until the view is all in sight
		android.graphics.Rect r = new android.graphics.Rect();
		// Drags up to ten times while the view is missing or only partly in sight. A false from
		// drag, meaning nothing is left to scroll, ends the loop early. The view is looked up
		// again after each drag, since a drag can change which views are shown.
		for (int i = 0; i < 10 && (v == null || v.isShown() && v.getHeight() > 0 && !(v.getGlobalVisibleRect(r)
				&& r.height() == v.getHeight())) && drag(roots.get(0), v); i++)
			v = findView(roots, what, true);
		if (v == null)
			throw new StepError("nothing to tap: " + what);
		// A Spinner is not touched, so no popup window opens; the tap only marks it as open.
		if (v instanceof Spinner) {
			// the drop-down list: shown by the report, chosen by pick
			openSpinner = (Spinner) v;
			return;
		}
		int[] at = new int[2];
		// Window coordinates, because the events go to the root of the view's own window.
		v.getLocationInWindow(at);
		View root = v.getRootView();
		if (v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
			// a finger: down and up at the middle of the view, through its window
			float x = at[0] + (tapAt != null ? tapAt[0] : v.getWidth() / 2f);
			float y = at[1] + (tapAt != null ? tapAt[1] : v.getHeight() / 2f);
			long now = SystemClock.uptimeMillis();
			MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
			root.dispatchTouchEvent(down);
			// A short hold between down and up keeps the press a tap.
			idle(100);
			MotionEvent up = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
			root.dispatchTouchEvent(up);
			down.recycle();
			up.recycle();
			// Lets the click handlers and any work posted by the up event run.
			idle(200);
			return;
		}
		// not laid out: click the nearest clickable view or list item
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			ViewParent parent = p.getParent();
			if (p.isClickable() || p.hasOnClickListeners()) {
				p.performClick();
				return;
			}
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int pos = list.getPositionForView(p);
				list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		// Nothing clickable up the tree, so the view's own performClick is called.
		v.performClick();
	}

	/** Fingers on the front window, in its coordinates: down at from (x,y a finger), moving in ten steps to to, up. */
	private void fingers(float[] from, float[] to) {
		// Always the front window: the top dialog if one shows, else the Activity.
		View root = roots().get(0);
		long t0 = SystemClock.uptimeMillis();
		// One finger per pair of coordinates. Equal start and end points give a press without
		// moves.
		int n = from.length / 2, steps = java.util.Arrays.equals(from, to) ? 0 : 10;
		// Pointer index 1 shifted into the action, so POINTER_DOWN and POINTER_UP apply to the
		// second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(root, t0, MotionEvent.ACTION_DOWN, from, 1);
		if (n > 1)
			touch(root, t0, MotionEvent.ACTION_POINTER_DOWN | second, from, 2);
		for (int s = 1; s <= steps; s++) {
			idle(16);
			float[] at = new float[from.length];
			for (int i = 0; i < at.length; i++)
				at[i] = from[i] + (to[i] - from[i]) * s / steps;
			touch(root, t0, MotionEvent.ACTION_MOVE, at, n);
		}
		// A press without moves is held 100 ms. A moving gesture lifts one frame after its last
		// move.
		idle(steps == 0 ? 100 : 16);
		if (n > 1)
			touch(root, t0, MotionEvent.ACTION_POINTER_UP | second, to, 2);
		touch(root, t0, MotionEvent.ACTION_UP, to, 1);
		idle(200);
	}

	private static void touch(View root, long t0, int action, float[] xy, int n) {
		// Only the first n points are passed, so the first ACTION_DOWN and the final ACTION_UP
		// carry one finger.
		MotionEvent e = TestSupport.touch(t0, action, java.util.Arrays.copyOf(xy, 2 * n));
		root.dispatchTouchEvent(e);
		e.recycle();
	}

	/** "X,Y" points of the screen (px, as on the pngs) in the front window's coordinates (a dialog's is centred). */
	private float[] points(String xy) {
		String[] p = xy.split("[,\\s]+");
		// front is the top window. screen is the Activity's decor, which roots always puts last.
		View front = roots().get(0), screen = roots().get(roots().size() - 1);
		float[] out = new float[p.length];
		for (int i = 0; i < p.length; i++)
			out[i] = Float.parseFloat(p[i]) - (i % 2 == 0 ? screen.getWidth() - front.getWidth() : screen.getHeight() - front.getHeight()) / 2f;
		return out;
	}

	/**
	 * A finger drags the first list or scroll view that has more towards the view (below, if the view
	 * is not made yet) by half its height; false if there is none.
	 */
	private boolean drag(View root, View v) {
		List<View> views = new ArrayList<View>();
		// Every visible view of the window, parents before children, so an outer scroller is tried
		// first.
		all(root, View.class, views);
		int[] at = new int[2], to = new int[2];
		if (v != null)
			v.getLocationInWindow(to);
		for (View s : views) {
			s.getLocationInWindow(at);
			// Scrolls up (-1) when the target lies above this scroller's top, else down. With no
			// target yet it scrolls down, where unmade rows would be.
			int dir = v != null && to[1] < at[1] ? -1 : 1;
			if (s.canScrollVertically(dir) && s.getHeight() > 0) {
				// The finger moves between a quarter and three quarters of the height. A scroller
				// 400 px high at y 100 is dragged between y 400 and y 200, half its height.
				float x = at[0] + s.getWidth() / 2f, low = at[1] + s.getHeight() * 3 / 4f, high = at[1] + s.getHeight() / 4f;
				fingers(new float[] { x, dir > 0 ? low : high }, new float[] { x, dir > 0 ? high : low });
				idle(1000); // the list comes to rest before the next touch
				return true;
			}
		}
		return false;
	}

	/** A tap on a link of the shown web page: the app's WebViewClient gets the URL first, as from a WebView. */
	private void link(String href) {
		List<WebView> webs = new ArrayList<WebView>();
		// Only the front Activity's WebViews are searched, and only visible ones.
		all(top().activity.getWindow().getDecorView(), WebView.class, webs);
		WebView web = null;
		for (WebView x : webs) // the page, not a banner
			if (shadowOf(x).getLastLoadedUrl() != null && (web == null || x.getHeight() > web.getHeight()))
				web = x;
		if (web == null)
			throw new StepError("no web page");
		String url = java.net.URI.create(shadowOf(web).getLastLoadedUrl()).resolve(href).toString();
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// The client may take the URL itself. Only when there is no client, or it declines, does
		// the WebView load the URL.
		if (client == null || !client.shouldOverrideUrlLoading(web, url))
			web.loadUrl(url);
	}

	private static <T> void all(View v, Class<T> type, List<T> out) {
		// An INVISIBLE or GONE view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (type.isInstance(v))
			out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				all(((ViewGroup) v).getChildAt(i), type, out);
	}

	private void pick(String text) {
		// Order of tries: the open spinner's items, the top AlertDialog's list items, then its
		// buttons, then the options menu, and last a tap on the text inside any dialog. Items
		// match on their trimmed String.valueOf.
		if (openSpinner != null) {
			// A spinner with no matching item stays open, and the next sources are tried.
			Adapter a = openSpinner.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++)
				if (text.equals(String.valueOf(a.getItem(i)).trim())) {
					openSpinner.setSelection(i);
					openSpinner = null;
					return;
				}
		}
		Dialog d = topDialog();
		if (d instanceof AlertDialog) {
			AlertDialog ad = (AlertDialog) d;
			ListView lv = ad.getListView();
			Adapter a = lv == null ? null : lv.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++)
				if (text.equals(String.valueOf(a.getItem(i)).trim())) {
					// The child is found by subtracting the first visible position, because the
					// list holds views only for the rows on screen.
					lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, a.getItemId(i));
					return;
				}
			for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
					AlertDialog.BUTTON_NEUTRAL }) {
				TextView button = ad.getButton(b);
				if (button != null && button.isShown() && text.equals(button.getText().toString().trim())) {
					button.performClick();
					return;
				}
			}
		}
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible() && text.equals(String.valueOf(item.getTitle()).trim())) {
					// item was read before closeMenu, because closeMenu forgets the menu. It keeps
					// menuOwner, which then gets the selection.
					closeMenu();
					menuOwner.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
					return;
				}
			}
		}
		// For a dialog without a matching list item or button, the text is tapped like any other
		// view.
		if (d != null) {
			tap(text);
			return;
		}
		throw new StepError("nothing to pick: " + text);
	}

	// ---------------------------------------------------------------- the device: looper, stack

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared.
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the main looper's due work, moving the clock ms on (and at least one frame). */
	private static void idle(long ms) {
		ShadowLooper looper = ShadowLooper.shadowMainLooper();
		// idle runs the work that is due now. idleFor then moves the clock on by at least 17 ms,
		// about one 60 Hz frame, so even idle(0) lets a frame pass.
		looper.idle();
		looper.idleFor(Duration.ofMillis(Math.max(ms, 17)));
	}

	/** Starts the Activities asked for and closes the finished ones; true when anything changed. */
	private boolean follow() {
		boolean changed = false;
		List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
		ShadowActivity.IntentForResult next;
		// Each recorded start goes to the front of the list, so starts run in the reverse of the
		// order the shadow returns them.
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null)
			started.add(0, next);
		// Clears the records, so the same start is never followed twice.
		shadowOf(app).clearNextStartedActivities();
		for (ShadowActivity.IntentForResult s : started) {
			start(s.intent, s.requestCode);
			changed = true;
		}
		// Works top down, so a finishing top closes before the entries under it.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.activity.isFinishing()) {
				close(e);
				changed = true;
			}
		}
		return changed;
	}

	private Entry top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		ComponentName cn = intent.getComponent();
		// An implicit intent is resolved, and accepted only when it resolves into this app's
		// package.
		if (cn == null) {
			android.content.pm.ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			if (ri != null && app.getPackageName().equals(ri.activityInfo.packageName))
				cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		// Intents for other apps are only printed; no other app runs here.
		if (cn == null || !app.getPackageName().equals(cn.getPackageName())) {
			System.out.println("   >> outside intent: " + describe(intent));
			return;
		}
		Class<? extends Activity> cls;
		try {
			// The named class must be on the classpath. An Activity that cannot be loaded is
			// printed and skipped.
			cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			System.out.println("   >> cannot start " + cn.getClassName() + " (not in the build)");
			return;
		}
		int flags = intent.getFlags();
		int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
		try {
			// The manifest's launchMode. An Activity the package manager does not know counts as
			// standard.
			launchMode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
		} catch (Exception e) {
			// not declared: standard
		}
		boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
				|| launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
		Entry top = top();
		// NEW_TASK together with CLEAR_TASK destroys the whole stack, top down, before the new
		// start.
		if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
			while (!stack.isEmpty())
				destroy(stack.remove(stack.size() - 1));
		Entry old = null;
		// old is the topmost live instance of the same class.
		for (int i = stack.size() - 1; i >= 0 && old == null; i--)
			if (stack.get(i).activity.getClass() == cls && !stack.get(i).activity.isFinishing())
				old = stack.get(i);
		// With CLEAR_TOP or singleTask and an instance present, everything above it is destroyed.
		// singleTop or singleTask then reuses the instance; otherwise it is destroyed too and a
		// fresh one is created.
		if (old != null && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
				|| launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)) {
			while (top() != old)
				destroy(stack.remove(stack.size() - 1));
			if (singleTop || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
				reuse(old, intent);
				return;
			}
			destroy(stack.remove(stack.size() - 1));
		} else if (old != null && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			// REORDER_TO_FRONT moves the existing instance to the top and pauses the entry it
			// covers. That entry is stopped after the reuse.
			if (old != top) {
				stack.remove(old);
				pauseTop();
				stack.add(old);
			}
			reuse(old, intent);
			if (top != null && top != old)
				stopIfHidden(top);
			return;
		} else if (top != null && top.activity.getClass() == cls && singleTop) {
			reuse(top, intent);
			return;
		}
		// top is read again, because the clearing above may have removed it.
		top = top();
		pauseTop();
		Entry e = new Entry();
		e.caller = top;
		e.requestCode = requestCode;
		e.controller = Robolectric.buildActivity(cls, intent);
		e.activity = e.controller.get();
		// The entry is on the stack before setup runs create, start and resume. Dialogs the new
		// Activity shows during setup therefore already count as alive.
		stack.add(e);
		e.controller.setup();
		// The covered Activity is stopped only after the new one has resumed.
		if (top != null)
			stopIfHidden(top);
	}

	private void pauseTop() {
		Entry t = top();
		// An entry that is already stopped was paused earlier.
		if (t != null && !t.stopped)
			t.controller.pause();
	}

	private void stopIfHidden(Entry e) {
		// Only an entry still on the stack and no longer on top is stopped.
		if (!e.stopped && stack.contains(e) && top() != e) {
			e.controller.stop();
			e.stopped = true;
		}
	}

	/** An existing instance gets the intent (onNewIntent) and comes back to the front. */
	private void reuse(Entry e, Intent intent) {
		// Order: pause, newIntent, restart if stopped, then resume. onNewIntent therefore reaches
		// a paused Activity.
		if (!e.stopped)
			e.controller.pause();
		e.controller.newIntent(intent);
		if (e.stopped)
			e.controller.restart();
		e.stopped = false;
		e.controller.resume();
	}

	/** A finished Activity leaves the stack; the one below gets its result and comes back. */
	private void close(Entry e) {
		// Removed first, so top() below names the Activity underneath.
		boolean wasTop = top() == e;
		stack.remove(e);
		if (wasTop && !e.stopped)
			e.controller.pause();
		Entry below = top();
		// The result reaches the caller only for a start with a request code, and only while the
		// caller is still on the stack. It arrives before the caller resumes.
		if (e.caller != null && e.requestCode >= 0 && stack.contains(e.caller)) {
			ShadowActivity sa = shadowOf(e.activity);
			shadowOf(e.caller.activity).callOnActivityResult(e.requestCode, sa.getResultCode(), sa.getResultIntent());
		}
		// The entry below comes back only if the closed one was on top and the one below is not
		// itself finishing; a finishing one is left to follow's loop.
		if (wasTop && below != null && !below.activity.isFinishing()) {
			if (below.stopped)
				below.controller.restart();
			below.stopped = false;
			below.controller.resume();
		}
		destroy(e);
	}

	private void destroy(Entry e) {
		// An entry that was still running is paused and stopped first, so onDestroy always comes
		// after onStop.
		if (!e.stopped)
			e.controller.pause().stop();
		e.stopped = true;
		e.controller.destroy();
	}

	// ---------------------------------------------------------------- what is on screen

	/** The dialog windows showing, oldest first; a window of a destroyed Activity is gone. */
	private List<Dialog> dialogs() {
		List<Dialog> l = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			// Unwraps context wrappers to reach the Activity a dialog belongs to.
			while (c instanceof ContextWrapper && !(c instanceof Activity))
				c = ((ContextWrapper) c).getBaseContext();
			// A dialog on a non-Activity context always counts. One on an Activity counts only
			// while that Activity is on the stack.
			boolean alive = !(c instanceof Activity);
			for (Entry e : stack)
				alive |= e.activity == c;
			// isShowing drops dialogs dismissed since they were shown, and the contains check
			// lists each dialog once.
			if (d.isShowing() && alive && !l.contains(d))
				l.add(d);
		}
		return l;
	}

	private Dialog topDialog() {
		List<Dialog> l = dialogs();
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	private View focusedDecor() {
		Dialog d = topDialog();
		if (d != null)
			return d.getWindow().getDecorView();
		Entry t = top();
		return t == null ? null : t.activity.getWindow().getDecorView();
	}

	/** The windows a finger can reach, front first: the top dialog, then the Activity. */
	private List<View> roots() {
		// Front first: the top dialog's decor, then the Activity's. points takes the last one as
		// the whole screen.
		List<View> l = new ArrayList<View>();
		Dialog d = topDialog();
		if (d != null)
			l.add(d.getWindow().getDecorView());
		if (top() != null)
			l.add(top().activity.getWindow().getDecorView());
		return l;
	}

	/** A view by id name (app's, then android's) or else by the text it shows. */
	private View findView(List<View> roots, String what, boolean byText) {
		// Cleared on every search, so an offset from an earlier painted-text match never shifts a
		// later tap.
		tapAt = null;
		for (View root : roots) {
			for (String pkg : new String[] { app.getPackageName(), "android" }) {
				// getIdentifier returns 0 for an unknown name, which skips straight to the text
				// search.
				int id = app.getResources().getIdentifier(what, "id", pkg);
				if (id != 0) {
					// Each root is searched by id, then by text, before the next root, so a match
					// in the dialog wins over one in the Activity.
					View v = firstShown(root, id);
					if (v != null)
						return v;
				}
			}
			if (byText) {
				View v = byText(root, what, true);
				// An exact match first, then the first view whose text contains the words.
				if (v == null)
					v = byText(root, what, false);
				if (v != null)
					return v;
			}
		}
		return null;
	}

	private static View firstShown(View v, int id) {
		// An invisible subtree is skipped, so a hidden view with the same id is never returned.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v.getId() == id)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = firstShown(((ViewGroup) v).getChildAt(i), id);
				if (f != null)
					return f;
			}
		return null;
	}

	/** A view showing the text; for one that draws it itself, tapAt is where. */
	private View byText(View v, String text, boolean exact) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		String t = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
		// An empty EditText is matched by its hint.
		if (t.isEmpty() && v instanceof EditText && ((EditText) v).getHint() != null)
			t = ((EditText) v).getHint().toString().trim();
		if (exact ? t.equals(text) : t.contains(text))
			return v;
		// A custom view without text of its own is drawn once to collect the texts it paints.
		// tapAt gets the position of the text that matches.
		if (t.isEmpty() && DrawnTexts.drawsItself(v)) {
			DrawnTexts d = new DrawnTexts(v);
			for (int i = 0; i < d.texts.size(); i++)
				if (exact ? d.texts.get(i).equals(text) : d.texts.get(i).contains(text)) {
					tapAt = d.at.get(i);
					return v;
				}
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text, exact);
				if (f != null)
					return f;
			}
		return null;
	}

	private String idName(View v) {
		// Ids with a zero top byte, such as those from View.generateViewId, are not resource ids
		// and have no name. A failed name lookup also gives null.
		if (v.getId() == View.NO_ID || v.getId() >>> 24 == 0)
			return null;
		try {
			return app.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/** The texts a user sees, one a line, with the id name to tap them by. */
	private void texts(View v, String indent, List<WebView> webs) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = idName(v);
		if (v instanceof WebView)
			webs.add((WebView) v);
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// Line breaks become spaces, so each view prints on one line.
			String t = tv.getText().toString().replace('\n', ' ').trim();
			// Tags: [field] for an EditText, [x] or [ ] for a checked or unchecked CompoundButton.
			String kind = v instanceof EditText ? " [field]" : v instanceof CompoundButton
					? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "";
			if (t.isEmpty() && v instanceof EditText && tv.getHint() != null)
				t = "(" + tv.getHint() + ")";
			// An empty text view that paints its own texts is printed through drawn. An empty
			// EditText with no hint still prints a line, so the field stays visible in the report.
			if (t.isEmpty() && DrawnTexts.drawsItself(v))
				drawn(v, indent);
			else if (!t.isEmpty() || v instanceof EditText)
				System.out.println(indent + ((id != null ? "@" + id : "") + kind + " ").trim() + (id != null || !kind.isEmpty() ? " " : "") + t);
		} else if (v instanceof Spinner) {
			// Prints only the texts of the selected item. The return keeps the spinner's children
			// from printing a second time.
			View sel = ((Spinner) v).getSelectedView();
			List<String> l = new ArrayList<String>();
			if (sel != null)
				shown(sel, l);
			System.out.println(indent + (id != null ? "@" + id + " " : "") + "[spinner] " + String.join(" ", l));
			return;
		} else if (DrawnTexts.drawsItself(v)) {
			drawn(v, indent);
		} else if (id != null && (v.isClickable() || v.hasOnClickListeners()) && !(v instanceof ViewGroup)) {
			System.out.println(indent + "@" + id + " [" + v.getClass().getSimpleName() + "]");
		}
		if (v instanceof ViewGroup) {
			// a row of plain texts (a table row, a ticker) on one line
			List<String> row = new ArrayList<String>();
			// A group counts as one row only if every child is exactly TextView and has no id
			// name. Any other child sets row to null and ends the check.
			for (int i = 0; i < ((ViewGroup) v).getChildCount() && row != null; i++) {
				View c = ((ViewGroup) v).getChildAt(i);
				if (c.getClass() != TextView.class || idName(c) != null)
					row = null;
				else if (c.getVisibility() == View.VISIBLE && ((TextView) c).getText().toString().trim().length() > 0)
					row.add(((TextView) c).getText().toString().replace('\n', ' ').trim());
			}
			// For example, three unnamed TextViews showing Code, Price and nothing print as "Code
			// | Price". A group with a single child is walked normally.
			if (row != null && ((ViewGroup) v).getChildCount() > 1) {
				if (!row.isEmpty())
					System.out.println(indent + String.join(" | ", row));
				return;
			}
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), indent, webs);
		}
	}

	private void drawn(View v, String indent) {
		DrawnTexts d = new DrawnTexts(v);
		if (!d.texts.isEmpty())
			System.out.println(indent + (idName(v) != null ? "@" + idName(v) + " " : "") + "["
					+ v.getClass().getSimpleName() + "] " + String.join(" | ", d.texts));
	}

	private static void shown(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString().trim());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				shown(((ViewGroup) v).getChildAt(i), out);
	}

	/** The texts a view of the app draws itself on its canvas, and where (view coordinates). */
	static class DrawnTexts extends Canvas {
		final List<String> texts;
		final List<float[]> at;

		static boolean drawsItself(View v) {
			// Only laid-out leaf views of classes outside android. count. Framework views are left
			// to the TextView path.
			return !(v instanceof ViewGroup) && !v.getClass().getName().startsWith("android.")
					&& v.getWidth() > 0 && v.getHeight() > 0;
		}

		DrawnTexts(View v) {
			// The bitmap only gives the canvas a target the size of the view; its pixels are never
			// read.
			super(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
			texts = new ArrayList<String>();
			at = new ArrayList<float[]>();
			// a view that draws into a bitmap of its own, through a Canvas it keeps, draws its texts there
			java.lang.reflect.Field own = null;
			// The last declared field of type Canvas, if there is one, is taken as the view's own
			// canvas.
			for (java.lang.reflect.Field f : v.getClass().getDeclaredFields())
				if (f.getType() == Canvas.class)
					own = f;
			Object kept = null;
			try {
				if (own != null) {
					own.setAccessible(true);
					kept = own.get(v);
					// The view's own canvas is swapped for a recorder that shares these lists for
					// one draw, then restored. Texts the view paints into its own bitmap are
					// caught too.
					own.set(v, new DrawnTexts(texts, at));
				}
				v.draw(this);
				if (own != null)
					own.set(v, kept);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		/** The Canvas a view keeps for its own bitmap, for the time of one draw. */
		private DrawnTexts(List<String> texts, List<float[]> at) {
			this.texts = texts;
			this.at = at;
		}

		private void add(String t, float x, float y, Paint p) {
			t = t.trim();
			if (t.isEmpty())
				return;
			float w = p.measureText(t);
			// Moves the x given for the alignment to the text's centre. LEFT at x 10 with width 40
			// gives 30, RIGHT gives -10, and CENTER stays at 10.
			x += p.getTextAlign() == Paint.Align.LEFT ? w / 2 : p.getTextAlign() == Paint.Align.RIGHT ? -w / 2 : 0;
			// The baseline is lifted by a third of the text size to land near the middle of the
			// glyphs: size 30 at y 100 gives 90.
			float[] pt = { x, y - p.getTextSize() / 3 };
			// Mapped through the canvas's current matrix, so translations the view made while
			// drawing still give view coordinates.
			getMatrix().mapPoints(pt);
			texts.add(t);
			at.add(pt);
		}

		/**
		 * Every drawText form cuts its range out and goes through add.
		 */
		@Override
		public void drawText(String t, float x, float y, Paint p) {
			add(t, x, y, p);
		}

		@Override
		public void drawText(String t, int start, int end, float x, float y, Paint p) {
			add(t.substring(start, end), x, y, p);
		}

		@Override
		public void drawText(char[] t, int index, int count, float x, float y, Paint p) {
			add(new String(t, index, count), x, y, p);
		}

		@Override
		public void drawText(CharSequence t, int start, int end, float x, float y, Paint p) {
			add(t.subSequence(start, end).toString(), x, y, p);
		}
	}

	private void report(String step) {
		StringBuilder names = new StringBuilder();
		for (Entry e : stack)
			names.append(names.length() > 0 ? " > " : "").append(e.activity.getClass().getSimpleName());
		System.out.println("== " + step);
		Entry t = top();
		System.out.println("activity: " + (t == null ? "-" : t.activity.getClass().getName()) + "   stack: " + names);
		List<WebView> webs = new ArrayList<WebView>();
		if (t != null) {
			System.out.println("screen:");
			texts(t.activity.getWindow().getDecorView(), "  ", webs);
		}
		// Dialogs print after the screen, oldest first.
		for (Dialog d : dialogs()) {
			System.out.println("dialog: " + d.getClass().getName());
			if (d instanceof AlertDialog) {
				AlertDialog ad = (AlertDialog) d;
				CharSequence title = shadowOf(ad).getTitle(), msg = shadowOf(ad).getMessage();
				if (title != null && title.length() > 0)
					System.out.println("  title: " + title);
				if (msg != null && msg.length() > 0)
					System.out.println("  message: " + msg.toString().replace('\n', ' '));
				ListView lv = ad.getListView();
				if (lv != null && lv.getAdapter() != null) {
					StringBuilder items = new StringBuilder();
					for (int i = 0; i < lv.getAdapter().getCount(); i++)
						items.append(i > 0 ? " | " : "").append(lv.getAdapter().getItem(i));
					System.out.println("  items: " + items);
				}
				StringBuilder buttons = new StringBuilder();
				for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
						AlertDialog.BUTTON_NEUTRAL }) {
					TextView button = ad.getButton(b);
					if (button != null && button.getVisibility() == View.VISIBLE && button.getText().length() > 0)
						buttons.append(buttons.length() > 0 ? " | " : "").append(button.getText());
				}
				if (buttons.length() > 0)
					System.out.println("  buttons: " + buttons);
				// Texts of a custom view set on the AlertDialog.
				View custom = d.findViewById(android.R.id.custom);
				if (custom != null)
					texts(custom, "  ", webs);
			} else {
				// Other dialogs print their whole window.
				texts(d.getWindow().getDecorView(), "  ", webs);
			}
		}
		// A menu whose owner is no longer the front Activity is forgotten.
		if (menu != null && (t == null || menuOwner != t.activity))
			menu = null;
		if (menu != null) {
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < menu.size(); i++)
				if (menu.getItem(i).isVisible())
					items.append(items.length() > 0 ? " | " : "").append(menu.getItem(i).getTitle());
			System.out.println("menu: " + items);
		}
		if (openSpinner != null) {
			StringBuilder items = new StringBuilder();
			Adapter a = openSpinner.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++)
				items.append(i > 0 ? " | " : "").append(a.getItem(i));
			System.out.println("list @" + idName(openSpinner) + ": " + items);
		}
		for (WebView w : webs)
			if (shadowOf(w).getLastLoadedUrl() != null)
				System.out.println("webview" + (idName(w) != null ? " @" + idName(w) : "") + ": " + shadowOf(w).getLastLoadedUrl());
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (ended != null)
			System.out.println("-- " + ended);
		System.out.println();
	}

	/**
	 * Builds one line for an intent that leaves the app: action, data, type, component and each
	 * extra.
	 */
	private static String describe(Intent i) {
		StringBuilder b = new StringBuilder();
		if (i.getAction() != null)
			b.append(i.getAction());
		if (i.getDataString() != null)
			b.append(' ').append(i.getDataString());
		if (i.getType() != null)
			b.append(" type=").append(i.getType());
		if (i.getComponent() != null)
			b.append(' ').append(i.getComponent().flattenToShortString());
		if (i.getExtras() != null)
			for (String k : i.getExtras().keySet())
				b.append(' ').append(k).append('=').append(i.getExtras().get(k));
		return b.toString();
	}

	// ---------------------------------------------------------------- png

	/** The screen as the user sees it: the Activity, dimmed under any dialog windows. */
	private void png(String file) {
		Entry t = top();
		if (t == null)
			return;
		View decor = t.activity.getWindow().getDecorView();
		// At least 1x1, since a bitmap can't be zero-sized and the window may not be laid out.
		int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		decor.draw(c);
		for (Dialog d : dialogs()) {
			View dv = d.getWindow().getDecorView();
			// Each dialog dims everything drawn before it, so a stack of dialogs darkens the lower
			// ones more.
			c.drawColor(0x99000000);
			c.save();
			// Centred, as the dialog window is on screen. points assumes the same placement.
			c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
			dv.draw(c);
			c.restore();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			// A write failure becomes a StepError, so it is printed and the run goes on.
			throw new StepError("cannot write " + file + ": " + e);
		}
		System.out.println("   >> saved " + file + " (" + w + "x" + h + ")");
	}
}
