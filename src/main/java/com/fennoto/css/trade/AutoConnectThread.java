/*
 * Retries the trade login on a background thread, holding the shared TradeBaseActivity lock. Each
 * pass rebuilds the trade data service for the current server index and logs in with the stored
 * session key and token. It stops on a success, after maxRetries passes, after three failures
 * counted in ErrorMessages.counter, or when network or dialog flags say to stop; a success resets
 * that counter.
 */
package com.fennoto.css.trade;

import android.util.Log;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.OrderRecord;
import com.fennoto.css.trade.rsaservice.RSADataServiceImpl;
import com.fennoto.css.trade.service.ErrorMessages;
import com.fennoto.css.trade.service.TradeDataService;

import java.util.concurrent.TimeUnit;

final class AutoConnectThread extends Thread {
	final TradeBaseActivity activity;

	private final long retryIntervalMillis;
	private final int maxRetries;

	AutoConnectThread(TradeBaseActivity tradeBaseActivity, int maxRetries) {
		this.activity = tradeBaseActivity;
		this.maxRetries = maxRetries;
		this.retryIntervalMillis = (long) 1000;
	}

	@Override
	public void run() {
		boolean isSuccess = false;

		int retryCounter = 0;
		// The lock is static, so two of these threads never run their retry loops at the same
		// time.
		synchronized (TradeBaseActivity.lock) {
			// retry the login until it succeeds, a limit is hit or the network goes away
			while (ErrorMessages.counter < 3
					&& !GlobalUtil.isNetErrDialogShow
					&& !GlobalUtil.isShutdownGuestDialogShow
					&& GlobalUtil.tradeLoginState != 0
					&& ErrorMessages.enabled && !isSuccess
					&& (retryCounter < this.maxRetries)
					&& Tools.checkNetWorkStatus(this.activity)) {

				// the service is built again for the server that the user logged in to
				int serverIndex = TradeDataService.dataService == null ? 0 : TradeDataService.dataService.index;
				TradeDataService.dataService = null;
				RSADataServiceImpl service = (RSADataServiceImpl) TradeDataService
						.getInstance(serverIndex);
				if (service != null) {
					OrderRecord result = service.login(
							ErrorMessages.sessionKey,
							ErrorMessages.sessionToken);
					if (result != null && "1".equals(result.code)) {
						isSuccess = true;
					}
				}
				++retryCounter;
				if (isSuccess) {
					break;
				}
				// The counter is shared across threads and runs, so earlier failures cut this run
				// short; for example, a counter of 2 leaves one attempt.
				ErrorMessages.counter++;
				Log.e(this.activity.LOG_TAG, "trade autoConnectFaildTimes="
						+ ErrorMessages.counter);
				// Breaking here skips the one-second sleep after the last allowed attempt.
				if (retryCounter >= this.maxRetries) {
					break;
				}
				try {
					TimeUnit.MILLISECONDS.sleep(retryIntervalMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!isSuccess) {
				Log.e(this.activity.LOG_TAG,
						this.toString() + " trade auto connect unsuccessfully!"
								+ retryCounter);
			} else {
				ErrorMessages.counter = 0;
				Log.e(this.activity.LOG_TAG,
						this.toString() + " trade auto connect successfully!"
								+ retryCounter);
			}
		}
	}
}
