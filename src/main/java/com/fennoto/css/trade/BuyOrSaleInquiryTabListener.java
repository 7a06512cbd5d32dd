/*
 * Opens the inquiry screen from the buy/sell screen's toolbar when the clicked index equals the
 * inquiry_text string resource id, and ignores every other tab.
 */
package com.fennoto.css.trade;

import android.content.Intent;

import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.service.GlobalUtil;

final class BuyOrSaleInquiryTabListener implements ToolBarMember.OnTabClickListener {
	final BuyOrSaleActivity activity;

	BuyOrSaleInquiryTabListener(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTabClick(int index) {
		if (index == GlobalUtil.getResourcesID(activity.resources, "inquiry_text", "string")) {
			Intent intent = new Intent();
			intent.setClass(activity, InquiryActivity.class);
			// Reorder-to-front reuses a running inquiry activity rather than starting another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		}
	}
}
