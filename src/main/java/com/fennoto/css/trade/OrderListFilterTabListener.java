/*
 * Switches OrderList between all, finished and unfinished orders by setting queryType to 1, 2 or
 * 3. It then clears the model, rebuilds the table, shows progress and starts a background load, in
 * that order. An unmatched id keeps the old queryType but still runs the full reload.
 */
package com.fennoto.css.trade;

import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.market.service.GlobalUtil;

final class OrderListFilterTabListener implements OnTabClickListener {
    final OrderList orderList;

    OrderListFilterTabListener(OrderList list) {
        this.orderList = list;
    }

    @Override
    public void onTabClick(int resourceId) {
        if (resourceId == GlobalUtil.getResourcesID(
                this.orderList.res, "trade_all_orders", "string")) {
            this.orderList.queryType = 1;
        } else if (resourceId == GlobalUtil
                .getResourcesID(this.orderList.res,
                        "trade_finished_orders", "string")) {
            this.orderList.queryType = 2;
        } else if (resourceId == GlobalUtil.getResourcesID(
                this.orderList.res, "trade_unfinished_orders", "string"))
        {
            this.orderList.queryType = 3;
        }
        this.orderList.clearDataModel();
        this.orderList.setupTable();
        this.orderList.progressDialog.show();
        this.orderList.loadDataInBackground();
    }
}
