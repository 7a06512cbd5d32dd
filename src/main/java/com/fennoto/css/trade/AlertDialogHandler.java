/*
 * Shows an information alert on the most recently registered activity, using the message object's
 * text as the body and an OK button handled by AlertDialogOkListener. One shared instance is kept.
 * The errorCode and activity fields are package-visible so the listener can read them when OK is
 * pressed.
 */
package com.fennoto.css.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.fennoto.common.market.service.GlobalUtil;

public final class AlertDialogHandler extends Handler {
	private static AlertDialogHandler instance;

	/**
	 * The first call creates the instance even when the activity is null. Later calls with a null
	 * activity keep the previous one. With no activity set, handleMessage shows nothing.
	 */
	public static AlertDialogHandler getInstance(Activity activity) {
		if (instance == null) {
			instance = new AlertDialogHandler(activity);
		} else if (activity != null) {
			instance.activity = activity;
		}
		return instance;
	}

	String errorCode;
	 Activity activity;
	private String message;

	private AlertDialogHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		this.message = message.obj != null ? message.obj.toString() : null;
		if (this.activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			builder.setTitle(GlobalUtil.getResourcesID(
					this.activity.getResources(), "alert_info", "string"));
			builder.setMessage(this.message);
			builder.setPositiveButton(
					GlobalUtil.getResourcesID(this.activity.getResources(),
							"dialog_ok", "string"),
					new AlertDialogOkListener(this));
			builder.create().show();
		}
	}
}
