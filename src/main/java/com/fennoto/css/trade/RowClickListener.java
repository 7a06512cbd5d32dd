/*
 * Forwards a clicked DataTable row index to FundsActivity.tryAutoConnect.
 */
package com.fennoto.css.trade;

import com.fennoto.common.common.component.DataTable;

final class RowClickListener implements DataTable.OnRowClickListener {

    final FundsActivity activity;

    RowClickListener(FundsActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onRowClick(int row) {
        this.activity.tryAutoConnect(row);
    }

}
