/*
 * Runnable owned by a BuyOrSaleHandler that configures the buy/sell screen's order table and fills
 * it with orders from the trade service. Orders with status FEX, DEL, REJ or CAN are dropped. Then
 * one of three things happens: the list's error code is reported, cell values are built with stock
 * names looked up in one batch, or the table is cleared and "-32" is reported when nothing
 * remains. Results go to the activity's progressHandler: what 2 carries the text to show, and an
 * empty message 1 is sent last from finally.
 */
package com.fennoto.css.trade;

import android.graphics.Color;
import android.os.Message;

import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.labels.TradeLabels;
import com.fennoto.css.trade.model.OrderDetail;
import com.fennoto.css.trade.rsaservice.RSADataServiceImpl;
import com.fennoto.css.trade.service.TradeDataService;

import java.util.Vector;

final class OrderTableFiller implements Runnable {
	final BuyOrSaleHandler owner;

	OrderTableFiller(BuyOrSaleHandler handler) {
		owner = handler;
	}

	@Override
	public final void run() {
		try {
			owner.activity.orderTable = (DataTable) owner.activity.findViewById(GlobalUtil.getResourcesID
					(owner.activity.resources,"data_table", "id"));
			CharSequence[] labels =
					owner.activity.resources.getTextArray(GlobalUtil.getResourcesID
							(owner.activity.resources,"css_trade_orderlist_titles", "array"));
			owner.activity.orderTable.setHeaderTitles(labels);
			owner.activity.orderTable.setHeaderBgResouceId(GlobalUtil.getResourcesID
					(owner.activity.resources,"tradetableheaderbg", "drawable"));
			owner.activity.orderTable.setHeaderFgColor(Color.parseColor("#000000"));
			owner.activity.orderTable.setUnselectedOddRowBgColor(Color.parseColor("#dedfde"));
			owner.activity.orderTable.setUnselectedEvenRowBgColor(Color.parseColor("#ffffff"));
			// Column widths by index: 0 gets four characters, 1 gets fourteen digits, 7 gets ten
			// and 8 gets twelve; every other column gets nine. With twelve labels, columns 2 to 6
			// and 9 to 11 use the nine-digit width.
			int[] widths = new int[labels.length];		// 创建并初始化每列的宽度
			for(int i = 0; i < widths.length; i++){
				if (i==0) {
					widths[i] = owner.activity.width4Chars;
				} else if (i==8) {
					widths[i] = owner.activity.width12Digits;
				} else if (i==1) {
					widths[i] = owner.activity.width14Digits;
				} else if (i==7) {
					widths[i] = owner.activity.width10Digits;
				}else{
					widths[i] = owner.activity.width9Digits;
				}
			}
			owner.activity.orderTable.setColWidthArray(widths);
			// new int[1] holds the single value 0, so column 0 is passed as the only base column.
			owner.activity.orderTable.setBaseColIndexArray(new int[1]);
			/********** 剔除状态为 FEX、DEL、REJ、CAN 的委托 */
			owner.activity.orderListSource = owner.activity.tradeService.getOrderList();
			if (owner.activity.orderListSource != null) {
				// Filtering replaces items with a new Vector of the kept orders, so every later
				// step works on the filtered list only.
				Vector tmp = new Vector();
				int orderListSize = owner.activity.orderListSource.items.size();
				for (int x = 0; x < orderListSize; x++) {
					OrderDetail order = (OrderDetail) owner.activity.orderListSource.items.get(x);
					if ("FEX".equals(order.statusSummary) || "DEL".equals(order.statusSummary) ||
							"REJ".equals(order.statusSummary) || "CAN".equals(order.statusSummary)) {
						continue;
					}
					tmp.add(order);
				}
				owner.activity.orderListSource.items = tmp;
			}
			// An error code takes priority over any rows. The code is sent as message 2, and no
			// cell values are set in this branch.
			if (owner.activity.orderListSource != null && owner.activity.orderListSource.code != null) {
				Message message = new Message();
				message.what = 2;
				message.obj = owner.activity.orderListSource.code;
				owner.activity.progressHandler.sendMessage(message);
			} else if (owner.activity.orderListSource != null &&
					owner.activity.orderListSource.items.size() > 0) {
				int recordCounts = owner.activity.orderListSource.getItems().size();
				if (recordCounts > 0) {
					CharSequence[][] valuesArray = new CharSequence[recordCounts][labels.length];
					String[] stockCodeArray = new String[recordCounts];
					// Each lookup key is the market's currency code prefixed to the order's stock
					// code. The names come back in one array that is read by the same row index.
					for (int j = 0; j < recordCounts; j++) {
						stockCodeArray[j] = TradeBaseActivity.getCurrencyCode(((OrderDetail)
								owner.activity.orderListSource.items.get(j)).remarks) + ((OrderDetail)
								owner.activity.orderListSource.items.get(j)).stockCode;
					}
					// A ClassCastException from this cast is caught below, and message 1 is still
					// sent.
					String[] stockNameArr = ((RSADataServiceImpl)
							TradeDataService.getInstance(0)).getStockNames(stockCodeArray);
					for (int y = 0; y < recordCounts; y++) {
						OrderDetail order = (OrderDetail) owner.activity.orderListSource.items.get(y);
						// Cells are filled by fixed column index: 9 holds the order id and 11 the
						// raw stock code. The labels array needs at least twelve entries, or these
						// writes throw into the catch.
						valuesArray[y][0] = stockNameArr[y];
						valuesArray[y][9] = order.orderId;
						valuesArray[y][1] = TradeLabels.getStatusLabel(owner.activity.resources,
								order.statusSummary, order.statusSummary);
						valuesArray[y][6] = TradeLabels.getSideLabel(owner.activity.resources,
								order.side, order.side);
						valuesArray[y][11] = order.stockCode;
						valuesArray[y][2] = order.orderPrice;
						// Ordered and filled quantities are volume-formatted for
						// GlobalUtil.language before backPointZero is applied.
						valuesArray[y][3] = NumberUtil.backPointZero(NumberUtil.volumeFormat(
								order.orderQty, GlobalUtil.language, true));
						valuesArray[y][4] = NumberUtil.backPointZero(NumberUtil.volumeFormat(
								order.filledQty, GlobalUtil.language, true));
						valuesArray[y][5] = order.endPrice;
						valuesArray[y][8] = order.getFormattedDate();
						valuesArray[y][7] = TradeLabels.getOfferTypeLabel(owner.activity.resources,
								order.orderType, order.orderType);
						valuesArray[y][10] = TradeLabels.getMarketLabel(owner.activity.resources, order.remarks, order.remarks);
					}
					owner.activity.orderTable.setCellValues(valuesArray);
					// Row colours come from the filtered list, so they line up with the rows just
					// written.
					int[] colorArray2 = BuyOrSaleActivity.getSideColors
							(owner.activity, owner.activity.orderListSource);
					int[] colorArray = BuyOrSaleActivity.getRowColors(
							owner.activity.orderListSource);
					owner.activity.orderTable.setFirstTableRowColorArray(colorArray);
					owner.activity.orderTable.setSecondTableRowColorArray(colorArray2);
				}
				// The row-click listener is attached only when rows were built.
				owner.activity.orderTable.setOnRowClickListener(new OrderRowClickListener(this));
			} else {
				// A null list, or one the filter emptied, lands here. The table is cleared and
				// "-32" is sent as message 2.
				owner.activity.orderTable.setCellValues(null);
				Message toastMessage = new Message();
				toastMessage.what = 2;
				toastMessage.obj = "-32";
				owner.activity.progressHandler.sendMessage(toastMessage);
			}
			// initUI runs on every path that does not throw, including the error-code branch.
			owner.activity.orderTable.initUI(true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Message 1 is sent even after an exception, so the progress handler always gets the
			// completion signal.
			owner.activity.progressHandler.sendEmptyMessage(1);
		}
	}
}
