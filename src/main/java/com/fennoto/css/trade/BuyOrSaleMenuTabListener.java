/*
 * Routes bottom-menu taps on the buy/sell screen by comparing the tapped id with ids resolved from
 * resource names. Position opens FundsActivity, order opens BuyOrSaleActivity with type "B", query
 * opens OrderList with int type 7, and setting opens SystemActivity. Refresh acts only when
 * orderType matches updateDataType. Back either resets an update form in place or goes to
 * MainActivity.
 */
package com.fennoto.css.trade;

import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.GlobalUtil;

final class BuyOrSaleMenuTabListener implements OnTabClickListener {
    final BuyOrSaleActivity activity;

    BuyOrSaleMenuTabListener(BuyOrSaleActivity bottomToolBarListener) {
        this.activity = bottomToolBarListener;
    }

    @Override
    public void onTabClick(int resourceId) {
        // Ids are resolved on every tap. An id that matches none of the names falls through every
        // branch and does nothing.
        if (resourceId == GlobalUtil.getResourcesID(this.activity.resources,
                "bottom_menu_position", "string")) {
            Intent intent = new Intent();
            intent.setClass(this.activity, FundsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.activity.startActivity(intent);
        } else if (resourceId == GlobalUtil.getResourcesID(
                this.activity.resources, "bottom_menu_order", "string")) {
            Intent intent = new Intent();
            // The order tab targets this same activity class. REORDER_TO_FRONT brings an existing
            // instance forward rather than creating another.
            intent.putExtra("type", "B");
            intent.setClass(this.activity, BuyOrSaleActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else if (resourceId == GlobalUtil.getResourcesID(
                this.activity.resources, "bottom_menu_query", "string")) {
            Intent intent = new Intent();
            intent.setClass(this.activity, OrderList.class);

            Bundle bundle = new Bundle();
            // The query type is sent as an int inside a Bundle, while the order tab sends its type
            // as a String extra. Each receiver must read the key with the matching getter.
            bundle.putInt("type", 7);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.activity.startActivity(intent);
        } else if (resourceId == GlobalUtil.getResourcesID(
                this.activity.resources, "bottom_menu_setting", "string")) {
            Intent intent = new Intent();
            intent.setClass(this.activity, SystemActivity.class);
            this.activity.startActivity(intent);
        } else if (resourceId == GlobalUtil.getResourcesID(
                this.activity.resources, "bottom_menu_refresh", "string")) {
            // equals is called on updateDataType, so that field must be non-null when refresh is
            // tapped.
            if (this.activity.updateDataType.equals(activity.orderType))
                this.activity.showProgress();
        } else if (resourceId == GlobalUtil.getResourcesID(
                this.activity.resources, "bottom_menu_back", "string")) {
            // In update mode, back does not leave the screen. pendingType returns to
            // updateDataType, the inputs are blanked and the labels reset to "- -".
            if ("UPDATE".equals(this.activity.orderType)) {
                this.activity.pendingType = this.activity.updateDataType;
                this.activity.stockCodeEdit.setText("");
                this.activity.stockPriceEdit.setText("");
                this.activity.stockNumberEdit.setText("");
                this.activity.stockNameView.setText("- -");
                this.activity.maxView.setText("- -");
                this.activity.totalView.setText("- -");
                this.activity.priceButton.setText("...");
                this.activity.clearPriceDisplay();
                if (this.activity.stockInfo != null) {
                    // The channel request uses stockInfo.reqCode with arguments 0 and 3. It has to
                    // run before stockInfo is nulled on the next line, or the code would be lost.
                    this.activity.dataService.requestItemChannel(
                            this.activity.stockInfo.reqCode, 0, 3);
                    this.activity.stockInfo = null;
                }
                this.activity.priceDepth = null;
                this.activity.stockPrice = null;
                // onResume is called directly, not through the lifecycle, to rebuild the screen
                // from the cleared fields.
                this.activity.onResume();
            } else {
                Intent intent = new Intent();
                intent.setClass(this.activity, MainActivity.class);
                this.activity.startActivity(intent);
            }
        }
    }

}
