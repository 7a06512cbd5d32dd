/*
 * Background thread that empties the connection's send queue by calling sendNext until the queue
 * is empty.
 */
package com.fennoto.css.trade.rsaservice;

final class RsaSendThread extends Thread {
    
    final RsaSocketConnection connection;
    
    RsaSendThread(RsaSocketConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        while (!connection.sendQueue.isEmpty()) {
            connection.sendNext();
        }
    }
}
