/*
 * Background runnable that builds table rows from the activity's data model, then sends message 1
 * to the activity's handler to render them.
 */
package com.fennoto.css.trade;

final class DataTableFetchTask implements Runnable {
	final DataTableTemplateHandler handler;

	DataTableFetchTask(DataTableTemplateHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
			handler.activity.rows = handler.activity.buildRows(handler.activity.dataModel);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, rows is nulled so the render step shows an empty table.
			handler.activity.rows = null;
		}
		handler.activity.handler.sendEmptyMessage(1);
	}

}
