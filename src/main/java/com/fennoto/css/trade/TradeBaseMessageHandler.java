/*
 * Relays messages to TradeBaseActivity's event listener on the handler's thread. Only what equal
 * to 4 calls refresh; 1, 2, 3, 5 and any other value do nothing. While eventListener is null every
 * message is dropped, including a 4 sent before the listener is set.
 */
package com.fennoto.css.trade;

import android.os.Handler;
import android.os.Message;

final class TradeBaseMessageHandler extends Handler {
    final TradeBaseActivity activity;

    TradeBaseMessageHandler(TradeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (this.activity.eventListener != null) {
            // only message 4 triggers a refresh, the others are ignored
            switch (message.what) {
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    this.activity.eventListener.refresh();
                    break;
                case 5:
                    break;
            }
        }
    }

}
