/*
 * Shows a ranking table of market items as a screen built on the market data-table template. The
 * market code, group and sort order come from the launching intent's extras, or from defaults when
 * it has none. queryDataModel uses them to send a Rank request through DataService and then waits
 * for the reply. parseCellValues turns each RankChildren row into four cells and colours the
 * indicator cell. The bottom toolbar and the top-right button open other market screens, refresh
 * the data or go back.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.BizCalculator;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.Rank;
import com.fennoto.common.market.model.RankChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.HashMap;
import java.util.Map;

/*************************************************************************
 * <b>description:</b> 排行版列表
 * <br><b>filename:</b> RankList.java
 * <br><b>classes:</b> RankList
 * 
 * 
 *************************************************************************/
public class RankList extends MarketDataTableUITemplate {
	
	/**
	 * 数据服务引用
	 */
	private DataService dataService;
	
	/**
	 * Request and reply object for the ranking query; queryDataModel creates it on first use and
	 * reuses it afterwards, and onDestroy clears it.
	 */
	private Rank rank;
	
	// 市场代码 ie: E, N
	private char code;
	
	// 分类 ie: A
	private char group;
	
	// 排序方式
	private int sort;
	
	
	///////////////////////////////////////////////////////////////////////////////
	// Ones Override
	///////////////////////////////////////////////////////////////////////////////
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Defaults are market 'E', group 'A' and sort 0. If extras exist but lack a key, Bundle
		// returns its zero default: char 0 for code or group, 0 for sort.
		code = 'E';
		group = 'A';
		sort = 0;
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			code = bundle.getChar("code");
			group = bundle.getChar("group");
			sort = bundle.getInt("sort");
		}

		// The fields are set before the parent's resume logic runs, so anything it triggers sees
		// the current selection.
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Drops the service and model references before the parent cleanup, then asks the VM for a
		// collection.
		dataService = null;
		rank = null;
		
		super.onDestroy();
		
		System.gc();
	}

	@Override
    protected Object queryDataModel() {
		// A request is sent only when the service's model slot is empty. Otherwise the current
		// rank is returned as is, and it is null if no query has run yet.
		dataService = DataService.getInstance(0);
		
		if(dataService.model == null) {
	        if(rank == null)
	        	rank = new Rank();
	        rank.reqCode = code;
	        rank.reqGroup = group;
	        rank.reqSort = sort;
	        // The reply is capped at GlobalUtil.max_items rows, and state is reset to 0 before
	        // sending.
	        rank.reqMax = GlobalUtil.max_items;
	        rank.state = 0;
	        GlobalUtil.modelLock = false;
	        
	        dataService.searchRank(rank);
			
	        try {
				// Blocks until the reply arrives; on timeout handleQueryTimeout gets the same rank
				// object. The finally block empties the service's model slot in both cases, so the
				// next call can send again.
				Tools.waittingForResponse(rank);
			} catch (QueryTimeoutException e) {
				handleQueryTimeout(rank);
			}
			finally {
				dataService.model = null;
			}
		}
		
		return rank;
    }
	
	
	@Override
	protected int getTopRighBtnTextResId() {
		return GlobalUtil.getResourcesID(res, "menu_systemsetting", "string");
	}

	@Override
	protected String getTopTitle() {
		// 标 题
		return res.getString(GlobalUtil.getResourcesID(res, "rank_title", "string"));
	}

	@Override
	protected int getHeaderTitlesResId() {
		// Picks the header array from sort. For example, sort 5 gives the commission titles and
		// sort 9 gives the default titles.
		int resId = -1;
		switch(sort) {
			// 升幅
			case 0:
			case 1:
				resId = GlobalUtil.getResourcesID(res, "rank_titles_upExtent", "array");
				break;
			// 跌幅
			case 3:
			case 4:
				resId = GlobalUtil.getResourcesID(res, "rank_titles_downExtent", "array");
				break;
			// 委比
			case 2:
			case 5:
				resId = GlobalUtil.getResourcesID(res, "rank_titles_commission", "array");
				break;
			// 振幅
			case 6:
				resId = GlobalUtil.getResourcesID(res, "rank_titles_amplitude", "array");
				break;
			// 量比
			case 7:
				resId = GlobalUtil.getResourcesID(res, "rank_titles_volumeRatio", "array");
				break;
			// 总市值
			case 8:
				resId = GlobalUtil.getResourcesID(res, "rank_titles_totalValue", "array");
				break;
			default:
				resId = GlobalUtil.getResourcesID(res, "rank_titles_default", "array");
				break;
		}
		return resId;
	}

	@Override
	protected String[] getAllItemCodes() {
		Object model = getDataModel();
		if(model != null && model instanceof Rank) {
			Rank rank = (Rank)model;
			// Builds one code per row in subList order, with the market prefix kept, unlike the
			// display column. A non-Rank model gives null.
			String[] codes = new String[rank.subList.size()];
			for(int i = 0; i < codes.length; i++) {
				codes[i] = ((RankChildren) rank.subList.get(i)).code;
			}
			return codes;
		}
		else
			return null;
	}
	
	@Override
	protected void initColsWidthArray(int[] widthArray) {
		// The first column is w16 wide and every other column is w9; four columns give w16, w9,
		// w9, w9.
		for(int i = 0; i < widthArray.length; i++) {
			// 第一列宽度大一点点
			if(i == 0) {
				widthArray[i] = w16;
			}
			// 其它列均分
			else {
				widthArray[i] = w9;
			}
		}
	}
	
	
	
	@Override
	protected int[] getSecondTableRowColorArray(Object model) {
		// Keeps the parent's colours unless the model is a Rank. In that case each row gets a
		// colour from the sign of its change from the previous close: above zero takes index 0,
		// below zero index 1, and zero index 2.
		int[] colorArray = super.getSecondTableRowColorArray(model);
		if(model != null && model instanceof Rank) {
			Rank rank = (Rank)model;
			colorArray = new int[rank.subList.size()];
			for(int i = 0; i < colorArray.length; i++) {
				RankChildren child = (RankChildren) rank.subList.get(i);
				double difference = BizCalculator.getUpDown(child.nominalPrice, child.prvClosePrice);
				// Rise
				if(difference > 0) {
					colorArray[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
				}
				// Fall
				else if(difference < 0) {
					colorArray[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
				}
				// Unchanged
				else {
					colorArray[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
				}
			}
		}
		
		return colorArray;
	}

	// 排行
	@Override
    protected void addBottomButtons(ToolBar toolBar) {
		// Five tabs are added in order. The click listener below finds each tab by the same string
		// resource ID passed here as its label.
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"), 
				GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"), GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index", "string"), 
				GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"), GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_price", "string"), 
				GlobalUtil.getResourcesID(res, "menu_baojia1", "drawable"), GlobalUtil.getResourcesID(res, "menu_baojia2", "drawable")));
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_refresh", "string"), 
				GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"), GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
		toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"), 
				GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));

		toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			@Override
			public void onTabClick(int tabId) {
				if (tabId == GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
					Intent intent = new Intent();
					intent.setClass(RankList.this, ChoiceList.class);
					// REORDER_TO_FRONT brings an existing instance of the target screen forward
					// instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (tabId == GlobalUtil.getResourcesID(res, "bottom_index", "string")) {
					Intent intent = new Intent();
					intent.setClass(RankList.this, IndexList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (tabId == GlobalUtil.getResourcesID(res, "bottom_price", "string")) {
					forwardToPriceDetail(false);
				} else if (tabId == GlobalUtil.getResourcesID(res, "bottom_refresh", "string")) {
					refresh();
				} else if (tabId == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
					backToPrevActivity(false);
				}
			}
		});
    }
    
	@Override
    protected void onClickTopRightBtn() {
    	Intent intent = new Intent();
		intent.setClass(RankList.this, RankSpinner.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		
		// Refreshes this screen's UI right after launching the sort selector.
		refreshUIOnResume();
    }
	

	/**
	 * 把时时行情的值转化为数组
	 */
	@Override
	protected CharSequence[][] parseCellValues(Object model) {
		CharSequence[][] valArray = null;
		if (model != null && model instanceof Rank) {
			Rank rank = (Rank) model;
			//Cell中的背景色的容器
			Map<DataTable.Cell, DataTable.CellStyle> cellStyleMap = new HashMap<DataTable.Cell, DataTable.CellStyle>();
			// Each row has four columns: name, price with the row's own decimal places, the
			// indicator, and the code.
			valArray = new CharSequence[rank.subList.size()][4];
			for (int i = 0; i < rank.subList.size(); i++) {
				RankChildren child = (RankChildren) rank.subList.get(i);
				valArray[i][0] = child.name;
				valArray[i][1] = NumberUtil.decimalFormat(child.nominalPrice, child.accuracy);
				switch (sort) {
				// Sort 8 shows the indicator as a volume-style amount in the current language;
				// every other sort shows two decimals.
				case 8:
					valArray[i][2] = NumberUtil.volumeFormat(child.indicator, GlobalUtil.language, true);
					break;
				default:
					valArray[i][2] = NumberUtil.decimalFormat(child.indicator, 2);
					break;
				}
				String code = child.code;
				// The two prefix checks run one after another, so "E123" becomes "123", and
				// "EN123" also becomes "123".
				if(code != null && code.startsWith("E"))
					code = code.substring(1);
				if(code != null && code.startsWith("N"))
					code = code.substring(1);
				valArray[i][3] = code;
				
				// The rise flag comes from the formatted text, so a zero indicator counts as a
				// rise. Only column 2 gets a style, with white text in both of its states.
				boolean isRaise = true;
				if(valArray[i][2].toString().startsWith("-"))
					isRaise = false;
				cellStyleMap.put(new DataTable.Cell(i, 2), new DataTable.CellStyle(getCellBgByCurrectStyle(GlobalUtil.usage, isRaise, false), 
						getCellBgByCurrectStyle(GlobalUtil.usage, isRaise, true), 
						Color.WHITE, 
						Color.WHITE));
			}
			// Replaces the table's style map with a new one on each parse, so styles from an
			// earlier result do not carry over.
			getDataTable().setCellStyleMap(cellStyleMap);
		}
		return valArray;
	}

	@Override
	protected String[] getSelectedItemStock() {
		// Returns the raw prefixed code together with the name, or null when nothing can be
		// resolved.
		RankChildren item = getSelectedItem();
		if(item != null)
			return new String[]{item.code, item.name};
		else
			return null;
	}
	
	@Override
	protected RankChildren getSelectedItem() {
		RankChildren item = null;
		try {
			// With no selection (-1) the first row is used. An empty list then throws, and the
			// catch logs it and returns null.
			int selectedRow = getDataTable().getSelectedRowId();
			if (selectedRow == -1) {
				selectedRow = 0;
			}

			Object model = getDataModel();
			if (model != null && model instanceof Rank) {
				Rank rank = (Rank) model;
				item = (RankChildren) rank.subList.get(selectedRow);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getSelectedItem():" + e);
			e.printStackTrace();
		}
		return item;
	}
    
    
}
