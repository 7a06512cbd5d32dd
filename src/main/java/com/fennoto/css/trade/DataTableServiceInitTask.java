package com.fennoto.css.trade;

import com.fennoto.css.trade.service.TradeDataService;

/**
 * Gets the trade service and queries the data in the background. Message 2 is always posted, even
 * on failure, so formatting and dialog dismissal still happen with a null model.
 */
final class DataTableServiceInitTask implements Runnable {
	final DataTableTemplateActivity activity;

	DataTableServiceInitTask(DataTableTemplateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			((DataTableTemplateActivity) activity).tradeService = TradeDataService.getInstance(
					0);
			((DataTableTemplateActivity) activity).dataModel = activity.queryData(((
					DataTableTemplateActivity) activity).tradeService);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activity.handler.sendEmptyMessage(2);
		}
	}
}
