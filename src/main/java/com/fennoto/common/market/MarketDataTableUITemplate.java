/*
 * Base Activity for market-data screens that show a scrolling table between a top title toolbar
 * and a bottom button toolbar. Subclasses supply the query, the cell parsing, the headers, the
 * column widths and the selected stock. onResume builds the header and widths and starts a worker
 * thread that calls queryDataModel. uiHandler then parses the result and rebuilds the table on the
 * UI thread. A background thread re-queries on a timer while the screen is in front, and the menu
 * dialog and row clicks forward the selected stock, or a default one, to trade, trend, K-line,
 * detail and system screens.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 行情数据表格显示UI模板.<br>
 * 该模板是通过Activity的继承来实现对实现方法的强制统一.<br>
 */
public abstract class MarketDataTableUITemplate extends BaseActivity{
	
	/*
	 * 根据语言环境设定默认投资股.<br>
	 * 该值将作为页面参数"ids"的默认值.<br>
	 */	
	public static String[] getDefaultStock(){
        // Fallback code and name pair, used wherever a screen has no valid selection; index 0 is
        // the code and index 1 the display name. Language value 2 picks the traditional-character
        // name, and any other value picks the simplified one.
        String[] defaultStocks;
		switch(GlobalUtil.language){
		case 2:
			defaultStocks = new String[]{"E00001","長江實業"};
			break;			
		default:
			defaultStocks = new String[]{"E00001","长江实业"};
		}
		return defaultStocks;
	}	
	/**
	 * Default base column index array: a one-element array holding 0, passed to the table in
	 * onResume. Subclasses may override it.
	 */
	protected int[] getBaseColIndexArray(){
		return new int[1];
	}	
	
	public static final String TABLE_ITEM_NULL = "--";
	
	//KLine数据返回Handler消息码.
	private final static int MSG_KLINE_DATA_RECEIVED_OVER = 0;
	//表格数据返回Handler消息码.
	private final static int MSG_DATA_RECEIVED_OVER = 1;
	
	//日志标签.
	public final String LOG_TAG = this.getClass().getSimpleName();
	
	//画笔
	private Paint paint;
	
	//页面主布局.<br>
	private LinearLayout mainLinearLayout;
	//内容标题顶部布局.<br>
	private LinearLayout topLinearLayout;
	//内容区布局.<br>
	private LinearLayout centerLinearLayout;
	//按钮区布局.<br>
	private LinearLayout bottomLinearLayout;
	
	//顶部【主菜单】工具条.
	private ToolBar topToolBar;
	//要显示到顶部按钮上的文本.<br>
	private String topTitle;
	//顶部按钮资源Id.<br>
	int topRighBtnTextResId;
	
	//中间表格控件.<br>
	DataTable dataTable;
	//底部【更多】工具条.
	private ToolBar bottomToolBar;	
	//【更多】菜单对话框.<br>
	private Dialog menuDialog;
	
	// 进度条显示对话框.<br>	
	protected ProgressDynDialog progressDialog;
	
	//待显示的数据模型.<br>
	Object dataModel;
	
	/*
	 * 可供显示的数据集.<br>
	 * 数组的长度就是行数(原子行).<br>
	 * 而每一原子行由N个单元格组成,每个单元格的类型为CharSequence(可以显示普通字符串,也可以是Html字符串).<br>
	 */		
	CharSequence[][] cellValues;
	
	private CharSequence[] headerTitles;
	
	private int[] colsWidthArray;
	
	private int[] baseColIndexArray;
	
	/**
	 * Starts true so the first onResume builds headers, widths and the menu and loads data. After
	 * that it is set only by refreshUIOnResume or by a locale or style change.
	 */
	private boolean isNeedRefreshUIOnResume = true;
	
	protected final ToolBar getTopToolBar(){
		return topToolBar;
	}
	protected final ToolBar getBottomToolBar(){
		return bottomToolBar;
	}
	protected final LinearLayout getTopLinearLayout(){
		return topLinearLayout;
	}
	protected final LinearLayout getCenterLinearLayout(){
		return centerLinearLayout;
	}	
	protected final LinearLayout getBottomLinearLayout(){
		return bottomLinearLayout;
	}	
	public final Object getDataModel(){
		return dataModel;
	}
	protected final DataTable getDataTable(){
		return dataTable;
	}	
	/**Returns. <br>
	 * <ul>
	 * <li>true 需要执行自动定时刷新. </li>
	 * <li>false 不需要执行自动定时刷新.</li>
	 * </ul>
	 */
	public boolean isSupportAutoFlush(){
		return true;
	}
	protected final boolean isNeedRefreshUIOnResume() {
		return isNeedRefreshUIOnResume;
	}
	protected final LinearLayout getMainLayout() {
		return mainLinearLayout;
	}
	protected final Dialog getMenuDialog(){
		return menuDialog;
	}	
	
	//自动定时刷新线程
	private AutoFlushThread autoFlushThread;
	
	/**
	 * Timer loop that calls refreshDataOnly every GlobalUtil.interval_time seconds. It exits when
	 * stopTask clears the flag or when the interval is zero or negative, in which case it never
	 * refreshes.
	 */
	private class AutoFlushThread extends Thread {
		
		private boolean timingFlushFlag = true;
		
		@Override
		public void run(){
			while(timingFlushFlag && GlobalUtil.interval_time > 0){
				Log.d(LOG_TAG, "AutoFlushThread run()");
				try {
					// An interrupt is only printed; the loop continues and re-checks the flag and
					// the interval.
					TimeUnit.SECONDS.sleep(GlobalUtil.interval_time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked again after the sleep so that a stopTask call made during the sleep ends
				// the thread without one extra refresh.
				if(timingFlushFlag){
					refreshDataOnly();
				}
			}
		}
		
		/**
		 * Only clears the flag and does not interrupt, so the thread ends after its current sleep.
		 */
		public void stopTask(){
			timingFlushFlag = false;
		}		
	}
	
	/**
	 * Starts a new timer thread only when none is held or the held one has finished, so repeated
	 * calls from onResume and refresh don't stack up threads.
	 */
	protected final void openAutoTimingFlush(){
		if(isSupportAutoFlush()){
			if(autoFlushThread == null || !autoFlushThread.isAlive()){
				autoFlushThread = new AutoFlushThread();		
				autoFlushThread.start();
			}
		}
	}	
	/**
	 * Drops the reference as well as stopping, so a later open always creates a fresh thread. The
	 * old thread runs out its sleep and exits without refreshing.
	 */
	protected final void closeAutoTimingFlush() {
		if(autoFlushThread!=null){
			autoFlushThread.stopTask();
			autoFlushThread = null;
		}
	}
	
	/**
	 * Full reload with the progress dialog shown. The dialog is recreated lazily because onDestroy
	 * nulls it. queryDataModel runs off the UI thread, and the message obj true tells uiHandler to
	 * dismiss the dialog once the table is rebuilt.
	 */
	protected void runDataGetterThread(){
		if(progressDialog == null){
			progressDialog = new ProgressDynDialog(this,res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		}
		progressDialog.show();
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				dataModel = queryDataModel();
				Message msg = new Message();
				msg.obj = true;
				msg.what = MSG_DATA_RECEIVED_OVER;
				uiHandler.sendMessage(msg);
			}
			
		});
		thread.start();		
	}
	/**
	 * Queries the data model again and refreshes the table without showing the progress dialog.<br>
	 * This method be able to instead of refreshing active Activity. <br>
	 */
	protected void refreshDataOnly(){
		// Same worker and message as runDataGetterThread, but it shows no dialog and sends obj
		// false, so the handler leaves any dialog alone. AutoFlushThread calls this for silent
		// periodic updates.
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				dataModel = queryDataModel();
				Message msg = new Message();
				msg.obj = false;
				msg.what = MSG_DATA_RECEIVED_OVER;
				uiHandler.sendMessage(msg);
			}
			
		});
		thread.start();			
	}
	
	@Override
	protected void refreshUIData(){
		runDataGetterThread();
	}
	
	@Override
	protected void cancelNetBusyDialog(){
		// The timer is resumed once the busy dialog goes away and is stopped in the two overrides
		// below while a busy or error dialog is up, so no background refresh runs during them.
		openAutoTimingFlush();
		super.cancelNetBusyDialog();
	}
	
	@Override
	public void showNetBusyDialog(boolean isShow){
		closeAutoTimingFlush();
		super.showNetBusyDialog(isShow);
	}
	
	@Override
	public void showNetErrorDialog(){
		closeAutoTimingFlush();
		super.showNetErrorDialog();
	}
	
	/**
	 * Created as an Activity field on the main thread, so handleMessage runs on the UI thread. It
	 * receives both this class's table-data messages and the K-line result, because
	 * forwardToKLineActivity registers it with DataService.
	 */
	Handler uiHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			try{				
				switch (msg.what){
				// K-line result: it opens KLineActivity only when the service model has state 1
				// and is a KLine. In every case it then dismisses the progress dialog that
				// forwardToKLineActivity showed.
				case MSG_KLINE_DATA_RECEIVED_OVER :
					DataService dataService = DataService.getInstance(0);
					if (dataService.model != null){
						if (dataService.model.state == 1){
							if (dataService.model instanceof KLine){
								String[] checkIds = getSelectedItemStock();
								String[] klineIds = getAllItemCodes();
								// Example: with no selection, checkIds becomes {"E00001", name}
								// and klineIds becomes {"E00001"}, so the title is the name
								// followed by the display form of "E00001" in brackets.
								if(checkIds == null || checkIds.length < 2 || klineIds == null || klineIds.length < 1){
									checkIds = getDefaultStock();
									klineIds = new String[]{checkIds[0]};
								}							
								String title = checkIds[1]+"["+Tools.getStockCodeDisplayString(checkIds[0])+"]";
								KLine kLine = (KLine) dataService.model;
								// The shared service model is cleared and GlobalUtil.modelLock is
								// released before the KLine is handed on in the Intent bundle.
								dataService.model = null;
								GlobalUtil.modelLock = false;								
								Intent iten = new Intent();
								iten.setClass(MarketDataTableUITemplate.this, KLineActivity.class);
								Bundle bundle = new Bundle();
								bundle.putStringArray("ids", klineIds);
								bundle.putString("title", title);
								bundle.putSerializable("kline", kLine);
								bundle.putInt("accuracy", 3);
								iten.putExtras(bundle);
								iten.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(iten);
								// The flag was stored by forwardToKLineActivity when the request
								// was made, so it applies when the asynchronous result arrives.
								if(isToKLineFinishSelf){
									finish();
								}
							}
						}
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				case MSG_DATA_RECEIVED_OVER:
					// Parsing must come first: the default colour methods size their arrays from
					// the cellValues field, not from the model argument.
					cellValues = parseCellValues(dataModel);
					int[] secondTableRowColorArray = getSecondTableRowColorArray(dataModel);
					int[] firstTableRowColorArray = getFirstTableRowColorArray(dataModel);
					dataTable.setSecondTableRowColorArray(secondTableRowColorArray);
					dataTable.setFirstTableRowColorArray(firstTableRowColorArray);
					dataTable.setCellValues(cellValues);
					// The selected row is read before initUI and reapplied afterwards, so a timed
					// refresh keeps the user's row. A value of -1 means nothing was selected and
					// nothing is restored.
					int selectedRowIndex = dataTable.getSelectedRowId();
					dataTable.initUI(false);
					if(selectedRowIndex != -1){
						dataTable.setSelectedRow(selectedRowIndex);
					}
					// obj is true only for runDataGetterThread, the path that showed the dialog.
					if ((Boolean)msg.obj && progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				}
			}catch(Exception e){
				Log.e(LOG_TAG, "Handler.handleMessage(Message): what=" + msg.what + "->" + e);
				e.printStackTrace();
				if(progressDialog!=null){
					progressDialog.dismiss();	
				}
			}
		}
		
	};
	
	/**
	 * Runs on every onResume, so the title and the right-button text follow the current subclass
	 * values and language. Tab clicks are routed by resource id: the right button, then previous,
	 * then next.
	 */
	private void initTitleBar(){
		/*
		 * 初始化顶部按钮.<br>
		 */
		topToolBar.setMove(true);
		// The title and the right-button resource id both come from subclass hooks. The id is also
		// kept in a field so the click listener below can match against it.
		topTitle = getTopTitle();
		topToolBar.setTitleText(topTitle);
		topRighBtnTextResId = getTopRighBtnTextResId();
		topToolBar.setButtonText(topRighBtnTextResId);
		topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener()
		{
			@Override
			public void onTabClick(int tabResourceID)
			{
				if(tabResourceID == topRighBtnTextResId){
					onClickTopRightBtn();
				}else if(tabResourceID == GlobalUtil.getResourcesID(res, "menu_prev", "string")){
					moveToPrevious();
				}else if(tabResourceID == GlobalUtil.getResourcesID(res, "menu_next", "string")){
					moveToNext();
				}				
			}
		});
		
	}
	
	/**
	 * Selects the row after the current one; no upper bound is checked here.
	 */
	final void moveToNext(){
		int currentRowIndex = dataTable.getSelectedRowId();				
		dataTable.setSelectedRow(currentRowIndex+1);
	}
	
	/**
	 * Moves up only when the current index is above 0, so row 0 or no selection (-1) stays
	 * unchanged.
	 */
	final void moveToPrevious(){
		int currentRowIndex = dataTable.getSelectedRowId();
		if(currentRowIndex>0){
			dataTable.setSelectedRow(currentRowIndex-1);
		}
	}	
	
	/**
	 * Forwards the table's row-click and scroll callbacks to the overridable onRowClicked,
	 * onSlideMoving and onSlideStopped hooks. It does nothing if the table is null.
	 */
	private void registerListener(){
		if(dataTable!=null){
			dataTable.setOnRowClickListener(new DataTable.OnRowClickListener(){
				@Override
				public void onRowClick(int rowIndex){
					onRowClicked(rowIndex);
				}				
			});
			dataTable.setOnVScrollSlideListener(new DataTable.OnVScrollSlideListener(){
				@Override
				public void onSlideMoving() {
					MarketDataTableUITemplate.this.onSlideMoving();					
				}
				@Override
				public void onSlideStopped(int scrollY, int visibleRowBeinIndex, int visibleRowEndIndex, int allRowCount) {
					MarketDataTableUITemplate.this.onSlideStopped(scrollY,visibleRowBeinIndex,visibleRowEndIndex,allRowCount);
				}			
			});
		}
	}
	
	///////////////////////抽象方法定义///////////////////////////////////////	
	/**
	 * 自定义解析并获取表格单元值方法.<br>
	 * @param dataModel
	 * @return
	 */
	protected abstract CharSequence[][] parseCellValues(Object dataModel);
	
	/**
	 * 获取表头值.
	 * @return 表头资源id.
	 */
	protected abstract int getHeaderTitlesResId();
	
	/**
	 * 查询数据方法.<br>
	 * @return 数据对象本身也可能是一个集合(例如:List<IDtailTrend>).<br>
	 */
	protected abstract Object queryDataModel();
	
	/**
	 * 初始化表格每一列的宽度.<br>
	 * @param colsWidthArray 长度与表头数组相同的数组.
	 */
	protected abstract void initColsWidthArray(int[] colsWidthArray);
	
	/**
	 * 获取表格一级标题字体颜色(相关数据关联).<br>
	 * parseCellValues()中处理要关联的数据.<br>
	 * 如果parseCellValues()无需与要关联的数据,可以不要getFirstTableRowColorArray()方法,即无需重写该方法.<br> 
	 * @param dataModel
	 * @return
	 */
	protected int[] getFirstTableRowColorArray(Object dataModel){
		// Default: one Color.YELLOW entry per parsed row, or null when there are no rows. For 3
		// rows it returns {YELLOW, YELLOW, YELLOW}. The dataModel argument is not read.
		int[] firstTableRowColorArray = null;
		if(cellValues == null || cellValues.length <= 0){
			return firstTableRowColorArray;
		}
		int size = cellValues.length;
		firstTableRowColorArray = new int[size];
		for(int i=0;i<size;i++){
			firstTableRowColorArray[i] = Color.YELLOW;
		}		
		return firstTableRowColorArray;
	}
	
	/**
	 * 获取表格二级标题字体颜色(相关数据关联).<br>
	 * parseCellValues()中处理要关联的数据.<br>
	 * 如果parseCellValues()无需与要关联的数据,可以不要getSecondTableRowColorArray()方法,即无需重写该方法.<br> 
	 * @param dataModel
	 * @return
	 */
	protected int[] getSecondTableRowColorArray(Object dataModel){
		// Default: one Color.WHITE entry per parsed row, or null when there are no rows. Like the
		// first-table version, it depends on cellValues already being set.
		int[] secondTableRowColorArray = null;
		if(cellValues == null || cellValues.length <= 0){
			return secondTableRowColorArray;
		}
		int size = cellValues.length;
		secondTableRowColorArray = new int[size];
		for(int i=0;i<size;i++){
			secondTableRowColorArray[i] = Color.WHITE;
		}		
		return secondTableRowColorArray;
	}
	
	/**
	 * 底部按钮操作.<br>
	 * @param bottomToolBar
	 */
	protected abstract void addBottomButtons(ToolBar bottomToolBar);
	
	/**
	 * 点击顶部按钮操作.<br>
	 */
	protected abstract void onClickTopRightBtn();
	
	/**
	 * 获取顶部按钮文本.<br>
	 * @return 顶部按钮上显示文本的资源id.<br>
	 * 该标题的文本一般是"刷新","搜索"等.<br> 
	 */
	protected abstract int getTopRighBtnTextResId();
	
	/**
	 * 获取顶部标题.<br>
	 * @return 顶部工具条显示的标题文本
	 */
	protected abstract String getTopTitle();
	
	/**
	 * 获取要快速打开K线列表的投资股代码数组.<br>
	 * @return
	 */
	protected abstract String[] getAllItemCodes();
	
	/**
	 * 获取当前选中的投资股票值.<br>
	 * @return 当前选中的投资股票代码和名称，若没有股票，返回null
	 */
	protected abstract String[] getSelectedItemStock();	
	
	/**
	 * 获取时EnterDetail要使用的数据.<br>
	 * @return 当前行中封装的数据对象.<br>
	 */
	protected abstract Object getSelectedItem();
	
	
	
	/*
	 * 参数stringResourceID来自R.String表
	 * 
	 */
	protected Dialog createMenuDialog(){
		
		// Menu entries depend on the subclass. Buy and sell appear only when trading is on and the
		// screen is not an IndexList, and delete appears only on a ChoiceList. Trend, K-line,
		// detail, add and system are always added, in that order.
		List<ToolBarMember> otherMembers = new ArrayList<ToolBarMember>();
		
		if(GlobalUtil.isTrade &&!(this instanceof IndexList)){
			otherMembers.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_buy", "string"), GlobalUtil.getResourcesID(res, "menu_mairu", "drawable"),
					-1));
			otherMembers.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_sell", "string"), GlobalUtil.getResourcesID(res, "menu_maichu", "drawable"),
					-1));
		}		
		if (this instanceof ChoiceList){
			otherMembers.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_del", "string"), GlobalUtil.getResourcesID(res, "menu_shanchu", "drawable"),
					-1));
		}		
		otherMembers.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_trend", "string"), GlobalUtil.getResourcesID(res, "menu_fenshi", "drawable"),
				-1));
		otherMembers.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_kline", "string"), GlobalUtil.getResourcesID(res, "menu_kxian", "drawable"),
				-1));			
		otherMembers.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_detail", "string"), GlobalUtil.getResourcesID(res, "menu_mingxi", "drawable"),
				-1));
		otherMembers.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_add", "string"), GlobalUtil.getResourcesID(res, "menu_tianjia", "drawable"),
				-1));			
		otherMembers.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "system_label", "string"), GlobalUtil.getResourcesID(res, "menu_xitong", "drawable"),
				-1));
		CustomizeMenu otherDataMenu = new CustomizeMenu(this, otherMembers, new ToolBarMember.OnTabClickListener()
		{
			public void onTabClick(int stringResourceID)
			{
				try{
					// Clicks are matched by string resource id. Any exception in a branch is
					// caught and logged at the end, so a failed action leaves the menu usable.
					if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_buy", "string"))
					{
						/*
						 * 对于CTS用户权限或交易时间问题切换到主屏引起的提示.<br>
						 */
						if("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime ){
							GlobalUtil.showScreenOutTimeDialog();
						}else{
							try{
								String[] selectedItem = getSelectedItemStock();
								if(selectedItem != null){
									// The trade Activity class is looked up by name from
									// GlobalUtil. It receives the selected code and "B" for buy,
									// and with no selection nothing happens.
									new Verification().varify(MarketDataTableUITemplate.this, Class.forName(GlobalUtil.tradeBuyClassName),selectedItem[0],"B");
								}
							}catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
					
					else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_sell", "string"))
					{
						/*
						 * 对于CTS用户权限或交易时间问题切换到主屏引起的提示.<br>
						 */
						if("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime ){
							GlobalUtil.showScreenOutTimeDialog();
						}else{
							try{
								String[] selectedItem = getSelectedItemStock();
								if(selectedItem != null){
									// Same as the buy branch, using the sale class name and "S".
									new Verification().varify(MarketDataTableUITemplate.this, Class.forName(GlobalUtil.tradeSaleClassName),selectedItem[0],"S");
								}
							}catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
					
					else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_del", "string"))
					{ 
						deleteChoice();
						// Reloads the list right away, because on a ChoiceList the deleted row
						// would otherwise stay visible until the next refresh.
						if(MarketDataTableUITemplate.this instanceof ChoiceList){
							refresh();
						}
					}
					
					else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_trend", "string"))
					{
						forwardToDetailTrand(false);
					}
		
					else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_kline", "string"))
					{
						forwardToKLineActivity(3, false);
					}			
		
					else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_detail", "string"))
					{
						forwardToDetailList(false);
	
					}
		
					else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_add", "string"))
					{
						// On a ChoiceList, adding opens the search screen in add mode and marks
						// the list to be rebuilt when it comes back to the front. Other screens
						// add the selected code directly through addChoice.
						if(MarketDataTableUITemplate.this instanceof ChoiceList){
							Intent iten = new Intent();
							iten.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							iten.setClass(MarketDataTableUITemplate.this, InquiryActivity.class);
							iten.putExtra("isAdd", true);
							startActivity(iten);
							refreshUIOnResume();
						}else{
							addChoice();
						}
					}
					else if (stringResourceID == GlobalUtil.getResourcesID(res, "system_label", "string"))
					{
						forwardToSystemActivity();
						// Some system screens can change settings, so the UI is rebuilt on the
						// next resume.
						refreshUIOnResume();
					}
					else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_stock", "string"))
					{
						// 无操作
					}
				}catch(Exception exception){
					Log.e(LOG_TAG, "onTabClick() stringResourceID="+stringResourceID+"->"+exception);
				}
			}
		});
		// The dialog is built once and stored by callers in menuDialog; onMenuOpened shows it.
		return otherDataMenu.createMenuDailog();
	}
	/**
	 * 进入交易明细表页
	 */
	protected void forwardToDetailList(boolean isToEnterFinishSelf){
		// Uses the default stock when the selection lacks a code and name or the code list is
		// empty. The title is the name with the display form of the code in brackets.
		String[] selectedStock = getSelectedItemStock();
		String[] allStocks = getAllItemCodes();
		if(selectedStock == null || selectedStock.length < 2 || allStocks == null || allStocks.length <= 0){
			selectedStock = getDefaultStock();
			allStocks = new String[]{selectedStock[0]};
		}							
		String title = selectedStock[1]+"["+Tools.getStockCodeDisplayString(selectedStock[0])+"]";
		new EnterDetailList().search(this,selectedStock[0],title,3,allStocks,isToEnterFinishSelf);
	}
	/** 进入分时列表页
	 * @param isToEnterFinishSelf
	 */
	protected void forwardToDetailTrand(boolean isToEnterFinishSelf){
		String[] selectedStock = getSelectedItemStock();
		String[] allStocks = getAllItemCodes();
		String selectedStockCode = null;
		// Only the code is needed here. With no valid selection, the list holds just the default
		// code, so the trend screen has one stock to page through.
		if(selectedStock == null || selectedStock.length < 2 || allStocks == null || allStocks.length <= 0){
			selectedStockCode = getDefaultStock()[0];
			allStocks = new String[]{selectedStockCode};
		}else{
			selectedStockCode = selectedStock[0];
		}		
		new StartForDetail().foward(this, selectedStockCode, allStocks, DetailTrend.class, isToEnterFinishSelf);
	}
	
	protected void forwardToPriceDetail(boolean isToEnterFinishSelf){
		String[] allStocks = getAllItemCodes();
		String[] selectedStock = getSelectedItemStock();
		// Same fallback as the other forward methods, so selectedStock always has at least a code
		// and a name below.
		if(allStocks == null || allStocks.length <= 0 || selectedStock == null || selectedStock.length < 2){
			selectedStock = getDefaultStock();
			allStocks = new String[]{selectedStock[0]};
		}						
		String selectedStockCode = selectedStock[0];
		// When both GlobalUtil flags are set, codes starting with 'E' open in the device browser,
		// and any other code goes to PriceDetail. Without both flags, every code goes to
		// PriceDetail.
		if(GlobalUtil.isDelayedService && GlobalUtil.isshowqqprice ){
	        char mark = selectedStockCode.charAt(0);	       
	        if('E'!=mark){
				new StartForDetail().foward(this, selectedStockCode, allStocks, PriceDetail.class, isToEnterFinishSelf);
	        }else{
	            // Example: "E00001" gives "00001". If only the prefix was present, the default
	            // code is stripped the same way.
	            String prestrcode = selectedStockCode.substring(1);
	            if ("".equals(prestrcode)) { //代码为空时使用默认股票
	            	prestrcode = getDefaultStock()[0];
	            	prestrcode = prestrcode.substring(1);
	            }
				String gotoqqurl = "http://m.finance.qq.com/hk/q?s=" + prestrcode;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(gotoqqurl));
				this.startActivity(intent);
	        }
		}else{
			new StartForDetail().foward(this, selectedStockCode, allStocks, PriceDetail.class, isToEnterFinishSelf);
			return;
		}
	}
	/**
	 * Starts an asynchronous K-line request; uiHandler gets the result and opens KLineActivity.
	 * The progress dialog is shown here and dismissed by the handler or by nothing if the request
	 * fails early. A gear other than 3 or 4 becomes 3.
	 */
	protected void forwardToKLineActivity(int gear, boolean isToKLineFinishSelf){
		if(progressDialog == null){
			progressDialog = new ProgressDynDialog(this,res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		}
		progressDialog.show();
		// Stored in a field because the decision to finish this Activity is acted on later in
		// uiHandler.
		this.isToKLineFinishSelf = isToKLineFinishSelf;
		if (gear != 3 && gear != 4){
			gear = 3;
		}		
		try{
			String[] selectedStock = getSelectedItemStock();
			String[] checkIds = null;
			if(selectedStock == null || selectedStock.length < 2){
				checkIds = getDefaultStock();
			}else{							
				checkIds = selectedStock;
			}
			DataService dataService = DataService.getInstance(0);
			KLine kLine = new KLine();
			kLine.reqCode = checkIds[0];
			kLine.reqType = gear;
			kLine.reqParam = 1;
			kLine.reqMax = 200;
			kLine.state = 0;
			// The handler has to be set before the service thread starts, so the result reaches
			// this screen's uiHandler.
			dataService.setHandler(uiHandler);
			dataService.searchKLine(kLine);
			new Thread(dataService).start();				
		}catch(Exception exception){
			Log.e(LOG_TAG, "forwardToKLineActivity(): "+exception);
		}		
	}
	boolean isToKLineFinishSelf = false;
	/**
	 * 跳转到系统界面.<br>
	 */
	protected void forwardToSystemActivity(){
		// Shows the system list from an array resource. Positions 0 to 6 open, in order: parameter
		// settings, flow dialog, version dialog, help dialog, service screen, duty screen and
		// trade-phone screen. Other positions do nothing.
		AlertDialog sysDialog = new AlertDialog.Builder(this)
		.setItems(GlobalUtil.getResourcesID(res, "systemlist", "array"), new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0 :
					Intent iten = new Intent();
					iten.setClass(MarketDataTableUITemplate.this, ParameterActivity.class);
					iten.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(iten);
					break;
				case 1 :
					new FlowDialog(MarketDataTableUITemplate.this).show();
					break;
				case 2 :
					new VersionDialog(MarketDataTableUITemplate.this).show();
					break;
				case 3 :
					new HelpDialog(MarketDataTableUITemplate.this).show();
					break;
				case 4:
					Intent i4 = new Intent();
					i4.setClass(MarketDataTableUITemplate.this, ServiceActivity.class);
					i4.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i4);
					break;
				case 5:
					Intent i5 = new Intent();
					i5.setClass(MarketDataTableUITemplate.this, DutyActivity.class);
					i5.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i5);
					break;
				case 6:
					Intent i6 = new Intent();
					i6.setClass(MarketDataTableUITemplate.this, TradeTelActivity.class);
					i6.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i6);
					break;
				}
			}
		}).show();
		// The dialog window is adjusted after show(), with a near-zero dim amount and
		// FLAG_DIM_BEHIND, so the screen behind is barely darkened.
		WindowManager.LayoutParams layoutParams = sysDialog.getWindow().getAttributes();
		layoutParams.dimAmount = 0.001F;
		sysDialog.getWindow().setAttributes(layoutParams);
		sysDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);	
	}
	/**
	 * 重写该方法,用于处理可以选中一行数据,并做进一步处理.<br>
	 * @param rowSizeIndex
	 */
	protected void onRowClicked(int rowSizeIndex){
/*
		如果GlobalUtil.usage值为1，则快速进入个股查价页面
		否则快速进入个股走势页面
*/
		if (GlobalUtil.usage == 1){
			// The row index is not used; the target stock comes from getSelectedItemStock. A usage
			// value of 1 goes to price detail, and any other value goes to trend.
			forwardToPriceDetail(false);
		}else{
			forwardToDetailTrand(false);
		}
		
	}
	
	/**
	 * Needs both code and name, meaning an array length of at least 2. Returns false without
	 * calling Tools when the selection is missing or short.
	 */
	protected boolean addChoice()
	{
		String[] selectedStock = getSelectedItemStock();
		if(selectedStock != null && selectedStock.length >= 2){
			Tools.addChoice(this, selectedStock[0]);
			return true;
		}
		return false;
	}

	/**
	 * Same selection check as addChoice; the result is whatever Tools.deleteChoice reports.
	 */
	protected boolean deleteChoice()
	{
		String[] selectedStock = getSelectedItemStock();
		if(selectedStock == null || selectedStock.length < 2){
			return false;
		}

		return Tools.deleteChoice(this, selectedStock[0]);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android accepts window features only before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.res =  getResources();
        // A plain TextView's paint is used so that the w* widths match the default text size.
        // Subclasses can then size columns from them in initColsWidthArray.
        paint = new TextView(this).getPaint();
        
        w9 = (int)paint.measureText("123456789");
        w10 = (int)paint.measureText("1234567890");
        w12 = (int)paint.measureText("123456789000");
        w14 = (int)paint.measureText("12345678900000");
        w16 = (int)paint.measureText("股票股票股票股票");
        w20 = (int)paint.measureText("股票股票股票股票股票");
                
        progressDialog = new ProgressDynDialog(this,res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));

		// The layout and every view id are resolved by name through GlobalUtil.getResourcesID, not
		// through generated R constants.
		setContentView(GlobalUtil.getResourcesID(res, "market_general_table", "layout"));
		mainLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "MainVertical_LinearLayout", "id"));
		topLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "Top_LinearLayout", "id"));
		centerLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "Center_LinearLayout", "id"));
		bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "Bottom_LinearLayout", "id"));				

		// The table is created and configured here, but it gets headers, widths and data only in
		// onResume and uiHandler.
		dataTable = new DataTable(this);
		dataTable.setHeaderBgResouceId(GlobalUtil.getResourcesID(res, "markettableheaderbg", "drawable"));
		dataTable.setAutoSelectedFirstRow(true);
		
		dataTable.setShowRowSeparator(false);
		dataTable.setRowCompact(false);
		dataTable.setFirstTableDataGravity(Gravity.LEFT);
		dataTable.setSecondTableDataGravity(Gravity.CENTER);		
		dataTable.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));				
		centerLinearLayout.addView(dataTable);
		
		topToolBar = new ToolBar(this, 0,null);		
		topToolBar.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));			
		topLinearLayout.addView(topToolBar);
		bottomToolBar = new ToolBar(this,1,null);
		bottomToolBar.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		bottomLinearLayout.addView(bottomToolBar);
		// The bottom toolbar exists before the subclass hook runs, so subclasses can add buttons
		// to it. registerListener needs dataTable, which was set above.
		addBottomButtons(bottomToolBar);
		
		registerListener();
		drawTradeTel( this);
		
		
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// A single placeholder item keeps the options menu non-empty, so the menu key reaches
		// onMenuOpened, which shows the custom dialog.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// Drops references and dismisses both dialogs so they don't outlive the Activity window.
		// Worker threads still running have their handler messages caught by uiHandler's catch.
		res = null;
		paint = null;
		if(progressDialog !=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		dataTable = null;
        dataModel = null;
        cellValues = null;
        headerTitles = null;
        colsWidthArray = null;
        baseColIndexArray = null;
        mainLinearLayout = null;
        topLinearLayout = null;
        centerLinearLayout = null;
        bottomLinearLayout = null;
        topToolBar = null;
        bottomToolBar = null;
        if (menuDialog != null){
        	menuDialog.dismiss();
        	menuDialog = null;
        }
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		// The row index is read before any move, and the key is still passed to super so default
		// handling runs.
		final int currentRowIndex = dataTable.getSelectedRowId();
		switch (keyCode)
		{
	
		case KeyEvent.KEYCODE_DPAD_UP :
			moveToPrevious();
			break;
	
		case KeyEvent.KEYCODE_DPAD_DOWN :
			moveToNext();
			break;
			
		case KeyEvent.KEYCODE_DPAD_CENTER :
			onCenterKeyClicked(currentRowIndex);
			break;			
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 处理鼠标中间(OK)点击按钮.<br>
	 * 默认调用onRowClicked.<br>
	 * 如果子类需要自定义该方法的实现,可以重写并覆盖该方法的实现.<br>
	 * @param rowIndex 当前选中行位置.<br>
	 */
	protected void onCenterKeyClicked(int rowIndex){
		onRowClicked(rowIndex);
	}
	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		// Returns false so the system menu is not shown; the custom dialog from createMenuDialog
		// is shown instead, if one exists.
		if (menuDialog != null){
			menuDialog.show();
		}
		return false;
	}
	@Override
	protected void onPause()
	{
		// Stops timed refreshes while the screen is not in front; onResume restarts them.
		closeAutoTimingFlush();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A locale or style change forces a rebuild. Only a locale change, or a missing dialog,
		// recreates the menu dialog, since its labels are language-dependent.
		boolean localeChanged = isLocaleChanged();
		if(localeChanged || isStyleChanged()){
			isNeedRefreshUIOnResume = true;
		}
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);		
		initTitleBar();		

		if(isNeedRefreshUIOnResume){
			isNeedRefreshUIOnResume = false;
			try{
				if(localeChanged || menuDialog ==null){
					menuDialog = createMenuDialog();
				}			
				if(progressDialog ==null){
					progressDialog = new ProgressDynDialog(this,res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
				}else{
					progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
				}
				// The width array is sized to the header count before the subclass fills it, so
				// initColsWidthArray must write exactly one width per header.
				headerTitles = res.getTextArray(getHeaderTitlesResId());
				dataTable.setHeaderTitles(headerTitles);
				colsWidthArray = new int[headerTitles.length];
				initColsWidthArray(colsWidthArray);
				dataTable.setColWidthArray(colsWidthArray);
				
				baseColIndexArray = getBaseColIndexArray();
				dataTable.setBaseColIndexArray(baseColIndexArray);
				// The data load starts only after headers, widths and base columns are set on the
				// table, so the handler's initUI has them in place.
				runDataGetterThread();			
			}catch (Exception e){
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				Log.e(LOG_TAG, "onResume():" + e);
			}
		}
		// Runs on every resume, whether or not a rebuild happened.
		openAutoTimingFlush();
	}
	
	protected void onSlideMoving(){
		
	}
	protected void onSlideStopped(int scrollY,int visibleRowBeinIndex,int visibleRowEndIndex,int allRowCount){
		
	}	
	/**
	 * Clears the old model and cells, rebuilds the menu for the current locale, reloads with the
	 * progress dialog and makes sure the timer is running.
	 */
	public void refresh(){
		dataModel = null;
		cellValues = null;
		menuDialog = createMenuDialog();//update for locale
		runDataGetterThread();
		openAutoTimingFlush();
	}
	
	protected final void refreshUIOnResume(){
    	isNeedRefreshUIOnResume = true;
    }
	
/**
 * 受RedFall,GreenRise属性影响的背景颜色方法.<br>
 * @param rowIndex 行索引,为0时使用一种配色,否则使用相反配色.<br>
 * @param changeFlag 变化标志
 * @param secondTable 是否为二级表格
 * @return 背景资源id
 */
	protected int getCellBgByCurrectStyle(int rowIndex,boolean changeFlag,boolean secondTable){
			// Row 0 gets red when changeFlag is true and green otherwise; every other row gets the
			// reverse. The second table uses the "1" drawables. Example: row 0, changeFlag true,
			// first table gives "redbutton"; row 2 with the same flag gives "greenbutton".
			if(secondTable){		
				if(rowIndex==0){				
				return changeFlag?GlobalUtil.getResourcesID(res, "redbutton1", "drawable") : GlobalUtil.getResourcesID(res, "greenbutton1", "drawable"); 
				}else{
				return changeFlag?GlobalUtil.getResourcesID(res, "greenbutton1", "drawable") : GlobalUtil.getResourcesID(res, "redbutton1", "drawable"); 
				}
			}else{
				if(rowIndex==0){				
					return changeFlag?GlobalUtil.getResourcesID(res, "redbutton", "drawable") : GlobalUtil.getResourcesID(res, "greenbutton", "drawable"); 
				}else
				return changeFlag?GlobalUtil.getResourcesID(res, "greenbutton", "drawable") : GlobalUtil.getResourcesID(res, "redbutton", "drawable"); 
			}
		}
	
    /**
     * Pixel widths of sample strings measured with the default TextView paint in onCreate. The
     * digit suffix gives the character count of the digit sample used: 9, 10, 12 and 14 digits.
     * w16 and w20 measure 8 and 10 Chinese characters.
     */
    protected  int w9 ;
    protected  int w10 ;
    protected  int w12 ;
    protected  int w14 ;
    protected  int w16 ;
    protected  int w20;
}
