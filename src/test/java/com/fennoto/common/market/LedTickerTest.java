package com.fennoto.common.market;

import static com.fennoto.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.MultiStockChildren;
import com.fennoto.common.market.service.GlobalUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 13: the LED index ticker of a screen with Flipper_LinearLayout, fed on channel 6, and the
 * ADR/US button of the stock screens.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LedTickerTest {
	@Rule
	public final Quotes quotes = new Quotes(TRADETELINFO);

	@Before
	public void setUp() {
		GlobalUtil.ISSHOWOTHERMARKET = false;
		GlobalUtil.ISSHOWUSSTOCKMARKET = true;
		GlobalUtil.LEDMultiStock = null;
	}

	@After
	public void tearDown() {
		GlobalUtil.LEDMultiStock = null;
	}

	@Test
	public void tickerShowsTheIndexesOnceLoggedIn() {
		SystemActivity system = start(SystemActivity.class, null);

		ViewGroup holder = (ViewGroup) view(system, "Flipper_LinearLayout");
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
		return start(DetailTrend.class, forward(host, code, new String[] { code }, DetailTrend.class));
	}

	@Test
	public void adrButtonListsThePagesOfTheStockAndTheUsNote() throws Exception {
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
