/*
 * Handles message 0, which FundsLoadThread sends when loading ends. It rebuilds the currency
 * spinner, turns the holdings in selectedItem into table rows, then shows a message or redraws the
 * funds view. Other message codes are ignored.
 */
package com.fennoto.css.trade;

import android.os.Handler;
import android.os.Message;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.labels.TradeLabels;
import com.fennoto.css.trade.model.HoldingInfo;

/**
 * 
 * 持仓数据加载完成后填充表格并提示结果
 * 
 */
final class FundsHandler extends Handler {

	final FundsActivity activity;

	FundsHandler(FundsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 0:
			try {
				this.activity.initCurrencySpinner();
				CharSequence dataTemp[][] = null;
				

				int quantity = 0;

				try {
					// Rows are built only when a holdings result exists and its code is null. A
					// non-null code is reported through showAlert below.
					if ((this.activity.selectedItem != null) && (this.activity.selectedItem.code == null)) {
						quantity = this.activity.selectedItem.getItems().size();
						if (quantity > 0) {
							// The array is allocated only when there are holdings. With zero
							// holdings dataTemp stays null and is passed to the table as null.
							dataTemp = new CharSequence[quantity][this.activity.titles.length];
						}
						for (int i = 0; i < quantity; i++) {
							HoldingInfo info = (HoldingInfo) this.activity.selectedItem.items.get(i);

							dataTemp[i][0] = info.instrumentCode;// 产品

							// 名称
							String marketCode = "";
							// The name column falls back to the instrument code when marketCode is
							// null or empty.
							if ((info.marketCode != null) && !"".equals(info.marketCode)) {
								marketCode = info.marketCode;
							} else {
								marketCode = info.instrumentCode;
							}
							dataTemp[i][1] = marketCode;
							
							// 交易所
							dataTemp[i][2] = TradeLabels.getMarketLabel(this.activity.res, info.exchangeCode, info.exchangeCode);

							dataTemp[i][4] = NumberUtil.volumeFormat(info.profitLoss, GlobalUtil.language, true);
							dataTemp[i][5] = NumberUtil.volumeFormat(info.positionPrice, GlobalUtil.language, true);
							dataTemp[i][6] = NumberUtil.decimalFormat(info.getMarketValue(), 3);

							// 股份
							dataTemp[i][3] = NumberUtil.decimalFormat(info.quantity, 3);
							// 成本价
							dataTemp[i][7] = NumberUtil.decimalFormat(NumberUtil.getDouble(info.averagePrice, 0.0), 3);

							// 盈亏
							dataTemp[i][8] = NumberUtil.decimalFormat(info.getProfitLossAmount(), 3);

							// 盈亏比例
							String profitLossRate = "-";
							// A rate of -1 is shown as "-".
							double profitLossRateTemp = info.getProfitLossRate();
							if (profitLossRateTemp != -1) {
								// The rate is multiplied by 100 first, so 0.25 becomes 25. After
								// formatting, any commas are removed and "%" is appended.
								profitLossRate = NumberUtil.decimalFormat(profitLossRateTemp * 100, 3);
								profitLossRate = profitLossRate.replace(",", "") + "%";
							}
							dataTemp[i][9] = profitLossRate;

						}
					}
				} catch (Exception e) {
					// A failure part way through keeps the rows already filled, and the table is
					// still updated with them.
					e.printStackTrace();
				}
					
				this.activity.dataTable.setCellValues(dataTemp);
				this.activity.dataTable.initUI(false);

				// Checks run in order: a missing holdings result shows "-32", then a holdings code
				// shows an alert, then missing account info shows "-32", then an account code
				// shows an alert. Only when none apply is the funds view redrawn.
				if (this.activity.selectedItem == null) {
					MessageUtil.showMessage(this.activity, "-32");
				} else if (this.activity.selectedItem.code != null) {
					MessageUtil.showAlert(this.activity, this.activity.selectedItem);
				} else if (this.activity.accountInfo == null) {
					MessageUtil.showMessage(this.activity, "-32");
				}else if (this.activity.accountInfo.code != null) {
					MessageUtil.showAlert(this.activity, this.activity.accountInfo);
				} else {
					
					this.activity.fundsView.postInvalidate();
				}					

			} catch (Exception ne) {
				// Any other failure in this branch shows "-29".
				MessageUtil.showMessage(this.activity, "-29");
				ne.printStackTrace();
			} finally{
				// The finally block dismisses the progress dialog on every path through message 0.
				if (this.activity.progressDialog != null) {
					this.activity.progressDialog.dismiss();
				}
				
			}
			
			break;
		default:
			break;
		}
	}

}
