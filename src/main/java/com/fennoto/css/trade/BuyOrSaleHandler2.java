package com.fennoto.css.trade;

import android.os.Handler;
import android.os.Message;

final class BuyOrSaleHandler2 extends Handler {
    final BuyOrSaleActivity activity;

    BuyOrSaleHandler2(BuyOrSaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        this.activity.tradeTypeSpinner.setSelection(message.what);
    }

}
