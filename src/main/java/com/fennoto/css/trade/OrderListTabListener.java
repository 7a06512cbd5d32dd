/*
 * Switches OrderList between today's orders, today's trades, order history and trade history by
 * setting queryType, then updates the top toolbar label and reloads. Today's orders keep a
 * sub-filter of 1, 2 or 3 and show the bottom switch menu. The other views use 6, 4 and 7 and hide
 * that menu. Every tap, matched or not, clears the model, rebuilds the table, shows progress and
 * loads in the background.
 */
package com.fennoto.css.trade;

import android.view.View;

import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.market.service.GlobalUtil;

final class OrderListTabListener implements OnTabClickListener {
    final OrderList orderList;

    OrderListTabListener(OrderList list) {
        this.orderList = list;
    }

    @Override
    public void onTabClick(int resourceId) {
        // temp keeps the type from before this tap, so today's orders can restore the earlier
        // filter. From 2 it stays 2; from 6, a non-filter type, it falls back to 1.
        int temp = this.orderList.queryType;
        if (resourceId == GlobalUtil.getResourcesID(
                this.orderList.res, "trade_today_order", "string")) {
            // After this guard queryType is always 1, 2 or 3, so one switch case always selects a
            // filter toolbar item.
            if (temp != 1 && temp != 2 && temp != 3)
                this.orderList.queryType = 1;
            switch (this.orderList.queryType) {
                case 1:
                    this.orderList.orderFilterToolBar.setSelectResourceID(GlobalUtil
                            .getResourcesID(this.orderList.res,
                                    "trade_all_orders", "string"));
                    break;
                case 2:
                    this.orderList.orderFilterToolBar.setSelectResourceID(GlobalUtil
                            .getResourcesID(this.orderList.res,
                                    "trade_finished_orders", "string"));
                    break;
                case 3:
                    this.orderList.orderFilterToolBar.setSelectResourceID(GlobalUtil
                            .getResourcesID(this.orderList.res,
                                    "trade_unfinished_orders", "string"));
                    break;
            }
            this.orderList.bottomSwitchMenu.setVisibility(View.VISIBLE);
        } else if (resourceId == GlobalUtil.getResourcesID(
                this.orderList.res, "trade_today_tradeorder", "string"))
        {
            this.orderList.queryType = 6;
            this.orderList.bottomSwitchMenu.setVisibility(View.GONE);
        } else if (resourceId == GlobalUtil.getResourcesID(
                this.orderList.res, "trade_history_order", "string")) {
            this.orderList.queryType = 4;
            this.orderList.bottomSwitchMenu.setVisibility(View.GONE);
        } else if (resourceId == GlobalUtil.getResourcesID(
                this.orderList.res, "trade_history_tradeorder", "string"))
        {
            this.orderList.queryType = 7;
            this.orderList.bottomSwitchMenu.setVisibility(View.GONE);
        }
        // getButtonTextId is called after queryType is set, so it sees the new value.
        this.orderList.topToolBar.setButtonText(this.orderList.getButtonTextId());
        this.orderList.clearDataModel();
        this.orderList.setupTable();
        this.orderList.progressDialog.show();
        this.orderList.loadDataInBackground();
    }
}
