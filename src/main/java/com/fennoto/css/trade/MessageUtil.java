package com.fennoto.css.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.TradeRecord;
import com.fennoto.css.trade.service.ErrorMessages;

/**
 * 提示对话框类
 */
public final class MessageUtil {

	// 提示对话框
	private static AlertDialog alertDialog;

	/**
	 * 显示一个成功或者失败信息的提示对话框
	 * 
	 * @param activity
	 * @param error
	 */
	public static void showAlert(Activity activity, TradeRecord error) {
		// The error message table is loaded lazily, the first time it is found empty.
		if (ErrorMessages.errorMessages.size() == 0) {
			int language = GlobalUtil.language;
			ErrorMessages.initErrorMessages();
		}
		if (error != null) {
			String msg = error.name;
			// A non-blank name takes priority, then the table entry for the code, then the raw
			// code itself; blank results show nothing.
			if (msg == null || "".equals(msg.trim()))
				msg = ErrorMessages.errorMessages.get(error.code);
			if (msg == null)
				msg = error.code;
			if (msg == null || "".equals(msg.trim()))
				;
			else
				showDialogOrToast(activity, msg, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 显示一个信息提示框
	 * 
	 * @param activity
	 * @param msg
	 */
	public static void showMessage(Activity activity, String msg) {
		if (ErrorMessages.errorMessages.size() == 0) {
			int language = GlobalUtil.language;
			ErrorMessages.initErrorMessages();
		}
		showTip(activity, msg, true);
	}

	/**
	 * 显示提示：内容含有50542时弹出退出对话框，否则显示Toast
	 * 
	 * @param activity
	 * @param msg
	 * @param toastType
	 */
	private static void showDialogOrToast(Activity activity, String msg, int toastType) {

		// A message containing "50542" opens a modal exit dialog in place of a toast.
		if (msg.indexOf("50542") == -1) {
			Toast toast = Toast.makeText(activity, msg, toastType);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// Only one exit dialog is kept; an earlier one is dismissed before the new one
			// replaces it.
			if (alertDialog != null) {
				alertDialog.dismiss();
				alertDialog = null;
			}
			alertDialog = new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(
					GlobalUtil.getResourcesID(activity.getResources(), "exit_label", "string"),// 确定
					new ExitDialogListener(activity)).setOnKeyListener(new BackKeyListener()).show();
		}

	}

	/**
	 * 显示一个提示框,提示内容是从服务器返回的，如果msg的格式为 数字，和ErrorCode一致则使用errorMessages提示
	 * 
	 * @param activity
	 * @param tipMsg
	 * @param isShortTime
	 */
	public static void showTip(Activity activity, String tipMsg, boolean isShortTime) {
		if (tipMsg == null || "".equals(tipMsg.trim())) {
			return;
		}

		// Only a purely numeric message is looked up as an error code; if it has no entry, the
		// code itself is shown.
		try {
			Integer.parseInt(tipMsg);
			String mapped = ErrorMessages.errorMessages.get(tipMsg);
			if (mapped != null)
				tipMsg = mapped;
		} catch (Exception ignored) {

		}
		/* 提示框显示时间 */
		int toastType = Toast.LENGTH_LONG;
		if (isShortTime) {
			toastType = Toast.LENGTH_SHORT;
		}
		showDialogOrToast(activity, tipMsg, toastType);
	}
}
