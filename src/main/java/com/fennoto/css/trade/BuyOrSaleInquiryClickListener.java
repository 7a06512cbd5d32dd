/*
 * Tab listener for the buy/sell screen that opens the inquiry screen when the clicked index equals
 * the resource id of the inquiry_text string; any other index does nothing.
 */
package com.fennoto.css.trade;

import android.content.Intent;

import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.service.GlobalUtil;

final class BuyOrSaleInquiryClickListener implements ToolBarMember.OnTabClickListener {
	final BuyOrSaleActivity activity;

    BuyOrSaleInquiryClickListener(BuyOrSaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabClick(int index) {
        if (index == GlobalUtil.getResourcesID(activity.resources, "inquiry_text", "string")) {
            Intent intent = new Intent();
            intent.setClass(activity, InquiryActivity.class);
            // Reorder-to-front brings an existing inquiry activity forward instead of stacking a
            // new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }
}
