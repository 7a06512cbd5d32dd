/*
 * Lists orders or trades for the logged-in account in a data table, with queryType deciding what
 * is fetched, how it is filtered, which headers and column widths apply and what the main button
 * does. Types 1, 2, 3 and 6 all fetch today's order list: type 1 keeps every order, 2 keeps only
 * statuses FEX, DEL, REJ and CAN, 3 keeps the rest, and 6 keeps FEX and PEX. Types 4 and 7 fetch
 * order or trade history over a date range taken from the intent. buildRows fetches stock names
 * for all rows in one call and writes them back into the models, and row selection and the detail
 * page read those names later. Enter opens OrderDetailActivity with the model, selected row and
 * queryType.
 */
package com.fennoto.css.trade;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.labels.TradeLabels;
import com.fennoto.css.trade.model.ListRecord;
import com.fennoto.css.trade.model.OrderDetail;
import com.fennoto.css.trade.model.PositionList;
import com.fennoto.css.trade.model.TradeInfo;
import com.fennoto.css.trade.rsaservice.RSADataServiceImpl;
import com.fennoto.css.trade.service.ErrorMessages;
import com.fennoto.css.trade.service.TradeDataService;

import java.util.Calendar;
import java.util.Vector;

public class OrderList extends DataTableTemplateActivity {
	
	/**
	 * Layout slot that receives the four-tab order-kind toolbar built in onCreate.
	 */
	private LinearLayout topSwitchMenu;
	private ToolBar orderKindToolBar;
	private OnTabClickListener topTabListener;
	
	/**
	 * Layout slot that receives the three-tab status-filter toolbar built in onCreate.
	 */
	LinearLayout bottomSwitchMenu;
	ToolBar orderFilterToolBar;
	private OnTabClickListener bottomTabListener;
	
	/**
	 * Filled only by initDateRange, which runs only for types 4 and 7; for other types they stay
	 * null.
	 */
	protected Calendar startDate;
	protected Calendar endDate;
	
	/**
	 * Nothing in this class reassigns it after the default of 1.
	 */
	int queryType = 1;
	
	/**
	 * Reads the "begin" and "end" Calendar extras; if either is missing, both are replaced, so a
	 * half-supplied range is never used.
	 */
	private void initDateRange(){
		//根据上个页面指定日期范围查询，参数类型是Calendar
		Bundle bundle = this.getIntent().getExtras();
		startDate = (Calendar) bundle.getSerializable("begin");
		endDate = (Calendar) bundle.getSerializable("end");
		//避免日期是空的，如果是则给一个缺省日期，七天前到现在
		if (startDate == null || endDate == null) {
			endDate = Calendar.getInstance();
			startDate = Calendar.getInstance();
			// Calendar.add carries across months: run on March 3 in a non-leap year, the start
			// becomes February 24.
			startDate.add(Calendar.DAY_OF_MONTH, -7);
		}
	}
	
	@Override
	protected final int getItemColor(Object item){
		// Falls back to the base color for other item types. Side "B" picks stock color 0, "S"
		// picks 1, and any other side picks 2.
		int defColor = super.getItemColor(item);
		if(item != null && item instanceof OrderDetail){
			OrderDetail order = (OrderDetail)item;
			defColor = "B".equals(order.side) ? GlobalUtil.getStockColor(res, GlobalUtil.usage, 0) : ("S".equals(order.side) ? GlobalUtil.getStockColor(res, GlobalUtil.usage, 1) : GlobalUtil.getStockColor(res, GlobalUtil.usage, 2));
		}else if(item != null && item instanceof TradeInfo){
			TradeInfo tradeInfo = (TradeInfo)item;
			defColor = "B".equals(tradeInfo.side) ? GlobalUtil.getStockColor(res, GlobalUtil.usage, 0) : ("S".equals(tradeInfo.side) ? GlobalUtil.getStockColor(res, GlobalUtil.usage, 1) : GlobalUtil.getStockColor(res, GlobalUtil.usage, 2));
		}
		return defColor;
	}

	@Override
	protected final ListRecord queryData(TradeDataService service) {
		ListRecord result = null;
		switch(queryType){
	        case 1:
	                result = service.getOrderList();
	                break;
	        case 3:
	        	// Keeps orders whose status is none of the four final ones. For statuses [FEX,
	        	// PEX, CAN] only PEX remains. The filtered vector replaces items on the returned
	        	// object, and a null list leaves the result null.
	        	com.fennoto.css.trade.model.OrderList temp = service.getOrderList();
        		if (temp != null) {
        			Vector<Object> items = new Vector<Object>();
        			for(int i = 0, iSize = temp.items.size(); i < iSize; ++i){
        				OrderDetail order = (OrderDetail) temp.items.get(i);
        				// 4種狀態：FEX，DEL，REJ，CAN
        				if (!"FEX".equals(order.statusSummary) && !"DEL".equals(order.statusSummary) && !"REJ".equals(order.statusSummary) && !"CAN".equals(order.statusSummary)) {
        					items.add(order);
        				}
            		}
            		temp.items = items;
                    result = temp;
        		}
	            break;
	        case 2:
	        	// Complement of type 3: for [FEX, PEX, CAN] it keeps FEX and CAN.
	        	com.fennoto.css.trade.model.OrderList temp2 = service.getOrderList();
        		if (temp2 != null) {
        			Vector<Object> items = new Vector<Object>();
        			for(int i = 0, iSize = temp2.items.size(); i < iSize; ++i){
        				OrderDetail order = (OrderDetail) temp2.items.get(i);
        				//4種狀態：FEX，DEL，REJ，CAN
        				if("FEX".equals(order.statusSummary)|| "DEL".equals(order.statusSummary) || "REJ".equals(order.statusSummary) || "CAN".equals(order.statusSummary)){
                            items.add(order);
                        }
            		}
            		temp2.items = items;
                    result = temp2;
        		}
	            break;
	        case 4:
	        	// The range is re-read from the intent on each query and sent to the service as
	        	// yyyyMMdd strings.
	        	initDateRange();
	            result = service.getOrderHistory(Tools.calendarToString(startDate, "yyyyMMdd"),Tools.calendarToString(endDate, "yyyyMMdd"));
	            break;
	        case 6:
		        com.fennoto.css.trade.model.OrderList temp1 = service.getOrderList();
		        // 2種狀態：FEX，PEX
		        Vector<Object> items = new Vector<Object>();
		        if(temp1 != null) {
		        	for(int i = 0, iSize = temp1.items.size(); i < iSize; ++i){
			        	OrderDetail order = (OrderDetail) temp1.items.get(i);
			        	// For [FEX, PEX, CAN] this keeps FEX and PEX.
			        	if("FEX".equals(order.statusSummary) || "PEX".equals(order.statusSummary)){
			        		items.add(order);
			        	}
			        }
		        	temp1.items = items;
				    result = temp1;
		        }
	            break;
	        case 7:
	        	initDateRange();
	            result = service.getTradeHistory(Tools.calendarToString(startDate, "yyyyMMdd"),Tools.calendarToString(endDate, "yyyyMMdd"));
	            break;
	        // Unknown types return null, so no rows are built.
	        default:
	                break;
		}
		return result;
	}

	@Override
	protected final void computeColumnWidths(int[] colWidths) {
		switch(queryType){
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
				for(int i = 0; i < colWidths.length; ++i){
					if(i == 8){
	                	colWidths[i] = textWidth12;
	                }else if(i == 7){
	                	colWidths[i] = textWidth10;
	                }else if(i == 0){
	                	colWidths[i] = textWidth12;
	                }else{
	                	colWidths[i] = narrowTextWidth;
	                }
				}
				break;
			case 7:
				for(int i = 0; i < colWidths.length; ++i){
					if(i == 0){
	                	colWidths[i] = textWidth12;
	                }else if(i == 4){
	                	colWidths[i] = textWidth10;
	                }else{
	                	colWidths[i] = narrowTextWidth;
	                }
				}
				break; 
		}
	}
	
	@Override
	protected final CharSequence[][] buildRows(ListRecord model){
		// A non-null code is treated as a response with no usable rows, and an empty item list
		// also yields null rather than a zero-row table.
		if(model == null || model.code != null) return null;
		int dataItemCount = model.getItems().size();
		if(dataItemCount == 0) return null;
		// The row width comes from the header for queryType, so a model.OrderList under type 7,
		// or a PositionList under another type, leaves its rows null.
		CharSequence[][] data = new CharSequence[dataItemCount][getHeaderTitles().length];
		
		if(model != null && model instanceof com.fennoto.css.trade.model.OrderList){
			com.fennoto.css.trade.model.OrderList orderList = (com.fennoto.css.trade.model.OrderList)model;
			
			// Each lookup key is the currency code derived from remarks followed by the stock
			// code. One getStockNames call serves all rows, and its results are indexed in item
			// order.
			String[] codes = new String[dataItemCount];
			for(int i = 0; i < dataItemCount; ++i){
				codes[i] =this.getCurrencyCode(((OrderDetail)orderList.items.get(i)).remarks) + ((OrderDetail)orderList.items.get(i)).stockCode;
			}
			TradeDataService tradeService = TradeDataService.getInstance(0);
			// The cast requires TradeDataService.getInstance(0) to return an RSADataServiceImpl at
			// runtime, or a ClassCastException is thrown.
			String stockNames[] = ((RSADataServiceImpl)tradeService).getStockNames(codes);
			
			OrderDetail order;
			switch(queryType){
				case 1:
				case 3:
				case 2:
				case 4:
				case 6:
					for(int i = 0; i < dataItemCount; ++i){
		                order = (OrderDetail) (orderList.items.get(i));
		                // Overwrites the model's entryId with the looked-up name, so getFieldNames
		                // and OrderDetailActivity later read a name from this field.
		                order.entryId = stockNames[i];
		                // Column indices here match the field indices in
		                // OrderDetailActivity.fillValues.
		                data[i][0] = order.entryId;
		                data[i][9] = order.orderId;
		                data[i][1] = TradeLabels.getStatusLabel(res, order.statusSummary, order.statusSummary);
		                data[i][6] = TradeLabels.getSideLabel(res, order.side, order.side);
		                data[i][11] = order.stockCode;
		                data[i][2] = order.orderPrice;
		                data[i][3] = NumberUtil.backPointZero(NumberUtil.volumeFormat(order.orderQty, GlobalUtil.language, true));
		                data[i][4] = NumberUtil.backPointZero(NumberUtil.volumeFormat(order.filledQty, GlobalUtil.language, true));
		                data[i][5] = order.endPrice;
		                data[i][8] = order.getFormattedDate();
		                data[i][7] = TradeLabels.getOfferTypeLabel(res, order.orderType, order.orderType);
		                data[i][10] = TradeLabels.getMarketLabel(res, order.remarks, order.remarks);
		            }
	                break;
			}
		}else if(model != null && model instanceof PositionList){
			PositionList positionList = (PositionList)model;
			String[] codes = new String[dataItemCount];
			for(int i = 0; i < dataItemCount; ++i){
				// Trade items take their currency code from market rather than remarks.
				codes[i] = this.getCurrencyCode(((TradeInfo)positionList.items.get(i)).market) + ((TradeInfo)positionList.items.get(i)).stockCode;
			}
			TradeDataService tradeService = TradeDataService.getInstance(0);
			String stockNames[] = ((RSADataServiceImpl)tradeService).getStockNames(codes);
			TradeInfo tradeInfo;
			for(int i = 0; i < dataItemCount; ++i){
				tradeInfo = (TradeInfo)positionList.items.get(i);
				switch(queryType){
					case 7:
						tradeInfo.stockName = stockNames[i];
		                data[i][0] = tradeInfo.stockName;
		                data[i][5] = tradeInfo.tradeTime;
		                data[i][1] = TradeLabels.getSideLabel(res, tradeInfo.side, tradeInfo.side);
		                data[i][7] = tradeInfo.stockCode;
		                data[i][3] = NumberUtil.backPointZero(NumberUtil.volumeFormat(tradeInfo.quantity, GlobalUtil.language, true));
		                data[i][2] = tradeInfo.tradePrice;
		                data[i][4] = tradeInfo.tradeAmount;
		                data[i][6] = TradeLabels.getMarketLabel(res, tradeInfo.market, tradeInfo.market);
		                break;
				}
			}
		}
		return data;
	}

	@Override
	protected final CharSequence[] getHeaderTitles() {
		// Null for types without a case; the order title array serves types 1–4 and 6.
		CharSequence[] header = null;
		switch(queryType){
			case 1:
			case 3:
			case 2:
			case 4:
			case 6:
				header = res.getTextArray(GlobalUtil.getResourcesID(res, "css_trade_orderlist_titles", "array"));
				break;
			case 7:
				header = res.getTextArray(GlobalUtil.getResourcesID(res, "css_trade_history_trade_titles", "array"));
				break;
		}
		return header;
	}

	@Override
	protected final String getPageTitle() {
		return res.getString(GlobalUtil.getResourcesID(res, "bottom_menu_query", "string")) + "[" + ErrorMessages.userInfo.accountNo + "]";
	}

	@Override
	protected final String[] getExtraFieldNames() {
		// One stock code per item in table order; items that are neither OrderDetail nor TradeInfo
		// leave a null entry, and the method returns null when no model is loaded.
		ListRecord results = this.getDataModel();
		String[] extraFieldNames = null;
		if(results != null){
			int count = results.getItems().size();
			extraFieldNames = new String[count];
			for(int i = 0; i < count; ++i){
				Object item = results.getItems().get(i);
				if(item instanceof OrderDetail){
					extraFieldNames[i] = ((OrderDetail)item).stockCode;
				}else if(item instanceof TradeInfo){
					extraFieldNames[i] = ((TradeInfo)item).stockCode;
				}
			}
		}
		return extraFieldNames;
	}

	@Override
	protected final void onDataLoaded() {
		// Types 1, 2, 3 and 6 bring InquiryActivity to the front, type 7 opens a trade-list date
		// dialog seeded with the current range, and type 4 and any other type open the order-list
		// date dialog.
		switch(queryType){
		case 1:
        case 3:
        case 2:
        case 6:
                Intent intent = new Intent();
                intent.setClass(this, InquiryActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.startActivity(intent);
                break;
        case 7:
        	DateRangeDialog dialogTrade = new DateRangeDialog(this, "tradelist", startDate, endDate);
			dialogTrade.show();
        	break;
		default:
			DateRangeDialog dialogOrder = new DateRangeDialog(this, "orderlist", startDate, endDate);
			dialogOrder.show();
		}
	}

	@Override
	protected final int getButtonTextId() {
		int resId = GlobalUtil.getResourcesID(res, "trade_date_picker", "string");
		// Mirrors onDataLoaded: the inquiry label goes with the types that open InquiryActivity,
		// and the date-picker label with the types that open a date dialog.
		switch(queryType){
			case 1:
	        case 3:
	        case 2:
	        case 6:
	        	resId = GlobalUtil.getResourcesID(res, "inquiry_text", "string");
	        	break;
		}
		return resId;
	}

	@Override
	protected final void onEnterPressed() {
		Intent intent = new Intent();
		intent.setClass(this, OrderDetailActivity.class);
		Bundle bundle = new Bundle();
		// The whole model, the selected row and queryType travel together, because the detail page
		// picks its record and its layout from them.
		bundle.putSerializable("model", this.getDataModel());
		bundle.putInt("index", this.getSelectedRow());
		bundle.putInt("type", this.queryType);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.startActivity(intent);
	}

	@Override
	protected final String[] getFieldNames() {
		// Returns [stock code, name] for the selected row, with the name coming from the value
		// buildRows wrote into the model. Other item types give a two-element array of nulls, and
		// no selection gives null.
		Object item = this.getSelectedItem();
		String[] result = null;
		if(item != null){
			result = new String[2];
			if(item instanceof OrderDetail){
				OrderDetail order = (OrderDetail)item;
				result[0] = order.stockCode;
				try{
					result[1] = order.entryId;
				}catch(Exception ex){
					result[1] = "";
					Log.e(className, "error: " + result[0] + " stock name is not found!!!");
					ex.printStackTrace();
				}
			}else if(item instanceof TradeInfo){
				TradeInfo tradeInfo = (TradeInfo)item;
				result[0] = tradeInfo.stockCode;
				try{
					result[1] = tradeInfo.stockName;
				}catch(Exception ex){
					result[1] = "";
					Log.e(className, "error: " + result[0] + " stock name is not found!!!");
					ex.printStackTrace();
				}
			}
			
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		topSwitchMenu = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "switchmenu", "id"));
        // Tabs are added in the order today's orders, today's trades, order history, trade
        // history.
        orderKindToolBar = new ToolBar(this, 2, null);
        orderKindToolBar.setBackgroundColor(Color.parseColor("#303030"));
        orderKindToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_today_order", "string"), 0, 0));
        orderKindToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_today_tradeorder", "string"), 0, 0));
        orderKindToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_history_order", "string"), 0, 0));
        orderKindToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_history_tradeorder", "string"), 0, 0));
        topSwitchMenu.addView(orderKindToolBar);
        this.topTabListener = new OrderListTabListener(this);
        orderKindToolBar.setmOnTabClickListener(this.topTabListener);
        
        bottomSwitchMenu = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "switchmenu2", "id"));
        orderFilterToolBar = new ToolBar(this, 2, null);
        orderFilterToolBar.setBackgroundColor(Color.parseColor("#303030"));
        // Filter tabs are added in the order all, finished, unfinished.
        orderFilterToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_all_orders", "string"), 0, 0));
        orderFilterToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_finished_orders", "string"), 0, 0));
        orderFilterToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_unfinished_orders", "string"), 0, 0));
        this.bottomTabListener = new OrderListFilterTabListener(this);
        orderFilterToolBar.setmOnTabClickListener(this.bottomTabListener);
        bottomSwitchMenu.addView(orderFilterToolBar);
	}

}
