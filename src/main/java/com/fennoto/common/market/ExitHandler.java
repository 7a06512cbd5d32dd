/*
 * A process-wide singleton Handler that reacts to any message by showing a forced-exit alert on
 * the activity it holds. The alert text is chosen from the "shutdown_msg" array by the reason set
 * beforehand. Each getInstance call with a non-null activity rebinds the target, so the alert
 * follows the last caller. Confirming closes all connections, marks the trade login state -1 and
 * opens LoginActivity. With no activity held, the process is killed instead.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

public class ExitHandler extends Handler {
	Activity activity;

	/**
	 * Index into the "shutdown_msg" array; set it before sending a message, and keep it within the
	 * array's length.
	 */
	private int reason;

	private static ExitHandler exitHandler;

	private ExitHandler(Activity _activity) {
		this.activity = _activity;
	}

	/**
	 * The first call creates the instance even with a null activity. Later calls replace the
	 * activity only when given one, so getInstance(null) leaves it as it was.
	 */
	public static ExitHandler getInstance(Activity _activity) {
		if (exitHandler == null) {
			exitHandler = new ExitHandler(_activity);
		} else {
			if (_activity != null) {
				exitHandler.setActivity(_activity);
			}
		}
		return exitHandler;
	}
	
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (activity != null) {
			Resources res = activity.getResources();
			// When the held activity is not the one in front, the message is dropped without any
			// alert.
			if (BaseActivity.getCurrentActivity() == activity) {
				// This flag stays true while the alert is open and is cleared only when OK is
				// pressed.
				GlobalUtil.isShutdownGuestDialogShow = true;
				CharSequence msgs[] = activity.getResources().getTextArray(
						GlobalUtil.getResourcesID(res, "shutdown_msg", "array"));
				AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(
						GlobalUtil.getResourcesID(res, "auto_exit_alert",
								"string")).setMessage(msgs[reason])
						.setPositiveButton(
								GlobalUtil.getResourcesID(res, "dialog_ok",
										"string"),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										GlobalUtil.autoConnectFaildTimes = 3;
										DataService.getInstance(0).conn
												.closeAll();
										// close the socket connection
										GlobalUtil.tradeLoginState = -1;
										Intent intent = new Intent(activity,
												LoginActivity.class);
										intent
												.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										activity.startActivity(intent);
										GlobalUtil.isShutdownGuestDialogShow = false;
									}
								}).create();
				// Consuming Back means the alert can be closed only through OK.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							return true;
						}
						return false;
					}
				});
				dialog.show();
			}
		} else {
			// Without an activity to show the alert on, the process ends at once.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}
}
