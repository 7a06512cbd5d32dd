/*
 * Activity that lists the stocks matching a search and forwards the picked row to the screen named
 * by the "nextactivity" extra. Each resume reads the serialized StockCode from the intent and
 * extracts its codes, which the parent template reaches through queryDataModel, getAllItemCodes
 * and parseCellValues. Row clicks go to the price detail, the teletext search, the detail list or
 * the K-line screen with the "periodtype" extra; any other value falls back to the parent's
 * handling. A bottom toolbar offers rank, choice list, price, refresh and back, told apart by
 * their string resource IDs.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.model.StockCodeChildren;
import com.fennoto.common.market.service.GlobalUtil;

public class SearchList extends MarketDataTableUITemplate{
	
	/**
	 * Search result read from the intent in onResume; null until onResume first runs.
	 */
	private StockCode stockCode;
	/**
	 * Codes of subList in row order, handed out by getAllItemCodes.
	 */
	private String[] stockCodes;
	
	/**
	 * Target key checked in onRowClicked: "PriceDetail", "teletext", "DetailList" or "KLine";
	 * anything else defers to the parent.
	 */
	private String nextActivity;
	
    //底部按钮的响应事件处理
    @Override
    protected void addBottomButtons(final ToolBar toolbar){
    	
    	//排行榜
		toolbar.addToolBarMember(
			new ToolBarMember(
				GlobalUtil.getResourcesID(res, "bottom_rank", "string"),
				GlobalUtil.getResourcesID(res, "menu_paihangbang1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")));
		
		//自选
		toolbar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"),
				GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
		
		//个股报价
		toolbar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_price", "string"),
				GlobalUtil.getResourcesID(res, "menu_baojia1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_baojia2", "drawable")));
		
		//刷新
		toolbar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_refresh", "string"),
				GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
		
		//返回
		toolbar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"),
				GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
		
		 //工具栏点击事件
		toolbar.setmOnTabClickListener(new OnTabClickListener(){
			@Override
			public void onTabClick(int index) {
				
				//排行榜
				if(index == GlobalUtil.getResourcesID(res, "bottom_rank", "string")){
					Intent intent = new Intent();
					intent.setClass(SearchList.this,RankList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
				
				//自选
				else if(index == GlobalUtil.getResourcesID(res, "bottom_choice", "string")){
					Intent intent = new Intent();
					intent.setClass(SearchList.this,ChoiceList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
				
				//个股报价
				else if(index == GlobalUtil.getResourcesID(res, "bottom_price", "string")){
					forwardToPriceDetail(false);
				}
				//刷新
				else if(index == GlobalUtil.getResourcesID(res, "bottom_refresh", "string")){
					refresh();
				}
				//返回
				else if(index == GlobalUtil.getResourcesID(res, "bottom_back", "string")){
					backToPrevActivity(false);
				}
				
			}
	    }); 
    }
    
    //不支持自动刷新
    @Override
    public boolean isSupportAutoFlush(){
    	// Returning false opts this list out of the template's automatic refresh.
    	return false;
    }
    
    //右上角返回按钮
    protected void onClickTopRightBtn(){
    	backToPrevActivity(false);
    }
    
    //搜索的代码列表
    protected String[] getAllItemCodes(){
    	return stockCodes;
    }
    
    //头标题
    protected int getHeaderTitlesResId(){
    	return GlobalUtil.getResourcesID(res, "search_list_header", "array");
    }
    
    //初始化列宽
	protected void initColsWidthArray( int [] colsWidth){
		for (int i = 0; i < colsWidth.length; i++) {
			// Every column gets the same width, w16.
			colsWidth[i] = w16 ;
		}
	}
    
    @Override
	protected int getTopRighBtnTextResId() {
		return GlobalUtil.getResourcesID(res, "prev_back", "string");
	}

	@Override
	protected String getTopTitle() {
		// For example, a search for "60" gives "60-" followed by the stock_list string.
		return this.stockCode.reqKey
		+ "-"
		+ res.getString(GlobalUtil.getResourcesID(res, "stock_list", "string"));
	}
	
	@Override
	protected StockCodeChildren getSelectedItem(){
		StockCodeChildren selectedItem = null;
		try{
	    	int index = this.getDataTable().getSelectedRowId();
	    	
	    	// avoid -1 
	    	if( index == -1 ){
	    		index = 0;
	    	}
	    	
	    	// Rows are read from the template's current data model rather than the stockCode
	    	// field; a model that is not a StockCode leaves the result null.
	    	Object model = this.getDataModel();
	    	if( model != null && model instanceof StockCode ){
	    		StockCode stockCode = (StockCode)model;
	    		
		    	// An index past the end of subList throws, and the catch below logs it and returns
		    	// null.
		    	selectedItem = stockCode.subList.get(index);
	    	}
		}catch(Exception e){
        	Log.e(LOG_TAG, "getSelectedItem():" + e);
        	e.printStackTrace();
        	selectedItem = null;
        }
    	return selectedItem;
    }
	
	@Override
	protected String[] getSelectedItemStock(){
		String[] result = null;
		StockCodeChildren selectedItem = getSelectedItem();
		if( selectedItem != null ){
			// Two entries, code at 0 and name at 1; the result stays null when no row can be
			// resolved.
			result = new String[2];
			result[0] = selectedItem.code;			//code
			result[1] = selectedItem.name;			//name
		}
		return result;
	}
	
	@Override
    protected void onRowClicked(int index){
		try{
	    	if("PriceDetail".equals(nextActivity))
	    	{
	    		forwardToPriceDetail(true);
	    	}
	    	else if("teletext".equals(nextActivity))
	    	{
	    		TeletextPriceSearcher sp = new TeletextPriceSearcher();
	    		// A null result from getSelectedItemStock throws here and is only logged by the catch.
	    		sp.search(this,getSelectedItemStock()[0]);//个股综合
	    		
	    	}
	    	else if("DetailList".equals(nextActivity))
	    	{
	    		forwardToDetailList(true);
	    	}
	    	else if("KLine".equals(nextActivity))
	    	{
	    		Bundle bundle = getIntent().getExtras();
	    		// The period type comes from the intent that opened this list; SearchKLine stores
	    		// its resolved type under "periodtype".
	    		int periodtype = bundle.getInt("periodtype");//K线类型
	    		forwardToKLineActivity(periodtype,true);
	    	}
	    	else
	    	{
	    		super.onRowClicked(index);
	    	}
		}catch(Exception e){
        	Log.e(LOG_TAG, "onRowClicked():" + e);
        	e.printStackTrace();
        }
    }

    
	//解析报文，代码和名称
	protected CharSequence[][] parseCellValues(Object model) {
    	if( model == null || !(model instanceof StockCode) )
    		return null;
    	
    	StockCode stockCode = (StockCode)model;
    	
		// One row per match with two columns, display code and name; an empty subList gives zero
		// rows.
		CharSequence[][] cellValues = new CharSequence[stockCode.subList.size()][2];
		for (int i = 0; i < stockCode.subList.size(); i++) {
			StockCodeChildren sub = stockCode.subList.get(i);
			
			// code
			cellValues[i][0] = sub.code;

			String temp = Tools.getStockCodeDisplayString(sub.code);
			// The raw code written just above is replaced by its display form.
			cellValues[i][0] = temp;

			// name
			cellValues[i][1] = sub.name;
		}

		return cellValues;
	}
	
    // 加载数据
    @Override
    protected Object queryDataModel(){
    	return stockCode;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    }
    
    // A later search brings this list to front with its own hits: they are loaded on resume.
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	refreshUIOnResume();
    }
    
    @Override
    protected void onResume() {
    	//保存所有查询到的code
    	stockCode = (StockCode) getIntent().getExtras().getSerializable("stockcode");
    	nextActivity = getIntent().getExtras().getString("nextactivity");
    	// The code array has one slot per match, so an empty subList gives an empty array.
    	stockCodes = new String[stockCode.subList.size()];
    	for (int i = 0; i < stockCodes.length; i++) {
    		stockCodes[i] = stockCode.subList.get(i).code;
		}
    	super.onResume();
    }
}
