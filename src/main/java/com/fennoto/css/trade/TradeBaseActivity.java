/*
 * Base for trade screens that reacts to network-resumed and refresh events by starting an
 * AutoConnectThread once every check in tryAutoConnect passes. onNetStatusChanged posts each
 * status code as an empty message to a TradeBaseMessageHandler. eventListener points at the
 * activity from onCreate until onDestroy.
 */
package com.fennoto.css.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.rsaservice.NetStatusListener;
import com.fennoto.css.trade.rsaservice.Refreshable;
import com.fennoto.css.trade.service.ErrorMessages;

/**
 * 交易系统基类
 */
public class TradeBaseActivity extends BaseActivity implements Refreshable, NetStatusListener {
    static final Object lock = new Object();
    private Handler messageHandler = new TradeBaseMessageHandler(this);
    Refreshable eventListener;

    /**
     * 在网络可用且允许重连时，启动自动重连线程
     */
    private void tryAutoConnect(int delayMillis) {
        // Reconnects only when ErrorMessages.counter is below 3, neither the network-error nor the
        // guest-shutdown dialog is showing, tradeLoginState is non-zero, ErrorMessages.enabled is
        // set and the device reports a network. Otherwise nothing happens.
        if (ErrorMessages.counter < 3
                && !GlobalUtil.isNetErrDialogShow
                && !GlobalUtil.isShutdownGuestDialogShow
                && GlobalUtil.tradeLoginState != 0
                && ErrorMessages.enabled
                && Tools.checkNetWorkStatus(this)) {
            Log.e(LOG_TAG,
                    "tradeAutoConnect() interval=1000, times=" + delayMillis);
            new AutoConnectThread(this, delayMillis).start();
        }
    }

    @Override
    public final void onNetStatusChanged(int msg) {
        // The status code becomes message.what for TradeBaseMessageHandler, which handles it on
        // that handler's thread.
        messageHandler.sendEmptyMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        eventListener = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        eventListener = null;
        super.onDestroy();
    }

    @Override
    public void onNetworkDisabled() {
        super.onNetworkDisabled();
    }

    @Override
    public void onNetworkResumed() {
        super.onNetworkResumed();
        // A resumed network passes 3 to tryAutoConnect, while refresh passes 1.
        tryAutoConnect(3);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public final void refresh() {
        Log.e(LOG_TAG, "onTradeInterrupted!!!"
                + GlobalUtil.tradeLoginState);
        tryAutoConnect(1);
    }


    /**
     * Returns "B" only for "CNY"; "HKG", "HKD" and every other code give "E". A null argument
     * throws NullPointerException.
     */
    public static String getCurrencyCode(String instrumentCode) {
        if (instrumentCode.equals("HKG") || instrumentCode.equals("HKD")) {
            return "E";
        } else if (instrumentCode.equals("CNY")) {
            return "B";
        } else {
            return "E";
        }
    }

}
