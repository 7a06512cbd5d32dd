/*
 * Positive-button handler for the alert built in MessageUtil. It marks trading as logged out,
 * starts LogoutRunnable on a new thread, clears ErrorMessages.userInfo and brings MainActivity to
 * the front.
 */
package com.fennoto.css.trade;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.service.ErrorMessages;

/**
 * 退出登录对话框的确定事件实现。
 * 
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {

	/**
	 * Typed as a plain Activity because MessageUtil can raise the alert from any screen.
	 */
	private final Activity activity;

	ExitDialogListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		GlobalUtil.tradeLoginState = -1;
		new Thread(new LogoutRunnable(this)).start();
		GlobalUtil.tradeLoginState = -1;
		ErrorMessages.userInfo = null;
		Intent intent = new Intent();
		intent.setClass(this.activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.activity.startActivity(intent);

	}
}
