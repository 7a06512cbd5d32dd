/*
 * Positive-button action after a successful order. It closes both dialogs, sets pendingType to
 * updateDataType, and clears the code, quantity and price fields and displays. It then drops the
 * quote state and calls onResume.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;

/**
 * 重置表单监听器
 */
final class ResetFormListener implements
		android.content.DialogInterface.OnClickListener {

	final OrderResultHandler handler;

	ResetFormListener(OrderResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.handler.activity.progressDialog.dismiss();
		this.handler.activity.pendingType = this.handler.activity.updateDataType;
		this.handler.activity.stockCodeEdit.setText("");
		this.handler.activity.stockNumberEdit.setText("");
		this.handler.activity.stockPriceEdit.setText("");
		this.handler.activity.stockNameView.setText("- -");
		this.handler.activity.maxView.setText("- -");
		this.handler.activity.totalView.setText("- -");
		this.handler.activity.priceButton.setText(">");
		this.handler.activity.clearPriceDisplay();
		// reqCode is needed for the channel request, so stockInfo is cleared only after it. With
		// no stock loaded, the request is skipped.
		if(this.handler.activity.stockInfo != null){
			this.handler.activity.dataService.requestItemChannel(this.handler.activity.stockInfo.reqCode, 0, 3);
			this.handler.activity.stockInfo = null;
		}
		this.handler.activity.priceDepth = null;
		this.handler.activity.stockPrice = null;
		// onResume is invoked directly so the activity reruns its resume logic with the cleared
		// fields.
		this.handler.activity.onResume();
	}
}
