/*
 * On click, opens LoginActivity with FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing login screen
 * is brought forward instead of created again. It then finishes the trading activity, which it
 * reaches through the StockQueryHandler it holds.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 封住跳转登录监听
 */
final class LoginRedirectListener implements
		android.content.DialogInterface.OnClickListener {

	final StockQueryHandler outer;

	LoginRedirectListener(StockQueryHandler outer) {
		this.outer = outer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setClass(this.outer.activity, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.outer.activity.startActivity(intent);
		this.outer.activity.finish();
	}

}
