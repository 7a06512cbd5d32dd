/*
 * Closes both the clicked dialog and the activity's progress dialog, reaching the activity through
 * the OrderResultHandler it holds. The form is left as it is.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;

/**
 * 关闭提示框监听器
 */
final class DismissListener implements
		android.content.DialogInterface.OnClickListener {

	final OrderResultHandler handler;

	DismissListener(OrderResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.handler.activity.progressDialog.dismiss();
	}

}
