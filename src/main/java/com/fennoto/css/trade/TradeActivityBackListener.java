/*
 * On click, sends TradeActivity back to its previous screen by calling backToPrevActivity with
 * false.
 */
package com.fennoto.css.trade;

import android.view.View;

final class TradeActivityBackListener implements View.OnClickListener {
    final TradeActivity activity;

    TradeActivityBackListener(TradeActivity tradeActivity) {
        this.activity = tradeActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.backToPrevActivity(false);
    }

}
