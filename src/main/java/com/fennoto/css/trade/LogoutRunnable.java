/*
 * Logs out through TradeDataService instance 0; ExitDialogListener runs it on a separate thread.
 */
package com.fennoto.css.trade;

import com.fennoto.css.trade.service.TradeDataService;

/**
 * 后台注销交易登录
 */
final class LogoutRunnable implements Runnable {

	final ExitDialogListener parent;

	LogoutRunnable(ExitDialogListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		TradeDataService.getInstance(0).logout();
	}
}
