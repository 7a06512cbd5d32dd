/*
 * Routes messages for its BuyOrSaleActivity: what 0 starts an OrderTableFiller thread, 1 dismisses
 * dynDialog when it exists, 2 shows message.obj as a String through MessageUtil, other codes are
 * ignored.
 */
package com.fennoto.css.trade;

import android.os.Handler;
import android.os.Message;

final class BuyOrSaleHandler extends Handler {
	final BuyOrSaleActivity activity;

	BuyOrSaleHandler(final BuyOrSaleActivity view) {
		this.activity = view;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
			case 0:
		        new Thread(new OrderTableFiller(this)).start();
		        break;
			case 1:
				if (this.activity.dynDialog != null) {
					this.activity.dynDialog.dismiss();
				}
				break;
			case 2:
				String msg = (String) message.obj;
				MessageUtil.showMessage(this.activity, msg);
				break;
		}
	}

}
