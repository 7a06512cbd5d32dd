/*
 * Callback for activities that want to be told when NetStatusManager's connection status changes.
 */
package com.fennoto.css.trade.rsaservice;

public interface NetStatusListener {
    void onNetStatusChanged(int netStatus);
}
