/*
 * Routes bottom-menu taps on the password screen by matching the tapped id against ids resolved
 * from names. Position opens FundsActivity, order opens BuyOrSaleActivity with type "B", query
 * opens OrderList with int type 7, setting opens SystemActivity and back opens MainActivity.
 * Refresh is matched but does nothing. Only setting and back start without REORDER_TO_FRONT.
 */
package com.fennoto.css.trade;

import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.GlobalUtil;

final class PassMenuTabListener implements OnTabClickListener {
    final PassActivity activity;

    PassMenuTabListener(PassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabClick(int resourceId) {
        if (resourceId == GlobalUtil.getResourcesID(this.activity.res,
                "bottom_menu_position", "string")) {
            Intent intent = new Intent();
            intent.setClass(this.activity, FundsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.activity.startActivity(intent);
        } else if (resourceId == GlobalUtil.getResourcesID(this.activity.res,
                "bottom_menu_order", "string")) {
            Intent intent = new Intent();
            // The order tab's type is a String extra, while the query tab sends an int in a
            // Bundle. A receiver must read each with the matching getter.
            intent.putExtra("type", "B");
            intent.setClass(this.activity, BuyOrSaleActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.activity.startActivity(intent);
        } else if (resourceId == GlobalUtil.getResourcesID(this.activity.res,
                "bottom_menu_query", "string")) {
            Intent intent = new Intent();
            intent.setClass(this.activity, OrderList.class);

            Bundle bundle = new Bundle();
            bundle.putInt("type", 7);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.activity.startActivity(intent);
        } else if (resourceId == GlobalUtil.getResourcesID(this.activity.res,
                "bottom_menu_setting", "string")) {
            Intent intent = new Intent();
            intent.setClass(this.activity, SystemActivity.class);
            this.activity.startActivity(intent);
        } else if (resourceId == GlobalUtil.getResourcesID(this.activity.res,
                "bottom_menu_refresh", "string")) {
            // refresh has nothing to do on this screen
        } else if (resourceId == GlobalUtil.getResourcesID(this.activity.res,
                "bottom_menu_back", "string")) {
            Intent intent = new Intent();
            intent.setClass(this.activity, MainActivity.class);
            // MainActivity is started without finishing this screen, so the password screen stays
            // in the task beneath it.
            this.activity.startActivity(intent);
        }

    }
}
