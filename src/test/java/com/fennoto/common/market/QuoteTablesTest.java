/*
 * Drives the market table screens under Robolectric: each test builds an activity, often from the
 * exact intent another screen (the rank spinner, the inquiry keypad) sends, waits for its
 * DataTable to hold rows, then reads the rendered TableRows back as strings. Helpers at the bottom
 * act as the user would: typing on the on-screen keypads, tapping rows, picking items from the
 * MENU grid dialog. This means the activities run through the same views and callbacks as in use.
 * GlobalUtil's static fields are shared by every screen and every test, so a test sets the ones it
 * depends on before building an activity and resets the ones that would leak.
 */
package com.fennoto.common.market;

import static com.fennoto.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.service.GlobalUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Index list, rank list by sort, watch list and stock search against the quote
 * stand-in, started the way MainActivity, RankSpinner and the table menus start them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteTablesTest {

	@Rule
	public final Quotes quotes = new Quotes(USERCHOICE);
	private Resources res;

	@Before
	public void setUp() {
		// no timed refresh unless a test asks for it (the thread would outlive the test)
		GlobalUtil.interval_time = 0;
		// Resolved once per test; id() looks resource names up through it, so every id and string
		// in these tests comes from the app's own resources by name.
		res = RuntimeEnvironment.getApplication().getResources();
	}

	// ------------------------------------------------------------------ screens

	@Test
	public void indexListShowsTheHongKongIndexesWithPriceAndChange() throws Exception {
		// The controller is kept so the test can later pause and resume the same instance.
		ActivityController<IndexList> controller = Robolectric.buildActivity(IndexList.class).setup();
		IndexList list = controller.get();
		List<String[]> rows = waitForRows(list);
		assertEquals("恒生指数", rows.get(0)[0]);
		assertEquals("国企指数", rows.get(1)[0]);
		for (String[] row : rows.subList(0, 2)) {
			// The price must show exactly two decimals, e.g. "12345.67"; one or three decimals
			// fail.
			assertTrue(row[1], row[1].matches("\\d+\\.\\d\\d"));
			// change % without its sign character, change with the price's decimals
			assertTrue(row[2], row[2].matches("[+-]?\\d+\\.\\d\\d"));
			assertTrue(row[3], row[3].matches("[+-]?\\d+\\.\\d\\d"));
		}
		// rising rows are red and falling ones green (usage 0)
		TableRow second = row(list, "table2", 0);
		// table2 holds the scrolled columns, so its first child is the price cell (rows[0][1]),
		// while the colour follows the sign of the change % in rows[0][2]: "-0.35" expects green,
		// "0.35" or "+0.35" red.
		int expected = rows.get(0)[2].startsWith("-") ? res.getColor(id("green", "color"))
				: res.getColor(id("red", "color"));
		assertEquals(expected, ((TextView) second.getChildAt(0)).getCurrentTextColor());
		// Scrolled column i lines up with title i + 1 because the titles array starts with the
		// fixed column's title, so header 9 is title 10.
		assertEquals(res.getStringArray(id("stock_titles", "array"))[10], header(list, 9));

		// back from Parameters with another language: the market tabs follow it
		GlobalUtil.language = GlobalUtil.TRADITIONAL_CHINESE;
		// Pausing and resuming stands in for coming back from another screen; the resume path must
		// re-read GlobalUtil.language for the tab text to change.
		controller.pause().resume();
		assertTrue(texts(list.getCenterLinearLayout().getChildAt(0)).startsWith("港股指數"));
	}

	@Test
	public void rankSpinnerSortsGiveDifferentOrders() throws Exception {
		// Spinner positions become the "sort" extra unchanged, as the checks on byFall show for
		// position 3, alongside the fixed code 'E' and group 'A'.
		Intent byRise = rankIntentFromSpinner(0);
		Intent byFall = rankIntentFromSpinner(3);
		assertEquals('E', byFall.getCharExtra("code", ' '));
		assertEquals('A', byFall.getCharExtra("group", ' '));
		assertEquals(3, byFall.getIntExtra("sort", -1));

		// Each RankList is built from the spinner's own intent, so it sees exactly the extras the
		// app would pass.
		RankList rise = Robolectric.buildActivity(RankList.class, byRise).setup().get();
		List<String[]> up = waitForRows(rise);
		assertEquals("涨幅", header(rise, 1));
		RankList fall = Robolectric.buildActivity(RankList.class, byFall).setup().get();
		List<String[]> down = waitForRows(fall);
		assertEquals("跌幅", header(fall, 1));

		// Both lists must hold the same six stocks in opposite orders; with six rows the top riser
		// up[0] must equal down[5].
		assertEquals(6, up.size());
		assertEquals(up.size(), down.size());
		List<String> upNames = column(up, 0);
		List<String> downNames = column(down, 0);
		assertNotEquals(upNames, downNames);
		assertEquals(upNames.get(0), downNames.get(downNames.size() - 1));
		// code column without the market letter
		assertTrue(up.get(0)[3], up.get(0)[3].matches("\\d{5}"));

		// sort 8 ranks by turnover, shown as a volume with its unit
		RankList turnover = Robolectric.buildActivity(RankList.class, rankIntentFromSpinner(8)).setup().get();
		List<String[]> byTurnover = waitForRows(turnover);
		assertEquals("成交额", header(turnover, 1));
		// Accepts values such as "1.23亿" or "4567万": digits and dots followed by one unit
		// character.
		assertTrue(byTurnover.get(0)[2], byTurnover.get(0)[2].matches("[\\d.]+(万|亿)"));
	}

	@Test
	public void watchListAddsTwoStocksFromTheInquiryAndDeletesOne() throws Exception {
		// The "isAdd" extra puts the inquiry in add mode, where a single hit is stored in the
		// watch list instead of opening its trend.
		Intent add = new Intent(RuntimeEnvironment.getApplication(), InquiryActivity.class);
		add.putExtra("isAdd", true); // as the table menu's add item opens it
		InquiryActivity inquiry = Robolectric.buildActivity(InquiryActivity.class, add).setup().get();
		type(inquiry, "700");
		confirm(inquiry);
		// The watch list codes stay null until the first code is stored, so a non-null result
		// shows the first add has finished.
		waitFor(() -> Tools.getMyChoiceCodes(inquiry) != null);
		assertEquals(res.getString(id("add_info", "string")), ShadowToast.getTextOfLatestToast());
		// type() clears the key first, so "5" is entered on its own rather than appended to "700".
		type(inquiry, "5");
		confirm(inquiry);
		waitFor(() -> Tools.getMyChoiceCodes(inquiry).length == 2);

		ChoiceList choice = Robolectric.buildActivity(ChoiceList.class).setup().get();
		// Rows keep the order the stocks were added in, so the first row is the first stock typed.
		assertEquals("腾讯控股", waitForRows(choice).get(0)[0]);
		assertEquals(2, choice.getDataTable().getCellValues().length);

		// Selecting row 0 before the delete item makes the first stock the one removed, leaving
		// the second.
		choice.getDataTable().setSelectedRow(0);
		pickMenuItem(choice, "menu_del");
		// The cell values can be null while the table reloads after a delete, hence the null check
		// before reading the length.
		waitFor(() -> choice.getDataTable().getCellValues() != null && choice.getDataTable().getCellValues().length == 1);
		assertEquals("汇丰控股", choice.getDataTable().getCellValues()[0][0].toString());
		assertEquals(1, Tools.getMyChoiceCodes(choice).length);
	}

	@Test
	public void historyListShowsTheStocksViewedThisSessionWithColumnsFittedToTheScreen() throws Exception {
		// The history is static and outlives a test, so it is emptied to make the row count depend
		// only on the adds below.
		GlobalUtil.stockHistory.clear();
		Tools.addHistory("E00941"); // as the trend, price, K-line and deal screens do
		Tools.addHistory("E00005");
		// Adding a code already in the history gives no extra row: three adds, two rows, with the
		// first-viewed stock still first.
		Tools.addHistory("E00941");
		HistoryList history = Robolectric.buildActivity(HistoryList.class).setup().get();
		List<String[]> rows = waitForRows(history);
		assertEquals(2, rows.size());
		assertEquals("中国移动", rows.get(0)[0]);
		assertEquals("汇丰控股", rows.get(1)[0]);
		// the leading columns are narrowed so that a whole number of them fills the screen
		int screen = history.getWindowManager().getDefaultDisplay().getWidth();
		int[] widths = history.getDataTable().getColWidthArray();
		int sum = 0, n = 0;
		// Sums column widths until the total lies within n pixels of the screen width (at least
		// 1), allowing a pixel of rounding per column. With a 480 screen and widths of 120, it
		// stops after four columns because |480 - 480| < 4. If no prefix ever fits, n reaches
		// widths.length and the assertion fails.
		while (n < widths.length && Math.abs(sum - screen) >= Math.max(n, 1)) {
			sum += widths[n++];
		}
		assertTrue(java.util.Arrays.toString(widths) + " " + screen, n < widths.length);
	}

	@Test
	public void searchWithOneHitOpensTheTrendOfThatStock() throws Exception {
		// Without "isAdd", a search with one hit navigates straight to the stock rather than
		// storing it.
		InquiryActivity inquiry = Robolectric.buildActivity(InquiryActivity.class).setup().get();
		type(inquiry, "700");
		confirm(inquiry);
		Intent next = nextStarted(inquiry);
		assertEquals(DetailTrend.class.getName(), next.getComponent().getClassName());
		// reqCode carries the market letter in front of the five-digit code.
		assertEquals("E00700", ((com.fennoto.common.market.model.StockPrice) next.getSerializableExtra("stockprice")).reqCode);
		assertTrue(next.hasExtra("timergraphics"));
	}

	@Test
	public void searchWithSeveralHitsListsThemAndARowOpensItsTrend() throws Exception {
		Intent add = new Intent(RuntimeEnvironment.getApplication(), InquiryActivity.class);
		add.putExtra("isAdd", true);
		InquiryActivity inquiry = Robolectric.buildActivity(InquiryActivity.class, add).setup().get();
		// A key mixing a letter and digits, so type() has to switch keyboards for the "E".
		type(inquiry, "E00");
		confirm(inquiry);
		Intent next = nextStarted(inquiry);
		assertEquals(SearchList.class.getName(), next.getComponent().getClassName());
		assertEquals("ChoiceInput", next.getStringExtra("nextactivity"));

		SearchList list = Robolectric.buildActivity(SearchList.class, next).setup().get();
		List<String[]> rows = waitForRows(list);
		// Five hits, with the code (".HK" suffix) in column 0 and the name in column 1; row 3 is
		// the stock whose code is 00700.
		assertEquals(5, rows.size());
		assertEquals("00001.HK", rows.get(0)[0]);
		assertEquals("长和", rows.get(0)[1]);
		tap(row(list, "table2", 3));
		assertEquals("E00700", ((com.fennoto.common.market.model.StockPrice) nextStarted(list).getSerializableExtra("stockprice")).reqCode);

		// the teletext screen's inquiry: a row (长和, whose digits also match A000001) opens its teletext
		next.putExtra("nextactivity", "teletext");
		// The same intent is reused with only "nextactivity" changed, so a row tap must pick its
		// destination from that extra.
		list = Robolectric.buildActivity(SearchList.class, next).setup().get();
		waitForRows(list);
		tap(row(list, "table2", 0));
		assertEquals(TeletextActivity.class.getName(), nextStarted(list).getComponent().getClassName());
	}

	@Test
	public void aSecondSearchReloadsTheListItBringsToFront() throws Exception {
		InquiryActivity inquiry = Robolectric.buildActivity(InquiryActivity.class).setup().get();
		type(inquiry, "E00");
		confirm(inquiry);
		// The controller is kept so the second search's intent can be delivered to this same
		// instance.
		ActivityController<SearchList> list = Robolectric.buildActivity(SearchList.class, nextStarted(inquiry)).setup();
		assertEquals("长和", waitForRows(list.get()).get(0)[1]);
		// The inquiry screen stays usable after the first search; type() clears the previous key.
		type(inquiry, "N");
		confirm(inquiry);
		// Pause, new intent and resume is how a list brought back to the front gets the new
		// search; it must reload from that intent rather than keep the old rows.
		list.pause().newIntent(nextStarted(inquiry)).resume();
		// The old rows stay until the reload finishes, so the test waits for the first row's name
		// to change.
		waitFor(() -> "苹果".equals(String.valueOf(list.get().getDataTable().getCellValues()[0][1])));
		assertEquals(5, waitForRows(list.get()).size());
	}

	@Test
	public void emptyKeyShowsItsMessageAndAKeyWithoutHitsTheNoHitOne() throws Exception {
		Intent fromKLine = new Intent(RuntimeEnvironment.getApplication(), InquiryActivity.class);
		fromKLine.putExtra("nextactivity", "KLine"); // as the K-line screen's inquiry opens it
		fromKLine.putExtra("periodtype", 3);
		InquiryActivity inquiry = Robolectric.buildActivity(InquiryActivity.class, fromKLine).setup().get();
		// type() has not been called, so the key is empty and the alert toast appears at once.
		confirm(inquiry);
		assertEquals(res.getString(id("inquiry_alert", "string")), ShadowToast.getTextOfLatestToast());
		type(inquiry, "999");
		confirm(inquiry);
		// The no-hit message comes only after the search returns, so it is awaited rather than
		// read straight away.
		waitFor(() -> res.getString(id("inquiry_empty", "string")).equals(ShadowToast.getTextOfLatestToast()));
		// Neither the empty key nor the key without hits may start another screen.
		assertEquals(null, shadowOf(inquiry).getNextStartedActivity());
	}

	@Test
	public void tableMenuLeadsToTradingTrendKLineDetailWatchListAndSystem() throws Exception {
		// Trading is on but not logged in, so "buy" must go to the trade login screen with the buy
		// screen passed on as the next activity.
		GlobalUtil.isTrade = true;
		GlobalUtil.tradeLoginState = -1; // not logged in to trading
		// setAllValue leaves string resource names in the class-name fields; the next two lines
		// replace them with those resources' values.
		GlobalUtil.setAllValue("tsci_"); // the class names StartActivity reads
		GlobalUtil.tradeBuyClassName = res.getString(id(GlobalUtil.tradeBuyClassName, "string"));
		GlobalUtil.tradeLoginClassName = res.getString(id(GlobalUtil.tradeLoginClassName, "string"));
		RankList rank = Robolectric.buildActivity(RankList.class, rankIntentFromSpinner(0)).setup().get();
		waitForRows(rank);
		// The selected stock's code still has its market letter, which the trade intent drops.
		String top = rank.getSelectedItemStock()[0];

		pickMenuItem(rank, "menu_buy");
		Intent trade = nextStarted(rank);
		assertEquals(GlobalUtil.tradeLoginClassName, trade.getComponent().getClassName());
		assertEquals(GlobalUtil.tradeBuyClassName, ((Class<?>) trade.getSerializableExtra("nextactivity")).getName());
		// E.g. "E00700" becomes "00700" for the trade screen.
		assertEquals(top.substring(1), trade.getStringExtra("code"));
		assertEquals("B", trade.getStringExtra("type"));

		pickMenuItem(rank, "menu_trend");
		Intent trend = nextStarted(rank);
		assertEquals(DetailTrend.class.getName(), trend.getComponent().getClassName());
		// The trend screen receives the ids of all six rank rows.
		assertEquals(6, trend.getStringArrayExtra("ids").length);

		pickMenuItem(rank, "menu_kline");
		Intent kline = nextStarted(rank);
		assertEquals(KLineActivity.class.getName(), kline.getComponent().getClassName());
		assertEquals(top, ((com.fennoto.common.market.model.KLine) kline.getSerializableExtra("kline")).reqCode);

		pickMenuItem(rank, "menu_detail");
		assertEquals(DetailList.class.getName(), nextStarted(rank).getComponent().getClassName());

		pickMenuItem(rank, "menu_add");
		assertEquals(top, Tools.getMyChoiceCodes(rank)[0]);

		pickMenuItem(rank, "system_label");
		// The system item opens a list dialog with one entry per item of the systemlist array.
		android.app.AlertDialog system = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(res.getStringArray(id("systemlist", "array")).length, system.getListView().getCount());
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void tableRefreshesItselfEveryInterval() throws Exception {
		// A one-unit interval turns the timed refresh on; the controller is paused at the end so
		// it does not keep running past the test.
		GlobalUtil.interval_time = 1;
		Tools.addChoice(RuntimeEnvironment.getApplication(), "E00700");
		org.robolectric.android.controller.ActivityController<ChoiceList> controller = Robolectric
				.buildActivity(ChoiceList.class).setup();
		ChoiceList choice = controller.get();
		assertEquals(1, waitForRows(choice).size());
		// another screen's "add" menu adds a stock; the list shows it without being touched
		Tools.addChoice(RuntimeEnvironment.getApplication(), "E00005");
		waitFor(() -> choice.getDataTable().getCellValues().length == 2);
		assertEquals("汇丰控股", waitForRows(choice).get(1)[0]);
		controller.pause();
	}

	@Test
	public void usIndexTabHasNineColumnsAndColouredChangeCells() throws Exception {
		// The US market tab appears only while this flag is set.
		GlobalUtil.ISSHOWUSSTOCKMARKET = true;
		IndexList list = Robolectric.buildActivity(IndexList.class).setup().get();
		waitForRows(list);
		// The child with id 3 in the sort layout is the button for the US index tab.
		list.indexSortLinearLayout.findViewById(3).performClick();
		// The old Hong Kong rows remain until the reload completes, so the test waits for the data
		// model and then for the first US index row.
		waitFor(() -> list.getDataModel() != null && list.getDataTable().getCellValues() != null
				&& "道琼斯".contentEquals(list.getDataTable().getCellValues()[0][0]));
		List<String[]> rows = waitForRows(list);
		String[] titles = res.getStringArray(id("global_index_stock_titles", "array"));
		assertEquals(9, titles.length);
		// Same one-column offset as the Hong Kong tab: scrolled header 7 is title 8 of nine.
		assertEquals(titles[8], header(list, 7));
		// Column 8, the last of nine, holds the index code.
		assertEquals("DJI.US", rows.get(0)[8]);
		assertFalse(rows.get(0)[2].contains("%"));
		// the change % cell (column 2) takes the red or green button background
		DataTable.CellStyle style = (DataTable.CellStyle) list.getDataTable().getCellStyleMap()
				.get(new DataTable.Cell(0, 2));
		int red = id("redbutton", "drawable");
		int green = id("greenbutton", "drawable");
		assertEquals(rows.get(0)[2].startsWith("-") ? green : red, style.getUnselectedBgResId());
	}

	// ------------------------------------------------------------------ helpers

	private int id(String name, String type) {
		return GlobalUtil.getResourcesID(res, name, type);
	}

	/**
	 * Chooses a sort position on the real RankSpinner, presses OK and returns the RankList intent
	 * it started, checking the target first.
	 */
	private Intent rankIntentFromSpinner(int sort) {
		RankSpinner spinner = Robolectric.buildActivity(RankSpinner.class).setup().get();
		((Spinner) spinner.findViewById(id("Sort_Spinner", "id"))).setSelection(sort);
		spinner.findViewById(id("ButtonOk", "id")).performClick();
		Intent next = shadowOf(spinner).getNextStartedActivity();
		assertEquals(RankList.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static TableRow row(Activity a, String table, int i) {
		// Returns row i of the named TableLayout; i must be below its child count.
		return (TableRow) ((TableLayout) view(a, table)).getChildAt(i);
	}

	/** Header title of the second (scrolled) table's column i. */
	private static String header(Activity a, int i) {
		// Headers are the cells of the single row in table_header2.
		TableRow r = row(a, "table_header2", 0);
		return ((TextView) r.getChildAt(i)).getText().toString();
	}

	/** The shown rows: the fixed first column, then the scrolled columns. */
	private List<String[]> waitForRows(MarketDataTableUITemplate a) throws Exception {
		// Waits until the table has data, then idles the looper so the views have caught up; the
		// rows are read from the views, not the data model.
		waitFor(() -> a.getDataTable().getCellValues() != null && a.getDataTable().getCellValues().length > 0);
		idle();
		List<String[]> rows = new ArrayList<String[]>();
		int n = a.getDataTable().getCellValues().length;
		for (int i = 0; i < n; i++) {
			TableRow r1 = row(a, "table1", i);
			TableRow r2 = row(a, "table2", i);
			String[] cells = new String[r1.getChildCount() + r2.getChildCount()];
			for (int j = 0; j < cells.length; j++) {
				ViewGroup r = j < r1.getChildCount() ? r1 : r2;
				// Maps the flat index onto the two rows: with one fixed cell and eight scrolled
				// ones, j = 0 reads table1 and j = 3 reads table2's child 2.
				cells[j] = ((TextView) r.getChildAt(j < r1.getChildCount() ? j : j - r1.getChildCount())).getText().toString();
			}
			rows.add(cells);
		}
		return rows;
	}

	/** A finger down and up on a table row. */
	private static void tap(View row) {
		// Down at time 0 and up at 50 ms at the same point inside the row, so the row sees a short
		// tap.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
	}

	private static List<String> column(List<String[]> rows, int c) {
		List<String> out = new ArrayList<String>();
		for (String[] r : rows) {
			out.add(r[c]);
		}
		return out;
	}

	/** Clears the key and presses the number keys, as the user does. */
	private void type(InquiryActivity a, String key) {
		a.findViewById(id("keyborad_clearall", "id")).performClick();
		for (char c : key.toCharArray()) {
			// Letters sit on the abc keyboard. A switch label of "abc" means the number pad is
			// showing, so it is pressed first. After the letter key the switch is pressed again to
			// go back to the digits: "E00" presses "e", switches back, then "0" twice.
			if (Character.isLetter(c)) {
				Button sw = (Button) a.findViewById(id("keyborad_type_switch", "id"));
				if ("abc".contentEquals(sw.getText())) {
					sw.performClick();
				}
				find(a.findViewById(id("abc_keyboard_TableLayout", "id")), String.valueOf(c).toLowerCase()).performClick();
				sw.performClick();
			} else {
				find(a.findViewById(id("number_keyboard_TableLayout", "id")), String.valueOf(c)).performClick();
			}
		}
		// Compared ignoring case, since the letter keys are labelled in lower case.
		assertEquals(key.toLowerCase(), a.editText.getText().toString().toLowerCase());
	}

	private void confirm(InquiryActivity a) {
		a.findViewById(id("inquiry_ok", "id")).performClick();
		idle();
	}

	/**
	 * Depth-first search for the first Button whose text matches; null when no button in the tree
	 * matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Opens the table menu (MENU key) and taps the item with the given string. */
	private void pickMenuItem(MarketDataTableUITemplate a, String name) {
		// Calls onMenuOpened directly, as the MENU key would, which shows the menu as a Dialog
		// holding a GridView.
		a.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		GridView grid = (GridView) d.findViewById(id("gridview", "id"));
		String text = res.getString(id(name, "string"));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each adapter item is a map whose "itemText" entry is the label shown.
			if (text.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		// The requested menu item is missing, so the test fails here and names it.
		throw new AssertionError("no menu item " + text);
	}
}
