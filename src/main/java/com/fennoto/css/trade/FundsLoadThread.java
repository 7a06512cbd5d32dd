/*
 * Loads account balances and holdings in the background, then adds stock details to the holdings
 * and requests an exchange rate for each currency. Results are stored on the FundsActivity.
 * Message 0 is always sent to the activity's handler at the end, even on failure or early return.
 */
package com.fennoto.css.trade;

import com.fennoto.css.trade.model.AccountBalance;
import com.fennoto.css.trade.model.CurrencyList;
import com.fennoto.css.trade.model.TradeList;
import com.fennoto.css.trade.rsaservice.RSADataServiceImpl;
import com.fennoto.css.trade.service.ErrorMessages;
import com.fennoto.css.trade.service.TradeDataService;

/**
 * 
 * 后台获取持仓和资金数据，完成后通知界面刷新
 * 
 */
final class FundsLoadThread extends Thread {

	final FundsActivity activity;

	FundsLoadThread(FundsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		
		try {			
			// Clearing the currency and redrawing first makes the funds view draw with no currency
			// while the load runs.
			this.activity.currency = null;
			this.activity.fundsView.postInvalidate();
			
			TradeDataService tradeService = TradeDataService.getInstance(0);
			this.activity.tradeService = tradeService;
			// 取得交易中心信息
			Object ai[] = tradeService.getStockInfoAndFunds();
			// The service returns account balances at index 0 and holdings at index 1.
			this.activity.accountInfo = (CurrencyList) ai[0];
			this.activity.selectedItem = (TradeList) ai[1];
			// 后续处理
			if (this.activity.selectedItem != null && this.activity.selectedItem.code == null) {
				// Holdings are enriched only when their code is null. The cast requires the
				// service to be an RSADataServiceImpl; a ClassCastException would be caught below.
				this.activity.selectedItem = ((RSADataServiceImpl) this.activity.tradeService).getTradeStockInfo(this.activity.selectedItem);
			}
			// Exchange rates are skipped when ErrorMessages.items already has entries or account
			// info is missing. The finally block still notifies the handler.
			if ((ErrorMessages.items != null && ErrorMessages.items.size() > 0) || this.activity.accountInfo == null) {
				return;
			}
			for (int i = 0; i < this.activity.accountInfo.currencies.size(); i++) {
				AccountBalance accountBalance = (AccountBalance) this.activity.accountInfo.currencies.get(i);
				// One rate request is made per currency in the account, in list order.
				tradeService.ExChangeRage(accountBalance.currency);
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {

			this.activity.handler.sendEmptyMessage(0);

		}
	}
}
