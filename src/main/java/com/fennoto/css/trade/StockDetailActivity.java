/*
 * Detail page for one holding, built on DetailTemplateActivity. It supplies the labels array, the
 * page title with the account number, the back button text and a bottom toolbar with menu_prev,
 * menu_next and menu_sell members. fillValues writes a HoldingInfo into ten value views.
 * openSellOrder starts BuyOrSaleActivity with type "S" and the selected holding's instrument code.
 */
package com.fennoto.css.trade;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.labels.TradeLabels;
import com.fennoto.css.trade.model.HoldingInfo;
import com.fennoto.css.trade.service.ErrorMessages;

public class StockDetailActivity extends DetailTemplateActivity {

	// 打开卖出下单页面，带上当前持仓的代码
	static void openSellOrder(StockDetailActivity activity) {
		// If the model is missing or empty, the intent carries only type "S" and no stockCode.
		Intent intent = new Intent();
		intent.setClass(activity, BuyOrSaleActivity.class);
		Bundle bundle = new Bundle();
		if (activity.model != null && activity.model.getItems().size() > 0) {
			// index is used as it is, so it must be a valid index into the records.
			bundle.putSerializable("stockCode", ((HoldingInfo) activity.model.getItems().get(activity.index)).instrumentCode);
		}
		bundle.putSerializable("type", "S");
		intent.putExtras(bundle);
		// An already open BuyOrSaleActivity is brought forward instead of starting a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}

	@Override
	protected final void setupBottomToolBar(ToolBar tb) {
		tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
				this.res, "menu_prev", "string"), GlobalUtil.getResourcesID(this.res,
				"menu_shangyi1", "drawable"), GlobalUtil.getResourcesID(this.res,
				"menu_shangyi2", "drawable")));
		tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
				this.res, "menu_next", "string"), GlobalUtil.getResourcesID(this.res,
				"menu_xiayi1", "drawable"), GlobalUtil.getResourcesID(this.res,
				"menu_xiayi2", "drawable")));
		tb.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
				this.res, "menu_sell", "string"), GlobalUtil.getResourcesID(this.res,
				"menu_maichu", "drawable"), GlobalUtil.getResourcesID(this.res,
				"menu_maichu", "drawable")));
		tb.setmOnTabClickListener(new StockDetailTabListener(this));
	}

	@Override
	protected final void fillValues(TextView[] valueViews, Object obj) {
		// Data that is not a HoldingInfo is skipped silently, so the views keep their old text.
		if (obj == null || !(obj instanceof HoldingInfo))	return;
			
		HoldingInfo record = (HoldingInfo) obj;
		// marketCode is shown when it is set; if it is null or empty, instrumentCode is used
		// instead.
		String code = record.marketCode;
		if (code == null || "".equals(code)) {
			code = record.instrumentCode;
		}
		
		// Indexes 0 to 9 are all written, so valueViews needs at least ten entries. View 1 gets
		// the code chosen above and view 0 always gets instrumentCode.
		valueViews[1].setText(code);
		valueViews[0].setText(record.instrumentCode);
		
		valueViews[2].setText(TradeLabels.getMarketLabel(res, record.exchangeCode, record.exchangeCode));
		valueViews[3].setText(NumberUtil.decimalFormat(record.quantity, record.decimalPlaces));
		valueViews[4].setText(NumberUtil.backPointZero(record.profitLoss));
		valueViews[5].setText(NumberUtil.backPointZero(record.positionPrice));
		valueViews[6].setText(NumberUtil.decimalFormat(record.getMarketValue(), record.decimalPlaces));
		valueViews[7].setText(NumberUtil.decimalFormat(record.getCostValue(), record.decimalPlaces));
		valueViews[8].setText(NumberUtil.decimalFormat(record.getProfitLossAmount(), record.decimalPlaces));
		
		String temp;
		// A rate of exactly -1 is shown as "-". Any other rate is multiplied by 100, formatted
		// with the record's decimal places, stripped of commas and suffixed with "%". For example,
		// 0.1234 becomes 12.34 before formatting.
		double v = record.getProfitLossRate();
		if (v == -1) {
			temp = "-";
		} else {
			temp = NumberUtil.decimalFormat(v * 100, record.decimalPlaces);
			temp = temp.replace(",", "") + "%";
		}
		
		valueViews[9].setText(temp);
	}	
	
	@Override
	protected final CharSequence[] setLabels() {
		return res.getStringArray(GlobalUtil.getResourcesID(res, "css_trade_stock_titles", "array"));
	}

	@Override
	protected final void onDataLoaded() {
		this.backToPrevActivity(false);
	}
	
	@Override
	protected final int getButtonTextId() {
		return GlobalUtil.getResourcesID(res, "bottom_back", "string");
	}

	@Override
	protected final String getPageTitle() {
		// The title is the resource string followed by "[accountNo]", read when the template asks
		// for it.
		return res.getString(GlobalUtil.getResourcesID(
				res, "trade_stock_detail", "string"
				))
				+ "["
				+ ErrorMessages.accountNo
				+ "]";
	}

	@Override
	protected final void setupTouchListener() {
		super.setupTouchListener();
	}
	
}
