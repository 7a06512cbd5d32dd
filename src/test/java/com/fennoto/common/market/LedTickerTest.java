package com.fennoto.common.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.MultiStockChildren;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.stubs.QuoteServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 13: the LED index ticker of a screen with Flipper_LinearLayout, fed on channel 6, and the
 * ADR/US button of the stock screens.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LedTickerTest {
	QuoteServer server;

	@Before
	public void setUp() throws Exception {
		server = new QuoteServer();
		server.start();
		ServerInfo info = new ServerInfo();
		info.serverIp = "127.0.0.1";
		info.serverPort = server.getPort();
		info.realTime = 1;
		GlobalUtil.serverList.clear();
		GlobalUtil.serverList.add(info);
		GlobalUtil.applicationPackageName = RuntimeEnvironment.getApplication().getPackageName();
		GlobalUtil.DATABASE_NAME = "TSCI";
		GlobalUtil.DATABASE_VERSION = 1;
		GlobalUtil.language = GlobalUtil.SIMPLE_CHINESE;
		GlobalUtil.ISSHOWOTHERMARKET = false;
		GlobalUtil.ISSHOWUSSTOCKMARKET = true;
		GlobalUtil.isDelayedService = false;
		GlobalUtil.LEDMultiStock = null;
		GlobalUtil.modelLock = false;
		DataService.getInstance(0).model = null;
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		GlobalUtil.adrStockArray = res.getStringArray(GlobalUtil.getResourcesID(res, "market_adr_stocks", "array"));
		// the device's task list: this app on top (BaseActivity.listenerFlipper watches it)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), SystemActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		new DBProvider(RuntimeEnvironment.getApplication()).execSQL(
				"create table if not exists tradetelinfo(tradetelid integer primary key autoincrement,creator varchar(50),name varchar(50),tel varchar(50));");
	}

	@After
	public void tearDown() throws Exception {
		GlobalUtil.LEDMultiStock = null;
		DataService.getInstance(0).conn.closeAll();
		server.stop();
	}

	@Test
	public void tickerShowsTheIndexesOnceLoggedIn() {
		assertEquals(0, DataService.getInstance(0).login("demo", "demo123", ""));
		SystemActivity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup holder = (ViewGroup) system.findViewById(GlobalUtil.getResourcesID(system.getResources(), "Flipper_LinearLayout", "id"));
		ViewFlipper flipper = (ViewFlipper) holder.getChildAt(0);
		assertEquals(7, flipper.getChildCount()); // HSI, HSI futures, H shares, red chips, Dow, Nasdaq, S&P
		LinearLayout hsi = (LinearLayout) flipper.getChildAt(0);
		assertEquals("恒生指数", ((TextView) hsi.getChildAt(0)).getText().toString());
		MultiStockChildren row = (MultiStockChildren) GlobalUtil.LEDMultiStock.subList.get(0);
		assertEquals("EHSI", row.code);
		TextView price = (TextView) ((LinearLayout) hsi.getChildAt(1)).getChildAt(0);
		assertNotEquals("~~", price.getText().toString());
		assertEquals(NumberUtil.decimalFormat(row.nominalPrice, 2), price.getText().toString());
	}

	private static DetailTrend openTrend(String code) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new StartForDetail().foward(host, code, new String[] { code }, DetailTrend.class, false);
		Intent intent = null;
		for (int i = 0; i < 500 && (intent = shadowOf(host).getNextStartedActivity()) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		DetailTrend trend = Robolectric.buildActivity(DetailTrend.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return trend;
	}

	@Test
	public void adrButtonListsThePagesOfTheStockAndTheUsNote() throws Exception {
		assertEquals(0, DataService.getInstance(0).login("demo", "demo123", ""));
		// an ADR stock has the ADR page; another HK stock has the three others and cancel
		DetailTrend trend = openTrend("E00700");
		assertEquals(View.VISIBLE, trend.getADRImageView().getVisibility());
		trend.getADRImageView().performClick();
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(5, list.getItems().length);
		list.clickOnItem(3);
		Intent page = shadowOf(trend).getNextStartedActivity();
		assertEquals(ADRWebView.class.getName(), page.getComponent().getClassName());
		assertEquals(3, page.getIntExtra("type", -1));
		assertEquals("E00700", page.getStringExtra("stockcode"));

		trend = openTrend("E00001");
		trend.getADRImageView().performClick();
		list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("取消", list.getItems()[3].toString());
		list.clickOnItem(3);
		assertNull(shadowOf(trend).getNextStartedActivity());

		trend = openTrend("NAAPL");
		trend.getADRImageView().performClick();
		assertEquals(trend.getString(GlobalUtil.getResourcesID(trend.getResources(), "us_duty_text", "string")),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
