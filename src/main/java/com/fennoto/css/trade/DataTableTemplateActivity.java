/*
 * Shows a list of trade records from TradeDataService in a DataTable. onCreate measures sample
 * strings for column widths, inflates the layout, adds six fixed bottom toolbar members and sets
 * the row click and scroll listeners. Each onResume sets up the top toolbar and calls setupTable,
 * which reads the headers and asks the subclass for column widths. It then shows progress and,
 * when autoLoad is set, starts a DataTableServiceInitTask thread. reload clears dataModel and rows
 * first. The static helpers take the activity as a parameter and work on its dataTable and
 * getItemColor.
 */
package com.fennoto.css.trade;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.ListRecord;
import com.fennoto.css.trade.service.TradeDataService;

import java.util.List;

/**
 * 可以以表格的形式显示数据列表的
 * <p>
 * 请在{@link #getHeaderTitles()}返回null，不使用{@link DataTable}的标题
 */
public abstract class DataTableTemplateActivity extends TradeBaseActivity {

	/**
	 * getClass() runs on the instance, so this holds the concrete subclass's simple name, not this
	 * abstract class's.
	 */
	public final String className = getClass().getSimpleName();

	/**
	 * 按每条记录取颜色
	 */
	static int[] buildItemColors(DataTableTemplateActivity activity, ListRecord model) {
		// The result runs parallel to model.getItems(): null for a null model, zero length for no
		// items, and otherwise one getItemColor value per item.
		int[] colors;
		if (model == null) {
			colors = null;
		} else {
			// getItems() must not be null here, unlike in getSelectedItem, which checks it.
			int size = model.getItems().size();
			colors = new int[size];
			for (int i = 0; i < size; i++) {
				colors[i] = activity.getItemColor(model.getItems().get(i));
			}
		}
		return colors;
	}

	/**
	 * 每条记录都使用同一种颜色
	 */
	static int[] buildDefaultColors(ListRecord model) {
		// Same shape as buildItemColors, but every entry is Color.YELLOW; e.g. 3 items give three
		// YELLOW entries.
		int[] colors;
		if (model == null) {
			colors = null;
		} else {
			int size = model.getItems().size();
			colors = new int[size];
			for (int i = 0; i < size; i++) {
				model.getItems().get(i);
				colors[i] = Color.YELLOW;
			}
		}
		return colors;
	}

	protected static void onBeforeLoad() {
	};

	/**
	 * 选中上一行，已在第一行时不动
	 */
	static void selectPreviousRow(DataTableTemplateActivity activity) {
		int selectedId = activity.dataTable.getSelectedRowId();
		// A selected id of 0 or below leaves the selection where it is.
		if (selectedId > 0) {
			activity.dataTable.setSelectedRow(selectedId - 1);
		}
	}

	protected static void onAfterLoad() {
	};

	/**
	 * 选中下一行
	 */
	static void selectNextRow(DataTableTemplateActivity activity) {
		int selectedId = activity.dataTable.getSelectedRowId();
		// Unlike selectPreviousRow, this checks no bound and passes selected id plus one as it is.
		activity.dataTable.setSelectedRow(selectedId + 1);
	}

	/** 是否自动加载数据 */
	protected boolean autoLoad = true;

	Handler handler = new DataTableTemplateHandler(this);

	boolean loading = false;

	/** 顶部工具条 */
	protected ToolBar topToolBar;

	/** 底部工具条 */
	private ToolBar bottomToolBar;

	private String title;
	/**
	 * 交易服务的封装
	 */
	TradeDataService tradeService;

	/**
	 * 数据模型
	 */
	ListRecord dataModel;
	/** 数据表格 */
	DataTable dataTable;

	protected ProgressDynDialog progressDialog;

	/**
	 * 计算各列的宽度
	 */
	protected abstract void computeColumnWidths(int[] cols);

	/**
	 * 生成表格数据
	 */
	protected abstract CharSequence[][] buildRows(ListRecord dataModel);

	/**
	 * 获取各列标题
	 */
	protected abstract CharSequence[] getHeaderTitles();

	/**
	 * 页面显示的title
	 * 
	 * @see ToolBar#setTitleText(CharSequence)
	 */
	protected abstract String getPageTitle();

	protected abstract void onDataLoaded();

	/**
	 * 默认实现空方法，按确定键时调用
	 */
	protected void onEnterPressed() {
	};

	protected abstract String[] getFieldNames();

	protected abstract String[] getExtraFieldNames();

	/**
	 * 获取button文字的资源编号
	 * 
	 * @return 资源编号
	 */
	protected abstract int getButtonTextId();

	/**
	 * 获取item的颜色值
	 */
	protected int getItemColor(Object record) {
		// The default -1 has the same int value as Color.WHITE.
		return -1;
	}

	/**
	 * 初始化表格的列标题和列宽
	 */
	protected final void setupTable() {
		headers = this.getHeaderTitles();
		this.dataTable.setHeaderTitles(headers);
		// With null headers, no width array is made here, and columnWidths keeps its earlier value
		// (null before the first successful setup).
		if (headers != null) {
			// Sized to the header count and filled in place by the subclass; e.g. 4 headers give
			// an int[4].
			columnWidths = new int[headers.length];
			computeColumnWidths(columnWidths);
		}
		// Passes a single-element array holding 0.
		this.dataTable.setBaseColIndexArray(new int[1]);
		dataTable.setColWidthArray(columnWidths);
	}

	

	/**
	 * 执行具体的服务请求
	 */
	protected abstract ListRecord queryData(TradeDataService tradeService);

	/**
	 * 清空数据并重新加载
	 */
	public final void reload() {
		// Both are cleared before the thread starts, so getSelectedItem returns null while the new
		// load runs.
		dataModel = null;
		rows = null;
		progressDialog.show();
		loadDataInBackground();
	}

	/**
	 * 开始线程获取数据
	 */
	protected final void loadDataInBackground() {
		new Thread(new DataTableServiceInitTask(this)).start();
	}

	/**
	 * 返回数据模型
	 * 
	 * @return 返回数据模型，不存在则返回null
	 */
	public final ListRecord getDataModel() {
		return dataModel;
	}

	/**
	 * 清除数据模型
	 */
	protected final void clearDataModel() {
		dataModel = null;
	}

	/**
	 * 获取被选中的行号
	 */
	public final int getSelectedRow() {
		return this.dataTable.getSelectedRowId();
	}

	/**
	 * 返回当前选中的item
	 * 
	 * @return 如果被选中则返回被选项，否则返回null
	 */
	public final Object getSelectedItem() {
		int id = this.dataTable.getSelectedRowId();
		// Null before the first load and after reload or clearDataModel.
		if (dataModel == null) // 尚未加载数据
			return null;
		List listRecord = dataModel.getItems();
		// A negative id means no selection and gives null; a non-negative id must be below the
		// item count.
		if (listRecord == null || id < 0)
			return null;
		return listRecord.get(id);
	}

	/** 生成表格数据 */
	CharSequence[][] rows;
	/** 记录各列的文字长度 */
	private int[] columnWidths;
	/** 表头 */
	private CharSequence[] headers;
	private Paint paint;
	/** 9个数字的宽度 */
	protected int narrowTextWidth;
	/** 10个数字的宽度 */
	protected int textWidth10;
	/** 12个数字的宽度 */
	protected int textWidth12;
	/** 14个数字的宽度 */
	protected int textWidth14;
	/** 4个“股票”的宽度 */
	protected int nameWidth4;
	/** 5个“股票”的宽度 */
	protected int nameWidth5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Overwrites the inherited res field with this activity's resources before any lookup
		// below.
		res = this.getResources();
		// The TextView exists only to get its default text paint, so the measured widths match the
		// default font.
		TextView text = new TextView(this);
		paint = text.getPaint();
		// Pixel widths of 9, 10, 12 and 14 digits and of 4 or 5 repeats of a two-character word,
		// truncated to int, for computeColumnWidths to use.
		narrowTextWidth = (int) paint.measureText("123456789");
		textWidth10 = (int) paint.measureText("1234567890");
		textWidth12 = (int) paint.measureText("123456789000");
		textWidth14 = (int) paint.measureText("12345678900000");
		nameWidth4 = (int) paint.measureText("股票股票股票股票");
		nameWidth5 = (int) paint.measureText("股票股票股票股票股票");
		progressDialog = new ProgressDynDialog(this, res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));

		setContentView(GlobalUtil.getResourcesID(res, "css_trade_general_trade", "layout"));
		dataTable = (DataTable) findViewById(GlobalUtil.getResourcesID(res, "data_table", "id"));
		topToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(res, "topToolBar", "id"));
		bottomToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(res, "bottomToolBar", "id"));
		// Six members are added in this fixed order: position, order, query, setting, refresh,
		// back. They are handled by DataTableMenuClickListener.
		bottomToolBar
				.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_position", "string"),
						GlobalUtil.getResourcesID(res, "menu_chicang1", "drawable"), GlobalUtil.getResourcesID(res,
								"menu_chicang2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_order", "string"),
				GlobalUtil.getResourcesID(res, "menu_xiadan1", "drawable"), GlobalUtil.getResourcesID(res,
						"menu_xiadan2", "drawable")));
		// The query member uses the same drawable for both of its images.
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_query", "string"),
				GlobalUtil.getResourcesID(res, "menu_chaxun2", "drawable"), GlobalUtil.getResourcesID(res,
						"menu_chaxun2", "drawable")));
		bottomToolBar
				.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_setting", "string"),
						GlobalUtil.getResourcesID(res, "menu_shezhi1", "drawable"), GlobalUtil.getResourcesID(res,
								"menu_shezhi2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "bottom_menu_refresh", "string"),
				GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"), GlobalUtil.getResourcesID(res,
						"menu_shuanxin2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_back", "string"),
				GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res,
						"menu_fanhui2", "drawable")));
		bottomToolBar.setmOnTabClickListener(new DataTableMenuClickListener(this));
		drawTradeTel(this);
		if (dataTable != null) {
			dataTable.setOnRowClickListener(new DataTableRowClickListener(this));
			dataTable.setOnVScrollSlideListener(new DataTableScrollListener(this));
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog window does not outlive the activity; it
		// is set to null so onResume builds a new one.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Up and down move the selection by one with no bound check here; e.g. up from row 0
		// passes -1. Center calls onEnterPressed, which is empty by default, and other keys go to
		// super.
		int selectedId = this.dataTable.getSelectedRowId();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			dataTable.setSelectedRow(selectedId - 1);
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			dataTable.setSelectedRow(selectedId + 1);
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// 设置键盘事件,由子类实现
			this.onEnterPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 设置顶部工具条
		topToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(res, "topToolBar", "id"));
		topToolBar.setMove(true);
		title = this.getPageTitle();
		topToolBar.setTitleText(title);
		topToolBar.setButtonText(this.getButtonTextId());
		// 设置监听器
		topToolBar.setmOnTabClickListener(new DataTableTabClickListener(this));
		// Runs on every resume, so headers and widths are read again each time.
		setupTable();
		// Recreated if onDestroy has cleared it; otherwise only its message is reset.
		if (progressDialog == null) {
			progressDialog = new ProgressDynDialog(this, res.getString(GlobalUtil.getResourcesID(res, "progress_msg",
					"string")));
		} else
			progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		progressDialog.show();
		// With autoLoad false, the dialog is shown and dismissed at once, and loading is left to a
		// later reload or loadDataInBackground call.
		if (autoLoad) {
			loadDataInBackground();
		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
}
