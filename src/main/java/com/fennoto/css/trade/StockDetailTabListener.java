/*
 * Dispatches toolbar taps on the stock detail screen. menu_prev and menu_next page through
 * entries, and menu_sell calls the static openSellOrder with this activity. bottom_menu_back calls
 * backToPrevActivity with false. Ids are resolved from names on each tap, and any other id is
 * ignored.
 */
package com.fennoto.css.trade;

import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.market.service.GlobalUtil;

final class StockDetailTabListener implements OnTabClickListener {
    final StockDetailActivity activity;

    StockDetailTabListener(StockDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabClick(int resourceId) {
        if (resourceId == GlobalUtil.getResourcesID(this.activity.res,
                "menu_prev", "string")) {
            this.activity.showPrevious();
        } else if (resourceId == GlobalUtil.getResourcesID(
                this.activity.res, "menu_next", "string")) {
            this.activity.showNext();
        } else if (resourceId == GlobalUtil.getResourcesID(
                this.activity.res, "menu_sell", "string")) {
            StockDetailActivity.openSellOrder(this.activity);
        } else if (resourceId == GlobalUtil.getResourcesID(
                this.activity.res, "bottom_menu_back", "string")) {
            this.activity.backToPrevActivity(false);
        }
    }
}
