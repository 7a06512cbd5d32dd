/*
 * Reads the purchasing power from the message Bundle under purchasingPowerKey, as MaxAmountTask
 * stores it, and shows it with three decimals in maxMoneyView.
 */
package com.fennoto.css.trade;

import android.os.Handler;
import android.os.Message;

import com.fennoto.common.common.util.NumberUtil;

/**
 * 最大可买请求结果处理器
 */
final class MaxAmountHandler extends Handler {

	final BuyOrSaleActivity activity;

	MaxAmountHandler(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// A missing key reads as 0.0 from the Bundle, so the view then shows zero.
		double purchasingPower = msg.getData().getDouble(
				this.activity.purchasingPowerKey);
		String maxStr = NumberUtil.decimalFormat(purchasingPower, 3);
		this.activity.maxMoneyView.setText(maxStr);
		super.handleMessage(msg);
	}
}
