/*
 * Confirm handler for exiting trading. It starts a logout on a new thread, sets tradeLoginState to
 * -1, stops the network status check timer, clears ErrorMessages.userInfo and brings MainActivity
 * to the front.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;
import android.content.Intent;

import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.rsaservice.NetStatusManager;
import com.fennoto.css.trade.service.ErrorMessages;

/**
 * 退出确认的事件监听
 * 
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final FundsActivity activity;

	ExitConfirmListener(FundsActivity activity) {
		this.activity = activity;

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 注销
		new Thread(new ExitLogoutRunnable(this)).start();
		// 置空对象
		GlobalUtil.tradeLoginState = -1;

		// 停止请求
		NetStatusManager.getInstance().stopCheckTimer();

		// 退出到资讯终端模块
		ErrorMessages.userInfo = null;
		// The logout thread is not waited for, so MainActivity starts while the logout may still
		// be running.
		Intent intent = new Intent();
		intent.setClass(this.activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.activity.startActivity(intent);

	}

}
