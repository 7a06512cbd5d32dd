/*
 * Handles replies from dataService and drives the quote flow. A StockInfo reply fills the form
 * with the code, a default price, quantity, max volume, total and first bid/ask. It then starts a
 * price-depth request on a new thread and an order query. A StockPrice reply stores the depth,
 * rebuilds the price options, routes later data to priceSearchHandler and opens the item channel.
 * A missing model or one whose state is not 1 shows a reconnect dialog only once dataService.timer
 * reaches 10000.
 */
package com.fennoto.css.trade;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.service.GlobalUtil;

final class StockQueryHandler extends Handler {

	final BuyOrSaleActivity activity;

	StockQueryHandler(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only a present model with state 1 is processed; anything else falls through to the
		// timeout branch.
		if (this.activity.dataService.model != null && this.activity.dataService.model.state == 1) {
			if (this.activity.dataService.model instanceof StockInfo) {
				// For UPDATE orders the price and quantity already entered are kept, while the
				// other displays are reset before the new stock is shown.
				this.activity.stockCodeEdit.setText("");
				if (!"UPDATE".equals(this.activity.orderType)) {
					this.activity.stockPriceEdit.setText("");
					this.activity.stockNumberEdit.setText("");
				}
				this.activity.stockNameView.setText("- -");
				this.activity.totalView.setText("- -");
				this.activity.priceButton.setText("...");
				this.activity.clearPriceDisplay();
				this.activity.stockInfo = (StockInfo) this.activity.dataService.model;
				// A null or empty name means nothing was found, and the trade_nofind_stockCode
				// toast is shown instead.
				if (this.activity.stockInfo.name != null
						&& !this.activity.stockInfo.name.equals("")) {
					this.activity.stockCode = this.activity.stockInfo.reqCode;
					float stockPriceValue = 0;
					// 买入取卖价，卖出取买价
					if (this.activity.buyType.equals(this.activity.orderType)) {
						stockPriceValue = this.activity.stockInfo.sellPrice;
					} else {
						stockPriceValue = this.activity.stockInfo.buyPrice;
					}
					// Written as a negated test, so zero, negative and NaN prices all fall back to
					// the nominal price.
					if (! (stockPriceValue > 0)) {
						//价格不大于0取现价
						stockPriceValue = this.activity.stockInfo.nominalPrice;
					}
					// CNY overrides the lot size to 100 before it is used below for quantity and
					// total.
					if (this.activity.market.equals("CNY"))
						this.activity.stockInfo.lotSize = 100;
					// A code containing E or B anywhere loses its first character, so "E1234"
					// becomes "1234". reqCode keeps the prefix.
					if (this.activity.stockCode.indexOf("E") != -1
							|| this.activity.stockCode.indexOf("B") != -1)
						this.activity.stockCode = this.activity.stockCode
								.substring(1);
					this.activity.stockCodeEdit.setText(this.activity.stockCode);
					if (stockPriceValue > 0) {
						if (!BuyOrSaleActivity.isAoPosition(this.activity, this.activity.tradeTypeSpinner
								.getSelectedItemPosition())) {
							String stockPriceString = "";
							// E codes use the stock's accuracy and B codes use 3 decimals. Any
							// other prefix leaves an empty string, so amountValue falls back to
							// the default 0.
							if (this.activity.stockInfo.reqCode.startsWith("E")) {
								stockPriceString = NumberUtil.decimalFormat(
										stockPriceValue,
										this.activity.stockInfo.accuracy);
							} else if (this.activity.stockInfo.reqCode
									.startsWith("B")) {
								stockPriceString = NumberUtil.decimalFormat(
										stockPriceValue, 3);
							}
							if (!"UPDATE".equals(this.activity.orderType)) {
								this.activity.stockPriceEdit
										.setText(stockPriceString);
							}
							BuyOrSaleActivity.markPriceLevel(this.activity, stockPriceValue);
							this.activity.amountValue = NumberUtil.getDouble(
									stockPriceString, 0D);
						}
					} else {
						// With no positive price, amountValue is 0, so the total below is 0
						// whatever the lot size.
						this.activity.amountValue = 0;
					}
					// Default quantity for new orders. A sell order gets one lot only when the max
					// volume at fraction 1 is positive, and 0 otherwise. A buy order gets 1 in
					// USA, 100 in CNY and one lot elsewhere.
					if (!"UPDATE".equals(this.activity.orderType)) {
						if (this.activity.saleType.equals(this.activity.orderType)) {
							// The code is read back from the edit, so the value with the prefix
							// removed is used.
							String stockCode = this.activity.stockCodeEdit.getText().toString().trim();
							if (NumberUtil.getDouble(
									this.activity.getMaxVolumeText(
											stockCode,
											stockPriceValue,
											1,
											false).replaceAll(",", ""), 0D) > 0)
								this.activity.stockNumberEdit.setText(NumberUtil
										.volumeFormat(this.activity.stockInfo.lotSize,
												GlobalUtil.language, false));
							else
								this.activity.stockNumberEdit.setText("0");
						} else {
							if (this.activity.market.equals("USA"))
								this.activity.stockNumberEdit.setText("1");
							else if (this.activity.market.equals("CNY"))
								this.activity.stockNumberEdit.setText("100");
							else
								this.activity.stockNumberEdit.setText(NumberUtil
										.volumeFormat(this.activity.stockInfo.lotSize,
												GlobalUtil.language, false));
							
						}
					}
					this.activity.stockNameView.setText(this.activity.stockInfo.name);
					this.activity.refreshPriceInfo();
					// Max volume and total apply only when isAoPosition rejects the spinner
					// position. Total is amountValue times lotSize with 2 decimals, so price 10.5
					// and lot 100 give 1050.00.
					if (!BuyOrSaleActivity.isAoPosition(this.activity, this.activity.tradeTypeSpinner
							.getSelectedItemPosition())) {
						this.activity.maxView
								.setText(this.activity.getMaxVolumeText(
										this.activity.stockCode,
										stockPriceValue,
										1, true));
						this.activity.totalView
								.setText(NumberUtil.decimalFormat(
										this.activity.amountValue
												* this.activity.stockInfo.lotSize, 2));
						// A null or blank pendingMessage is replaced with "0".
						this.activity.pendingMessage = this.activity.pendingMessage == null
								|| ("".equals(this.activity.pendingMessage.trim())) ? "0"
								: this.activity.pendingMessage;
					}
					
					// CNY forces 3 decimals for the first bid and ask; other markets use the
					// stock's accuracy.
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
					
					//发请求获取买卖档
					this.activity.stockPrice = new StockPrice();
					// The fresh StockPrice with reqType 0 and state 0 is the request. The handler
					// and currActivity are set before searchPrice, so the reply goes to
					// stockInfoHandler.
					this.activity.stockPrice.reqCode = this.activity.stockInfo.reqCode;
					this.activity.stockPrice.reqType = 0;
					this.activity.stockPrice.state = 0;
					this.activity.dataService.setHandler(this.activity.stockInfoHandler);
					this.activity.dataService.currActivity = this.activity;
					this.activity.dataService.searchPrice(this.activity.stockPrice);
					
					// dataService is run as a Runnable on this new thread, off the UI thread.
					new Thread(this.activity.dataService).start();
					// The order query starts at once, without waiting for the depth reply.
					BuyOrSaleActivity.startOrderQuery(this.activity);
				} else {
					this.activity.progressDialog.dismiss();
					Toast toast = Toast.makeText(this.activity,
							GlobalUtil.getResourcesID(this.activity.resources, "trade_nofind_stockCode", "string"),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else if (this.activity.dataService.model instanceof StockPrice) {
				// The depth is stored only when the child is StockPriceChildren, but the handler
				// switch, channel request and dialog dismissal happen either way.
				this.activity.stockPrice = (StockPrice) this.activity.dataService.model;
				if (this.activity.stockPrice.child instanceof StockPriceChildren) {
					this.activity.priceDepth = (StockPriceChildren) this.activity.stockPrice.child;
					this.activity.updatePriceOptions();
				}
				this.activity.dataService.currActivity = this.activity;
				// Later pushes go to priceSearchHandler. Arguments 1,3 differ from the 0,3 used
				// when the form is reset.
				this.activity.dataService.setHandler(this.activity.priceSearchHandler);
				this.activity.dataService.requestItemChannel(this.activity.stockPrice.reqCode,
						1, 3);
				this.activity.progressDialog.dismiss();
			} 
		} else {
			// Below this threshold a bad reply is ignored, and the progress dialog stays open.
			if (this.activity.dataService.timer >= 10000) {
				this.activity.progressDialog.dismiss();
				// OK leads to LoginActivity and finishes this activity through
				// LoginRedirectListener.
				new AlertDialog.Builder(this.activity)
						.setTitle(GlobalUtil.getResourcesID(this.activity.resources, "net_close", "string"))
						.setPositiveButton(
								GlobalUtil.getResourcesID(this.activity.resources, "dialog_ok", "string"),
								new LoginRedirectListener(this)).create()
						.show();
			}
		}
	}
}
