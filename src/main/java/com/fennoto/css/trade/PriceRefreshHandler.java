/*
 * Handles pushed price-depth updates from dataService.model. A StockPrice whose child is a
 * StockPriceChildren has its best bid and ask copied into stockInfo. The level matching the
 * entered price is then re-marked, the first sell and buy views are redrawn in upColor and
 * downColor, and the dropdown options are rebuilt. Any other model is ignored.
 */
package com.fennoto.css.trade;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;

/**
 * 买卖档推送处理器
 */
final class PriceRefreshHandler extends Handler {

	final BuyOrSaleActivity activity;

	PriceRefreshHandler(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (this.activity.dataService.model != null) {
			if (this.activity.dataService.model instanceof StockPrice) {
				this.activity.stockPrice = (StockPrice)this.activity.dataService.model;
				if(this.activity.stockPrice.child instanceof StockPriceChildren){
					this.activity.priceDepth = (StockPriceChildren)activity.stockPrice.child;
					this.activity.stockInfo.buyPrice = this.activity.priceDepth.buyPrice;
					this.activity.stockInfo.sellPrice = this.activity.priceDepth.sellPrice;
					
					// Commas are stripped and the text trimmed before parsing, so formatted text
					// such as "1,234.5" reads as 1234.5.
					double currentPrice = NumberUtil.getDouble(this.activity.stockPriceEdit.getText().toString().replaceAll(",", "").trim(), 0);
					BuyOrSaleActivity.markPriceLevel(this.activity, currentPrice);
					
					// postInvalidate requests a redraw so the newly marked level appears on the
					// button.
					this.activity.priceButton.postInvalidate();
					// CNY forces 3 decimals; other markets use the stock's accuracy.
					int accuracy = this.activity.stockInfo.accuracy;
					if(this.activity.market.equals("CNY")){
						accuracy = 3;
					}
					this.activity.saleFirstView
							.setText(Html.fromHtml("<font color=\"" + this.activity.upColor + "\">"
									+ NumberUtil.decimalFormat(
											this.activity.stockInfo.sellPrice,
											accuracy) + "</font>"));
					this.activity.buyFirstView
							.setText(Html.fromHtml("<font color=\"" + this.activity.downColor + "\">"
									+ NumberUtil.decimalFormat(
											this.activity.stockInfo.buyPrice, accuracy)
									+ "</font>"));
					//下弹档位显示
					this.activity.updatePriceOptions();
					System.out.println("stockInfo.buyPrice:    " + this.activity.stockInfo.buyPrice + "    stockInfo.sellPrice:    " + this.activity.stockInfo.sellPrice);
				}
			} 
		} 
	}
}
