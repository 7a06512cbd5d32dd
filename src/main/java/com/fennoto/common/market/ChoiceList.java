/*
 * Shows the user's saved stock codes as a market data table, on top of MarketDataTableUITemplate.
 * queryDataModel reads the saved codes into a reused MultiStock and runs two blocking requests on
 * the shared DataService. The filled model then goes to parseCellValues and
 * getSecondTableRowColorArray, which turn its subList into cell text, cell styles and row colours.
 * getSelectedItem maps the table's selected row back to that subList. The bottom toolbar and the
 * top-right button start other activities, call refresh or go back.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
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

public class ChoiceList extends MarketDataTableUITemplate {
	
	/**
	 * Shared service instance; its model field is read in queryDataModel as a sign that another
	 * request is running.
	 */
	private DataService dataService = DataService.getInstance(0);
	/**
	 * Kept between queries and refilled in place; set to null when there are no saved codes, so
	 * the table then has no model.
	 */
	private MultiStock multiStock;
	/**
	 * Filled only when a query actually runs, so getAllItemCodes returns null until the first one.
	 */
	private String[] choiceCodes;
	
	@Override
	protected void addBottomButtons(ToolBar toolBar) {

		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_rank", "string"),
				GlobalUtil.getResourcesID(res, "menu_paihangbang1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")));
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index", "string"),
				GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));

		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_price", "string"),
				GlobalUtil.getResourcesID(res, "menu_baojia1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_baojia2", "drawable")));
		
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_refresh", "string"),
				GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));

		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"),
				GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
		
		// Each click compares the id against freshly looked-up resource ids; an id that matches
		// none of the five does nothing.
		toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {


			@Override
			public void onTabClick(int refIDString) {
			  if (refIDString == GlobalUtil.getResourcesID(res, "bottom_rank", "string")) {
				Intent intent = new Intent();
				intent.setClass(ChoiceList.this, RankList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

			  } else if (refIDString == GlobalUtil.getResourcesID(res, "bottom_index", "string")) {
				Intent intent = new Intent();
				intent.setClass(ChoiceList.this, IndexList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

			  } else if (refIDString == GlobalUtil.getResourcesID(res, "bottom_price", "string")) {
				forwardToPriceDetail(false);

			  } else if (refIDString == GlobalUtil.getResourcesID(res, "bottom_refresh", "string")) {
				refresh();

			  } else if (refIDString == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
				backToPrevActivity(false);

			  }

			}
		});

	}



	@Override
	protected int getTopRighBtnTextResId() {
		return GlobalUtil.getResourcesID(res, "inquiry_text", "string");
	}

	@Override
	protected String[] getAllItemCodes() {
		return choiceCodes;
	}
	@Override
	protected String getTopTitle() {
		return res.getString(GlobalUtil.getResourcesID(res, "choice_label", "string"));
	};

	@Override
	protected int getHeaderTitlesResId() {
		return GlobalUtil.getResourcesID(res, "stock_titles", "array");
	}

	@Override
	protected MultiStockChildren getSelectedItem() {

		MultiStockChildren result = null;
		try {
			// -1 means no row is selected, and the first row is used instead. An empty subList
			// makes get(0) throw, and the catch turns that into a null result.
			int selectedRowId =  getDataTable().getSelectedRowId();
			if (selectedRowId == -1)
				selectedRowId = 0;
			Object dataModel = getDataModel();
			if (dataModel != null && dataModel instanceof MultiStock) {
				MultiStock companyMultiStock = (MultiStock) dataModel;
				result = companyMultiStock.subList.get(selectedRowId);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getSelectedItem():" + e);
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected String[] getSelectedItemStock() {
		MultiStockChildren multiStockChildren = getSelectedItem();
		String[] selectedItem_Stock = null;
		if (null != multiStockChildren) {
			// A two-element array, code first and name second; null whenever getSelectedItem found
			// nothing.
			selectedItem_Stock = new String[]{multiStockChildren.code, multiStockChildren.name};
		}
		return selectedItem_Stock;
	}

	@Override
	protected void initColsWidthArray(int[] colsWidthArray) {
		// The first column gets width w16 and every other column gets w9. For example, a length of
		// 11 gives one w16 and ten w9.
		for (int i = 0; i < colsWidthArray.length; i++) {
			if (i == 0) 
				colsWidthArray[i] = w16;
			else
				colsWidthArray[i] = w9;
		}
	}

	@Override
	protected void onClickTopRightBtn() {
		Intent intent = new Intent();
		intent.setClass(this, InquiryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);

	}

	@Override
	protected void onResume() {
		refreshUIOnResume();
		super.onResume();
	}

	@Override
	protected int[] getSecondTableRowColorArray(Object dataModel) {
		// The base class's colours are returned unchanged when the model is not a MultiStock.
		int[] rowColorArray = super.getSecondTableRowColorArray(dataModel);
		if (dataModel != null && dataModel instanceof MultiStock) {
			MultiStock companyMultiStock = (MultiStock) dataModel;
			rowColorArray = new int[companyMultiStock.subList.size()];
			for (int i = 0; i < rowColorArray.length; i++) {
				MultiStockChildren multiStockChildren = companyMultiStock.subList.get(i);

				// Only the sign of d matters. A positive d picks colour index 0, a negative d
				// picks 1, and exactly 0 picks 2.
				double d = BizCalculator.getUpDown(multiStockChildren.nominalPrice, multiStockChildren.prvClosePrice);

				if (d > 0)
					rowColorArray[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
				else if (d < 0)
					rowColorArray[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
				else
					rowColorArray[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
			}
		}
		return rowColorArray;
	}


	@Override
	protected CharSequence[][] parseCellValues(Object dataModel) {
		CharSequence[][] cellValues = null;
		if (dataModel != null && dataModel instanceof MultiStock) {
			MultiStock companyMultiStock = (MultiStock) dataModel;
			Map<DataTable.Cell, DataTable.CellStyle> styleMap = new HashMap<DataTable.Cell, DataTable.CellStyle>();
			// Eleven columns per stock, in the order the assignments below fill them.
			cellValues = new CharSequence[companyMultiStock.subList.size()][11];
			for (int i = 0; i < companyMultiStock.subList.size(); i++) {
				MultiStockChildren multiStockChildren = companyMultiStock.subList.get(i);

				cellValues[i][0] = multiStockChildren.name;	 // 标题
				cellValues[i][1] = NumberUtil.decimalFormat(multiStockChildren.nominalPrice, multiStockChildren.accuracy);	 //现价
				// The percent sign is stripped so the cell holds only the number; "-1.25%" becomes
				// "-1.25".
				cellValues[i][2] = BizCalculator.getUpDownExtentString(multiStockChildren.nominalPrice,
						multiStockChildren.prvClosePrice, 2).replace("%", ""); //涨跌幅
				cellValues[i][3] = BizCalculator.getUpDownString(multiStockChildren.nominalPrice,
						multiStockChildren.prvClosePrice, multiStockChildren.accuracy);//涨跌额
				cellValues[i][4] = NumberUtil.volumeFormat(multiStockChildren.share, GlobalUtil.language, true);
				cellValues[i][5] = NumberUtil.volumeFormat(multiStockChildren.turnover, GlobalUtil.language, true);
				cellValues[i][6] = NumberUtil.decimalFormat(multiStockChildren.prvClosePrice, multiStockChildren.accuracy); //昨收
				cellValues[i][7] = NumberUtil.decimalFormat(multiStockChildren.openPrice, multiStockChildren.accuracy); //今开
				cellValues[i][8] = NumberUtil.decimalFormat(multiStockChildren.highPrice, multiStockChildren.accuracy);	 //最高
				cellValues[i][9] = NumberUtil.decimalFormat(multiStockChildren.lowPrice, multiStockChildren.accuracy); //最低
				cellValues[i][10] = Tools.getStockCodeDisplayString(multiStockChildren.code);    // 代码
				// Up or down is read from the text of column 2, so "0.00" counts as up.
				boolean isUp = !cellValues[i][2].toString().startsWith("-");
				// Only column 2 gets a style. Its two backgrounds come from the same up/down flag
				// with the last argument false and then true, and both text colours are white.
				styleMap.put(new DataTable.Cell(i, 2),
						new DataTable.CellStyle(
								getCellBgByCurrectStyle(GlobalUtil.usage, isUp, false),
								getCellBgByCurrectStyle(GlobalUtil.usage, isUp, true), Color.WHITE,
								Color.WHITE));

			}
			// A new map is built and set on every parse, so styles from rows that are gone do not
			// remain.
			getDataTable().setCellStyleMap(styleMap);
		}
		return cellValues;
	}

	@Override
	protected Object queryDataModel() {
		// Only query when no other request currently holds the shared service model
		if (dataService.model == null) {
			// The codes are read again on every query, so changes to the saved list show on the
			// next refresh or resume.
			choiceCodes = Tools.getMyChoiceCodes(this);
			if (choiceCodes == null || choiceCodes.length <= 0) {
				multiStock = null;
			} else {
				if (multiStock == null)
					multiStock = new MultiStock();
				// reqSize follows the number of codes, e.g. three saved codes request three
				// entries.
				multiStock.codes = choiceCodes;
				multiStock.reqSize = choiceCodes.length;
				// state and GlobalUtil.modelLock are reset before each of the two requests.
				// searchMultiStock runs first and searchMultiStockData second, and each one is
				// followed by a blocking wait.
				multiStock.state = 0;
				GlobalUtil.modelLock = false;
				dataService.searchMultiStock(multiStock);
				try {
					Tools.waittingForResponse(multiStock);
					multiStock.state = 0;
					GlobalUtil.modelLock = false;
					dataService.searchMultiStockData(multiStock);
					Tools.waittingForResponse(multiStock);
				} catch (QueryTimeoutException e) {
					// A timeout in the first wait skips the second request entirely.
					handleQueryTimeout(multiStock);
				} finally {
					// Runs even after a timeout, so the check at the top of the next call is not
					// left blocked by this request.
					dataService.model = null;
				}
			}
		}
		// When the service was busy, nothing is queried and the previous model, or null, is
		// returned.
		return multiStock;
	}
	
}
