/*
 * Checks that the system screen's LED ticker shows the index quotes once the Quotes rule's feed
 * has filled GlobalUtil.LEDMultiStock. The ticker should build one flipper page per index and show
 * the first index's name and its nominal price at two decimals. setUp clears the static ticker
 * data so the wait in the test can only end on data loaded during this run.
 */
package com.fennoto.common.market;

import static com.fennoto.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.MultiStockChildren;
import com.fennoto.common.market.service.GlobalUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The LED index ticker of a screen with Flipper_LinearLayout, fed on channel 6 (InfoTest
 * taps the ADR/US button).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LedTickerTest {
	@Rule
	public final Quotes quotes = new Quotes(TRADETELINFO);

	@Before
	public void setUp() {
		// These market flags are statics shared by every test in the process, so they are set here
		// to fix which indexes the ticker carries: seven, with the US ones included.
		GlobalUtil.ISSHOWOTHERMARKET = false;
		GlobalUtil.ISSHOWUSSTOCKMARKET = true;
		// Cleared so the waitFor below cannot pass on a ticker left over from an earlier test.
		GlobalUtil.LEDMultiStock = null;
	}

	@Test
	public void tickerShowsTheIndexesOnceLoggedIn() throws Exception {
		SystemActivity system = start(SystemActivity.class, null);
		waitFor(() -> GlobalUtil.LEDMultiStock != null);

		ViewGroup holder = (ViewGroup) view(system, "Flipper_LinearLayout");
		// The holder's first child is the flipper, and each flipper page is a LinearLayout whose
		// child 0 is the name and whose child 1 holds the price text.
		ViewFlipper flipper = (ViewFlipper) holder.getChildAt(0);
		assertEquals(7, flipper.getChildCount()); // HSI, HSI futures, H shares, red chips, Dow, Nasdaq, S&P
		LinearLayout hsi = (LinearLayout) flipper.getChildAt(0);
		assertEquals("恒生指数", ((TextView) hsi.getChildAt(0)).getText().toString());
		MultiStockChildren row = GlobalUtil.LEDMultiStock.subList.get(0);
		assertEquals("EHSI", row.code);
		TextView price = (TextView) ((LinearLayout) hsi.getChildAt(1)).getChildAt(0);
		// The cell must hold a real price, not the "~~" text; the next line then ties it to the
		// first sublist row, formatted with NumberUtil.decimalFormat to two places.
		assertNotEquals("~~", price.getText().toString());
		assertEquals(NumberUtil.decimalFormat(row.nominalPrice, 2), price.getText().toString());
	}
}
