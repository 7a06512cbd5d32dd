/*
 * Background runnable that obtains the trade service instance and queries the activity's data
 * model through it.
 */
package com.fennoto.css.trade;

import com.fennoto.css.trade.service.TradeDataService;

final class DataTableServiceInitTask implements Runnable {
	final DataTableTemplateActivity activity;

	DataTableServiceInitTask(DataTableTemplateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			activity.tradeService = TradeDataService.getInstance(
					0);
			activity.dataModel = activity.queryData(
					activity.tradeService);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Message 2 is sent in finally, even after an exception, so the handler always starts
			// the row-building step. A failed query leaves dataModel unassigned by this run.
			activity.handler.sendEmptyMessage(2);
		}
	}
}
