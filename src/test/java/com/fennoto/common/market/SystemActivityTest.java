/*
 * Opens the system menu and each screen behind it under Robolectric with a paused main looper, so
 * posted work runs only when idle is called. setUp seeds one userinfo row in fresh tables and sets
 * matching GlobalUtil values. The tests then check that choices and counters land both in those
 * static fields and in the stored row. They also check that a language change finishes the old
 * menu and rebuilds it in the new language.
 */
package com.fennoto.common.market;

import static com.fennoto.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The system list and its screens (parameters, data flow, version, help). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SystemActivityTest {

	@Rule
	public final Clean clean = new Clean();
	/**
	 * Captured when the test instance is built, before any screen runs, so tearDown can restore
	 * the Locale that a language switch replaces.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() {
		// These statics persist across tests in the same JVM, so each test starts from the values
		// the seeded row also holds: 30 items and an interval of 30.
		GlobalUtil.max_items = 30;
		GlobalUtil.interval_time = 30;
		GlobalUtil.loginSucc = -1;
		// the userinfo table and row as StartActivity and the first-run wizard leave them
		boot(USERINFO, TRADETELINFO, CLIENTSERVICES).execSQL("insert into userinfo(servertype,serverindex,language,usage,maxitems,interval,pushflag) values(0,0,1,0,30,30,1)");
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	private static Intent next(Activity activity) {
		// Takes the oldest intent the activity has queued and not yet taken; it is null when
		// nothing was started, which fails the caller on its next dereference.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	@Test
	public void systemListOpensEachItem() {
		SystemActivity system = start(SystemActivity.class, null);
		ListView list = (ListView) view(system, "SystemList");
		// Listed in adapter order, so item i must open targets[i].
		Class<?>[] targets = { ParameterActivity.class, FlowActivity.class, VersionActivity.class, HelpActivity.class,
				ServiceActivity.class, DutyActivity.class, TradeTelActivity.class };
		assertEquals(targets.length, list.getAdapter().getCount());
		for (int i = 0; i < targets.length; i++) {
			shadowOf(list).performItemClick(i);
			Intent intent = next(system);
			assertEquals(targets[i].getName(), intent.getComponent().getClassName());
			// Each target is started as well, so a screen that fails in onCreate fails this test.
			start(targets[i].asSubclass(Activity.class), intent);
		}
	}

	@Test
	public void parametersAreStoredAndTheLanguageSwitches() {
		SystemActivity system = start(SystemActivity.class, null);
		ParameterActivity parameters = start(ParameterActivity.class, new Intent(system, ParameterActivity.class));
		((Spinner) parameters.findViewById(GlobalUtil.getResourcesID(parameters.getResources(), "System_Spinner1", "id"))).setSelection(1);
		((Spinner) parameters.findViewById(GlobalUtil.getResourcesID(parameters.getResources(), "System_Spinner2", "id"))).setSelection(1);
		((Spinner) parameters.findViewById(GlobalUtil.getResourcesID(parameters.getResources(), "System_Spinner3", "id"))).setSelection(0);
		((Spinner) parameters.findViewById(GlobalUtil.getResourcesID(parameters.getResources(), "System_Spinner4", "id"))).setSelection(0);
		// The click turns pushflag off from the seeded 1. idle lets the paused looper run the
		// spinner and checkbox callbacks before OK reads them.
		parameters.findViewById(GlobalUtil.getResourcesID(parameters.getResources(), "PushBox", "id")).performClick();
		idle();
		parameters.findViewById(GlobalUtil.getResourcesID(parameters.getResources(), "ButtonOk", "id")).performClick();

		// The seeded row 1,0,30,30,1 becomes 2,1,10,0,0: language 2 for traditional Chinese, usage
		// 1, 10 items and interval 0 from the first entries of the last two spinners, and push
		// off.
		assertEquals(GlobalUtil.TRADITIONAL_CHINESE, GlobalUtil.language);
		assertEquals(1, GlobalUtil.usage);
		assertEquals(10, GlobalUtil.max_items);
		assertEquals(0, GlobalUtil.interval_time);
		assertEquals(0, GlobalUtil.pushFlag);
		Cursor cursor = new DBProvider(parameters).query("select language,usage,maxitems,interval,pushflag from userinfo", null);
		assertTrue(cursor.moveToFirst());
		assertEquals("2,1,10,0,0", cursor.getInt(0) + "," + cursor.getInt(1) + "," + cursor.getInt(2) + ","
				+ cursor.getInt(3) + "," + cursor.getInt(4));
		cursor.close();
		// the screens built in the old language are finished; the system menu comes back anew in
		// traditional Chinese
		assertTrue(system.isFinishing());
		// OK queues a fresh SystemActivity on the parameters screen; starting it shows whether the
		// first item is now in traditional Chinese.
		Intent back = next(parameters);
		assertEquals(SystemActivity.class.getName(), back.getComponent().getClassName());
		SystemActivity again = start(SystemActivity.class, back);
		ListView list = (ListView) view(again, "SystemList");
		assertEquals("參數設置", list.getAdapter().getItem(0));
	}

	@Test
	public void flowShowsTheCountersAndClearResetsThem() {
		GlobalUtil.totalSendFlow = 12345;
		GlobalUtil.totalReceiveFlow = 2048;
		long now = System.currentTimeMillis();
		// 3725 s before now is 1 h, 2 min and 5 s of online time.
		GlobalUtil.beginSystemTime = now - 3725 * 1000L;
		FlowActivity flow = start(FlowActivity.class, null);
		// The seconds spent starting the screen, added as tolerance to the expected 5.
		long passed = (System.currentTimeMillis() - now) / 1000;
		// 12345 bytes are shown in units of ten thousand, 1.2345 cut to 1.23. 2048 is below that
		// unit and is shown in plain bytes.
		assertEquals("1.23万B", text(flow, "Flow_Send"));
		assertEquals("2048B", text(flow, "Flow_Receive"));
		// 1 h 2 min 5 s, and any second the start took
		Matcher online = Pattern.compile("1小时2分(\\d+)秒").matcher(text(flow, "Online_Time"));
		// A text that does not match gives -1, which fails the range check below with the text as
		// the message.
		int seconds = online.matches() ? Integer.parseInt(online.group(1)) : -1;
		assertTrue(text(flow, "Online_Time"), seconds >= 5 && seconds <= 5 + passed);

		flow.findViewById(GlobalUtil.getResourcesID(flow.getResources(), "ButtonClear", "id")).performClick();
		// Clear zeroes both counters, restarts the online time and fills in Clear_Time.
		assertEquals(0, GlobalUtil.totalSendFlow + GlobalUtil.totalReceiveFlow);
		assertEquals("0B", text(flow, "Flow_Send"));
		assertEquals("0小时0分0秒", text(flow, "Online_Time"));
		assertFalse(text(flow, "Clear_Time").isEmpty());
	}

	@Test
	public void versionAndHelpShow() {
		VersionActivity version = start(VersionActivity.class, null);
		String versionText = version.getString(GlobalUtil.getResourcesID(version.getResources(), "version_text", "string"));
		// texts collects the text of every view under the window, so the version string may sit in
		// any of them.
		assertTrue(texts(version.getWindow().getDecorView()).contains(versionText));

		// The flag is read when the screen or dialog is built: false gives the help_text_hk
		// string, and true, set before the dialog is made, gives help_text.
		GlobalUtil.ISSHOWOTHERMARKET = false;
		HelpActivity help = start(HelpActivity.class, null);
		assertEquals(help.getString(GlobalUtil.getResourcesID(help.getResources(), "help_text_hk", "string")),
				text(help, "Help_Text"));
		GlobalUtil.ISSHOWOTHERMARKET = true;
		HelpDialog dialog = new HelpDialog(help);
		dialog.show();
		assertEquals(help.getString(GlobalUtil.getResourcesID(help.getResources(), "help_text", "string")),
				((TextView) dialog.findViewById(GlobalUtil.getResourcesID(help.getResources(), "Help_Text", "id"))).getText().toString());
		// OK dismisses the dialog.
		dialog.findViewById(GlobalUtil.getResourcesID(help.getResources(), "ButtonOk", "id")).performClick();
		assertFalse(dialog.isShowing());
	}
}
