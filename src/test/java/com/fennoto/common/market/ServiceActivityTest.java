/*
 * Checks the client service list, the saved customer phone list and the floating phone button
 * against a database seeded with both tables. The looper is paused, so idle() must run before
 * queued work such as dialog clicks and list rebuilds takes effect. The DBProvider from boot() is
 * kept so count() can confirm what each screen wrote. Helpers find views by their shown text and
 * tap them where a user would.
 */
package com.fennoto.common.market;

import static com.fennoto.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.stubs.ConfigServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Client services, the customer phone list and the floating phone button. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceActivityTest {

	@Rule
	public final Clean clean = new Clean();
	private DBProvider db;

	@Before
	public void setUp() {
		// -1 means not logged in; the floating button test relies on starting from this state.
		GlobalUtil.loginSucc = -1;
		db = boot(TRADETELINFO, CLIENTSERVICES);
	}

	private static LinearLayout services(Activity activity) {
		return (LinearLayout) view(activity, "ServicesLinearLayout");
	}

	/**
	 * Returns the first child whose text contains the given text; on a miss the error lists all
	 * texts to aid diagnosis.
	 */
	private static View child(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (texts(group.getChildAt(i)).contains(text)) {
				return group.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(group));
	}

	/** Taps the right-hand button of the screen's top ToolBar, where the user would. */
	private static void tapTopButton(Activity activity) {
		View bar = ((ViewGroup) view(activity, "topLinearLayout")).getChildAt(0);
		// The bar is drawn once before it is touched, so the touch meets a bar that has been
		// through its draw pass.
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		// Two pixels from the right edge at half height hits the right-hand button; down and up
		// share one timestamp.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 2, bar.getHeight() / 2, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() - 2, bar.getHeight() / 2, 0));
		idle();
	}

	private int count(String sql) {
		Cursor cursor = db.query(sql, null);
		// A count(*) query returns one row, and the cursor must be moved onto it before getInt.
		cursor.moveToFirst();
		int n = cursor.getInt(0);
		cursor.close();
		return n;
	}

	@Test
	public void servicesFromTheLocalCopyDialAddAndMail() {
		// No intent means no add mode, so tapping an entry opens its action dialog instead of
		// adding it.
		ServiceActivity service = start(ServiceActivity.class, null);
		LinearLayout list = services(service);
		assertTrue(texts(list).contains("行情客服\n热线：852-0000-0001\nquote-service@example.com\n交易客服\n热线：852-0000-0002\n"));
		assertEquals(1, count("select count(*) from clientservices where code='services'"));

		child(list, "852-0000-0001").performClick();
		// Item 1 of a phone entry's dialog adds it to the phone list; item 0 dials.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(1, count("select count(*) from tradetelinfo where name='行情客服' and tel='852-0000-0001'"));
		assertEquals("已添加到客服电话", ShadowToast.getTextOfLatestToast());

		child(list, "852-0000-0001").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent call = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dashes are removed in the dial URI: "852-0000-0001" becomes "tel:85200000001".
		assertEquals("tel:85200000001", call.getDataString());

		child(list, "quote-service@example.com").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("mailto:quote-service@example.com", shadowOf(service).getNextStartedActivity().getDataString());
	}

	@Test
	public void updateReadsTheConfigServerAndAFailureKeepsTheList() throws Exception {
		// The real address is saved so it can be put back once the local server has served the
		// update.
		String address = GlobalUtil.ServerAddress;
		ConfigServer config = new ConfigServer();
		config.start();
		try {
			GlobalUtil.ServerAddress = "http://127.0.0.1:" + config.getPort() + "/";
			ServiceActivity service = start(ServiceActivity.class, null);
			assertFalse(texts(services(service)).contains("CSS证券客户服务"));
			tapTopButton(service);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Polls up to ten seconds for the toast the network update ends with.
			await(10000, () -> ShadowToast.getLatestToast() != null);
			assertEquals("客户服务信息已更新", ShadowToast.getTextOfLatestToast());
			assertTrue(texts(services(service)).contains("CSS证券客户服务\n热线：21234567\nservice@css.example\n"));
			// The new list is also written to the cached services row, which keeps it after the
			// server is gone.
			assertEquals(1, count("select count(*) from clientservices where code='services' and jsonstr like '%CSS证券客户服务%'"));
		} finally {
			config.stop();
		}
		// the server is gone now: the update fails and the cached list stays
		ShadowToast.reset();
		// The address still points at the stopped server, so this update can only fail.
		ServiceActivity service = start(ServiceActivity.class, null);
		tapTopButton(service);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// await returns false on timeout: no toast of any kind within one second.
		assertFalse(await(1000, () -> ShadowToast.getLatestToast() != null));
		assertTrue(texts(services(service)).contains("CSS证券客户服务"));
		GlobalUtil.ServerAddress = address;
	}

	@Test
	public void phoneListByHandEditAndDeleteRefusesAnEmptyNumber() {
		TradeTelActivity tel = start(TradeTelActivity.class, null);
		// by hand: an empty number is refused and the dialog stays
		tel.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Item 2 of the menu adds a number by hand.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		tel.editTextLabel.setText("券商热线");
		// With the number still empty the dialog stays open, the error shows and nothing is saved.
		clickButton(tel.dialog, "添加");
		assertTrue(tel.dialog.isShowing());
		assertEquals(View.VISIBLE, tel.errorTextView.getVisibility());
		assertEquals(0, count("select count(*) from tradetelinfo"));
		tel.editTextNumber.setText("852-1111-2222");
		clickButton(tel.dialog, "添加");
		idle();
		assertFalse(tel.dialog.isShowing());
		TableLayout table = table(tel);
		assertTrue(texts(table).contains("券商热线\n852-1111-2222\n"));

		// edit, then delete, through the row menu
		table.getChildAt(0).performClick();
		// Row menu items: 0 dials, 1 edits, 2 deletes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		tel.editTextNumber.setText("852-3333-4444");
		clickButton(tel.dialog, "修改");
		idle();
		// The table is looked up again after each change instead of reusing the earlier reference.
		assertTrue(texts(table(tel)).contains("券商热线\n852-3333-4444\n"));
		table(tel).getChildAt(0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("tel:85233334444", shadowOf(tel).getNextStartedActivity().getDataString());
		table(tel).getChildAt(0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertEquals(0, count("select count(*) from tradetelinfo"));
	}

	@Test
	public void phoneListTakesANumberFromClientServicesAndHoldsAtMostTen() {
		TradeTelActivity tel = start(TradeTelActivity.class, null);
		// "from client services" opens ServiceActivity in add mode: a tap adds the number and returns
		tel.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Item 0 takes a number from client services, which opens ServiceActivity in add mode.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent intent = shadowOf(tel).getNextStartedActivity();
		assertEquals(ServiceActivity.class.getName(), intent.getComponent().getClassName());
		ServiceActivity service = start(ServiceActivity.class, intent);
		child(services(service), "852-0000-0002").performClick();
		// In add mode a single tap stores the number and closes the services screen.
		assertTrue(service.isFinishing());
		assertEquals(1, count("select count(*) from tradetelinfo where tel='852-0000-0002'"));

		// at most 10 numbers: neither the phone list nor client services adds an eleventh
		for (int i = 1; i < 10; i++) {
			// Nine more rows bring the list to ten, the limit.
			db.execSQL("insert into tradetelinfo(name,tel) values(?,?)", new Object[] { "n" + i, "" + i });
		}
		tel = start(TradeTelActivity.class, null);
		tel.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// At the limit, adding by hand shows a toast and no dialog is ever created.
		shadowOf(menu).clickOnItem(2);
		idle();
		assertEquals("最多只能保存10个号码", ShadowToast.getTextOfLatestToast());
		assertNull(tel.dialog);
		// Add mode from client services also refuses an eleventh number and leaves the screen
		// open.
		service = start(ServiceActivity.class, new Intent().putExtra("isAdd", true));
		child(services(service), "852-0000-0001").performClick();
		assertEquals(10, count("select count(*) from tradetelinfo"));
		assertFalse(service.isFinishing());
	}

	@Test
	public void floatingPhoneButtonNeedsLoginThenDialsFromTheList() {
		db.execSQL("insert into tradetelinfo(name,tel) values(?,?)", new Object[] { "券商热线", "852-1111-2222" });
		FlowActivity flow = start(FlowActivity.class, null);
		flow.getTradeImageView().performClick();
		// loginSucc is still -1 here, so the button only asks for a login.
		assertEquals("请先登录行情服务器", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		GlobalUtil.loginSucc = 0;
		try {
			flow.getTradeImageView().performClick();
			ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			// Entries read "name:tel"; with one saved number item 0 dials it and item 1 opens the
			// phone list.
			assertEquals("券商热线:852-1111-2222", menu.getItems()[0]);
			menu.clickOnItem(0);
			Intent call = shadowOf(flow).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:85211112222", call.getDataString());
			flow.getTradeImageView().performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			assertEquals(TradeTelActivity.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Reset even on failure so later tests start logged out.
			GlobalUtil.loginSucc = -1;
		}
	}

	private static TableLayout table(TradeTelActivity tel) {
		ViewGroup holder = (ViewGroup) ((ViewGroup) view(tel, "tradetellinearLayout")).getChildAt(0);
		// The table sits at a fixed depth: the holder's child 2, then its first child.
		return (TableLayout) ((ViewGroup) holder.getChildAt(2)).getChildAt(0);
	}

	private static void clickButton(AlertDialog dialog, String text) {
		assertTrue(clickIn((ViewGroup) dialog.getWindow().getDecorView(), text));
	}

	/**
	 * Depth-first search that clicks the first Button with exactly this text and reports whether
	 * one was found.
	 */
	private static boolean clickIn(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof android.widget.Button && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return true;
			}
			if (v instanceof ViewGroup && clickIn((ViewGroup) v, text)) {
				return true;
			}
		}
		return false;
	}
}
