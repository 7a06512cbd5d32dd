/*
 * Shows the user's recently viewed stocks as a market data table, taking the codes from
 * GlobalUtil.stockHistory. queryDataModel fills one reused MultiStock in two request/wait rounds
 * through DataService. parseCellValues and getSecondTableRowColorArray then turn its subList into
 * cell text, a style for each up/down cell and a colour for each row. The bottom toolbar and the
 * top-right button start other activities or refresh. getSelectedItem maps the table's selected
 * row back to the same subList, so row order and subList order must stay the same.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.util.Log;

import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.common.util.BizCalculator;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.MultiStock;
import com.fennoto.common.market.model.MultiStockChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.HashMap;
import java.util.Map;

public class HistoryList extends MarketDataTableUITemplate {

	/**
	 * Shared service instance; its model field acts as a cache flag, because queryDataModel skips
	 * the query while model is non-null and clears it when done.
	 */
	private DataService dataService = DataService.getInstance(0);
	/**
	 * Reused across queries; it is set to null when the history is empty.
	 */
	private MultiStock multiStock;
	/**
	 * Copy of GlobalUtil.stockHistory made by the last query; it stays null until queryDataModel
	 * first runs past its cache check.
	 */
	private String[] historyCodes;

	/**
	 * Adds five members, and the listener matches clicks by the same string resource IDs, so each
	 * branch has to use the same name as the member it handles.
	 */
	@Override
	protected void addBottomButtons(ToolBar toolBar) {
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
				res, "bottom_rank", "string"), GlobalUtil
				.getResourcesID(res, "menu_paihangbang1",
						"drawable"),
				GlobalUtil.getResourcesID(res, "menu_paihangbang2",
						"drawable")));
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
				res, "bottom_choice", "string"), GlobalUtil
				.getResourcesID(res, "menu_zixuan1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_zixuan2",
						"drawable")));
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
				res, "bottom_price", "string"), GlobalUtil
				.getResourcesID(res, "menu_baojia1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_baojia2",
						"drawable")));
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
				res, "bottom_refresh", "string"), GlobalUtil
				.getResourcesID(res, "menu_shuanxin1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_shuanxin2",
						"drawable")));
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
				res, "bottom_back", "string"), GlobalUtil
				.getResourcesID(res, "menu_fanhui1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_fanhui2",
						"drawable")));
		
		// 设置监听器
		toolBar.setmOnTabClickListener(new OnTabClickListener() {

			@Override
			public void onTabClick(int resId) {
				if (resId == GlobalUtil.getResourcesID(res, "bottom_rank",
						"string")) {
					Intent intent = new Intent();
					intent.setClass(HistoryList.this, RankList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (resId == GlobalUtil.getResourcesID(res,
						"bottom_choice", "string")) {
					Intent intent = new Intent();
					intent.setClass(HistoryList.this, ChoiceList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (resId == GlobalUtil.getResourcesID(res,
						"bottom_price", "string")) {
					forwardToPriceDetail(false);
				} else if (resId == GlobalUtil.getResourcesID(res,
						"bottom_refresh", "string")) {
					refresh();
				} else if (resId == GlobalUtil.getResourcesID(res, "bottom_back",
						"string")) {
					backToPrevActivity(false);
				}
			}
		});
	}

	/**
	 * Sets the first column to w16 and the others to w9, then adjusts the columns that come before
	 * the first one that overflows the screen width.
	 */
	@Override
	protected void initColsWidthArray(int[] colsWidthArray) {
		int sum = 0;
		int i;
		for (i = 0; i < colsWidthArray.length; i++) {
			if( i == 0 ){
				colsWidthArray[i] = w16;
			}else{
				colsWidthArray[i] = w9;
			}
		}
		int displayW = getWindowManager().getDefaultDisplay().getWidth();
		// find the first column that no longer fits on the screen
		for (i = 0; i < colsWidthArray.length; i++) {
			sum += colsWidthArray[i];
			if (sum > displayW) {
				break;
			}
		}
		// Nothing is adjusted when the first column alone overflows (i is 0) or when all columns
		// fit (i equals length).
		if (i <= 0 || i >= colsWidthArray.length) {
			return;
		}
		// Steps i back to the last column before the overflow, and adds (displayW - sum) / (i + 1)
		// to each column from 0 to i; the share uses integer division, so any remainder is
		// dropped.
		i--;
		for (int j = i; j >= 0; j--) {
			colsWidthArray[j] += (displayW - sum) / (i + 1);
		}
	}

	/**
	 * Two rounds on one MultiStock: searchMultiStock for the codes, then searchMultiStockData;
	 * after each request it waits for the response.
	 */
	@Override
	protected Object queryDataModel() {

		// While dataService.model is set, the previous multiStock is returned without a new
		// request.
		if (dataService.model != null) {
			return multiStock;
		}

		historyCodes = new String[GlobalUtil.stockHistory.size()];
		for(int i= 0; i < GlobalUtil.stockHistory.size(); i++ ){
			historyCodes[i] = GlobalUtil.stockHistory.get(i);
		}
		
		// An empty history yields a null model, and no request is sent.
		if (historyCodes == null || historyCodes.length <= 0) {
			multiStock = null;
			return multiStock;
		}
		
		if( multiStock == null ){
			multiStock = new MultiStock();
		}
		multiStock.codes = historyCodes;
		multiStock.reqSize = historyCodes.length;
		// state and modelLock are reset before each request so the wait that follows sees only the
		// reply to that request.
		multiStock.state = 0;
		GlobalUtil.modelLock = false;
		dataService.searchMultiStock(multiStock);

		try {
			// The catch below shows that this wait can end in QueryTimeoutException; the model
			// then goes to handleQueryTimeout and is returned as it stands.
			Tools.waittingForResponse(multiStock);
			multiStock.state = 0;
			GlobalUtil.modelLock = false;
			dataService.searchMultiStockData(multiStock);
			Tools.waittingForResponse(multiStock);
		} catch (QueryTimeoutException e) {
			handleQueryTimeout(multiStock);
			return multiStock;
		} finally {
			// Runs on success and on timeout alike, so the next call always sends a new query.
			dataService.model = null;
		}

		return multiStock;
	}
	
	@Override
	protected String[] getAllItemCodes() {
		return historyCodes;
	}

	@Override
	protected int getHeaderTitlesResId() {
		return GlobalUtil.getResourcesID(res, "stock_titles",
				"array");
	}

	/**
	 * One colour per subList row, chosen from the sign of the change from prvClosePrice to
	 * nominalPrice; for any other model the parent's array is kept.
	 */
	@Override
	protected int[] getSecondTableRowColorArray(Object dataModel) {
		int[] retVal = super.getSecondTableRowColorArray(dataModel);
		if (dataModel != null && dataModel instanceof MultiStock) {
			int j = 0;
			MultiStock stock = (MultiStock) dataModel;
			retVal = new int[stock.subList.size()];
			for (; j < retVal.length; j++) {
				MultiStockChildren stockData = stock.subList
						.get(j);
				// 计算涨跌
				double change = BizCalculator.getUpDown(stockData.nominalPrice,
						stockData.prvClosePrice);
				// Index 0 is for a rise, 1 for a fall and 2 for no change, all looked up for the
				// current GlobalUtil.usage.
				if (change > 0) {
					retVal[j] = GlobalUtil.getStockColor(res, GlobalUtil.usage,
							0);
				} else if (change < 0) {
					retVal[j] = GlobalUtil.getStockColor(res, GlobalUtil.usage,
							1);
				} else {
					retVal[j] = GlobalUtil.getStockColor(res, GlobalUtil.usage,
							2);
				}
			}
		}

		return retVal;
	}

	/**
	 * Builds 11 text columns per subList row, in the column order of the stock_titles header;
	 * returns null when the model is not a MultiStock.
	 */
	@Override
	protected CharSequence[][] parseCellValues(Object dataModel) {
		CharSequence[][] retValue = null;
		if (dataModel == null || !(dataModel instanceof MultiStock)) {
			return retValue;
		}

		MultiStock stock = (MultiStock) dataModel;
		Map cellStyleMap = new HashMap();
		retValue = new CharSequence[stock.subList.size()][11];
		for (int i = 0; i < stock.subList.size(); i++) {
			MultiStockChildren multiStockChildren = stock.subList
					.get(i);
			retValue[i][0] = multiStockChildren.name;
			retValue[i][1] = NumberUtil.decimalFormat(
					multiStockChildren.nominalPrice, multiStockChildren.accuracy);
			// Percentage change to 2 decimals with the "%" removed, so the header supplies the
			// unit and the text can be tested for a leading "-".
			retValue[i][2] = BizCalculator.getUpDownExtentString(
					multiStockChildren.nominalPrice,
					multiStockChildren.prvClosePrice, 2).replace("%", "");
			retValue[i][3] = BizCalculator.getUpDownString(
					multiStockChildren.nominalPrice,
					multiStockChildren.prvClosePrice,
					multiStockChildren.accuracy);
			retValue[i][4] = NumberUtil.volumeFormat(multiStockChildren.share,
					GlobalUtil.language, true);
			retValue[i][5] = NumberUtil.volumeFormat(multiStockChildren.turnover,
					GlobalUtil.language, true);
			retValue[i][6] = NumberUtil.decimalFormat(
					multiStockChildren.prvClosePrice, multiStockChildren.accuracy);
			retValue[i][7] = NumberUtil.decimalFormat(
					multiStockChildren.openPrice, multiStockChildren.accuracy);
			retValue[i][8] = NumberUtil.decimalFormat(
					multiStockChildren.highPrice, multiStockChildren.accuracy);
			retValue[i][9] = NumberUtil.decimalFormat(
					multiStockChildren.lowPrice, multiStockChildren.accuracy);
			// 代码也显示
			retValue[i][10] = Tools.getStockCodeDisplayString(multiStockChildren.code);
			// Only a leading "-" counts as a fall, so a zero change is styled as up.
			boolean isUp = true;
			if (retValue[i][2].toString().startsWith("-"))
				isUp = false;

			cellStyleMap.put(new DataTable.Cell(i, 2), new DataTable.CellStyle(getCellBgByCurrectStyle(
					GlobalUtil.usage, isUp, false), getCellBgByCurrectStyle(
					GlobalUtil.usage, isUp, true), -1, -1));

		}
		// Each parse replaces the table's whole style map, so styles from an earlier, longer list
		// do not remain.
		this.getDataTable().setCellStyleMap(cellStyleMap);
		return retValue;
	}

	@Override
	protected String getTopTitle() {
		return res.getString(GlobalUtil.getResourcesID(res, "history_label",
				"string"));
	}	
	
	@Override
	protected int getTopRighBtnTextResId() {
		return GlobalUtil.getResourcesID(res, "inquiry_text",
				"string");
	}

	/**
	 * refreshUIOnResume is called right after startActivity, before the inquiry screen is shown.
	 */
	@Override
	protected void onClickTopRightBtn() {
		Intent intent = new Intent() ;
		intent.setClass(this, InquiryActivity.class) ;
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent) ;
		refreshUIOnResume();
	}

	/**
	 * A row ID of -1 (no selection) falls back to row 0.
	 */
	@Override
	protected MultiStockChildren getSelectedItem() {
		MultiStockChildren selectedItem = null ;
		try{
			int rowId = this.getDataTable().getSelectedRowId() ;
			if( rowId == -1 ){
				rowId = 0 ;
			}
			Object model = this.getDataModel() ;
			if( model != null && model instanceof MultiStock ){
				selectedItem = ((MultiStock)model).subList.get(rowId) ;
			}
		}catch( Exception e ){
			// An exception here, such as an index error when subList is empty, is logged, and the
			// method returns null.
			Log.e(LOG_TAG, "getSelectedItem():" + e ) ;
			e.printStackTrace() ;
		}
		return selectedItem ;
	}

	@Override
	protected String[] getSelectedItemStock() {
		MultiStockChildren multiStockChildren = getSelectedItem();
		if (multiStockChildren != null) {
			return new String[]{multiStockChildren.code,multiStockChildren.name} ;
		}
		return null;
	}
	
	@Override
	protected void onResume() {
		// The UI refresh is requested before the parent's onResume runs.
		this.refreshUIOnResume();
		super.onResume();
	}
}
