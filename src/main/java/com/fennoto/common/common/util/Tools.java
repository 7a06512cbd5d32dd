/*
 * Static helpers for Android screens showing stock codes. They cover bitmap conversion and
 * scaling, text sizing, stock-code formatting, a watch list kept in the userchoice table through
 * DBProvider, a search-history list held in GlobalUtil, and network-failure dialogs. Each of the
 * two dialog fields holds at most one dialog: the show methods cancel the old one before building
 * a new one, and the cancel methods dismiss it and clear the field. waittingForResponse polls a
 * MainModel until its state leaves 0 or a timeout passes. handleQueryTimeout then picks a dialog
 * from connectivity and login state and releases GlobalUtil.modelLock.
 */
package com.fennoto.common.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.LoginActivity;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 
 * @ClassName: Tools
 * @Description: 应用中需要用到得方法工具类
 * 
 */
public class Tools {
	public static final String LOG_TAG = Tools.class.getSimpleName();
	/**
	 * The dialog currently shown by showNetErrDialog, or null. cancelNetErrDialog dismisses it and
	 * resets it to null.
	 */
	private static AlertDialog netErrDialog;
	/**
	 * The dialog currently shown by showNetSettingDialog, or null. cancelNetSettingDialog
	 * dismisses it and resets it to null.
	 */
	private static AlertDialog netSettingDialog;

	/**
	 * 把彩色的图片转化为灰色的图片
	 * 
	 * @param resources
	 *            context resources
	 * @param colorResId
	 *            color bitmap resId
	 * @return gray bitmap
	 */
	public static Bitmap ConvertGrayImg(Resources resources, int colorResId) {
		// The cast means colorResId must name a bitmap drawable; any other drawable type throws
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) resources.getDrawable(colorResId))
				.getBitmap();
		// 得到宽度和高度
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				int grey = pixels[w * i + j];
				// 结果像素始终不透明
				int alpha = 0xFF000000;
				// Each pixel becomes the plain average of its three channels. For example, pure
				// red (255, 0, 0) gives 85, which is written back as 0xFF555555.
				int red = (grey & 0x00FF0000) >> 16;
				int green = (grey & 0x0000FF00) >> 8;
				int blue = (grey & 0x000000FF);
				grey = (red + green + blue) / 3;
				grey = alpha | (grey << 16) | (grey << 8) | grey;
				pixels[w * i + j] = grey;
			}
		}
		// The result is RGB_565, so any source transparency is lost and the grey levels are stored
		// at reduced precision.
		Bitmap result = Bitmap.createBitmap(w, h, Config.RGB_565);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * 
	 * @Title: addChoice
	 * @Description: 加入自选股表
	 * @param code
	 */
	public static void addChoice(Context context, String code) {
		DBProvider db = new DBProvider(context);
		boolean result = false;
		// Single quotes are doubled so the code can sit inside an SQL string literal. Null or
		// empty codes skip the database and fall through to the "already exists" message.
		if (code != null && !("".equals(code))) {
			String escapedCode = code.replace("'", "''");
			Cursor cursor = db.query("select code from userchoice where "
					+ "code='" + escapedCode + "'", null);
			if (cursor == null || cursor.getCount() == 0) {
				db.execSQL("insert into userchoice(code) values('" + escapedCode
						+ "');");
				result = true;
			}
			// When query returns null the insert branch still runs, and the close call is
			// skipped.
			if (cursor != null) {
				cursor.close();
			}
		}
		// These are string resource names that GlobalUtil.getResourcesID resolves. The add message
		// appears only when an insert actually ran.
		String msg = "add_info";
		if (result == false) {
			msg = "market_choice_exist";
		}
		Toast toast = Toast.makeText(context, GlobalUtil.getResourcesID(
				context.getResources(), msg, "string"), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void addDefaultChoice(Context context) {
		DBProvider db = new DBProvider(context);
		// Seeds the watch list with one code, but only when the table has no rows at all.
		Cursor cursor = db.query("select code from userchoice limit 1", null);
		if (cursor == null || cursor.getCount() == 0) {
			db.execSQL("insert into userchoice(code) values('E00001');");
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 
	 * @Title: addHistory
	 * @Description: 添加搜索历史
	 * @param code
	 */
	public static void addHistory(String code) {
		// A blank check uses the trimmed value, but the stored entry is the untrimmed code.
		if (code == null || "".equals(code.trim()))
			return;
		int i = 0;
		// Linear scan for an exact match. The loop index ends equal to the size only when no match
		// was found, and only then is the code appended.
		for (i = 0; i < GlobalUtil.stockHistory.size(); i++) {
			String tmp = GlobalUtil.stockHistory.get(i);
			if (code.equals(tmp)) {
				break;
			}
		}
		if (i == GlobalUtil.stockHistory.size()) {
			GlobalUtil.stockHistory.add(code);
		}
	}

	/**
	 * 
	 * @Title: bitmap2Drawable
	 * @Description: bitmap转drawable
	 * @param bitmap
	 * @return
	 */
	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * 
	 * @Title: calendarToString
	 * @Description: Calendar to string
	 * @param cal
	 * @return
	 */
	public static String calendarToString(Calendar cal, String format) {
		// Returns null if formatting fails, for example on a null calendar or an invalid pattern.
		String result = null;
		try {
			Date date = cal.getTime();
			SimpleDateFormat dateformat = new SimpleDateFormat(format);
			result = dateformat.format(date);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 
	 * @Title: cancelNetErrDialog
	 * @Description: 取消连接失败提示框
	 */
	public static void cancelNetErrDialog() {
		if (netErrDialog != null) {
			netErrDialog.dismiss();
			netErrDialog = null;
		}
		// The flag is cleared even when no dialog was open.
		GlobalUtil.isNetErrDialogShow = false;
	}

	/**
	 * 取消连接网络提示框
	 */
	public static void cancelNetSettingDialog() {
		if (netSettingDialog != null) {
			netSettingDialog.dismiss();
			netSettingDialog = null;
		}
	}

	/**
	 * 
	 * @Title: checkNetWorkStatus
	 * @Description: 测试网络连接状态
	 */
	public static boolean checkNetWorkStatus(Context ctx) {
		boolean result;
		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		if (netWorkInfo != null && netWorkInfo.isConnected()) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 
	 * @Title: compareArray
	 * @Description: compare array whether it is equal or not
	 * @param obj1
	 *            array1
	 * @param obj2
	 *            array2
	 * @return
	 */
	public static boolean compareArray(Object obj1[], Object obj2[]) {
		// Two references to the same array, including two nulls, count as equal.
		if (obj1 == obj2)
			return true;
		if (obj1 == null || obj2 == null || obj1.length != obj2.length)
			return false;
		int i;
		for (i = 0; i < obj2.length; i++)
			if (obj1[i] != obj2[i]
					&& (obj1[i] == null || obj2[i] == null || !obj1[i]
							.equals(obj2[i])))
				return false;

		return true;
	}

	/**
	 * 
	 * @Title: deepClone
	 * @Description: 深拷贝对象
	 * @param obj
	 * @return
	 */
	public static Object deepClone(Object obj) {
		// Copies by serializing to memory and reading back. The object graph must be Serializable;
		// on any failure the trace is printed and null is returned.
		Object retObj = null;
		try {
			// 内存输出流
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			ByteArrayInputStream bin = new ByteArrayInputStream(
					bos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bin);
			retObj = ois.readObject();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retObj;
	}

	/**
	 * 
	 * @Title: deleteChoice
	 * @Description: (删除自选股表)
	 * @param context
	 * @param code
	 */
	public static boolean deleteChoice(Context context, String code) {
		DBProvider db = new DBProvider(context);
		boolean isDeleted = false;
		if (code != null && !("".equals(code))) {
			// Reports true for any non-empty code, whether or not a row was actually deleted.
			db.execSQL("delete from userchoice where code='"
					+ code.replace("'", "''") + "'");
			isDeleted = true;
		}
		return isDeleted;
	}

	/**
	 * 
	 * @Title: drawable2Bitmap
	 * @Description: drawable转bitmap
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable) {
		Bitmap bitmap;
		// A BitmapDrawable hands back its own bitmap rather than a copy made here.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
		} else {
			// Other drawables are drawn into a new bitmap at their intrinsic size. It is ARGB_8888
			// unless the drawable is opaque. A drawable without an intrinsic size reports -1,
			// which makes createBitmap throw.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
							: Config.RGB_565);

			Canvas canvas = new Canvas(bitmap);
			// set the bound of this drawable
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * 
	 * @Title: execScaleXY
	 * @Description: (two side scale)
	 * @param bitmap
	 *            source bitmap
	 * @param innerWidth
	 *            width
	 * @param innerHeight
	 *            height
	 * @return
	 */
	public static Bitmap execScaleXY(Bitmap bitmap, float innerWidth,
			float innerHeight) {
		// If both limits are zero there is nothing to fit, so null is returned. A zero limit on
		// one side means scaling by the other side alone.
		if (innerWidth == 0 && innerHeight == 0) {
			return null;
		}
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// set the scale rate
		float scale = 0.0f;
		if (innerWidth == 0) {
			scale = innerHeight / bitmapHeight;
		} else {
			if (innerHeight == 0) {
				scale = innerWidth / bitmapWidth;
			} else {
				// Uses the smaller of the height ratio and the width ratio, so the image fits
				// inside both limits and keeps its aspect ratio. A 200x100 bitmap with limits
				// 100x100 gives ratios 1.0 and 0.5, so scale 0.5 produces 100x50.
				float xScale = innerHeight / bitmapHeight;
				float yScale = innerWidth / bitmapWidth;
				scale = xScale > yScale ? yScale : xScale;
			}
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
				bitmapHeight, matrix, true);
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.isRecycled();
			}
		} catch (Exception e) {

		}
		return resizeBitmap;
	}

	/**
	 * 
	 * @Title: fillStockCodeByZero
	 * @Description: 去掉前缀E,不足5位自动补零!E181==>00181
	 * @param stockCode
	 * @return
	 */
	public static String fillStockCodeByZero(String stockCode) {
		if (stockCode == null) {
			return null;
		}
		String sc = stockCode;
		try {
			// Only a leading E is stripped. Other prefixes stay and block padding, because padding
			// needs a digit as the first character.
			if (stockCode.startsWith("E")) {
				sc = stockCode.substring(1);
			} else {
				sc = stockCode;
			}
		} catch (Exception e) {
			return stockCode;
		}
		try {
			// Characters 48 to 57 are the ASCII digits. E181 becomes 181 and is then padded to
			// 00181. A bare "E" leaves an empty string, so charAt throws, the exception is caught
			// and "" is returned.
			char type = sc.charAt(0);
			if (type >= 48 && type <= 57) {
				while (sc.length() < 5) {
					sc = "0" + sc;
				}
			}
		} catch (Exception e) {
		}
		return sc;
	}

	/**
	 * 
	 * @Title: getAdapterTextSize
	 * @Description: 获取距离规定后的最匹配的文字大小
	 * @param maxWidth
	 * @param maxHeight
	 * @param text
	 * @return
	 */
	public static int getAdapterTextSize(float maxWidth, float maxHeight,
			String text) {
		int size = 0;
		// With both limits zero, or with empty text and no height limit, the loop would never
		// end, so size 0 is returned instead.
		if (!(maxWidth == 0 && maxHeight == 0)
				&& !(maxHeight == 0 && text.length() == 0)) {
			// Grows the size one unit at a time until the text's height or width first exceeds a
			// non-zero limit, then returns the previous size. If size 13 is the first too tall for
			// maxHeight, 12 is returned. If even size 1 does not fit, the result is 0.
			while (true) {
				size++;
				Paint paint = new Paint();
				paint.setTextSize(size);
				float width = paint.measureText(text, 0, text.length());
				Paint.FontMetrics measureText = paint.getFontMetrics();
				double height = Math.ceil(measureText.descent
						- measureText.ascent);
				float length = paint.measureText(text, 0, text.length());
				if (maxHeight != 0 && maxHeight < height) {
					size -= 1;
					break;
				}
				if (maxWidth != 0 && maxWidth < length) {
					size -= 1;
					break;
				}
			}
		}
		return size;
	}

	/**
	 * 
	 * @Title: getFontHeight
	 * @Description: 获取字体高度
	 * @param fontSize
	 * @return
	 */
	public static int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Measures from top rather than ascent. The value can therefore be larger than the height
		// that getAdapterTextSize checks for the same size.
		return (int) Math.ceil(fontMetrics.descent - fontMetrics.top);
	}

	public static String getHKStyleStockCode(String code) {
		String newCode = code;
		// Six-character codes are taken as already prefixed and returned as they are. Shorter
		// codes are zero-padded to five digits and prefixed, so 181 becomes E00181. Longer codes
		// get a negative count, skip the padding and only gain the E. A null code throws.
		if (code.length() != 6) {
			int length = 5 - newCode.length();
			for (int j = 0; j < length; j++) {
				newCode = "0" + newCode;
			}
			newCode = "E" + newCode;
		}
		return newCode;
	}

	/**
	 * 获取自选股codes
	 */
	public static String[] getMyChoiceCodes(Context context) {
		String[] codes = null;
		DBProvider db = new DBProvider(context);
		// Codes come back in ascending cid order. The result is null, not an empty array, when the
		// table is empty or the query returns null.
		Cursor cursor = db.query("select code from userchoice" + " order by cid"
				+ " asc", null);
		if (cursor != null && cursor.getCount() > 0) {
			codes = new String[cursor.getCount()];
			cursor.moveToFirst();
			int i = 0;
			while (!cursor.isAfterLast()) {
				String code = cursor.getString(0);
				codes[i] = code;
				cursor.moveToNext();
				i++;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return codes;
	}

	/**
	 * 
	 * @Title: getScreenOrientation
	 * @Description: (获取屏幕的方向)
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenOrientation(Activity context) {
		int orientation = -1;
		Display screen = context.getWindowManager().getDefaultDisplay();
		// The initial -1 is never returned, because each branch assigns a value: equal sides give
		// square, a narrower width gives portrait, otherwise landscape.
		if (screen.getWidth() == screen.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (screen.getWidth() < screen.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}

	/**
	 * 
	 * @Title: getStockCodeDisplayString
	 * @Description: 显示股票代码
	 * @param code
	 * @return
	 */
	public static String getStockCodeDisplayString(String code) {
		if (code == null || !(code.length() > 0)) {
			return null;
		}
		// The first character selects a market suffix and is dropped, so E00181 becomes 00181.HK.
		char index = code.charAt(0);
		String stk = code.substring(1);
		if (index == 'E') {
			stk += ".HK";
		} else if (index == 'A') {
			stk += ".SZ";
		} else if (index == 'B') {
			stk += ".SH";
		} else if (index == 'C') {
			stk += ".SB";
		} else if (index == 'N') {
			stk += ".US";
		} else {
			// 未知市场前缀时原样返回
			return code;
		}
		return stk;
	}

	public static void handleQueryTimeout(BaseActivity context, MainModel model) {
		if (context != null && model != null) {
			DataService dataService = DataService.getInstance(0);
			// Without a network the settings dialog is shown. With a network, the error dialog
			// appears only when the timed-out model is still the service's current model and
			// loginSucc is non-zero; every other case gets the busy dialog.
			if (Tools.checkNetWorkStatus(context)) {
				if (dataService.model != null && dataService.model == model) {
					if (GlobalUtil.loginSucc == 0) {
						context.showNetBusyDialog(false);
					} else {
						context.showNetErrorDialog();
					}
				} else {
					context.showNetBusyDialog(false);
				}
			} else {
				context.showNetSettingDialog();
			}
			// In every non-null case the pending model is cleared and the lock released, so a new
			// query can start after the timeout.
			dataService.model = null;
			GlobalUtil.modelLock = false;
		}
	}

	public static void showNetErrDialog(final Activity context) {
		// A dialog appears only after at least three failed auto-connects, when no guest shutdown
		// dialog is showing, and when the given activity is the current one. Otherwise the call
		// does nothing.
		if (netErrDialog == null || !netErrDialog.isShowing()) {
			try {
				if (GlobalUtil.autoConnectFaildTimes >= 3
						&& !GlobalUtil.isShutdownGuestDialogShow
						&& context != null
						&& BaseActivity.getCurrentActivity() == context) {
					Log.e(context.getClass().getSimpleName(), context
							+ ">>>>>showNetErrorDialog()");
					cancelNetErrDialog();
					GlobalUtil.isNetErrDialogShow = true;
					netErrDialog = new AlertDialog.Builder(context)
							.setTitle(
									GlobalUtil.getResourcesID(
											context.getResources(),
											"net_close", "string"))
							.setPositiveButton(
									GlobalUtil.getResourcesID(
											context.getResources(), "dialog_ok",
											"string"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The only way out is the OK button. It brings
											// LoginActivity to the front, reusing an existing
											// instance if there is one, and then clears the dialog
											// state.
											Intent i = new Intent();
											i.setClass(context, LoginActivity.class);
											i
													.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											context.startActivity(i);
											cancelNetErrDialog();
										}
									}).create();
					netErrDialog
							.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface arg0,
										int keyCode, KeyEvent event) {
									boolean flag = false;
									switch (keyCode) {
									// Returning true consumes the back key, so back cannot close
									// this dialog.
									case KeyEvent.KEYCODE_BACK:
										flag = true;
										break;
									default:
										break;
									}
									return flag;
								}
							});
					netErrDialog.show();
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "showNetErrDialog(Activity) activity=" + context
						+ ":" + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 提示网络连接设置框
	 */
	public static void showNetSettingDialog(final Context context) {
		// Both flags are set before any checks, so they change even when no dialog is then shown.
		GlobalUtil.isLogout = true;
		GlobalUtil.isDialogShow = true;
		try {
			final Resources resources = context.getResources();
			if ((netSettingDialog == null
					|| !netSettingDialog.isShowing())
					&& !GlobalUtil.isShutdownGuestDialogShow
					&& context != null
					&& BaseActivity.getCurrentActivity() == context) {
				Log.e(context.getClass().getSimpleName(), context
						+ ">>>>>showNetSettingDialog()");
				cancelNetSettingDialog();
				// For the GTJ broker key, the dialog has a single button that returns to
				// MainActivity, except when the caller is LoginActivity.
				if (GlobalUtil.currBrokerKey.equals("GTJ")) {
					netSettingDialog = new AlertDialog.Builder(context)
							.setTitle(
									GlobalUtil
											.getResourcesID(resources,
													"net_setting", "string"))
							.setMessage(
									GlobalUtil.getResourcesID(resources,
											"net_error_msg", "string"))
							.setPositiveButton(
									GlobalUtil.getResourcesID(resources,
											"gtj_submit", "string"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (!(context instanceof LoginActivity)) {
												context
														.startActivity(new Intent(
																context,
																MainActivity.class));
											}
										}
									}).create();
				} else {
					netSettingDialog = new AlertDialog.Builder(context)
							.setTitle(
									GlobalUtil
											.getResourcesID(resources,
													"net_setting", "string"))
							.setMessage(
									GlobalUtil.getResourcesID(resources,
											"net_error_msg", "string"))
							.setPositiveButton(
									GlobalUtil.getResourcesID(resources,
											"net_setting", "string"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											cancelNetSettingDialog();
											// 进入手机中的wireless设置界面
											Intent intent = new Intent(
													Settings.ACTION_WIRELESS_SETTINGS);
											context.startActivity(intent);
										}
									})
							.setNegativeButton(
									GlobalUtil.getResourcesID(resources,
											"cancel", "string"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											cancelNetSettingDialog();
										}
									}).create();
				}
				netSettingDialog
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface arg0,
									int keyCode, KeyEvent event) {
								boolean flag = false;
								switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
									// Back is consumed and leaves the dialog open. Unless the
									// caller is LoginActivity, it also opens MainActivity, the
									// same target as the GTJ button.
									if (!(context instanceof LoginActivity)) {
										context.startActivity(new Intent(
												context, MainActivity.class));
									}
									flag = true;
									break;
								default:
									break;
								}
								return flag;
							}
						});
				netSettingDialog.show();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "showNetSettingDialog(Context) context=" + context
					+ ":" + e);
			e.printStackTrace();
		}
	}

	private static void startActivity(Intent intent) {
	}

	/**
	 * 等待请求返回
	 * 
	 * @param model
	 * @throws QueryTimeoutException
	 */
	public static void waittingForResponse(MainModel model)
			throws QueryTimeoutException {
		// Uses a ten-second default timeout.
		waittingForResponse(model, 10 * 1000);
	}

	/**
	 * 等待请求返回
	 * 
	 * @param model
	 * @param timeout
	 * @throws QueryTimeoutException
	 */
	public static void waittingForResponse(MainModel model, long timeout)
			throws QueryTimeoutException {
		long delay = 20L;
		long time = 0L;
		// Sleeps in 20 ms steps while the model's state is still 0. The elapsed time counts sleep
		// steps, not wall-clock time, so 10000 ms allows at most 500 steps. A null model skips the
		// wait.
		while (model != null && model.state == 0
				&& time < timeout) {
			try {
				TimeUnit.MILLISECONDS.sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			time += delay;
		}
		// Throws once the counted time reaches the timeout, including when the state changed
		// during the last step.
		if (time >= timeout) {
			throw new QueryTimeoutException(model);
		}
	}
}
