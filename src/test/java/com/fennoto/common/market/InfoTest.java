/*
 * Drives the news, per-stock news, F10 section, PDF viewer and web quote/ADR activities under
 * Robolectric, against a local ConfigServer paired with the quote server of the Quotes rule. Each
 * test builds an activity and waits with waitFor until its table rows fill. It then taps rows or
 * bottom tabs through the helpers and builds the next activity from the Intent the previous one
 * started, following the chain of screens by hand. GlobalUtil's server address and refresh
 * interval, and the JVM proxy properties, are set before each test, and the proxy is cleared after
 * it.
 */
package com.fennoto.common.market;

import static com.fennoto.TestSupport.IDS;
import static com.fennoto.TestSupport.forward;
import static com.fennoto.TestSupport.touch;
import static com.fennoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.TestSupport.Quotes;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.model.NewsMine;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.stubs.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** News, stock news, F10 with its PDF, and the web price / ADR pages, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoTest {

	/**
	 * Supplies the quote server whose port setUp hands to the config server.
	 */
	@Rule
	public final Quotes quotes = new Quotes();

	/**
	 * Created fresh in setUp for every test and stopped in tearDown.
	 */
	ConfigServer config;

	/** The config stand-in, with the HTTP client's proxy pointed at it: it serves the web pages and PDFs. */
	@Before
	public void setUp() throws Exception {
		config = new ConfigServer();
		config.setQuotePort(quotes.server.getPort());
		config.start();
		// The screens build request URLs from ServerAddress, which here points at the config
		// server's own port.
		GlobalUtil.ServerAddress = "http://127.0.0.1:" + config.getPort() + "/";
		// The standard http.proxyHost/proxyPort properties send plain HTTP connections to the
		// config server, so URLs with external host names are still answered locally.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + config.getPort());
		GlobalUtil.interval_time = 0; // "no refresh": the screens leave no polling threads behind
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		// Clearing the proxy keeps later tests in the same JVM from sending HTTP to a server that
		// has stopped.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		config.stop();
	}

	// ---------------------------------------------------------------- helpers

	static View view(Activity a, String id) {
		// IDs are looked up by name at run time; findViewById returns null when no view carries
		// the id, which the F10 test relies on.
		return a.findViewById(GlobalUtil.getResourcesID(a.getResources(), id, "id"));
	}

	static String str(Activity a, String name) {
		return a.getString(GlobalUtil.getResourcesID(a.getResources(), name, "string"));
	}

	/** The rows of a table (separators left out). */
	static List<TableRow> rows(Activity a, String table) {
		// Only direct TableRow children are collected, so the separators do not count toward the
		// row totals the tests wait for.
		List<TableRow> out = new ArrayList<TableRow>();
		TableLayout t = (TableLayout) view(a, table);
		for (int i = 0; i < t.getChildCount(); i++)
			if (t.getChildAt(i) instanceof TableRow)
				out.add((TableRow) t.getChildAt(i));
		return out;
	}

	static String text(View v) {
		// Descends through each group's first child until it reaches a TextView, so the first text
		// of a row is returned.
		while (!(v instanceof TextView))
			v = ((ViewGroup) v).getChildAt(0);
		return ((TextView) v).getText().toString();
	}

	/** Taps the bottom ToolBar's tab named by a string, where the user would. */
	static void tab(Activity a, String name) {
		// The bar is given a fixed 600-pixel width so that each tab's position can be computed.
		ToolBar bar = (ToolBar) ((LinearLayout) view(a, "bottomLinearLayout")).getChildAt(0);
		bar.layout(0, 0, 600, 50);
		int id = GlobalUtil.getResourcesID(a.getResources(), name, "string");
		ArrayList members = bar.getmTabMembers();
		for (int i = 0; i < members.size(); i++)
			if (((ToolBarMember) members.get(i)).getStringResourceID() == id) {
				// Tabs are taken as equal width: with 4 members each is 150 wide, and tab 2's
				// centre is at x = 150*2 + 75 = 375.
				float w = 600f / members.size();
				bar.onTouch(bar, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, w * i + w / 2, 10, 0));
				return;
			}
		// Reached only when no member uses the string's resource ID.
		throw new AssertionError("no tab " + name);
	}

	/** Taps a row once the screens' 2 s guard against double taps has passed. */
	static void tap(View row) {
		// Idling 2100 ms moves the main looper's clock past the guard and runs any tasks posted in
		// that time before the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		row.performClick();
	}

	static Intent next(final Activity a) throws Exception {
		final Intent[] i = new Intent[1];
		// The first Intent found is kept in the array because getNextStartedActivity removes it
		// from the queue, and a second poll would return null.
		waitFor(() -> i[0] != null || (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** What Android does with REORDER_TO_FRONT for the Activity already in front. */
	static void reorder(ActivityController<?> c, Intent intent) {
		// Pause, newIntent, resume delivers the Intent to the same activity object, so the test's
		// reference still shows the new item.
		c.pause().newIntent(intent).resume();
	}

	static String toastAfter(Runnable r) throws Exception {
		// Resetting first makes the count check and the latest text belong to r alone.
		ShadowToast.reset();
		r.run();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	// ---------------------------------------------------------------- news

	@Test
	public void newsCategoriesListMoreDetailNextAndPrevious() throws Exception {
		final NewsCategoryActivity cat = Robolectric.buildActivity(NewsCategoryActivity.class).setup().get();
		waitFor(() -> rows(cat, "Category_TableLayout").size() == 4);
		List<TableRow> cats = rows(cat, "Category_TableLayout");
		assertEquals("全部新闻", text(cats.get(0)));
		assertEquals("港股要闻", text(cats.get(1)));
		tap(cats.get(0));
		Intent listIntent = next(cat);
		// The "all news" category is sent with category id -1.
		assertEquals(-1, listIntent.getIntExtra("categoryid", 0));

		// all news: 20 of 31 and "more" for the other 11
		final NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, listIntent).setup().get();
		// 21 rows means 20 news rows plus a trailing "more" row; the title's [1/2] marks page 1 of
		// 2.
		waitFor(() -> list.newsList != null && rows(list, "News_TableLayout").size() == 21);
		assertEquals("全部新闻[1/2]", list.getTitle().toString());
		TableRow moreRow = rows(list, "News_TableLayout").get(20);
		Button more = (Button) moreRow.getChildAt(0);
		assertEquals("更多（还有11条）", more.getText().toString());
		more.performClick();
		// Lets the main looper run the work the click posted before rows are counted again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// 31 = the first 20 plus the 11 announced on the button.
		waitFor(() -> rows(list, "News_TableLayout").size() == 31);
		assertTrue(text(rows(list, "News_TableLayout").get(0)).contains("午市：恒指半日微升"));

		// row 7 (newest first) is news 106, a text; the next one, 108, is a link shown as a web page
		tap(rows(list, "News_TableLayout").get(6));
		Intent detailIntent = next(list);
		ActivityController<NewsDetailActivity> c = Robolectric.buildActivity(NewsDetailActivity.class, detailIntent).setup();
		final NewsDetailActivity detail = c.get();
		assertEquals("美股三大指数收高", ((TextView) view(detail, "News_Title")).getText().toString());
		assertEquals("道琼斯指数收市上升，苹果股价创新高。", ((TextView) view(detail, "News_Text")).getText().toString());
		ToolBar top = (ToolBar) ((LinearLayout) view(detail, "topLinearLayout")).getChildAt(0);
		assertEquals("环球财经[7/31]", top.getTitleText());

		tab(detail, "next_news");
		// The tab starts an Intent for the adjacent item, and reorder hands it to the same
		// controller instead of a new activity.
		reorder(c, next(detail));
		assertEquals("中国平安公布保费收入", ((TextView) view(detail, "News_Title")).getText().toString());
		WebView web = (WebView) view(detail, "webview");
		// A link item is loaded into the WebView rather than shown as text.
		assertEquals("http://news.quotes.example/news/108.htm", shadowOf(web).getLastLoadedUrl());

		tab(detail, "prev_news");
		reorder(c, next(detail));
		assertEquals("美股三大指数收高", ((TextView) view(detail, "News_Title")).getText().toString());
	}

	@Test
	public void stockNewsPagesByTwentyAndStopsAtBothEnds() throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NewsMinesActivity.class);
		intent.putExtra("title", "腾讯控股[00700]");
		intent.putExtra("code", "E00700");
		final NewsMinesActivity mines = Robolectric.buildActivity(NewsMinesActivity.class, intent).setup().get();
		waitFor(() -> rows(mines, "News_TableLayout").size() == 20);
		// 24 records: page one holds 20 and page two the remaining 4, starting at resFromPos 20.
		assertEquals(24, mines.newsMine.totalRecords);
		assertTrue(text(rows(mines, "News_TableLayout").get(0)).startsWith("腾讯控股公布回购股份"));

		// At position 0 the previous-page tab only shows a toast.
		assertEquals(str(mines, "first_page_info"), toastAfter(() -> tab(mines, "prev_page")));
		tab(mines, "next_page");
		waitFor(() -> mines.newsMine.resFromPos == 20 && rows(mines, "News_TableLayout").size() == 4);
		// 20 + 4 reaches the total of 24, so next_page only shows a toast.
		assertEquals(str(mines, "last_page_info"), toastAfter(() -> tab(mines, "next_page")));
		tab(mines, "prev_page");
		waitFor(() -> mines.newsMine.resFromPos == 0 && rows(mines, "News_TableLayout").size() == 20);

		// a row opens its detail with the stock's list; the first one has no previous
		tap(rows(mines, "News_TableLayout").get(0));
		Intent detailIntent = next(mines);
		// The stock's NewsMine travels with the Intent, so previous and next move within that
		// stock's list.
		assertTrue(detailIntent.getSerializableExtra("newslist") instanceof NewsMine);
		final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, detailIntent).setup().get();
		assertEquals("腾讯控股今日于联交所回购股份，耗资约四亿港元。", ((TextView) view(detail, "News_Text")).getText().toString());
		// The first row has no predecessor, so prev_news only shows a toast.
		assertEquals(str(detail, "first_news_info"), toastAfter(() -> tab(detail, "prev_news")));
	}

	// ---------------------------------------------------------------- F10 and PDF

	static Intent f10Intent(String code, String name) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StockSectionActivity.class);
		intent.putExtra("code", code);
		intent.putExtra("name", name);
		// Checked again at the end of the PDF test, after the menu's K-line entry is opened.
		intent.putExtra("accuracy", 3);
		return intent;
	}

	@Test
	public void f10PageLoadsItsUrlAndItsPdfLinkOpensTwoPages() throws Exception {
		StockSectionActivity f10 = Robolectric.buildActivity(StockSectionActivity.class, f10Intent("E00700", "腾讯控股")).setup().get();
		WebView web = (WebView) view(f10, "webview");
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://f10.quotes.example/mobile/mob_Nav.aspx?Code=E00700&Lan=CN&Ver=1.0", page);

		// the page as the WebView gets it (through the proxy), and a tap on its PDF link
		String html;
		// The fetch goes through the proxy set in setUp, so it gets the same HTML the WebView
		// receives.
		try (InputStream in = new URL(page).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = Pattern.compile("href=\"([^\"]+\\.pdf)\"").matcher(html);
		assertTrue(html, m.find());
		// Resolving against the page URL makes a relative href absolute.
		String pdf = new URL(new URL(page), m.group(1)).toString();
		// True means the client handles the PDF link itself, downloading the file and starting
		// PDFActivity with its name in "pdf".
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pdf));
		Intent open = next(f10);
		assertEquals(PDFActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("E00700_2025_annual.pdf", open.getStringExtra("pdf"));
		// a PDF the server doesn't have: the failed download is told, and no viewer opens
		assertEquals("文件下载失败，请重试！", toastAfter(() -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pdf.replace("annual", "lost"))));
		assertEquals(null, shadowOf(f10).getNextStartedActivity());

		PDFActivity viewer = Robolectric.buildActivity(PDFActivity.class, open).setup().get();
		TextView n = (TextView) view(viewer, "text");
		assertEquals("1/2", n.getText().toString());
		// The previous button is hidden on page 1 of 2, and the next button on page 2.
		assertEquals(View.INVISIBLE, view(viewer, "btn1").getVisibility());
		int first = centre(viewer);
		view(viewer, "btn2").performClick();
		assertEquals("2/2", n.getText().toString());
		assertEquals(View.INVISIBLE, view(viewer, "btn2").getVisibility());
		assertNotEquals(first, centre(viewer)); // red page 1, blue page 2
		view(viewer, "btn1").performClick();
		assertEquals("1/2", n.getText().toString());

		// pinch out to twice the size; dragging and pinching in stop at the page's edges and size
		pinch(viewer, 100, 200);
		assertEquals(2f, matrix(viewer, android.graphics.Matrix.MSCALE_X), 0.01f);
		viewer.onTouchEvent(touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100));
		// A drag of (+300, +300) would move the page past its left edge, so the translation is
		// clamped to 0.
		viewer.onTouchEvent(touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 400, 400));
		assertEquals(0f, matrix(viewer, android.graphics.Matrix.MTRANS_X), 0.01f);
		// Going from 100 to 20 would shrink the page to a fifth, but the scale stops at 1.
		pinch(viewer, 100, 20);
		assertEquals(1f, matrix(viewer, android.graphics.Matrix.MSCALE_X), 0.01f);

		// the F10 menu's K-line keeps the decimals its caller handed on
		f10.onMenuOpened(android.view.Window.FEATURE_OPTIONS_PANEL, null);
		android.widget.GridView grid = (android.widget.GridView) ShadowDialog.getLatestDialog().findViewById(
				GlobalUtil.getResourcesID(f10.getResources(), "gridview", "id"));
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (str(f10, "menu_kline").equals(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText")))
				grid.performItemClick(null, i, i);
		assertEquals(3, next(f10).getIntExtra("accuracy", 0));
	}

	/** Two fingers about (160, 300), from one distance apart to another. */
	static void pinch(PDFActivity a, int from, int to) {
		// The fingers sit symmetrically about x = 160 at y = 300; from = 100 puts them at 110 and
		// 210.
		a.onTouchEvent(touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 160 - from / 2, 300));
		// The second finger's down action carries pointer index 1 in the action's index bits.
		a.onTouchEvent(touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				160 - from / 2, 300, 160 + from / 2, 300));
		a.onTouchEvent(touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 160 - to / 2, 300, 160 + to / 2, 300));
		a.onTouchEvent(touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 160 - to / 2, 300));
	}

	static float matrix(PDFActivity a, int index) {
		float[] v = new float[9];
		((ImageView) view(a, "imageView1")).getImageMatrix().getValues(v);
		return v[index];
	}

	static int centre(PDFActivity a) {
		Bitmap b = ((BitmapDrawable) ((ImageView) view(a, "imageView1")).getDrawable()).getBitmap();
		// Samples the pixel a quarter-height below the centre: for a 400-pixel-high bitmap, y =
		// 200 + 100 = 300.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2 + b.getHeight() / 4);
	}

	@Test
	public void f10ChaptersOpenSectionDetail() throws Exception {
		final StockSectionActivity f10 = Robolectric.buildActivity(StockSectionActivity.class, f10Intent("E00700", "腾讯控股")).setup().get();
		f10.refreshUIData(); // the net-busy retry of BaseActivity: the native chapter list
		// The view is null until the chapter table exists, so it is checked before the rows are
		// counted.
		waitFor(() -> view(f10, "Section_TableLayout") != null && rows(f10, "Section_TableLayout").size() == 3);
		assertEquals("财务摘要", text(rows(f10, "Section_TableLayout").get(1)));
		tap(rows(f10, "Section_TableLayout").get(1));
		Intent intent = next(f10);
		final SectionDetailActivity detail = Robolectric.buildActivity(SectionDetailActivity.class, intent).setup().get();
		waitFor(() -> ((TextView) view(detail, "Section_Text")).getText().length() > 0);
		assertEquals("截至上年度收入为6090亿元人民币，股东应占溢利为1152亿元人民币。",
				((TextView) view(detail, "Section_Text")).getText().toString());
		ToolBar top = (ToolBar) ((LinearLayout) view(detail, "topLinearLayout")).getChildAt(0);
		// The title is the chapter name, a hyphen, then the stock name.
		assertEquals("财务摘要-腾讯控股", top.getTitleText());

		// a stock without F10 data says so; the traditional-Chinese page is asked for in that language
		GlobalUtil.language = 2;
		final StockSectionActivity none = Robolectric.buildActivity(StockSectionActivity.class, f10Intent("E09999", "无")).setup().get();
		assertEquals("http://f10.quotes.example/mobile/mob_Nav.aspx?Code=E09999&Lan=Big&Ver=1.0",
				shadowOf((WebView) view(none, "webview")).getLastLoadedUrl());
		none.refreshUIData();
		// An empty result leaves a single child that is not a TableRow and holds the message.
		waitFor(() -> rows(none, "Section_TableLayout").isEmpty() && ((TableLayout) view(none, "Section_TableLayout")).getChildCount() == 1);
		assertEquals("无 : " + str(none, "market_stocksection_nostockinfo"),
				text(((TableLayout) view(none, "Section_TableLayout")).getChildAt(0)));
	}

	// ---------------------------------------------------------------- web pages

	static String pageUrl(Activity a) {
		// The web page screens put their WebView as the first child of this layout.
		LinearLayout body = (LinearLayout) view(a, "DetailTrend_LinearLayout");
		return shadowOf((WebView) body.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void webPriceAndAdrPagesLoadTheUrlsOfTheStock() throws Exception {
		// the quote menus hand on the price and chart models of the stock
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), QQPriceWebView.class);
		// Only reqCode is set; the page URL uses the digits of E00700.
		StockPrice sp = new StockPrice();
		sp.reqCode = "E00700";
		TimerGraphics tg = new TimerGraphics();
		tg.reqCode = "E00700";
		intent.putExtra("stockprice", sp);
		intent.putExtra("timergraphics", tg);
		intent.putExtra("ids", new String[] { "E00700" });
		QQPriceWebView qq = Robolectric.buildActivity(QQPriceWebView.class, intent).setup().get();
		assertEquals("http://m.finance.qq.com/hk/q?s=00700", pageUrl(qq));
		assertEquals("腾讯控股[00700.HK]", qq.title);

		// the ADR button's list: money flow, industry flow, broker seats, ADR
		DetailTrend trend = openTrend("E00700");
		String[] urls = { "http://data.quotes.example/Mobile/MoneyFlow.aspx?q=00700",
				"http://data.quotes.example/Mobile/TopMoney.aspx",
				"http://data.quotes.example/Mobile/TonBroker.aspx?q=00700",
				"http://data.quotes.example/Mobile/Adr.aspx?q=00700" };
		for (int i = 0; i < urls.length; i++) {
			trend.getADRImageView().performClick();
			// Item i of the list opens ADRWebView, built here from the Intent the trend screen
			// started.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			ADRWebView adr = Robolectric.buildActivity(ADRWebView.class, shadowOf(trend).getNextStartedActivity()).setup().get();
			assertEquals(urls[i], pageUrl(adr));
		}
		// without extras: the industry money flow
		assertEquals(urls[1], pageUrl(Robolectric.buildActivity(ADRWebView.class).setup().get()));

		// a US stock's button shows the note on US quotes instead
		trend = openTrend("NAAPL");
		// For NAAPL the button shows a message dialog instead of the list.
		trend.getADRImageView().performClick();
		assertEquals(str(trend, "us_duty_text"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Opens the trend screen as the app's searcher does. */
	static DetailTrend openTrend(String code) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// forward builds the trend screen's Intent from a host activity, and idling runs its
		// posted work before returning.
		DetailTrend trend = Robolectric.buildActivity(DetailTrend.class, forward(host, code, IDS, DetailTrend.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return trend;
	}
}
