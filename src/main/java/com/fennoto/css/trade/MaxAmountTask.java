/*
 * Computes purchasing power for the current stockCode off the UI thread. It hands the value to
 * quoteHandler in a Bundle keyed by purchasingPowerKey, so the view is updated on the handler's
 * thread.
 */
package com.fennoto.css.trade;

import android.os.Bundle;
import android.os.Message;

/**
 * 最大可买请求任务
 */
final class MaxAmountTask implements Runnable {

	final BuyOrSaleActivity activity;

	MaxAmountTask(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		double purchasingPower = this.activity.getPurchasingPower(this.activity.stockCode);
		Bundle quoteDataBundle = new Bundle();
		quoteDataBundle.putDouble(this.activity.purchasingPowerKey, purchasingPower);
		Message msg = new Message();
		msg.setData(quoteDataBundle);
		this.activity.quoteHandler.sendMessage(msg);
	}

}
