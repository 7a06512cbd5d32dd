/*
 * Shows a table of index and futures quotes, with a row of tabs above it that chooses which code
 * array to load. Clicking a tab sets indexCodes and selectedIndexTypeId, clears the table, resets
 * the headers and starts a new data fetch. queryDataModel then sends two requests for those codes
 * through the shared DataService and blocks until each one answers. parseCellValues and
 * getSecondTableRowColorArray turn the returned MultiStock rows into cell text and up/down
 * colours, using a shorter column layout when tab 3 is selected. A bottom toolbar opens RankList,
 * ChoiceList, price detail, refresh or back.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.DataTable.Cell;
import com.fennoto.common.common.component.DataTable.CellStyle;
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

public class IndexList extends MarketDataTableUITemplate {
	
	//港股指数
	final static String[] HK_INDEX_CODES = {"EHSI", "EHSCEI", "EHSCCI"};
	//美股指数
	final static String[] US_INDEX_CODES = {"NDJI","NNASDAQ","NSP500"};
	//港股期货
	public final static String[] HK_FUTURES_CODES = {"EHIFC","EHMFC","EHCFC","EHEFC","ECUFC"};
	//大陆指数
	final static String[] CN_INDEX_CODES = {"B1A0001","B1A0002","A399001", "A399300","A399005", "A399002", "A399003","A399006"};
	//全球指数
	final static String[] GLOBAL_INDEX_CODES = {"EDJ","ENDX","ESP","EFTSE","EDAX","ECAC","ENIK","ESEOUL","ETWWI","ESST","EAAOI","EBKS","EMANILA","EJKTC","EKLC"};
	
	/**
	 * One request/response object that queryDataModel reuses across fetches; it is set to null
	 * when there are no codes to ask for.
	 */
	private MultiStock multiStock;
	
	private DataService dataService = DataService.getInstance(0);
	
	/**
	 * Starts on the Hong Kong codes so that it matches selectedIndexTypeId 0, the tab highlighted
	 * when the bar is first built.
	 */
	String[] indexCodes = HK_INDEX_CODES;
	
	/**
	 * Holds the original array index of the selected tab, which is also the view id given to that
	 * tab. The switch in the click handler, getHeaderTitlesResId and parseCellValues all read it.
	 */
	int selectedIndexTypeId = 0;
	
	/**
	 * The tab bar is kept so that onResume can tell whether it has already been built, and so the
	 * click handler can find the previously selected tab by id.
	 */
	LinearLayout indexSortLinearLayout;
	
	//添加市场选择条
	private void addMarketChoiceBar(){
		indexSortLinearLayout = new LinearLayout(this);
		indexSortLinearLayout.setBackgroundResource(GlobalUtil.getResourcesID(res, "markettableheaderbg", "drawable"));
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		indexSortLinearLayout.setLayoutParams(trlp);
		
		String[] indexSorts = res.getStringArray(GlobalUtil.getResourcesID(res, "index_sort", "array"));
		TextView tv = new TextView(this);
		Paint.FontMetrics fm = tv.getPaint().getFontMetrics();
		int textH = (int) Math.ceil(fm.descent - fm.top);
		// The vertical padding is half the text height, so a text height of 25 px gives 12 px
		// above and below each tab.
		final int PaddingBottom = textH >> 1;
		final int len = indexSorts.length;
		// Tabs that are skipped keep their gaps in the id sequence, because each view takes i as
		// its id. The switch below therefore always maps an id to the same code array, whichever
		// tabs are shown.
		for (int i = 0; i < len; i++) {
			
			//如果处于不是显示美股行情下，那么倒数第二项跳过美股
			if(GlobalUtil.ISSHOWUSSTOCKMARKET == false && i == (len-2)){
				continue;
			}
			
			//如果处于不是显示其他市场行情下，那么倒数第三项跳过其他
			if(GlobalUtil.ISSHOWOTHERMARKET == false && i == (len-3)){
				continue;
			}
			
			//如果处于延时服务下，那么跳过倒数第四项
			if(GlobalUtil.isDelayedService == true && i == (len-4)){
				continue;
			}
			
			TextView indexSort = new TextView(this);
			indexSort.setId(i);
			indexSort.setText(indexSorts[i]);
			indexSort.setGravity(Gravity.CENTER);
			indexSort.setPadding(0, PaddingBottom, 1, PaddingBottom);
			indexSort.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			indexSort.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					TextView currentSelectTV = (TextView) view;
					int id = currentSelectTV.getId();
					// Clicking the tab that is already selected does nothing, so the table is not
					// cleared and the data is not fetched again.
					if (id != selectedIndexTypeId) {
						// The old rows are cleared and the table rebuilt before any lookup, so
						// stale values for the previous code set are never shown under the new
						// headers.
						getDataTable().setCellValues(null);
						getDataTable().initUI(false);
						
						TextView prevSelectTV = (TextView) indexSortLinearLayout.findViewById(selectedIndexTypeId);
						// If the previously selected tab is not in the bar, only the log entry is
						// written. The table stays cleared, and the codes and selection stay as
						// they were.
						if(prevSelectTV == null){
							Log.e(LOG_TAG, "no view has selected! selectedIndexTypeId=" + selectedIndexTypeId);
						}else{
							prevSelectTV.setPadding(0, PaddingBottom, 1, PaddingBottom);
							prevSelectTV.setBackgroundDrawable(null);
							prevSelectTV.setTextColor(Color.WHITE);

							currentSelectTV.setPadding(0, PaddingBottom, 1, PaddingBottom);
							currentSelectTV.setBackgroundResource(GlobalUtil.getResourcesID(res, "shape", "drawable"));
							currentSelectTV.setTextColor(Color.BLACK);
							
							switch (id) {
							case 0:
								indexCodes = HK_INDEX_CODES;
								hideSpecialDelayTips();
								break;
							case 1:
								indexCodes = HK_FUTURES_CODES; 
								hideSpecialDelayTips();
								break;
							case 2:
								indexCodes = CN_INDEX_CODES;
								hideSpecialDelayTips();
								break;
							case 3:
								indexCodes = US_INDEX_CODES;
								hideSpecialDelayTips();
								break;
							case 4:
//								这里以下tips提示有显示不显示的情况
								indexCodes = GLOBAL_INDEX_CODES;
								showSpecialDelayTips();
								break;
							default:
								break;
							}
							
							// This must run before the header titles are set, because
							// getHeaderTitlesResId chooses its array from selectedIndexTypeId.
							selectedIndexTypeId = id;
							
							getDataTable().setHeaderTitles(res.getTextArray(getHeaderTitlesResId()));
							
							// Clearing the row selection makes getSelectedItem fall back to row 0
							// of the new data.
							getDataTable().setSelectedRow(-1);
							// This runs only after indexCodes has been replaced, since
							// getAllItemCodes and queryDataModel read that field.
							runDataGetterThread();
						}
					}
				}
			});

			// Highlights the tab that matches the current selection when the bar is built or
			// rebuilt, for example after a locale change.
			if (selectedIndexTypeId == i) {
				indexSort.setBackgroundResource(GlobalUtil.getResourcesID(res, "shape", "drawable"));
				indexSort.setTextColor(Color.BLACK);
			} else {
				indexSort.setBackgroundDrawable(null);
				indexSort.setTextColor(Color.WHITE);
			}
			if (selectedIndexTypeId == 3) {
				showSpecialDelayTips();
			}
			indexSortLinearLayout.addView(indexSort);
		}
		// The bar is inserted as child 0 of the centre layout; onResume depends on this when it
		// removes child 0 before rebuilding.
		getCenterLinearLayout().addView(indexSortLinearLayout, 0);
	}
	
	//隐藏延时行情提示
	final void hideSpecialDelayTips(){
		if(GlobalUtil.isDelayedService == false){
			getTopToolBar().setDelay(false);
			getTopToolBar().postInvalidate();
		}
	}
	
	//显示延时行情提示
	final void showSpecialDelayTips(){
		if(GlobalUtil.isDelayedService == false){
			getTopToolBar().setDelay(true);
			getTopToolBar().postInvalidate();
		}
	}

	@Override
	protected void addBottomButtons(ToolBar bottomToolBar) {
		bottomToolBar.addToolBarMember(new ToolBarMember(
				GlobalUtil.getResourcesID(res, "bottom_rank", "string"), GlobalUtil
						.getResourcesID(res, "menu_paihangbang1", "drawable"), GlobalUtil
						.getResourcesID(res, "menu_paihangbang2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(
				GlobalUtil.getResourcesID(res, "bottom_choice", "string"), GlobalUtil
						.getResourcesID(res, "menu_zixuan1", "drawable"), GlobalUtil
						.getResourcesID(res, "menu_zixuan2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(
				GlobalUtil.getResourcesID(res, "bottom_price", "string"), GlobalUtil
						.getResourcesID(res, "menu_baojia1", "drawable"), GlobalUtil
						.getResourcesID(res, "menu_baojia2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(
				GlobalUtil.getResourcesID(res, "bottom_refresh", "string"),
						GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"),
						GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(
				GlobalUtil.getResourcesID(res, "bottom_back", "string"), GlobalUtil
						.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil
						.getResourcesID(res, "menu_fanhui2", "drawable")));
		
		bottomToolBar.setmOnTabClickListener(new OnTabClickListener() {

			@Override
			public void onTabClick(int stringResId) {
				if(stringResId == GlobalUtil.getResourcesID(res, "bottom_rank", "string")){
					Intent intent=new Intent();  
			        intent.setClass(IndexList.this,RankList.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			        startActivity(intent);
				}else if(stringResId == GlobalUtil.getResourcesID(res, "bottom_choice", "string")){
					Intent intent=new Intent();  
			        intent.setClass(IndexList.this,ChoiceList.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			        startActivity(intent);
				}else if(stringResId == GlobalUtil.getResourcesID(res, "bottom_price", "string")){
					forwardToPriceDetail(false);
				}else if(stringResId == GlobalUtil.getResourcesID(res, "bottom_refresh", "string")){
					refresh();
				}else if(stringResId == GlobalUtil.getResourcesID(res, "bottom_back", "string")){
					backToPrevActivity(false);
				}
			}
			
		});
	}

	
	@Override
	protected String[] getAllItemCodes() {
		return indexCodes;
	}

	@Override
	protected int getHeaderTitlesResId() {
		int resId;
		switch (selectedIndexTypeId) {
		case 3:
			resId = GlobalUtil.getResourcesID(res, "global_index_stock_titles", "array");
			break;
		default:
			resId = GlobalUtil.getResourcesID(res, "stock_titles", "array");
			break;
		}
		return resId;
	}

	
	/**
	 * Gives each row a colour from GlobalUtil.getStockColor: index 0 when the nominal price is
	 * above the previous close, 1 when it is below, and 2 when the change is zero. Anything other
	 * than a MultiStock keeps the array from the superclass.
	 */
	protected int[] getSecondTableRowColorArray(Object dataModel){
		int[] arr = super.getSecondTableRowColorArray(dataModel);
		if(dataModel != null && dataModel instanceof MultiStock){
			MultiStock multiStock = (MultiStock)dataModel;
			arr = new int[multiStock.subList.size()];
			for(int i = 0; i < arr.length; i++){
				MultiStockChildren sc = multiStock.subList.get(i);
				double updown = BizCalculator.getUpDown(sc.nominalPrice, sc.prvClosePrice);
				if(updown > 0){
					arr[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
				}else if(updown < 0){
					arr[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
				}else{
					arr[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
				}
			}
		}
		return arr;
	}
	
	/**
	 * A row id of -1 means no row is selected, so the first row is used. Any failure, such as an
	 * empty sub-list, is logged and gives null.
	 */
	protected MultiStockChildren getSelectedItem(){
		MultiStockChildren dc = null;
		try{
			int index = getDataTable().getSelectedRowId();
			if(index == -1){
				index = 0; //default set the first one.
			}
			Object dataModel = getDataModel();
			if(dataModel != null && dataModel instanceof MultiStock){
				MultiStock m = (MultiStock)dataModel;
				dc = m.subList.get(index);
			}
		}catch(Exception e){
			Log.e(LOG_TAG, "getSelectedItem():" + e);
			e.printStackTrace();
		}
		return dc;
	}
	
	@Override
	protected String[] getSelectedItemStock() {
		MultiStockChildren dc = getSelectedItem();
		if(dc != null){
			return new String[]{dc.code, dc.name};
		}
		return null;
	}

	@Override
	protected int getTopRighBtnTextResId() {
		return GlobalUtil.getResourcesID(res, "inquiry_text", "string");
	}

	@Override
	protected String getTopTitle() {
		return res.getString(GlobalUtil.getResourcesID(res, "index_label", "string"));
	}

	protected void initColsWidthArray(int[] colsWidthArray){
		// The first column, which holds the name, gets w16; every other column gets w9.
		for(int i = 0; i < colsWidthArray.length; i++){
			if(i == 0){
				colsWidthArray[i] = w16;
			}else{
				colsWidthArray[i] = w9;
			}
		}
	}

	@Override
	protected void onClickTopRightBtn() {
		Intent intent=new Intent();  
        intent.setClass(this,InquiryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
	}


	@Override
	protected void onResume() {
		// A reload asked for before resuming is read before super.onResume() clears it; a locale
		// change is found by super.onResume().
		boolean isNeedRefreshUI = isNeedRefreshUIOnResume();
		super.onResume();
		// The first resume builds the bar. Later resumes rebuild it only when a refresh was asked
		// for or the locale changed, since the tab labels come from a localised string array.
		if(indexSortLinearLayout == null){
			addMarketChoiceBar();
		}else if(isNeedRefreshUI || isLocaleChanged()){
			getCenterLinearLayout().removeViewAt(0);
			addMarketChoiceBar();
		}
	}
	
	/**
	 * Builds an 11-column row for each MultiStock child. Columns 0 to 3 are the name, price,
	 * percent change and absolute change. The rest depend on the tab, and tab 3 leaves columns 9
	 * and 10 null. As a side effect, it gives the table a style map for the change column.
	 */
	protected CharSequence[][] parseCellValues(Object dataModel) {
		CharSequence[][] rowTitles = null;
		if(dataModel != null && dataModel instanceof MultiStock){
			MultiStock multiStock = (MultiStock)dataModel;
			
			Map<Cell, CellStyle> cellStyleMap = new HashMap<Cell, CellStyle>();
			
			rowTitles = new CharSequence[multiStock.subList.size()][11];
			for(int i = 0; i < multiStock.subList.size(); i++){
				MultiStockChildren sc = multiStock.subList.get(i);
				rowTitles[i][0] = sc.name;
				rowTitles[i][1] = NumberUtil.decimalFormat(sc.nominalPrice, sc.accuracy);
				// The percent sign is removed so the column holds only the number, for example
				// "-1.25".
				rowTitles[i][2] = BizCalculator.getUpDownExtentString(sc.nominalPrice, sc.prvClosePrice, 2).replace("%", "");
				rowTitles[i][3] = BizCalculator.getUpDownString(sc.nominalPrice, sc.prvClosePrice, sc.accuracy);
				
				switch (selectedIndexTypeId) {
				case 3:
					rowTitles[i][4] = NumberUtil.decimalFormat(sc.prvClosePrice, sc.accuracy);
					rowTitles[i][5] = NumberUtil.decimalFormat(sc.openPrice, sc.accuracy);
					rowTitles[i][6] = NumberUtil.decimalFormat(sc.highPrice, sc.accuracy);
					rowTitles[i][7] = NumberUtil.decimalFormat(sc.lowPrice, sc.accuracy);
					rowTitles[i][8] = Tools.getStockCodeDisplayString(sc.code);
					break;
	
				default:
					rowTitles[i][4] = NumberUtil.volumeFormat(sc.share, GlobalUtil.language, true);
					rowTitles[i][5] = NumberUtil.volumeFormat(sc.turnover, GlobalUtil.language, true);
					rowTitles[i][6] = NumberUtil.decimalFormat(sc.prvClosePrice, sc.accuracy);
					rowTitles[i][7] = NumberUtil.decimalFormat(sc.openPrice, sc.accuracy);
					rowTitles[i][8] = NumberUtil.decimalFormat(sc.highPrice, sc.accuracy);
					rowTitles[i][9] = NumberUtil.decimalFormat(sc.lowPrice, sc.accuracy);
					rowTitles[i][10] = Tools.getStockCodeDisplayString(sc.code);
					break;
				}
				
				boolean isUp = true;
				// The sign is read from the formatted percent text, so a zero change such as
				// "0.00" counts as up.
				if(rowTitles[i][2].toString().startsWith("-")){
					isUp = false;
				}
				
				// Only column 2 gets a style. Its two backgrounds come from
				// getCellBgByCurrectStyle with false and then true, and its text is white in both
				// cases.
				cellStyleMap.put(new Cell(i, 2), new CellStyle(getCellBgByCurrectStyle(GlobalUtil.usage, isUp, false), getCellBgByCurrectStyle(GlobalUtil.usage, isUp, true), Color.WHITE, Color.WHITE));
				
			}
			
			getDataTable().setCellStyleMap(cellStyleMap);
		}

		return rowTitles;
	}

	@Override
	protected Object queryDataModel() {
		// A new query is sent only while dataService.model is null; otherwise the current
		// multiStock is returned as it is, and it may be null.
		if(dataService.model == null){
			if(indexCodes != null && indexCodes.length > 0){
				if(multiStock == null){
					multiStock = new MultiStock();
				}
				// The codes and the request size come from the current tab, so a tab switch
				// changes what this shared object asks for.
				multiStock.codes = indexCodes;
				multiStock.reqSize = indexCodes.length;
				
				// The state and the lock are reset before each request so that the following wait
				// tracks the new response. The second request is sent only after the first has
				// answered.
				multiStock.state = 0;
				GlobalUtil.modelLock = false;
				dataService.searchMultiStock(multiStock);
				try{
					Tools.waittingForResponse(multiStock);
					
					multiStock.state = 0;
					GlobalUtil.modelLock = false; // VERY important!!!!!!
					dataService.searchMultiStockData(multiStock);
					Tools.waittingForResponse(multiStock);
					
				}catch(QueryTimeoutException e){
					// On a timeout, the rest of the sequence is skipped and handleQueryTimeout
					// receives the partly filled object. The finally block still clears
					// dataService.model.
					handleQueryTimeout(multiStock);
				}finally{
					dataService.model = null;
				}
			}else{
				// With no codes, there is nothing to query and the method returns null.
				multiStock = null;
			}
		}
		return multiStock;
	}
	
}
