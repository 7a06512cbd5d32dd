/*
 * Click listener that returns the order screen to its previous activity, calling
 * backToPrevActivity with false.
 */
package com.fennoto.css.trade;

import android.view.View;

final class OrderBackClickListener implements View.OnClickListener {
    final OrderActivity owner;

    OrderBackClickListener(OrderActivity activity) {
        owner = activity;
    }

    public final void onClick(View view) {
        owner.backToPrevActivity(false);
    }
}
