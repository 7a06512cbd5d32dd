/*
 * Confirmation dialog for a buy or sell order. It shows the account, stock, price, quantity and
 * total, and also a charges table when charge data is supplied. Confirming cancels the dialog,
 * shows the shared progress dialog, and runs the activity as a Runnable on a new thread.
 * Cancelling dismisses the progress dialog and closes. The values arrive as preformatted strings
 * and are only displayed, except the total, which is parsed to compute the amount with charges.
 * onCreate must run before any click, because it sets the resources used to match button ids.
 */
package com.fennoto.css.trade;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.AccountRecord;

public final class OrderConfirmDialog extends Dialog implements View.OnClickListener {
	private TextView accountIdView;
	private String accountId;
	private Button okButton;
	/**
	 * Optional order number. When non-null, its table row is made visible and filled.
	 */
	private String orderNumber;
	private TextView priceView;
	private String price;
	private TextView quantityView;
	private String quantity;
	private Resources resources;
	private TextView stockCodeView;
	private String stockCode;
	private TextView stockNameView;
	private String stockName;
	private TextView totalView;
	private String total;
	private BuyOrSaleActivity activity;
	/**
	 * String resource id used as the confirm button's label.
	 */
	private int okButtonTextResId;
	private ProgressDialog progressDialog;
	private int titleResId;
	/**
	 * Charge record whose generic fields are reused. accountNo, currency, amount and tradeDate
	 * fill the commission, stamp tax, trade charge and trade money cells, and status is the charge
	 * applied to the total. Null hides the charges table.
	 */
	private AccountRecord charges;
	/**
	 * Side code. "B" adds the charge to the total and any other value subtracts it. For example,
	 * total "1,000.50" with status "5" gives 1005.5 for "B" and 995.5 otherwise; commas are
	 * stripped before parsing and the result is shown to three decimals.
	 */
	private String orderSide;

	public OrderConfirmDialog(BuyOrSaleActivity activity, int titleResId, String accountId,
							  String orderNumber, String stockCode, String stockName, String price, String quantity,
							  String total, int okButtonTextResId,AccountRecord charges, ProgressDialog progressDialog,String orderSide) {
		// The dialog theme is looked up by name as a style resource.
		super(activity, GlobalUtil.getResourcesID(activity.getResources(), "tradeDownOrderDialog", "style"));
		this.activity = activity;
		this.accountId = accountId;
		this.titleResId = titleResId;
		this.stockCode = stockCode;
		this.stockName = stockName;
		this.price = price;
		this.quantity = quantity;
		this.total = total;
		this.okButtonTextResId = okButtonTextResId;
		this.charges = charges;
		this.orderNumber = orderNumber;
		this.progressDialog = progressDialog;
		this.orderSide = orderSide;
	}

	@Override
	public final void onClick(View view) {
		// Button ids are resolved through resources, which is only set once onCreate has run.
		if (view.getId() == GlobalUtil.getResourcesID(this.resources,"ButtonOk", "id")) {
			cancel();
			if (!this.progressDialog.isShowing()) {
				this.progressDialog.show();
			}
			// The activity is run as a Runnable on a worker thread while the progress dialog stays
			// showing.
			new Thread(this.activity).start();
		} else if (view.getId() == GlobalUtil.getResourcesID(this.resources,"ButtonCancel", "id")) {
			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
			cancel();
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = activity.getResources();
		// The locale is set on resources before the title and layout load their strings.
		GlobalUtil.setLocale(resources);
		setTitle(titleResId);
		setContentView(GlobalUtil.getResourcesID(resources,
				"css_trade_charge_alertdialog", "layout"));
		if (orderNumber != null) {
			findViewById(GlobalUtil.getResourcesID(resources,"tradeOrderNumRow", "id")).setVisibility(View.VISIBLE);
			((TextView) findViewById(GlobalUtil.getResourcesID(resources,"tradeOrderNum", "id"))).setText(orderNumber);
		}
		//设置收费信息
		if(charges!=null){
			//买入时加上费用,卖出时减去费用
			double totalMoney = "B".equals(this.orderSide) ?
					NumberUtil.getDouble(total.replaceAll(",", ""),0) +NumberUtil.getDouble(charges.status,0) :
					NumberUtil.getDouble(total.replaceAll(",", ""),0) -NumberUtil.getDouble(charges.status,0);
			((TextView) findViewById(GlobalUtil.getResourcesID(resources,
					"Commision", "id"))).setText(""+NumberUtil.getDouble(charges.accountNo,0));
			((TextView) findViewById(GlobalUtil.getResourcesID(resources,
					"StampTax", "id"))).setText(""+NumberUtil.getDouble(charges.currency,0));
			((TextView) findViewById(GlobalUtil.getResourcesID(resources,
					"TradeCharge", "id"))).setText(""+NumberUtil.getDouble(charges.amount,0));
			((TextView) findViewById(GlobalUtil.getResourcesID(resources,
					"TradeMoney", "id"))).setText(""+NumberUtil.getDouble(charges.tradeDate,0));
			((TextView) findViewById(GlobalUtil.getResourcesID(resources,
					"TotalCharge", "id"))).setText(NumberUtil.decimalFormat(totalMoney, 3));
		}else{	//如果没有收费信息,则隐藏收费表格
			// Without charge data, the whole charges table is hidden rather than shown with empty
			// cells.
			findViewById(GlobalUtil.getResourcesID(resources,"commissionTableLayout", "id")).setVisibility(View.GONE);
		}
		
		// The base order fields are filled for every order, whether or not charges exist.
		accountIdView = ((TextView) findViewById(GlobalUtil.getResourcesID(resources,
				"AccountId", "id")));
		stockCodeView = ((TextView) findViewById(GlobalUtil.getResourcesID(resources,
				"StockCode", "id")));
		stockNameView = ((TextView) findViewById(GlobalUtil.getResourcesID(resources,
				"StockName", "id")));
		priceView = ((TextView) findViewById(GlobalUtil.getResourcesID(resources,
				"CommisionPrice", "id")));
		quantityView = ((TextView) findViewById(GlobalUtil.getResourcesID(resources,
				"CommisionNum", "id")));
		totalView = ((TextView) findViewById(GlobalUtil.getResourcesID(resources,
				"CommisionTotal", "id")));
		accountIdView.setText(accountId);
		stockCodeView.setText(stockCode);
		stockNameView.setText(stockName);
		priceView.setText(price);
		quantityView.setText(quantity);
		totalView.setText(total);

		okButton = ((Button) findViewById(GlobalUtil.getResourcesID(resources,
				"ButtonOk", "id")));
		// setText with an int treats it as a string resource id.
		okButton.setText(okButtonTextResId);
		okButton.setOnClickListener(this);
		// Both buttons share this dialog's onClick, which tells them apart by view id.
		findViewById(GlobalUtil.getResourcesID(resources,"ButtonCancel", "id")).setOnClickListener(this);
	}
}
