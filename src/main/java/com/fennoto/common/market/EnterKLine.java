/*
 * Runs a candlestick (KLine) query for one stock code and opens KLineActivity with the result. It
 * follows the same sequence as the trade-detail query. A nearly transparent modal progress dialog
 * appears. The request is sent through the shared DataService, and a worker thread waits for the
 * reply. An empty message then wakes a Handler on the caller's thread, which reads
 * dataService.model. The screen title is built here from the name and the code's display form, and
 * the request type is limited to 3 or 4.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

public class EnterKLine implements DialogInterface.OnKeyListener {

	Handler handler;
	DataService dataService;
	ProgressDialog progressDialog;
	KLine kline;
	String title;
	private Resources res;

	/**
	 * An empty reqCode only shows a toast; any other code, including null, is queried.
	 */
	public void search(final BaseActivity activity, final int type,
			String reqCode, final String name, final int accuracy,
			boolean isFinish) {
		res = activity.getResources();

		if ("".equals(reqCode)) {
			Toast toast = Toast.makeText(activity, GlobalUtil.getResourcesID(
					res, "inquiry_alert", "string"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// only types 3 and 4 are accepted, anything else falls back to 3
			int reqType = type;
			// For example, type 5 is sent as 3, while type 4 is sent unchanged.
			if (!(type == 3 || type == 4)) {
				reqType = 3;
			}

			Resources resources = activity.getResources();
			progressDialog = new ProgressDialog(activity);
			progressDialog.setOnKeyListener(this);
			progressDialog.setMessage(resources.getString(GlobalUtil
					.getResourcesID(resources, "progress_msg", "string")));
			progressDialog.setIndeterminate(true);
			progressDialog.setMax(100);
			progressDialog.incrementProgressBy(30);
			progressDialog.incrementSecondaryProgressBy(70);
			progressDialog.setCancelable(false);
			progressDialog.show();
			WindowManager.LayoutParams params = progressDialog.getWindow()
					.getAttributes();
			params.dimAmount = 0.001f;
			progressDialog.getWindow().setAttributes(params);
			progressDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			String code = Tools.getStockCodeDisplayString(reqCode);
			// For a name "N", the title becomes "N[" plus the display form of the code plus "]".
			this.title = name + "[" + code + "]";

			kline = new KLine();
			kline.reqCode = reqCode;
			kline.reqType = reqType;
			// The parameter and maximum are fixed for every query; only the code and type vary.
			kline.reqParam = 1;
			kline.reqMax = 200;
			kline.state = 0;

			dataService = DataService.getInstance(0);

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Only a model whose state is 1 counts as a finished reply; the message itself
					// carries nothing.
					if (dataService.model != null
							&& dataService.model.state == 1) {
						// The lock is raised while the reply is taken from the shared slot, so the
						// cleanup below never discards it meanwhile.
						GlobalUtil.modelLock = true;
						if (dataService.model instanceof KLine) {
							kline = (KLine) dataService.model;
							dataService.model = null;
							GlobalUtil.modelLock = false;
							// A Back press that already dismissed the dialog suppresses
							// navigation, though the reply is still consumed.
							if (progressDialog.isShowing()) {
								Intent intent = new Intent();
								intent.setClass(activity, KLineActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("title", title);
								bundle.putSerializable("kline", kline);
								bundle.putInt("accuracy", accuracy);
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								activity.startActivity(intent);

							}
							progressDialog.dismiss();
						}
						GlobalUtil.modelLock = false;
					} else {
						progressDialog.dismiss();

						// When the service timer has reached 10000, the alert leads back to the
						// login screen.
						if (dataService.timer >= 10000) {
							new AlertDialog.Builder(activity).setTitle(
									GlobalUtil.getResourcesID(activity
											.getResources(), "net_close",
											"string")).setPositiveButton(
									GlobalUtil.getResourcesID(activity
											.getResources(), "dialog_ok",
											"string"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent intent = new Intent();
											intent.setClass(activity,
													LoginActivity.class);
											intent
													.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											activity.startActivity(intent);

										}
									}).create().show();
						}

						// Only a non-pending model is dropped, and only when the slot is not
						// locked.
						if (!GlobalUtil.modelLock && dataService.model != null
								&& dataService.model.state != 0) {
							dataService.model = null;
						}

					}
				}
			};
			// The request is sent before the worker starts waiting on the same kline object.
			dataService.searchKLine(kline);

			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						Tools.waittingForResponse(kline);
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
						// The timeout is reported with the model carried by the exception.
						Tools.handleQueryTimeout(activity, e.getModel());
						dataService.model = null;
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				}
			});
			t.start();
		}

	}

	public boolean onKey(DialogInterface dialogInterface, int keyCode,
			KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is the only key that closes the non-cancellable dialog; false lets the event
			// continue.
			progressDialog.dismiss();
			break;
		}
		return false;
	}

}
