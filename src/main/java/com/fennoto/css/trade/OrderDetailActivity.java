/*
 * Shows a single order or trade record as a labelled detail page. The integer "type" extra is read
 * in onResume before the base class resumes, and setLabels, getPageTitle and fillValues each
 * switch on it. Types 1–4 and 6 treat the data as an OrderDetail with the order title array, and
 * type 7 treats it as a TradeInfo with the trade-history title array. For a rejected order,
 * fillValues makes one extra service call to fetch the reject reason. The bottom toolbar offers
 * previous, next and back, all routed to one OrderDetailTabClickListener.
 */
package com.fennoto.css.trade;

import android.widget.TextView;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.labels.TradeLabels;
import com.fennoto.css.trade.model.OrderDetail;
import com.fennoto.css.trade.model.TradeInfo;
import com.fennoto.css.trade.service.ErrorMessages;
import com.fennoto.css.trade.service.TradeDataService;

public class OrderDetailActivity extends DetailTemplateActivity {
	
	/**
	 * Copied from the intent's "type" extra on every resume, using the same codes as
	 * OrderList.queryType; values outside 1–4, 6 and 7 give null labels, an empty title and no
	 * filled fields.
	 */
	private int orderType;
	
	@Override
	protected final CharSequence[] setLabels() {
		// Stays null for any type without a case, for example 5.
		CharSequence[] labels = null;
		switch(this.orderType){
			case 1:
			case 3:
			case 2:
			case 4:
			case 6:
				labels = res.getTextArray(GlobalUtil.getResourcesID(res, "css_trade_orderlist_detail_titles", "array"));
				break;
			case 7:
				// Type 7 uses the same title array that OrderList uses as its table header for
				// trades, so detail labels line up with list columns.
				labels = res.getTextArray(GlobalUtil.getResourcesID(res, "css_trade_history_trade_titles", "array"));
				break;
		}
		return labels;
	}
	
	@Override
	protected final void fillValues(TextView[] fields, Object dataModel) {
		if(dataModel != null){
			if(dataModel instanceof OrderDetail){
				OrderDetail order = (OrderDetail)dataModel;
				// Left empty unless the status is REJ, so field 12 is blanked for every other
				// order instead of keeping text from an earlier record.
				String statusReason = "";
				if("REJ".equals(order.statusSummary)){
					//请求Reject Reasons
					statusReason = TradeDataService.getInstance(0).GetREJReason(order.orderId);
				}
						
				// These field indices match the column indices OrderList.buildRows writes for
				// order rows, with index 12 added for the reject reason.
				switch(orderType){
					case 1:
					case 3:
					case 2:
					case 4:
					case 6:
						// OrderList.buildRows replaces entryId with the looked-up stock name, so
						// field 0 shows a name rather than an id.
						fields[0].setText(order.entryId);
						fields[9].setText(order.orderId);
		                fields[1].setText(TradeLabels.getStatusLabel(res, order.statusSummary, order.statusSummary));
		                fields[6].setText(TradeLabels.getSideLabel(res, order.side, order.side));
		                fields[11].setText(order.stockCode);//股票代码
		                fields[2].setText(order.orderPrice);
		                // Quantities go through the same volumeFormat and backPointZero pair as
		                // the list rows, so both pages render a quantity identically.
		                fields[3].setText(NumberUtil.backPointZero(NumberUtil.volumeFormat(order.orderQty, GlobalUtil.language, true)));
		                fields[4].setText(NumberUtil.backPointZero(NumberUtil.volumeFormat(order.filledQty, GlobalUtil.language, true)));
		                fields[5].setText(order.endPrice);
		                fields[8].setText(order.getFormattedDate());
		                fields[7].setText(TradeLabels.getOfferTypeLabel(res, order.orderType, order.orderType));
		                fields[10].setText(TradeLabels.getMarketLabel(res, order.remarks, order.remarks));
		                fields[12].setText(statusReason);
						break;
				}
			}else if(dataModel instanceof TradeInfo){
				// A TradeInfo is filled only under type 7; under any other type the fields keep
				// their previous text.
				switch(orderType){
					case 7:
						TradeInfo trade = (TradeInfo)dataModel;
						fields[0].setText(trade.stockName);
		                fields[5].setText(trade.tradeTime);
		                fields[1].setText(TradeLabels.getSideLabel(res, trade.side, trade.side));
		                fields[7].setText(trade.stockCode);
		                fields[3].setText(NumberUtil.backPointZero(NumberUtil.volumeFormat(trade.quantity, GlobalUtil.language, true)));
		                fields[2].setText(trade.tradePrice);
		                fields[4].setText(trade.tradeAmount);
		                fields[6].setText(TradeLabels.getMarketLabel(res, trade.market, trade.market));
		                break;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Read before super.onResume so the base class's resume work already sees the current
		// type.
		this.orderType = this.getIntent().getExtras().getInt("type");
		super.onResume();
	}
	
	@Override
	protected final void setupBottomToolBar(ToolBar toolBar) {
		// Members are added in the order previous, next, back.
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_prev", "string"), GlobalUtil.getResourcesID(res, "menu_shangyi1", "drawable"), GlobalUtil.getResourcesID(res, "menu_shangyi2", "drawable")));
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_next", "string"), GlobalUtil.getResourcesID(res, "menu_xiayi1", "drawable"), GlobalUtil.getResourcesID(res, "menu_xiayi2", "drawable")));
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_back", "string"), GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
	    OrderDetailTabClickListener tabClickListener = new OrderDetailTabClickListener(this);
	    toolBar.setmOnTabClickListener(tabClickListener);
	}

	@Override
	protected final String getPageTitle() {
		String title = "";
    	// Type 6 uses order labels in setLabels but the trade-detail title here; both titles end
    	// with the account number in brackets.
    	switch(orderType){
			case 1:
			case 3:
			case 2:
			case 4:
				title = res.getString(GlobalUtil.getResourcesID(res, "trade_orderdetail", "string")) + "[" + ErrorMessages.userInfo.accountNo + "]";
				break;
			case 6:
			case 7:
				title = res.getString(GlobalUtil.getResourcesID(res, "trade_tradedetail", "string")) + "[" + ErrorMessages.userInfo.accountNo + "]";
				break;
    	}
	    return title;
	}

	@Override
	protected final void onDataLoaded() {
		backToPrevActivity(false);
	}

	@Override
	protected final int getButtonTextId() {
		return GlobalUtil.getResourcesID(res, "bottom_back", "string");
	}

}
