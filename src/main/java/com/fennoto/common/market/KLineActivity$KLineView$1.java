package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

import com.fennoto.common.market.service.GlobalUtil;

/**
 * Applies a new K-line in the view: the title first, then the data under the locks, then a redraw.
 */
class KLineActivity$KLineView$1 extends Handler {

	final  KLineActivity$KLineView view;

	KLineActivity$KLineView$1(KLineActivity$KLineView view) {
		this.view = view;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		view.activity.initTitle();
		GlobalUtil.modelLock = true;
		// isLock stays set while initialData rebuilds, and is released before the view is redrawn.
		view.activity.isLock = true;
		view.activity.dataService.model = null;
		GlobalUtil.modelLock = false;
		view.activity.initialData();
		view.activity.isLock = false;
		view.postInvalidate();
		view.activity.progressDialog.dismiss();

	}
}
