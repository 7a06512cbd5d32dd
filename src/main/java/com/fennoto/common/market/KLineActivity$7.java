package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.StockInfo;

/**
 * Same sequence as the other loader: stock info, then K-line, then the item channel.
 */
class KLineActivity$7 implements Runnable {

	final  KLineActivity activity;

	private final StockInfo stockInfo;
	private final String lastCode;

	KLineActivity$7(KLineActivity activity, StockInfo stockInfo,
                           String lastCode) {
		this.activity = activity;
		this.stockInfo = stockInfo;
		this.lastCode = lastCode;
	}

	public void run() {
		try {
			// Blocks this worker thread until the stock info arrives or times out.
			Tools.waittingForResponse(stockInfo);

			activity.stockName = stockInfo.name;
			// The title is built as name[code] before the handler redraws.
			activity.title = activity.stockName
					+ "["
					+ Tools.getStockCodeDisplayString(stockInfo
					.reqCode) + "]";
			activity.dataService.searchKLine(activity.kline);
			Tools.waittingForResponse(activity.kline);
			// The channel request is made only after the K-line data has arrived.
			activity.dataService.requestItemChannel(lastCode, 0, 1);
			activity.handler.sendEmptyMessage(0);
		} catch (QueryTimeoutException e) {
			// On timeout the later steps are skipped, the shared model is cleared and the dialog
			// closes.
			activity.handleQueryTimeout(e.getModel());
			activity.dataService.model = null;

			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
		}
	}
}
