/*
 * Shows a dialog that confirms either a change (action 0) or a cancellation (action 1) of one
 * order. The constructor only stores its inputs. onCreate inflates the layout, shows the new price
 * and quantity rows only for a change, fills in the prompt and wires both buttons. It also
 * prepares a non-cancelable progress dialog and gets a TradeDataService instance. OK validates the
 * inputs for a change, shows the progress dialog and runs this object on a new thread. That run
 * posts message 0 or 1 to a ChangeActivityHandler built with this dialog.
 */
package com.fennoto.css.trade;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.OrderDetail;
import com.fennoto.css.trade.service.TradeDataService;

public class ChangeActivity extends Dialog implements View.OnClickListener, Runnable {
	private TextView clewView;
	private Resources resources;
	private OrderDetail order;
	/**
	 * onCreate treats any value other than 0 as a cancel, but run posts a message only for 0 or 1.
	 */
	private int action;// 撤销或改单（0：改单；1：撤单）

	// 股票信息
	private TextView stockNameView;// 股票名称
	private TextView stockCodeView;// 股票代码
	private TextView orderIdView;// 订单id
	private TextView orderSideView;// 下单方向

	/** 下单价格 */
	private TextView orderPriceView;
	/** 下单数量 */
	private TextView orderNumberView;
	/** 成交数量 */
	private TextView orderTradeNumberView;
	// 修改股票
	private EditText newPriceEdit;// 新的价格编辑框
	private EditText newNumberEdit;// 新的数量编辑框
	// 其他
	private Context context;
	private TradeDataService tradeService;
	/**
	 * Package-visible; built in onCreate and shown just before the worker thread starts.
	 */
	ProgressDialog progressDialog;
	private Handler handler = new ChangeActivityHandler(this);;

	/**
	 * Views are looked up only in onCreate, so every view field stays null until the dialog is
	 * created.
	 */
	public ChangeActivity(Context context, OrderDetail order, int action) {
		super(context);
		this.resources = context.getResources();
		this.context = context;
		this.order = order;
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		// Button ids are resolved by resource name on each click and compared with the clicked
		// view's id.
		if (v.getId() == GlobalUtil.getResourcesID(resources, "ButtonOk", "id"))// 线程操作
		{
			// Validation applies only to a change; a cancel goes straight to the progress dialog
			// and thread.
			if (this.action == 0) {
				String oldPrice = newPriceEdit.getText().toString();
				String oldNumber = newNumberEdit.getText().toString();
				// 判断空值
				if (("".equals(oldPrice)) || (NumberUtil.getDouble(oldPrice, 0) == 0)) {
					// An empty price, or one NumberUtil.getDouble reads as 0 (its fallback is also
					// 0), gets a long toast and stops here with no thread. The int passed to
					// makeText is a string resource id.
					Toast.makeText(context,
							GlobalUtil.getResourcesID(resources, "trade_changeorder_price_isnull", "string"),
							Toast.LENGTH_LONG).show();
					return;
				}
				// Price is checked first, so at most one toast appears per click.
				if (("".equals(oldNumber)) || (NumberUtil.getDouble(oldNumber, 0) == 0)) {
					Toast.makeText(context,
							GlobalUtil.getResourcesID(resources, "trade_changeorder_number_isnull", "string"),
							Toast.LENGTH_LONG).show();
					return;
				}

			}
			// Shown on the click thread before the worker starts, so the dialog is visible while
			// run executes.
			progressDialog.show();
			new Thread(this).start(); // 开始新线程进行操作
		} else if (v.getId() == GlobalUtil.getResourcesID(resources, "ButtonCancel", "id"))// 取消按钮
		{
			// Cancel only hides the dialog and starts no thread.
			dismiss(); // 隐藏交易窗口
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GlobalUtil.getResourcesID(resources, "css_trade_change_stock", "layout"));
		clewView = (TextView) findViewById(GlobalUtil.getResourcesID(resources, "clewTextView", "id"));
		TableRow tableRow = (TableRow) findViewById(GlobalUtil.getResourcesID(resources, "changeTableRow", "id"));
		TableRow tableRow2 = (TableRow) findViewById(GlobalUtil.getResourcesID(resources, "changeTableRow2", "id"));
		View view = findViewById(GlobalUtil.getResourcesID(resources, "spiltView", "id"));
		String changeStr = "";
		// One prompt template, formatted with either the change word or the cancel word, serves
		// both actions.
		if (this.action == 0) {

			tableRow.setVisibility(View.VISIBLE);
			tableRow2.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			changeStr = resources.getString(GlobalUtil.getResourcesID(resources, "trade_change_order_handle_dialog_clew", "string"), resources.getString(GlobalUtil
					.getResourcesID(resources, "trade_changeorcancel_order_handle_changeorder", "string")));
			// These edits are looked up only for a change, so they stay null for a cancel; onClick
			// and run read them only when action is 0.
			newPriceEdit = (EditText) findViewById(GlobalUtil.getResourcesID(resources, "newOrderPriceEditText", "id"));
			newNumberEdit = (EditText) findViewById(GlobalUtil.getResourcesID(resources, "newOrderNumberEditText", "id"));
		} else {
			tableRow.setVisibility(View.GONE);
			tableRow2.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			changeStr = resources.getString(GlobalUtil.getResourcesID(resources, "trade_change_order_handle_dialog_clew", "string"), resources.getString(GlobalUtil
					.getResourcesID(resources, "trade_changeorcancel_order_handle_cancelorder", "string")));
		}
		clewView.setText(changeStr);

		orderIdView = (TextView) findViewById(GlobalUtil.getResourcesID(resources, "orderIdTextView", "id"));

		stockNameView = (TextView) findViewById(GlobalUtil.getResourcesID(resources, "stockNameTextView", "id"));
		stockCodeView = (TextView) findViewById(GlobalUtil.getResourcesID(resources, "stockCodeTextView", "id"));
		orderSideView = (TextView) findViewById(GlobalUtil.getResourcesID(resources, "orderSideTextView", "id"));
		orderSideView.setText("");
		orderPriceView = (TextView) findViewById(GlobalUtil.getResourcesID(resources, "orderPriceTextView", "id"));
		orderNumberView = (TextView) findViewById(GlobalUtil.getResourcesID(resources, "orderNumberTextView", "id"));
		orderTradeNumberView = (TextView) findViewById(GlobalUtil.getResourcesID(resources,
				"orderTradeNumberTextView", "id"));
		// 改单、撤单确定取消按钮
		findViewById(GlobalUtil.getResourcesID(resources, "ButtonOk", "id")).setOnClickListener(ChangeActivity.this);
		findViewById(GlobalUtil.getResourcesID(resources, "ButtonCancel", "id"))
				.setOnClickListener(ChangeActivity.this);
		
		progressDialog= new ProgressDialog(context);
		progressDialog.setMessage(resources.getString(GlobalUtil.getResourcesID(resources,"progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		// Not cancelable, so the back key alone does not close it; key handling goes to
		// ChangeActivityKeyListener.
		progressDialog.setCancelable(false);
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		// A dim amount of 0.001 with FLAG_DIM_BEHIND leaves the background almost undimmed.
		lp.dimAmount = 0.001f;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		progressDialog.setOnKeyListener(new ChangeActivityKeyListener(this));
		// 获取交易服务实例
		tradeService = TradeDataService.getInstance(0);
	}

	/**
	 * Runs on the worker thread from onClick; it makes no service call itself and only posts
	 * message 0 (change) or 1 (cancel).
	 */
	@Override
	public void run() {
		switch (action) {
		case 0:
			String oldPrice = newPriceEdit.getText().toString();
			String oldNumber = newNumberEdit.getText().toString();
			handler.sendEmptyMessage(0);

			// 0代表该改单
			break;
		case 1:
			handler.sendEmptyMessage(1);// 1代表该撤单

			break;
		}
	}

}
