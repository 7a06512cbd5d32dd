/*
 * Row-click listener that ignores which row was tapped and forwards every click to the activity's
 * onEnterPressed.
 */
package com.fennoto.css.trade;

import com.fennoto.common.common.component.DataTable;

final class DataTableRowClickListener implements DataTable.OnRowClickListener {
	final DataTableTemplateActivity activity;

	DataTableRowClickListener(DataTableTemplateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRowClick(int rowIndex) {
		activity.onEnterPressed();
	}
}
