/*
 * Walks orders end to end against local trade and quote servers: a buy, a sell, a change and a
 * cancel of an open order, today's orders and the order history, and a password change. Before
 * each test, setUp starts the quote server and logs in to both quotes and trade. The screens
 * answer on other threads, so every step taps a view and then waits, through waitFor, on the
 * fields and dialogs the answer changes. Two TextWatchers added in orderScreen count how often the
 * buying power and a pushed book are shown. lookUp and waitForQuote compare those counts before
 * and after a step to know that fresh answers, not earlier ones, have arrived.
 */
package com.fennoto.css.trade;

import static com.fennoto.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.service.TradeDataService;
import com.fennoto.stubs.QuoteServer;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Orders against the stand-in trade and quote servers, driven as a user drives the screens (taps
 * on the laid-out views, the app's own keypad): buy and sell (BuyOrSaleActivity with the charges
 * in OrderConfirmDialog), the price, lot and maximum rules, change and cancel of an open order,
 * today's and past orders (css OrderList, DateRangeDialog, OrderDetailActivity) and the password
 * change (css SystemActivity, PassActivity). The screen is the start runner's (480x800 hdpi).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class OrdersTest {

	@Rule
	public final Trade trade = new Trade();
	private QuoteServer quotes;
	/** How many times the order screen has shown the buying power its query brings back. */
	private int powerShown;
	/** How many times it has shown the best prices of a book pushed once the quote is in. */
	private int booksPushed;

	@Before
	public void setUp() throws Exception {
		quotes = startQuotes();
		quoteLogin();
		// trade123 is also the old password that the password test enters.
		tradeLogin("trade123");
	}

	/** The trade login as the user makes it; true when it leads on to the funds. */
	private static boolean tradeLogin(String password) throws Exception {
		// login returns null when the screen does not go on, so the boolean separates success from
		// refusal.
		return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "T1001", password) != null;
	}

	@After
	public void tearDown() throws Exception {
		GlobalUtil.loginSucc = -1;
		quotes.stop();
	}

	@Test
	public void buyWithTheKeysAndTheBookThenSellAndTheHoldingsShowBoth() throws Exception {
		final BuyOrSaleActivity a = orderScreen();
		lookUp(a, "388");
		assertEquals("香港交易所", a.stockNameView.getText().toString());
		assertEquals("297.8", text(a.stockPriceEdit)); // the ask
		assertEquals("100", text(a.stockNumberEdit)); // a lot
		assertEquals("138000.000", text(a.maxMoneyView)); // 150000 HKD less 12000 frozen
		// the step keys move the price one tick (0.2 from 200 to 500); the book's ask puts it back
		tap(view(a, "ButtonAdd"));
		tap(view(a, "ButtonAdd"));
		tap(view(a, "ButtonSubtract"));
		// 297.8 plus two ticks of 0.2, less one tick, is 298.0.
		assertEquals("298.0", text(a.stockPriceEdit));
		tap(a.priceButton);
		// Picks the book entry whose label starts with the first ask and its price, which puts the
		// ask back into the price field.
		pick(ShadowAlertDialog.getLatestAlertDialog(), "卖一/297.8(");
		assertEquals("297.8", text(a.stockPriceEdit));
		// on to the volume: an odd lot is refused
		keys(a, "OK", "C", "1", "5", "0", "OK");
		// OK has left the price for the volume, which now holds 150. With a lot of 100 the buy is
		// refused with a toast and no confirm dialog opens.
		tap(view(a, "buyButton"));
		assertEquals("委托数量必须是每手股数的整数倍", ShadowToast.getTextOfLatestToast());
		assertNull(a.confirmDialog);
		// the volume key adds a lot
		tap(a.stockNumberEdit);
		keys(a, "C", "1", "0", "0", "OK");
		// 100 plus one lot of 100 gives 200.
		tap(view(a, "ButtonVolumnAdd"));
		assertEquals("200", text(a.stockNumberEdit));

		// 59560: commission 0.25% 148.90, stamp duty 0.1% rounded up 60, trading fee 2.98, levy 1.61
		OrderConfirmDialog confirm = submit(a);
		// 200 x 297.8 = 59560, and adding 148.9 + 60 + 2.98 + 1.61 gives the total of 59773.49.
		assertEquals("148.9", text(confirm, "Commision"));
		assertEquals("60.0", text(confirm, "StampTax"));
		assertEquals("2.98", text(confirm, "TradeCharge"));
		assertEquals("1.61", text(confirm, "TradeMoney"));
		assertEquals("59773.490", text(confirm, "TotalCharge"));
		assertEquals("59560.00", text(confirm, "CommisionTotal"));
		tap(confirmed(a, confirm).getButton(AlertDialog.BUTTON_NEGATIVE)); // go on ordering

		// sell part of a holding: the bid comes in, a lot is proposed, at most the sellable shares
		tapTab(tabs(a), 1);
		// The tab switch takes effect later, so the wait is on orderType becoming S.
		waitFor(() -> "S".equals(a.orderType));
		lookUp(a, "5");
		assertEquals("72.81", text(a.stockPriceEdit));
		assertEquals("400", text(a.stockNumberEdit));
		assertEquals("1,600", text(a.maxView));
		// Types the price 72.80; OK moves to the volume and the second OK keeps the proposed 400.
		// The volume key then adds a lot, giving 800, within the 1,600 sellable.
		keys(a, "C", "7", "2", ".", "8", "0", "OK", "OK");
		tap(view(a, "ButtonVolumnAdd"));
		assertEquals("800", text(a.stockNumberEdit));
		tap(confirmed(a, submit(a)).getButton(AlertDialog.BUTTON_NEGATIVE));

		// the holdings, from the bottom bar
		tapTab((ToolBar) view(a, "bottomToolBar"), 0);
		// The bottom bar queues the funds screen on the order screen, and the screen is started
		// from that intent.
		final FundsActivity funds = start(FundsActivity.class, nextStarted(a));
		waitFor(() -> funds.dataTable.getCellValues() != null && !funds.progressDialog.isShowing());
		// The 200 shares of 00388 bought above appear in the holdings.
		assertEquals("200.000", rowOf(funds.dataTable, "00388")[3].toString());
		CharSequence[] row = rowOf(funds.dataTable, "00005");
		assertEquals("1200.000", row[3].toString());
		assertEquals("800", row[4].toString());
	}

	@Test
	public void offTickAndFarPricesAskBeforeTheOrderAndTheMaximumFitsTheCash() throws Exception {
		BuyOrSaleActivity a = orderScreen();
		lookUp(a, "1");
		assertEquals("41.66", text(a.stockPriceEdit)); // the ask, off the 0.05 tick of prices from 20 to 100
		// 138000 available HKD buys 6 lots of 500 at 41.66 (125427 with the charges)
		assertEquals("3,000", text(a.maxView));
		// OK twice accepts the ask and the proposed volume. The price off the tick makes the
		// screen ask first, and the negative button closes that question.
		keys(a, "OK", "OK");
		tap(view(a, "buyButton"));
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("委托价格不符合价位，是否继续下单？", shadowOf(asked).getMessage().toString());
		tap(asked.getButton(AlertDialog.BUTTON_NEGATIVE));
		// a buy more than 10 ticks above the ask asks before going on
		tap(a.stockPriceEdit);
		// 42.20 is 0.54 above the ask of 41.66, more than 10 ticks of 0.05, which is 0.50.
		keys(a, "C", "4", "2", ".", "2", "0", "OK", "OK");
		tap(view(a, "buyButton"));
		asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("买入价格偏离市价较大，是否继续下单？", shadowOf(asked).getMessage().toString());
		// Neither question has led to the confirm dialog.
		assertNull(a.confirmDialog);
	}

	@Test
	public void changeAnOpenOrderThenCancelItAndTodaysOrdersShowIt() throws Exception {
		final BuyOrSaleActivity a = orderScreen();
		lookUp(a, "941");
		// below the last price 70.59 the order stays open
		keys(a, "C", "7", "0", ".", "0", "0", "OK", "C", "1", "0", "0", "0", "OK");
		// "view orders": the change tab with the open orders
		tap(confirmed(a, submit(a)).getButton(AlertDialog.BUTTON_POSITIVE));
		// The positive button leads to the change tab, and openOrders waits for its one open
		// order.
		openOrders(a, 1);
		assertEquals("70", a.orderTable.getCellValues()[0][2].toString());
		// The counts are taken before the tap, so the wait below needs a new buying power and a
		// new pushed book for the chosen order.
		int shown = powerShown, pushed = booksPushed;
		tapRow(a.orderTable, 0);
		waitForQuote(a, shown, pushed);
		assertEquals("UPDATE", a.orderType);
		assertEquals("70", text(a.stockPriceEdit));
		assertEquals("1,000", text(a.stockNumberEdit));

		tap(a.stockPriceEdit);
		// The new price 70.10 and volume 500 replace 70 and 1000.
		keys(a, "C", "7", "0", ".", "1", "0", "OK", "C", "5", "0", "0", "OK");
		OrderConfirmDialog confirm = submit(a);
		// For a change, the confirm dialog shows the number of the order being changed.
		assertEquals("T0001", text(confirm, "tradeOrderNum"));
		AlertDialog done = confirmed(a, confirm);
		openOrders(a, 1);
		tap(done.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("70.1", a.orderTable.getCellValues()[0][2].toString());
		assertEquals("500", a.orderTable.getCellValues()[0][3].toString());

		// cancel it: no charges
		shown = powerShown;
		pushed = booksPushed;
		tapRow(a.orderTable, 0);
		waitForQuote(a, shown, pushed);
		// Cleared so that the wait below sees the dialog the cancel button opens, not the one left
		// from the change.
		a.confirmDialog = null;
		tap(view(a, "clearButton"));
		waitFor(() -> a.confirmDialog != null && a.confirmDialog.isShowing());
		// A cancel carries no charges, so the confirm dialog hides their table.
		assertEquals(View.GONE, a.confirmDialog.findViewById(id("commissionTableLayout")).getVisibility());
		done = confirmed(a, a.confirmDialog);
		// After the cancel, the change tab lists no open orders.
		openOrders(a, 0);
		tap(done.getButton(AlertDialog.BUTTON_POSITIVE));

		// the bottom bar's query: today's orders, all, then unfinished only, then finished only
		tapTab((ToolBar) view(a, "bottomToolBar"), 2);
		final OrderList list = start(OrderList.class, nextStarted(a));
		rows(list, 1); // the fills of the last seven days: H0005
		tapTab(tabs(list), 0);
		rows(list, 1);
		assertTrue(list.getPageTitle(), list.getPageTitle().endsWith("[C0001001]"));
		// The cancelled order is today's only row.
		assertEquals("已撤单", list.dataTable.getCellValues()[0][1].toString());
		tapTab(list.orderFilterToolBar, 2);
		// Filter tab 2 leaves no row, and tab 1 shows the cancelled order again.
		rows(list, 0);
		tapTab(list.orderFilterToolBar, 1);
		rows(list, 1);
	}

	@Test
	public void orderHistoryForADateRangeOpensTheDetailWithTheRejectReason() throws Exception {
		// the list the funds' and the order screen's query open, then its order history tab
		ActivityController<OrderList> controller = Robolectric.buildActivity(OrderList.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderList.class).putExtra("type", 7)).setup();
		// The controller is kept so the same list can later take the range intent through
		// newIntent.
		final OrderList list = controller.get();
		waitFor(() -> !list.progressDialog.isShowing()); // its first list in, as a user's tap finds it
		tapTab(tabs(list), 2);
		// The history tab sets queryType 4, the value the range intent also carries.
		assertEquals(4, list.queryType);
		rows(list, 3); // H0003 to H0005

		// the date button opens the range; a range ending before it begins is refused
		DateRangeDialog dialog = dateRange(list);
		daysAgo(dialog.beginPicker, 5);
		daysAgo(dialog.endPicker, 13);
		tap(dialog.findViewById(id("ButtonOk")));
		assertEquals("开始日期须早于结束日期，结束日期不能晚于今天", ShadowToast.getTextOfLatestToast());

		dialog = dateRange(list);
		daysAgo(dialog.beginPicker, 13);
		daysAgo(dialog.endPicker, 5);
		tap(dialog.findViewById(id("ButtonOk")));
		// the list comes to the front again with the range
		Intent next = nextStarted(list);
		assertEquals(4, next.getIntExtra("type", 0));
		// pause, newIntent and resume hand the intent to the list already built, which then
		// queries that range.
		controller.pause().newIntent(next).resume();
		rows(list, 3);
		CharSequence[][] cells = list.dataTable.getCellValues();
		assertEquals("H0003", cells[0][9].toString()); // newest first
		assertEquals("H0001", cells[2][9].toString());
		assertEquals("已拒绝", cells[0][1].toString());

		tapRow(list.dataTable, 0);
		final OrderDetailActivity detail = start(OrderDetailActivity.class, nextStarted(list));
		waitFor(() -> !detail.progressDialog.isShowing());
		assertEquals("00388", detail.valueViews[11].getText().toString());
		// Fields 11 and 12 of the detail are the code and the reject reason of H0003.
		assertEquals("价格偏离市价过大", detail.valueViews[12].getText().toString());

		// the fills of the same range
		tapTab(tabs(list), 3);
		rows(list, 2);
		assertEquals("00700", list.dataTable.getCellValues()[0][7].toString());
		assertEquals("140000", list.dataTable.getCellValues()[0][4].toString());
	}

	@Test
	public void changeThePasswordAfterAWrongOldOneAndATooShortNewOne() throws Exception {
		SystemActivity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
		tap(view(system, "LoginPassword"));
		Intent next = nextStarted(system);
		assertEquals(PassActivity.class.getName(), next.getComponent().getClassName());
		final PassActivity pass = start(PassActivity.class, next);
		// Each case breaks one rule only, so the message names that rule; the wrong old password
		// is tried with a valid, matching new pair.
		assertEquals("新密码须为6至8位", typePasswords(pass, "trade123", "abc", "abc"));
		assertEquals("两次输入的新密码不一致", typePasswords(pass, "trade123", "abc12345", "abc12346"));
		assertEquals("原密码错误", typePasswords(pass, "wrong1", "abc12345", "abc12345"));
		assertEquals("密码修改成功", typePasswords(pass, "trade123", "abc12345", "abc12345"));
		assertTrue(pass.isFinishing());
		// the new password logs in
		TradeDataService.dataService.logout();
		// Logging out first lets the trade login run again, now with the new password. If it
		// fails, the latest toast becomes the assertion message.
		assertTrue(ShadowToast.getTextOfLatestToast(), tradeLogin("abc12345"));
	}

	// ---------------------------------------------------------------- helpers

	/** The order screen as the bottom bar's order tab opens it (buy, no code yet), watched for what its queries bring. */
	private BuyOrSaleActivity orderScreen() {
		// Opened with type B and no code, as the bottom bar's order tab opens it.
		final BuyOrSaleActivity a = start(BuyOrSaleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BuyOrSaleActivity.class).putExtra("type", "B"));
		// Every change of the buying power text counts, whatever its value.
		a.maxMoneyView.addTextChangedListener(new Shown() {
			@Override
			public void afterTextChanged(Editable s) {
				powerShown++;
			}
		});
		a.saleFirstView.addTextChangedListener(new Shown() {
			@Override
			public void afterTextChanged(Editable s) {
				// Changes made while the progress dialog shows, and the placeholder --, are not
				// counted, so only a book shown after the lookup has finished adds one.
				if (!a.progressDialog.isShowing() && !"--".equals(s.toString())) {
					booksPushed++;
				}
			}
		});
		return a;
	}

	/**
	 * Empty bodies for the other two callbacks, so the two counters fill in only afterTextChanged.
	 */
	private abstract static class Shown implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/** Types the code on the keypad and goes on to the price: the quote, the book and the buying power come in. */
	private void lookUp(BuyOrSaleActivity a, String code) throws Exception {
		tap(a.stockCodeEdit);
		keys(a, "C");
		for (char c : code.toCharArray()) {
			keys(a, String.valueOf(c));
		}
		// The counts are read before OK, so the wait needs changes caused by this lookup.
		int shown = powerShown, pushed = booksPushed;
		keys(a, "OK");
		waitForQuote(a, shown, pushed);
	}

	/**
	 * Waits for what a lookup of the screen brings: the quote and the book, a new answer of the
	 * buying power query, and the book the quote server pushes once the screen subscribes.
	 */
	private void waitForQuote(final BuyOrSaleActivity a, final int shown, final int pushed) throws Exception {
		// All five conditions must hold together; the two counters must have moved past the values
		// read before the step.
		waitFor(() -> a.stockInfo != null && a.priceDepth != null && !a.progressDialog.isShowing() && powerShown > shown
				&& booksPushed > pushed);
	}

	/** Taps keys of the order screen's own keypad by their labels. */
	private static void keys(BuyOrSaleActivity a, String... labels) {
		for (String label : labels) {
			View key = key((ViewGroup) view(a, "keyTableLayout"), label);
			// A missing label fails at once with its name, rather than with an error inside tap.
			assertNotNull("no key " + label, key);
			tap(key);
		}
	}

	/**
	 * Depth-first search: a matching TextView, a Button included, is returned before later
	 * siblings are searched, so the first key with that label wins.
	 */
	private static View key(ViewGroup g, String label) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
				return v;
			}
			View k = v instanceof ViewGroup ? key((ViewGroup) v, label) : null;
			if (k != null) {
				return k;
			}
		}
		return null;
	}

	/** Taps the order button and waits for the confirm dialog with the charges. */
	private static OrderConfirmDialog submit(final BuyOrSaleActivity a) throws Exception {
		// Cleared first so that the wait cannot return the dialog from an earlier order.
		a.confirmDialog = null;
		tap(view(a, "buyButton"));
		waitFor(() -> a.confirmDialog != null && a.confirmDialog.isShowing());
		return a.confirmDialog;
	}

	/** Taps the confirm dialog's OK; the result dialog once the order is in. */
	private static AlertDialog confirmed(final BuyOrSaleActivity a, OrderConfirmDialog confirm) throws Exception {
		// The newest alert dialog before the tap; the wait requires a different one that is
		// showing while the progress dialog is gone.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(confirm.findViewById(id("ButtonOk")));
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && d.isShowing() && !a.progressDialog.isShowing();
		});
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("委托已提交", shadowOf(result).getTitle().toString());
		return result;
	}

	/** Waits for the change tab's table of open orders. */
	private static void openOrders(final BuyOrSaleActivity a, final int n) throws Exception {
		// The size check also holds for n = 0, after a cancel has left no open order.
		waitFor(() -> "UPDATEDATA".equals(a.orderType) && a.orderListSource != null && a.orderListSource.items.size() == n
				&& a.dynDialog != null && !a.dynDialog.isShowing());
	}

	private static void rows(final OrderList list, final int n) throws Exception {
		waitFor(() -> {
			CharSequence[][] cells = list.dataTable.getCellValues();
			// A table with no values yet counts as 0 rows.
			return !list.progressDialog.isShowing() && (cells == null ? 0 : cells.length) == n;
		});
	}

	/** The tab bar a screen puts under its title bar. */
	private static ToolBar tabs(android.app.Activity a) {
		// The ToolBar is the first child of the switchmenu view.
		return (ToolBar) ((ViewGroup) view(a, "switchmenu")).getChildAt(0);
	}

	/** A finger on a tab of a tab bar drawn by ToolBar (the tabs share its width). */
	private static void tapTab(ToolBar bar, int index) {
		// Taps the middle of the tab: with a width of 480 and 4 tabs, index 1 lies at 480 x 1.5 /
		// 4 = 180.
		tapAt(bar, bar.getWidth() * (index + 0.5f) / bar.getmTabMembers().size(), bar.getHeight() / 2f);
	}

	/** The title bar's button (at its right end) of a list opens the date range. */
	private static DateRangeDialog dateRange(OrderList list) {
		ToolBar bar = list.topToolBar;
		// x is half the bar's height in from the right edge, the centre of a square at the bar's
		// end.
		tapAt(bar, bar.getWidth() - bar.getHeight() / 2f, bar.getHeight() / 2f);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(d), d instanceof DateRangeDialog && d.isShowing());
		return (DateRangeDialog) d;
	}

	/** Turns a date picker to a day before today. */
	private static void daysAgo(DatePicker picker, int days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls the month and year back as needed, so 13 days before an early date in
		// a month still gives a valid date.
		c.add(Calendar.DAY_OF_MONTH, -days);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/** Scrolls a list dialog to the item that starts with the text and taps it. */
	private static void pick(AlertDialog d, String start) {
		ListView list = d.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).toString().startsWith(start)) {
				// setSelection scrolls, and idle lets the paused looper lay the row out. Only
				// visible rows are children, hence the offset by the first visible position.
				list.setSelection(i);
				idle();
				tap(list.getChildAt(i - list.getFirstVisiblePosition()));
				return;
			}
		}
		throw new AssertionError("no item " + start);
	}

	private static CharSequence[] rowOf(DataTable table, String code) {
		for (CharSequence[] row : table.getCellValues()) {
			// Column 0 holds the stock code, and the first matching row is returned.
			if (code.equals(row[0].toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + code);
	}

	/** Types the passwords and taps OK; the message the screen then shows. */
	private static String typePasswords(PassActivity pass, String old, String pwd, String confirm) throws Exception {
		((EditText) view(pass, "OldPassText")).setText(old);
		((EditText) view(pass, "NewPwdText")).setText(pwd);
		((EditText) view(pass, "ConfirmPwdText")).setText(confirm);
		// Counting toasts, rather than comparing their text, notices a new toast even when it
		// repeats the previous message.
		final int toasts = ShadowToast.shownToastCount();
		tap(view(pass, "ButtonOk"));
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(TextView v) {
		return v.getText().toString();
	}

	private static String text(Dialog d, String name) {
		return text((TextView) d.findViewById(id(name)));
	}

	private static int id(String name) {
		return GlobalUtil.getResourcesID(RuntimeEnvironment.getApplication().getResources(), name, "id");
	}
}
