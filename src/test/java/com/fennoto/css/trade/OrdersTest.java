package com.fennoto.css.trade;

import static com.fennoto.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennoto.common.common.component.DataTable;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Orders against the stand-in trade and quote servers: buy and sell (BuyOrSaleActivity with the
 * charges in OrderConfirmDialog), the price, lot and maximum rules, change and cancel of an open
 * order, today's and past orders (css OrderList, DateRangeDialog, OrderDetailActivity) and the
 * password change (css SystemActivity, PassActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class OrdersTest {

	@Rule
	public final Trade trade = new Trade();
	private QuoteServer quotes;

	@Before
	public void setUp() throws Exception {
		quotes = startQuotes();
		quoteLogin();
		tradeLogin("trade123");
	}

	/** The trade login as the user makes it; true when it leads on to the funds. */
	private static boolean tradeLogin(String password) throws Exception {
		return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "T1001", password) != null;
	}

	@After
	public void tearDown() throws Exception {
		GlobalUtil.loginSucc = -1;
		quotes.stop();
	}

	@Test
	public void buyTwoLotsAndSellPartOfAHoldingThenFundsShowTheHoldings() throws Exception {
		BuyOrSaleActivity buy = order("00001", "B");
		assertEquals("长和", buy.stockNameView.getText().toString());
		assertEquals("500", ((TextView) view(buy, "lotTextView")).getText().toString());
		assertEquals("41.66", buy.stockPriceEdit.getText().toString()); // the ask
		// 138000 available HKD buys 6 lots at 41.66 (125427 with the charges)
		assertEquals("3,000", buy.maxView.getText().toString());

		OrderConfirmDialog confirm = submit(buy, "41.70", "1000");
		// 41700: commission 0.25% 104.25, stamp duty 0.1% rounded up 42, trading fee 2.09, levy 1.13
		assertEquals("104.25", text(confirm, "Commision"));
		assertEquals("42.0", text(confirm, "StampTax"));
		assertEquals("2.09", text(confirm, "TradeCharge"));
		assertEquals("1.13", text(confirm, "TradeMoney"));
		assertEquals("41849.470", text(confirm, "TotalCharge"));
		assertEquals("41700.00", text(confirm, "CommisionTotal"));
		confirmAndExpectSuccess(buy, confirm);

		assertEquals("1000.000", rowOf(funds().dataTable, "00001")[3].toString());

		// sell part of a holding
		BuyOrSaleActivity sell = order("00005", "S");
		assertEquals("72.81", sell.stockPriceEdit.getText().toString()); // the bid
		assertEquals("1,600", sell.maxView.getText().toString()); // the sellable quantity
		assertEquals("400", sell.stockNumberEdit.getText().toString().replace(",", ""));
		confirmAndExpectSuccess(sell, submit(sell, "72.80", "800"));

		CharSequence[] row = rowOf(funds().dataTable, "00005");
		assertEquals("1200.000", row[3].toString());
		assertEquals("800", row[4].toString());
	}

	@Test
	public void offTickPriceOddLotAndFarPriceAreRefused() throws Exception {
		BuyOrSaleActivity buy = order("00001", "B");
		// 41.66 is not on the 0.05 tick of prices from 20 to 100
		buy.stockNumberEdit.setText("1000");
		view(buy, "buyButton").performClick();
		idle();
		assertEquals("委托价格不符合价位，是否继续下单？", message(ShadowAlertDialog.getLatestAlertDialog()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// 700 is not a whole number of 500-share lots
		buy.stockPriceEdit.setText("41.70");
		buy.stockNumberEdit.setText("700");
		view(buy, "buyButton").performClick();
		idle();
		assertEquals("委托数量必须是每手股数的整数倍", ShadowToast.getTextOfLatestToast());
		// a buy more than 10 ticks above the ask asks before going on
		buy.stockPriceEdit.setText("42.20");
		buy.stockNumberEdit.setText("500");
		view(buy, "buyButton").performClick();
		idle();
		assertEquals("买入价格偏离市价较大，是否继续下单？", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertTrue(buy.confirmDialog == null);
		// the step keys move the price by one tick and the volume by one lot
		buy.stockPriceEdit.setText("41.70");
		view(buy, "ButtonAdd").performClick();
		assertEquals("41.75", buy.stockPriceEdit.getText().toString());
		view(buy, "ButtonSubtract").performClick();
		view(buy, "ButtonSubtract").performClick();
		assertEquals("41.65", buy.stockPriceEdit.getText().toString());
		view(buy, "ButtonVolumnAdd").performClick();
		assertEquals("1000", buy.stockNumberEdit.getText().toString().replace(",", ""));
	}

	@Test
	public void changeThePriceOfAnOpenOrderThenCancelItAndListTodaysOrders() throws Exception {
		final BuyOrSaleActivity buy = order("00001", "B");
		// below the last price 41.65 the order stays open
		confirmAndExpectSuccess(buy, submit(buy, "41.20", "500"));
		// "view orders": the change tab with the open orders
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		openOrderRows(buy, 1);
		assertEquals("41.2", buy.orderTable.getCellValues()[0][2].toString());
		tapRow(buy.orderTable, 0);
		waitFor(() -> buy.stockInfo != null && buy.priceDepth != null && !buy.progressDialog.isShowing());
		assertEquals("UPDATE", buy.orderType);
		assertEquals("41.2", buy.stockPriceEdit.getText().toString());

		OrderConfirmDialog confirm = submit(buy, "41.30", "500");
		assertEquals("T0001", text(confirm, "tradeOrderNum"));
		confirmAndExpectSuccess(buy, confirm);
		openOrderRows(buy, 1);
		assertEquals("41.3", buy.orderTable.getCellValues()[0][2].toString());

		tapRow(buy.orderTable, 0);
		waitFor(() -> "UPDATE".equals(buy.orderType) && buy.stockInfo != null && !buy.progressDialog.isShowing());
		view(buy, "clearButton").performClick(); // cancel order
		waitFor(() -> buy.confirmDialog != null && buy.confirmDialog.isShowing());
		assertEquals(View.GONE, buy.confirmDialog.findViewById(id(buy, "commissionTableLayout")).getVisibility());
		confirmAndExpectSuccess(buy, buy.confirmDialog);
		openOrderRows(buy, 0);

		// today's orders: all, then finished only, then unfinished only
		Intent intent = new Intent(buy, OrderList.class).putExtra("type", 1);
		final OrderList list = Robolectric.buildActivity(OrderList.class, intent).setup().get();
		rows(list, 1);
		assertTrue(list.getPageTitle(), list.getPageTitle().endsWith("[C0001001]"));
		assertEquals("已撤单", list.dataTable.getCellValues()[0][1].toString());
		new OrderListFilterTabListener(list).onTabClick(GlobalUtil.getResourcesID(list.res, "trade_unfinished_orders", "string"));
		rows(list, 0);
		new OrderListFilterTabListener(list).onTabClick(GlobalUtil.getResourcesID(list.res, "trade_finished_orders", "string"));
		rows(list, 1);
	}

	@Test
	public void orderHistoryForADateRangeOpensTheDetailWithTheRejectReason() throws Exception {
		ActivityController<OrderList> controller = Robolectric.buildActivity(OrderList.class, new Intent().putExtra("type", 7)).setup();
		final OrderList trades = controller.get();
		new OrderListTabListener(trades).onTabClick(GlobalUtil.getResourcesID(trades.res, "trade_history_order", "string"));
		assertEquals(4, trades.queryType);
		// the date button opens the range dialog; a range ending before it begins is refused
		new DataTableTabClickListener(trades).onTabClick(trades.getButtonTextId());
		idle();
		DateRangeDialog dialog = (DateRangeDialog) ShadowDialog.getLatestDialog();
		dialog.beginPicker.updateDate(2026, Calendar.DECEMBER, 9);
		dialog.endPicker.updateDate(2026, Calendar.DECEMBER, 1);
		dialog.findViewById(GlobalUtil.getResourcesID(trades.res, "ButtonOk", "id")).performClick();
		idle();
		assertEquals("开始日期须早于结束日期，结束日期不能晚于今天", ShadowToast.getTextOfLatestToast());

		new DataTableTabClickListener(trades).onTabClick(trades.getButtonTextId());
		idle();
		dialog = (DateRangeDialog) ShadowDialog.getLatestDialog();
		dialog.beginPicker.updateDate(2026, Calendar.DECEMBER, 1);
		dialog.endPicker.updateDate(2026, Calendar.DECEMBER, 9);
		dialog.findViewById(GlobalUtil.getResourcesID(trades.res, "ButtonOk", "id")).performClick();
		Intent next = shadowOf(trades).getNextStartedActivity();
		assertEquals(4, next.getIntExtra("type", 0));
		// brought back to the front (REORDER_TO_FRONT): the same list takes the new range
		controller.pause().newIntent(next).resume();
		final OrderList orders = trades;
		rows(orders, 3);
		CharSequence[][] cells = orders.dataTable.getCellValues();
		assertEquals("H0003", cells[0][9].toString()); // newest first
		assertEquals("H0001", cells[2][9].toString());
		assertEquals("已拒绝", cells[0][1].toString());

		tapRow(orders.dataTable, 0);
		Intent detailIntent = shadowOf(orders).getNextStartedActivity();
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, detailIntent).setup().get();
		waitFor(() -> !detail.progressDialog.isShowing());
		assertEquals("00388", detail.valueViews[11].getText().toString());
		assertEquals("价格偏离市价过大", detail.valueViews[12].getText().toString());

		// the fills of the same range
		new OrderListTabListener(orders).onTabClick(GlobalUtil.getResourcesID(orders.res, "trade_history_tradeorder", "string"));
		rows(orders, 2);
		assertEquals("00700", orders.dataTable.getCellValues()[0][7].toString());
		assertEquals("140000", orders.dataTable.getCellValues()[0][4].toString());
	}

	@Test
	public void changeThePasswordAndATooShortOneIsRefused() throws Exception {
		SystemActivity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
		view(system, "LoginPassword").performClick();
		Intent next = shadowOf(system).getNextStartedActivity();
		assertEquals(PassActivity.class.getName(), next.getComponent().getClassName());
		final PassActivity pass = Robolectric.buildActivity(PassActivity.class, next).setup().get();
		typePasswords(pass, "trade123", "abc", "abc");
		assertEquals("新密码须为6至8位", ShadowToast.getTextOfLatestToast());
		typePasswords(pass, "trade123", "abc12345", "abc12346");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		typePasswords(pass, "trade123", "abc12345", "abc12345");
		waitFor(() -> pass.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// the new password logs in
		TradeDataService.dataService.logout();
		assertTrue(ShadowToast.getTextOfLatestToast(), tradeLogin("abc12345"));
	}

	// ---------------------------------------------------------------- helpers

	/** The order screen as a holding's detail or a quote page opens it, once the quote is in. */
	private static BuyOrSaleActivity order(String code, String type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyOrSaleActivity.class)
				.putExtra("stockCode", code).putExtra("type", type);
		final BuyOrSaleActivity a = Robolectric.buildActivity(BuyOrSaleActivity.class, intent).setup().get();
		waitFor(() -> a.priceDepth != null && !a.progressDialog.isShowing() && a.maxMoneyView.getText().length() > 0);
		return a;
	}

	/** Types price and volume, presses the order button and waits for the confirm dialog. */
	private static OrderConfirmDialog submit(final BuyOrSaleActivity a, String price, String volume) throws Exception {
		a.confirmDialog = null;
		a.stockPriceEdit.setText(price);
		a.stockNumberEdit.setText(volume);
		view(a, "buyButton").performClick();
		waitFor(() -> a.confirmDialog != null && a.confirmDialog.isShowing());
		return a.confirmDialog;
	}

	private static void confirmAndExpectSuccess(final BuyOrSaleActivity a, OrderConfirmDialog confirm) throws Exception {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(id(a, "ButtonOk")).performClick();
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && d.isShowing();
		});
		assertEquals("委托已提交", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** Waits for the change tab's table of open orders. */
	private static void openOrderRows(final BuyOrSaleActivity a, final int n) throws Exception {
		waitFor(() -> {
			return "UPDATEDATA".equals(a.orderType) && a.orderListSource != null && a.orderListSource.items.size() == n
					&& a.dynDialog != null && !a.dynDialog.isShowing();
		});
	}

	private static void rows(final OrderList list, final int n) throws Exception {
		waitFor(() -> {
			CharSequence[][] cells = list.dataTable.getCellValues();
			return !list.progressDialog.isShowing() && (cells == null ? 0 : cells.length) == n;
		});
	}

	private static FundsActivity funds() throws Exception {
		final FundsActivity funds = Robolectric.buildActivity(FundsActivity.class).setup().get();
		waitFor(() -> funds.dataTable.getCellValues() != null && !funds.progressDialog.isShowing());
		return funds;
	}

	private static CharSequence[] rowOf(DataTable table, String code) {
		for (CharSequence[] row : table.getCellValues()) {
			if (code.equals(row[0].toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + code);
	}

	private static void typePasswords(PassActivity pass, String old, String pwd, String confirm) {
		((EditText) view(pass, "OldPassText")).setText(old);
		((EditText) view(pass, "NewPwdText")).setText(pwd);
		((EditText) view(pass, "ConfirmPwdText")).setText(confirm);
		view(pass, "ButtonOk").performClick();
		idle();
	}

	private static String text(Dialog d, String name) {
		TextView v = (TextView) d.findViewById(GlobalUtil.getResourcesID(d.getContext().getResources(), name, "id"));
		return v.getText().toString();
	}

	private static String message(AlertDialog d) {
		assertNotNull(d);
		return shadowOf(d).getMessage().toString();
	}

	private static int id(Activity a, String name) {
		return GlobalUtil.getResourcesID(a.getResources(), name, "id");
	}
}
