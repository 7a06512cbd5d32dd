/*
 * Handler bound to a ChangeActivity whose handleMessage ignores every message it receives.
 */
package com.fennoto.css.trade;

import android.os.Handler;
import android.os.Message;

final class ChangeActivityHandler extends Handler{
	final ChangeActivity activity;

	ChangeActivityHandler(ChangeActivity context) {
		activity = context;
	}

	@Override
	public final void handleMessage(Message message) {}
}
