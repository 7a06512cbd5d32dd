/*
 * Opens MainActivity after a guest login, using LoginActivityTest's servers and helpers. It then
 * checks that each grid item starts its screen and that the version check shows its dialog. It
 * also checks exit from both the options menu and the grid, the forced logout after a shutdown
 * push from the QuoteServer, and the reconnect once the network returns. tap clicks a grid cell
 * and polls Robolectric's shadow for the next started activity, so each test gets back the intent
 * a real tap would launch.
 */
package com.fennoto.common.market;

import static com.fennoto.TestSupport.*;
import static com.fennoto.common.market.LoginActivityTest.catchExit;
import static com.fennoto.common.market.LoginActivityTest.openLogin;
import static com.fennoto.common.market.StartActivityTest.dialog;
import static com.fennoto.common.market.StartActivityTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.stubs.ConfigServer;
import com.fennoto.stubs.QuoteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;

/** Main menu grid, version check, exit, forced logout and auto-reconnect. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityTest {

	@Rule
	public final Clean clean = new Clean();

	QuoteServer quote;
	ConfigServer config;

	@Before
	public void setUp() throws Exception {
		ShadowAlertDialog.reset();
		quote = new QuoteServer();
		config = new ConfigServer();
		LoginActivityTest.startServers(quote, config);
	}

	@After
	public void tearDown() throws Exception {
		System.setSecurityManager(null);
		LoginActivityTest.stopServers(quote, config);
	}

	/** Start → default settings → delayed (guest) login → the main menu. */
	MainActivity openMain() throws Exception {
		// An empty user id and password take the delayed guest login. The assert makes sure that
		// login really led to MainActivity before the activity is built from its intent.
		LoginActivity login = openLogin();
		Intent next = login(login, "", "");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	Intent tap(final MainActivity main, int position) throws Exception {
		GridView grid = (GridView) view(main, "GridView");
		// The click uses the adapter's own view for the cell, so the grid's item click listener
		// sees the same position and id a real tap would give.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// A one-element array is used because the lambda cannot assign a local variable.
		final Intent[] next = new Intent[1];
		// Item 8 opens the exit dialog rather than an activity, so there is nothing to wait for
		// and the timeout is 0; every other item gets up to 10 s. A null result means no screen
		// was started.
		await(position == 8 ? 0 : 10000, () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void gridOpensScreensAndVersionIsChecked() throws Exception {
		// isFirst is a private static, so it is set through reflection to make MainActivity behave
		// as on a new process and run the version check.
		Field first = MainActivity.class.getDeclaredField("isFirst");
		first.setAccessible(true);
		first.set(null, true); // a new process
		// softVersionUpdate is cleared so the await below can only pass on the value fetched
		// during this run, which must be "2.0.1" from ConfigServer.
		GlobalUtil.softVersionUpdate = null;
		MainActivity main = openMain();
		assertTrue(await(5000, () -> GlobalUtil.softVersionUpdate != null));
		assertEquals("2.0.1", GlobalUtil.softVersionUpdate);
		assertTrue(await(5000, () -> dialog() != null));
		assertEquals(str("version_info"), ((TextView) shadowOf(dialog()).getView()).getText().toString());

		// The array follows grid positions 0 to 7. Position 4 is named by string because that
		// LoginActivity lives in another package.
		String[] screens = { ChoiceList.class.getName(), IndexList.class.getName(), DetailTrend.class.getName(),
				RankList.class.getName(), "com.fennoto.css.trade.LoginActivity", HistoryList.class.getName(),
				NewsCategoryActivity.class.getName(), SystemActivity.class.getName() };
		for (int i = 0; i < screens.length; i++) {
			Intent next = tap(main, i);
			assertNotNull("item " + i, next);
			assertEquals("item " + i, screens[i], next.getComponent().getClassName());
			// Position 3 must also pass the char extras 'E' for code and 'A' for group.
			if (i == 3) {
				Bundle b = next.getExtras();
				assertEquals('E', b.getChar("code"));
				assertEquals('A', b.getChar("group"));
			}
		}
	}

	@Test
	public void exitFromMenuAndGrid() throws Exception {
		MainActivity main = openMain();
		catchExit();
		try {
			// The Menu.FIRST item exits the app. The SecurityException comes from catchExit, after
			// the process has been marked killed.
			main.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST));
		} catch (SecurityException e) {
			// System.exit after the process is killed
		}
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// The killed list is cleared so the second check proves the grid's exit path kills the
		// process on its own.
		ShadowProcess.clearKilledProcesses();
		tap(main, 8);
		assertEquals(str("exit_alert"), shadowOf(dialog()).getTitle().toString());
		try {
			StartActivityTest.ok();
		} catch (SecurityException e) {
			// System.exit after the process is killed
		}
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void shutdownPushForcesLogout() throws Exception {
		MainActivity main = openMain();
		// After shutdown(1), the dialog message must be entry 1 of the shutdown_msg array, and
		// confirming it must start LoginActivity.
		quote.shutdown(1);
		assertTrue(await(5000, () -> dialog() != null));
		assertEquals(str("auto_exit_alert"), shadowOf(dialog()).getTitle().toString());
		CharSequence[] msgs = main.getResources().getTextArray(
				GlobalUtil.getResourcesID(main.getResources(), "shutdown_msg", "array"));
		assertEquals(msgs[1].toString(), shadowOf(dialog()).getMessage().toString());
		StartActivityTest.ok();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void networkBackReconnects() throws Exception {
		openMain();
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network info is kept so it can be restored later to trigger the reconnect.
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// Once the network reports disconnected, loginSucc leaves 0. After restoring the network
		// it must return to 0 within 10 s, with a live connection on DataService 0.
		assertTrue(await(5000, () -> GlobalUtil.loginSucc != 0));
		shadowOf(cm).setActiveNetworkInfo(up);
		assertTrue(await(10000, () -> GlobalUtil.loginSucc == 0));
		assertNotNull(DataService.getInstance(0).conn);
	}
}
