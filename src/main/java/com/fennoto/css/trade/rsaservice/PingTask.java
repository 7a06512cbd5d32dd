/*
 * Timer task scheduled by NetStatusManager that pings the trade data service on each tick, but
 * only while the global login state is 0.
 */
package com.fennoto.css.trade.rsaservice;

import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.service.TradeDataService;

import java.util.TimerTask;

final class PingTask extends TimerTask {
    final NetStatusManager manager;
    
    PingTask(NetStatusManager manager){
        this.manager = manager;
    }
    
    @Override
    public final void run() {
        if (GlobalUtil.tradeLoginState == 0) {

            // Any exception, such as a missing service or a failed ping, is only printed. An
            // uncaught exception would end the Timer's thread and stop later pings.
            try {
                RSADataServiceImpl impl = (RSADataServiceImpl) TradeDataService.getInstance(0);
                impl.ping();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
