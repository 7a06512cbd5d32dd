/*
 * Shows one record as a table of label and value rows, with swipe gestures on the table to step
 * between records. onCreate builds the window, finds both toolbars, lets the subclass fill the
 * bottom toolbar and installs the touch listener. Every onResume rebuilds the toolbar title and
 * the rows from setLabels, keeps the value views in valueViews, then starts a DetailLoadRunnable
 * thread. reload clears data and starts that thread again. DetailTemplateHandler and
 * DetailLoadRunnable both receive this activity.
 */
package com.fennoto.css.trade;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.service.GlobalUtil;

public abstract class AbstractDetailTemplate extends TradeBaseActivity implements View.OnTouchListener {
	/** 要显示的label，从setLabels获得 */
	protected CharSequence[] labels;
	/** 用来显示数据 */
	protected TextView[] valueViews;
	/** 详情列表 */
	protected TableLayout detailTable;

	/**
	 * Created in onCreate from progressMsg and shown by reload and onResume; in this class it is
	 * dismissed only when onResume finds no labels.
	 */
	protected ProgressDynDialog progressDialog;
	protected String progressMsg;

	/** 顶部工具条 */
	protected ToolBar topToolBar;

	/** 底部工具条 */
	private ToolBar bottomToolBar;
	private String title;
	/** 数据 */
	Object data;
	/** 做为这个activity的handler来使用 */
	Handler handler = new DetailTemplateHandler(this);

	/**
	 * 返回要显示的标签
	 */
	protected abstract CharSequence[] setLabels();

	/**
	 * 把数据填入显示值的TextView
	 */
	protected abstract void fillValues(TextView[] views, Object item);

	/**
	 * 获取当前数据
	 * 
	 * @return 当前数据
	 */
	public abstract Object getCurrentItem();

	/**
	 * 点击下一页给activity的处理
	 */
	protected abstract void showNext();

	/**
	 * 点击前一页给activity的处理
	 */
	protected abstract void showPrevious();

	/**
	 * 标题栏内容
	 */
	protected abstract String getPageTitle();

	/**
	 * 设置右边按钮文字
	 * 
	 * @return 按钮文字所在资源文件中的位置
	 */
	protected abstract int getButtonTextId();

	/**
	 * 向左滑动时调用
	 */
	protected abstract void onSwipeLeft();

	/**
	 * 向右滑动时调用
	 */
	protected abstract void onSwipeRight();

	/**
	 * 加载后调用此方法
	 */
	protected abstract void onDataLoaded();

	/**
	 * 为详情列表设置触摸监听
	 */
	protected void setupTouchListener() {
		// Without a table, no touch listener is set and swipes never reach onSwipeLeft or
		// onSwipeRight.
		if (detailTable != null)
			detailTable.setOnTouchListener(this);
	}

	/**
	 * 设置底部工具条
	 */
	protected abstract void setupBottomToolBar(ToolBar menu);

	/**
	 * 重新加载一次数据
	 */
	public final void reload() {
		progressDialog.show();
		// data is cleared before the thread starts, so the new load does not begin from the
		// previous item.
		data = null;
		loadInBackground();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressMsg = res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string"));
		progressDialog = new ProgressDynDialog(this, progressMsg);

		// Every resource here is resolved by name through GlobalUtil.getResourcesID, not through
		// generated R constants.
		setContentView(GlobalUtil.getResourcesID(res, "css_trade_general_detail", "layout"));

		detailTable = (TableLayout) findViewById(GlobalUtil.getResourcesID(res, "Detail_TableLayout", "id"));
		topToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(res, "topToolBar", "id"));
		bottomToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(res, "bottomToolBar", "id"));

		// 设置底部工具条
		this.setupBottomToolBar(bottomToolBar);
		drawTradeTel(this);
		// 设置监听器
		setupTouchListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置顶部工具条
		topToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(res, "topToolBar", "id"));
		// The top toolbar is set up again on each resume, so a changed getPageTitle or
		// getButtonTextId takes effect when the screen returns.
		topToolBar.setMove(true);
		title = this.getPageTitle();
		topToolBar.setTitleText(title);
		topToolBar.setButtonText(this.getButtonTextId());
		// 设置监听器
		topToolBar.setmOnTabClickListener(new DetailTabListener(this));
		progressDialog.show();
		labels = setLabels();
		// Only a non-empty label array builds rows and starts a load; null or empty just dismisses
		// the dialog and loads nothing.
		if (this.labels != null && labels.length > 0) {
			// 初始化刷新
			detailTable.removeAllViews();
			// Reallocated to the label count, so valueViews[i] always pairs with labels[i] for
			// fillValues.
			this.valueViews = new TextView[labels.length];
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			// Weight 1 on both the row and its cells lets the label and value cells share the row
			// width.
			layoutParams.weight = 1;
			TableRow.LayoutParams textParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			textParams.weight = 1;
			// Margins and the padding below are in pixels.
			textParams.topMargin = 8;
			textParams.bottomMargin = 4;
			TextView txt;
			for (int i = 0; i < labels.length; i++) {
				TableRow tr = new TableRow(this);
				txt = new TextView(this);
				txt.setPadding(10, 0, 10, 0);
				txt.setText(this.labels[i]);// 设置标签
				tr.addView(txt, textParams);
				// Only this right-aligned second cell is kept in valueViews; the label cell is not
				// referenced again.
				txt = new TextView(this);
				txt.setPadding(10, 0, 10, 0);
				txt.setGravity(Gravity.RIGHT); // 设置右文本对齐
				tr.addView(txt, textParams);
				this.valueViews[i] = txt;
				detailTable.addView(tr, layoutParams);

				// Each row is followed by a 1-pixel translucent divider, so the table holds two
				// children per label, e.g. 3 labels give 6 children.
				txt = new TextView(this);
				txt.setBackgroundColor(Color.parseColor("#20FFFFFF"));
				txt.setHeight(1);
				detailTable.addView(txt);
			}
			// Started only after valueViews is fully filled.
			loadInBackground();
		} else {
			progressDialog.dismiss();
		}
	}

	/**
	 * 创建线程
	 */
	private void loadInBackground() {
		// Each call starts a fresh thread, and nothing here stops an earlier one.
		new Thread(new DetailLoadRunnable(this)).start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Raw screen coordinates keep the swipe distance independent of the table's own position.
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A swipe needs at least one MOVE; a plain tap only records the start point and never
			// triggers a swipe.
			hasMoved = true;
			break;
		case MotionEvent.ACTION_DOWN:
			touchStart.x = rawX;
			touchStart.y = rawY;
			break;
		case MotionEvent.ACTION_UP:
			if (hasMoved) {
				hasMoved = false;
				// More than 30 pixels horizontally counts as a swipe, and vertical distance is
				// ignored. For example, down at x=100 and up at x=140 gives 40, so onSwipeRight
				// runs; up at x=120 does nothing.
				if (rawX - touchStart.x > 30) {
					onSwipeRight();
				} else if (touchStart.x - rawX > 30) {
					onSwipeLeft();
				}
			}
			break;
		}
		// Consuming every event, including DOWN, keeps the later MOVE and UP events coming to this
		// listener.
		return true;
	}

	/** 记录触摸起始坐标 */
	private Point touchStart = new Point(0, 0);
	/** 是否滑动过 */
	private boolean hasMoved = false;
}
