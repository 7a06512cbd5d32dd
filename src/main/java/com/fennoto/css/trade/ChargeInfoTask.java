/*
 * Background Runnable that fetches the fee for the pending order, stores it in
 * activity.chargeInfo, then sends empty message 0 to submitHandler so the result is handled on
 * that handler's thread. When orderType equals updateType, the request is built from orderInfo
 * with the existing order id and remarks. Otherwise it is built from the form fields with an empty
 * order id.
 */
package com.fennoto.css.trade;

/**
 * 处理手续费请求任务
 */
final class ChargeInfoTask implements Runnable {

	final BuyOrSaleActivity activity;

	ChargeInfoTask(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.updateType.equals(this.activity.orderType)) {
			// Side code is "1" when the side matches buyType, "2" when it matches saleType, and
			// stays empty otherwise.
			String buyOrSale = "";
			if (this.activity.buyType.equals(this.activity.orderInfo.side)) {
				buyOrSale = "1";
			} else if (this.activity.saleType
					.equals(this.activity.orderInfo.side)) {
				buyOrSale = "2";
			}
			this.activity.chargeInfo = this.activity.tradeService
					.getChargeInfo(this.activity.orderInfo.orderId,
							this.activity.orderAction, buyOrSale,
							this.activity.orderInfo.stockCode, this.activity.price,
							this.activity.orderInfo.orderType, this.activity.volume,
							this.activity.orderInfo.remarks,
							BuyOrSaleActivity.currencyOfMarket(this.activity.orderInfo.remarks));
		} else {
			String buyOrSale = "";
			if (this.activity.buyType.equals(this.activity.orderType)) {
				buyOrSale = "1";
			} else if (this.activity.saleType.equals(this.activity.orderType)) {
				buyOrSale = "2";
			}
			this.activity.chargeInfo = this.activity.tradeService
					.getChargeInfo("", this.activity.orderAction, buyOrSale,
							this.activity.stockCode, this.activity.price,
							this.activity.tradeType, this.activity.volume,
							this.activity.market,
							BuyOrSaleActivity.currencyOfMarket(this.activity.market));
		}
		// Sent only after chargeInfo has been assigned, so the handler reads the new value.
		this.activity.submitHandler.sendEmptyMessage(0);
	}

}
