/*
 * Row-click listener for the order list that calls loadSelectedOrder on the buy/sell activity,
 * reached through the filler's owning handler. The row index is not used.
 */
package com.fennoto.css.trade;

import com.fennoto.common.common.component.DataTable;

final class OrderRowClickListener implements DataTable.OnRowClickListener {
	final OrderTableFiller loader;

	OrderRowClickListener(OrderTableFiller loader) {
		this.loader = loader;
	}

	@Override
	public final void onRowClick(int rowIndex) {
		loader.owner.activity.loadSelectedOrder();
	}
}
