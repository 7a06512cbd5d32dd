/*
 * Keeps one process-wide trade connection status and reacts when it changes. setNetStatus stores a
 * new status. For idle, error, no-response and logining it first closes the trade data service
 * connection and sets the global login state to -1. It then passes the new value to the current
 * activity if that activity implements NetStatusListener. startCheckTimer starts a daemon timer
 * that runs PingTask. stopCheckTimer cancels that timer, so a later start builds a fresh one.
 */
package com.fennoto.css.trade.rsaservice;

import android.app.Activity;
import android.util.Log;

import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.service.TradeDataService;

import java.util.Timer;

public final class NetStatusManager {

    public static final int IDLE = 0;
    
    public static final int CONNECTING = 1;
    
    public static final int CONNECTED = 2;
    
    public static final int CONNECTION_ERROR = 3;
    
    public static final int NO_RESPONSE = 4;
    
    public static final int LOGINING = 5;

    /**
     * Non-null only while a check timer is running; startCheckTimer uses it to avoid scheduling a
     * second timer.
     */
    private Timer timer;

    private int netStatus = IDLE;
    
    private static NetStatusManager instance;
    
    private NetStatusManager(){
        
    }
    
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static NetStatusManager getInstance(){
        if(instance == null){
            instance = new NetStatusManager();
        }
        return instance;
    }
    
    public final void startCheckTimer(long period) {
        long checkPeriod = 100L;
        // A call while a timer already exists does nothing, so changing the period needs
        // stopCheckTimer first.
        if (this.timer == null) {
            this.timer = new Timer("NetworkCheckingTimer", true);
            // always true, so the given period is used
            if (30000L >= 100L) {
                checkPeriod = period;
            }
            // The first ping runs at once (delay 0), then every checkPeriod ms on a daemon thread,
            // which does not keep the process alive.
            this.timer.schedule(new PingTask(this), 0, checkPeriod);
            Log.i("TradeNetInfoBroadcast", getClass().getSimpleName() + ".startCheckTimer() delay=0 peroid=" + checkPeriod);
        }
    }

    /**
     * Returns true only when the status actually differs. Setting the current value again has no
     * side effects and sends no listener call.
     */
    public final synchronized boolean setNetStatus(int _netStatus) {
        boolean changed = false;
        if (this.netStatus != _netStatus) {
            switch (_netStatus) {
            case NetStatusManager.CONNECTING:
                break;
            case NetStatusManager.CONNECTED:
                break;
            case NetStatusManager.IDLE:
            case NetStatusManager.CONNECTION_ERROR:
            case NetStatusManager.NO_RESPONSE:
            case NetStatusManager.LOGINING:
                // Every state other than CONNECTING or CONNECTED tears down the connection. The
                // login state -1 also stops PingTask, which pings only while the state is 0.
                RSADataServiceImpl dataSvc = (RSADataServiceImpl) TradeDataService.getInstance(0);
                if (dataSvc != null) {
                    dataSvc.closeConnection();
                }
                GlobalUtil.tradeLoginState = -1;
                Log.e("TradeNetInfoBroadcast", "old netStatus:" + this.netStatus + ">>>new netStatus:" + _netStatus);
                break;
            }
            this.netStatus = _netStatus;
            changed = true;

            // The listener runs on the thread that called setNetStatus, such as the connection's
            // send or receive thread, and while this object's lock is held.
            Activity activity = BaseActivity.getCurrentActivity();
            if (activity != null && activity instanceof NetStatusListener) {
                NetStatusListener listener = (NetStatusListener) activity;
                listener.onNetStatusChanged(netStatus);
            }
        }
        return changed;
    }

    public final void stopCheckTimer() {
        Log.i("TradeNetInfoBroadcast", getClass().getSimpleName() + ".stopCheckTimer()");
        if (this.timer != null) {
            // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared for
            // startCheckTimer to create a new one.
            this.timer.cancel();
            this.timer = null;
        }
    }
}
