/*
 * Handles the finished fee request by reading activity.chargeInfo after closing the progress
 * dialog. A result with no code opens the confirm dialog, a result with a code shows that code as
 * a tip, and a null result shows a centred unknown_error toast.
 */
package com.fennoto.css.trade;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.market.service.GlobalUtil;

/**
 * 手续费请求结果处理器
 */
final class ChargeInfoHandler extends Handler {

	final BuyOrSaleActivity activity;

	ChargeInfoHandler(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The progress dialog is closed first, so it goes away on every outcome.
		this.activity.progressDialog.dismiss();
		if (this.activity.chargeInfo != null) {
			if (this.activity.chargeInfo.code == null) {
				BuyOrSaleActivity.showConfirmDialog(this.activity);
			} else {
				MessageUtil.showTip(
						this.activity,
						this.activity.chargeInfo.code, false);
			}
		} else {
			Toast toast = Toast.makeText(
					this.activity,
					GlobalUtil.getResourcesID(this.activity.resources, "unknown_error", "string"),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

}
