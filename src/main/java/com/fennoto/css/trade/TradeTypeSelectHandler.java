/*
 * Puts BuyOrSaleActivity.tradeTypeSpinner at position message.what, on the looper this Handler was
 * built on.
 */
package com.fennoto.css.trade;

import android.os.Handler;
import android.os.Message;

final class TradeTypeSelectHandler extends Handler {
    final BuyOrSaleActivity activity;

    TradeTypeSelectHandler(BuyOrSaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        this.activity.tradeTypeSpinner.setSelection(message.what);
    }

}
