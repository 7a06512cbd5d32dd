/*
 * Changing the server spinner drops the shared static TradeDataService instance and asks for a new
 * one for the chosen server index.
 */
package com.fennoto.css.trade;

import android.view.View;
import android.widget.AdapterView;

import com.fennoto.css.trade.service.TradeDataService;

final class BrokerSpinnerListener implements AdapterView.OnItemSelectedListener {
    final LoginActivity owner;

    BrokerSpinnerListener(LoginActivity activity) {
        owner = activity;
    }

    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        owner.serverIndex = position;
        // The old static instance is cleared before getInstance is called with the new index.
        TradeDataService.dataService = null;
        owner.tradeService = TradeDataService.getInstance(owner.serverIndex);
    }

    public final void onNothingSelected(AdapterView parent) {
    }
}
