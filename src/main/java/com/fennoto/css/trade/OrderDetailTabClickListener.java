/*
 * Toolbar handler for the order detail screen: the previous and next tabs call showPrevious and
 * showNext, and the back tab calls backToPrevActivity with false. Tab IDs are matched against
 * string resource IDs.
 */
package com.fennoto.css.trade;

import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;

final class OrderDetailTabClickListener implements ToolBarMember.OnTabClickListener {
    final OrderDetailActivity owner;

    OrderDetailTabClickListener(OrderDetailActivity activity) {
        owner = activity;
    }

    public final void onTabClick(int tabViewId) {
        if (tabViewId == GlobalUtil.getResourcesID(owner.res, "menu_prev", "string")) {
            owner.showPrevious();
        } else if (tabViewId == GlobalUtil.getResourcesID(owner.res, "menu_next", "string")) {
            owner.showNext();
        } else if (tabViewId == GlobalUtil.getResourcesID(owner.res, "bottom_menu_back", "string")) {
            owner.backToPrevActivity(false);
        }
    }
}
