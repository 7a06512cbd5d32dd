/*
 * Robolectric tests, with a paused main looper, of the app's first screen: the splash, the
 * disclaimer, the set-up wizard's chain of list dialogs, the language chosen from the locale, and
 * the first-use marker that lets a later start skip the disclaimer. Its static helpers (launch,
 * ok, pick, startToLogin, count, str) drive the latest shown dialog and read the database, and
 * LoginActivityTest uses them to reach the login screen. Each test starts with a dropped database
 * helper, a US locale and cleared dialogs.
 */
package com.fennoto.common.market;

import static com.fennoto.TestSupport.await;
import static com.fennoto.TestSupport.freshDatabase;
import static com.fennoto.TestSupport.host;
import static com.fennoto.TestSupport.idle;
import static com.fennoto.TestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ProgressBar;

import com.fennoto.TestSupport.Clean;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.util.Locale;

/** Boot, disclaimer, set-up wizard and first-use marker of StartActivity. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartActivityTest {

	@Rule
	public final Clean clean = new Clean();

	@Before
	public void setUp() {
		// Tests that change the locale or language depend on these starting values.
		freshDatabase();
		Locale.setDefault(Locale.US);
		GlobalUtil.language = GlobalUtil.SIMPLE_CHINESE;
		ShadowAlertDialog.reset();
	}

	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown or the latest one has been closed; launch and the
		// tests wait on this.
		return d != null && d.isShowing() ? d : null;
	}

	/** Taps the latest dialog's positive button and lets its handler run. */
	static void ok() {
		// Needs a showing dialog: with none, dialog() returns null and the call fails.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks an item of the latest dialog's list. */
	static void pick(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	/**
	 * Resolves a string resource by its name, the way the app does, so tests compare against the
	 * shown text.
	 */
	static String str(String name) {
		return RuntimeEnvironment.getApplication().getString(
				GlobalUtil.getResourcesID(RuntimeEnvironment.getApplication().getResources(), name, "string"));
	}

	/** Launches StartActivity and waits for its splash to end (disclaimer shown or login started). */
	static StartActivity launch() throws Exception {
		final StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The splash ends in one of two ways: a first start shows the disclaimer, a later start
		// finishes and starts login.
		assertTrue(await(8000, () -> dialog() != null || a.isFinishing()));
		return a;
	}

	/** First start as a new user taking the default settings: the intent StartActivity sends to login. */
	static Intent startToLogin() throws Exception {
		StartActivity a = launch();
		// Agrees to the disclaimer, then item 1 of the wizard's first list takes the default
		// settings.
		ok();
		pick(1);
		return shadowOf(a).getNextStartedActivity();
	}

	static int count(Activity a, String sql) {
		// The number of rows the query returns; the cursor is closed before returning.
		Cursor c = new DBProvider(a).query(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void firstStartShowsDisclaimerThenWizardStoresUserinfo() throws Exception {
		final StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		// boot: tables made, splash with its progress bar running
		assertEquals("TSCI", GlobalUtil.DATABASE_NAME);
		assertEquals("tsci_", GlobalUtil.currBrokerPrefix);
		assertEquals("com.fennoto.css.trade.LoginActivity", GlobalUtil.tradeLoginClassName);
		assertEquals(0, count(a, "select * from userinfo"));
		ProgressBar bar = a.findViewById(GlobalUtil.getResourcesID(a.getResources(), "ProgressBar", "id"));
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(await(8000, () -> dialog() != null));
		assertEquals(str("system_duty"), shadowOf(dialog()).getTitle().toString());

		ok(); // agree
		pick(0); // set up
		pick(1); // push off
		pick(0); // simplified Chinese
		pick(1); // real-time account
		pick(1); // Hong Kong style
		pick(0); // mainland
		assertEquals(str("start_initset_selectsetsuccess_title"), shadowOf(dialog()).getTitle().toString());
		ok();

		// After the six picks, one userinfo row holds servertype 1, serverindex 1, language 1,
		// pushflag 0 and usage 0.
		Cursor c = new DBProvider(a).query("select servertype,serverindex,language,pushflag,usage from userinfo", null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		assertEquals(1, c.getInt(1));
		assertEquals(1, c.getInt(2));
		assertEquals(0, c.getInt(3));
		assertEquals(0, c.getInt(4));
		c.close();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void defaultSkipsWizardAndSecondStartSkipsDisclaimer() throws Exception {
		StartActivity first = launch();
		ok();
		pick(1); // default
		assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// The default path stores no userinfo row, only the first-use marker keyed by
		// StartActivity's class name.
		assertEquals(0, count(first, "select * from userinfo"));
		assertEquals(1, count(first, "select * from initInfo where classname='" + StartActivity.class.getName() + "'"));

		// Cleared so dialog() can only see a dialog of the second start.
		ShadowAlertDialog.reset();
		StartActivity second = launch();
		assertNull(dialog());
		assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitInWizardEnds() throws Exception {
		StartActivity a = launch();
		ok();
		// Exit finishes the activity without starting login and without writing the marker.
		pick(2); // exit
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, count(a, "select * from initInfo where classname='" + StartActivity.class.getName() + "'"));
	}

	@Test
	public void languageFromLocaleUnlessStored() throws Exception {
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		GlobalUtil.language = 0;
		// create() runs only onCreate; with language 0 and no stored row, the simplified Chinese
		// locale gives 1.
		StartActivity a = Robolectric.buildActivity(StartActivity.class).create().get();
		assertEquals(1, GlobalUtil.language);

		Locale.setDefault(Locale.TAIWAN);
		// Under TAIWAN the language becomes 2, even though it was 1 before this start.
		Robolectric.buildActivity(StartActivity.class).create();
		assertEquals(2, GlobalUtil.language);

		// Once a userinfo row stores language 1, that value wins over the TAIWAN locale.
		new DBProvider(a).execSQL("insert into userinfo(language) values(?)", new Object[] { 1 });
		Robolectric.buildActivity(StartActivity.class).create();
		assertEquals(1, GlobalUtil.language);
	}

	@Test
	public void hgtListFromAReplyOfAFewHundredMsIsStored() throws Exception {
		final String hgt = "{\"result\":0,\"msg\":\"\",\"data\":{\"ver\":\"24010101080000\",\"hgt\":[\"B688001\"],\"ggt\":[\"E00001\"]}}";
		// the list's host, answering as a mobile network does, in about 400 ms
		HttpServer server = host(ex -> {
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			reply(ex, hgt);
		});
		// The proxy sends the start's request for the list to this host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			Robolectric.buildActivity(StartActivity.class).setup();
			// Waits up to 8 s until the preferences hold the reply text exactly; the code lookup
			// then reads from it.
			assertTrue(await(8000, () -> hgt.equals(GlobalUtil.mSharePreferenceUtil.getHGT())));
			assertTrue(GlobalUtil.mSharePreferenceUtil.isHGTCode("B688001"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}
}
