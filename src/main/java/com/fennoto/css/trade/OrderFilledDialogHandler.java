/*
 * Shows an OrderFilledDialog for each OrderDetail message, on the most recently registered
 * activity. getInstance creates the single instance only for a non-null activity, so it can return
 * null. A detail that arrives while no activity is set stays in pendingCallback. The next handled
 * message shows it once an activity exists.
 */
package com.fennoto.css.trade;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.fennoto.css.trade.model.OrderDetail;

public final class OrderFilledDialogHandler extends Handler {
	private static OrderFilledDialogHandler instance;

	public static OrderFilledDialogHandler getInstance(Activity activity) {
		if (instance == null) {
			if (activity != null)
				instance = new OrderFilledDialogHandler(activity);
		} else if (activity != null) {
			instance.activity = activity;
		}
		return instance;
	}

	private Activity activity;
	private OrderDetail pendingCallback;

	private OrderFilledDialogHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);

		if (message.obj instanceof OrderDetail) {
			this.pendingCallback = (OrderDetail) message.obj;
		}

		if (this.activity != null && this.pendingCallback != null) {
			OrderFilledDialog sellDialog = new OrderFilledDialog(this.activity,
					this.pendingCallback);
			sellDialog.show();
			this.pendingCallback = null;
		}
	}
}
