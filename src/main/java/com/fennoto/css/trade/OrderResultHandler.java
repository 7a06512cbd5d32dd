/*
 * Shows the outcome of an order submission held in activity.orderResult, after closing the
 * progress and confirm dialogs. A null result shows a conn_error toast, "1" counts as success, and
 * any other string is shown as a tip. On success the stock's reqCode and name are cached in
 * ErrorMessages.messageCache. For an update order the form and quote state are then reset at once.
 * For other orders a dialog offers a reset through ResetFormListener or a plain close through
 * DismissListener.
 */
package com.fennoto.css.trade;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.service.ErrorMessages;

/**
 * 委托结果处理器
 */
final class OrderResultHandler extends Handler {

	final BuyOrSaleActivity activity;

	OrderResultHandler(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		this.activity.progressDialog.dismiss();
		if (this.activity.orderResult == null) {
			this.activity.dismissConfirm();
			Toast toast = Toast.makeText(
					this.activity,
					GlobalUtil.getResourcesID(this.activity.resources, "conn_error", "string"),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		} else if ("1".equals(this.activity.orderResult)) {
			this.activity.dismissConfirm();

			// This runs before the update branch below sets stockInfo to null, so the name is
			// still available here.
			ErrorMessages.messageCache.put(this.activity.stockInfo.reqCode, this.activity.stockInfo.name);
			
			if (this.activity.updateType
					.equals(this.activity.orderType)) {
				this.activity.pendingType = this.activity.updateDataType;

				this.activity.stockCodeEdit.setText("");
				this.activity.stockPriceEdit.setText("");
				this.activity.stockNumberEdit.setText("");
				this.activity.stockNameView.setText("--");
				this.activity.maxView.setText("--");
				this.activity.totalView.setText("--");
				this.activity.priceButton.setText(">");
				this.activity.clearPriceDisplay();
				// The channel request needs reqCode from stockInfo, so stockInfo is cleared only
				// after it. ResetFormListener performs the same reset steps.
				if(this.activity.stockInfo != null){
					this.activity.dataService.requestItemChannel(activity.stockInfo.reqCode, 0, 3);
					this.activity.stockInfo = null;
				}
				this.activity.priceDepth = null;
				this.activity.stockPrice = null;
				// onResume is called directly to rerun the activity's resume logic against the
				// cleared state.
				this.activity.onResume();
				new AlertDialog.Builder(this.activity)
						.setTitle(
								GlobalUtil.getResourcesID(this.activity.resources, "trade_handle_success",
										"string"))
						.setPositiveButton(
								GlobalUtil.getResourcesID(this.activity.resources, "button_ok", "string"), null)
						.create().show();
			} else {
				// The positive button clears the form through ResetFormListener. The negative
				// button only closes the dialogs and keeps the entered order.
				new AlertDialog.Builder(this.activity)
						.setTitle(
								GlobalUtil.getResourcesID(this.activity.resources, "trade_handle_success",
										"string"))
						.setPositiveButton(
								GlobalUtil.getResourcesID(this.activity.resources, "trade_download_success_look",
										"string"), new ResetFormListener(this))
						.setNegativeButton(
								GlobalUtil.getResourcesID(this.activity.resources, "trade_download_success_continue",
										"string"), new DismissListener(this))
						.create().show();
			}
		} else {
			this.activity.dismissConfirm();
			MessageUtil.showTip(
					this.activity,
					this.activity.orderResult, false);
		}
	}

}
