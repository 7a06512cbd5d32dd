/*
 * Switches the buy/sell screen between three modes by setting pendingType from the clicked tab's
 * string resource id: buy, sell, or change (updateDataType). It then clears the form fields, the
 * price display and the cached quote data, and calls onResume.
 */
package com.fennoto.css.trade;

import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;

final class BuyOrSaleTabClickListener implements ToolBarMember.OnTabClickListener {
	final BuyOrSaleActivity activity;

	BuyOrSaleTabClickListener(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTabClick(int index) {
		if (index == GlobalUtil.getResourcesID(activity.resources, "trade_buy_alert_ok", "string")) {
			activity.pendingType = activity.buyType;
		} else if (index == GlobalUtil.getResourcesID(activity.resources, "trade_sale_alert_ok", "string")) {
			activity.pendingType = activity.saleType;
		} else if (index == GlobalUtil.getResourcesID(activity.resources, "trade_bottom_change", "string")) {
			activity.pendingType = activity.updateDataType;
		}
		// The reset runs for every index. An index matching none of the three ids still clears the
		// form but leaves pendingType unchanged.
		activity.stockCodeEdit.setText("");
		activity.stockNumberEdit.setText("");
		activity.stockPriceEdit.setText("");
		activity.stockNameView.setText("- -");
		activity.maxView.setText("- -");
		activity.totalView.setText("- -");
		activity.priceButton.setText(">");
		activity.clearPriceDisplay();
		// Only a loaded stock triggers the channel request on its reqCode. Nulling it afterwards
		// means later clicks skip that request.
		if (activity.stockInfo != null) {
			activity.dataService.requestItemChannel(activity.stockInfo.reqCode, 0, 3);
			activity.stockInfo = null;
		}
		activity.priceDepth = null;
		activity.stockPrice = null;
		activity.onResume();
	}
}
