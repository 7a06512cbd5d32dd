/*
 * Keeps one TCP connection to the trade server picked by index from GlobalUtil.tradeServerList,
 * queues outgoing byte messages and reads length-prefixed replies that go to
 * RSADataServiceImpl.receiveResponse. The constructor opens the socket at once. send() queues a
 * message, starts an RsaSendThread for this connection when the queue was empty in mode 1, and
 * starts this object's own thread on its first call. Any send or receive I/O failure calls
 * closeAll(), which empties the queue and drops the streams and socket, and sets the net status to
 * NO_RESPONSE.
 */
package com.fennoto.css.trade.rsaservice;

import android.util.Log;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.error.TradeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

public final class RsaSocketConnection implements Runnable {
    
    private OutputStream outputStream;
    
    private InputStream inputStream;
    
    private Socket socket;
    
    private Thread thread;

    private RSADataServiceImpl dataService;

    /**
     * Pending outgoing messages, shared between threads and locked on itself. The head entry stays
     * queued until it has been written and flushed.
     */
    Vector sendQueue;

    private boolean running = true;

    /**
     * Mode 1 runs a separate send thread and a receive-only loop in run(); mode 0 makes run()
     * alternate sending and receiving.
     */
    private int mode = 1;

    private int serverIndex;

    private NetStatusManager netStatus;

    public RsaSocketConnection(int serverIndex, RSADataServiceImpl dataService) throws TradeException {
        this.netStatus = NetStatusManager.getInstance();
        this.serverIndex = serverIndex;
        this.dataService = dataService;
        openSocket();
    }

    /**
     * Clearing the queue here means messages queued while disconnected are dropped rather than
     * kept for a later connection.
     */
    private boolean isReady() {
        if (!isConnected() || null == outputStream || null == inputStream) {
            if (sendQueue != null) {
                sendQueue.clear();
            }
            return false;
        }
        return true;
    }

    final void sendNext() {
        if (!isReady()) {
            return;
        }
        byte[] msg;
        // closeAll may clear the queue from the receive thread after the sender saw it non-empty
        synchronized (sendQueue) {
            if (sendQueue.isEmpty()) {
                return;
            }
            // Peeked, not removed, so that a failed write does not lose the message before
            // closeAll clears the queue.
            msg = (byte[]) sendQueue.elementAt(0);
        }
        try {
            outputStream.write(msg);
            outputStream.flush();
            GlobalUtil.totalSendFlow += msg.length;
            synchronized (sendQueue) {
                sendQueue.removeElementAt(0);
            }
        } catch (Exception ex) {
            closeAll();
            netStatus.setNetStatus(NetStatusManager.NO_RESPONSE);
            Log.e("RsaSocketConn", "send(): " + ex);
            ex.printStackTrace();
        }
    }
    
    private void receive() {
        int len = 0, bytesRead = 0, totalBytesRead = 0, totallen = 0, sleepDelay = 0;
        byte[] lenByte = new byte[4];
        try {
            if (!isReady()) {
                return;
            }

            // Each reply starts with a 4-byte length; a short first read is completed by the inner
            // loop, which sleeps 100 ms whenever a read returns 0 bytes.
            while ((len = this.inputStream.read(lenByte, 0, 4)) >= 0) {
                totalBytesRead = len;
                while (totalBytesRead < 4) {
                    bytesRead = this.inputStream.read(lenByte, totalBytesRead, 4 - totalBytesRead);
                    if(bytesRead < 0){
                        return;
                    }
                    if(bytesRead == 0){
                        try { 
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                    }
                    totalBytesRead += bytesRead;
                }
                if (totalBytesRead != 4) {
                    break;
                }

                // The length counts its own 4 header bytes, so a value of 4 or less has no body
                // and nothing is delivered. For example, a header of 12 gives an 8-byte body.
                if ((totallen = NumberUtil.byteArrayToInt(lenByte, 0, lenByte.length)) > 4) {
                    int msgLen = totallen - 4;
                    // The buffer starts at no more than 8192 bytes and doubles, capped at msgLen,
                    // as it fills. For example, msgLen 20000 grows 8192 to 16384 to 20000, so the
                    // final array is exactly msgLen long.
                    byte[] msgfirst = new byte[Math.min(msgLen, 8192)];

                    bytesRead = this.inputStream.read(msgfirst, 0, msgfirst.length);
                    if(bytesRead < 0){
                        return;
                    }
                    totalBytesRead = bytesRead;
                    while (totalBytesRead < msgLen) {
                        if (totalBytesRead == msgfirst.length) {
                            msgfirst = Arrays.copyOf(msgfirst, (int) Math.min(2L * msgfirst.length, msgLen));
                        }
                        bytesRead = this.inputStream.read(msgfirst, totalBytesRead, msgfirst.length
                                - totalBytesRead);
                        // sleepDelay only grows on zero-byte reads, so the body read gives up once
                        // more than 6000 ms have been spent sleeping.
                        if(bytesRead < 0 || sleepDelay > 6 * 1000){
                            return;
                        }
                        if(bytesRead == 0){
                            try { 
                                Thread.sleep(100);
                                sleepDelay += 100;
                            } catch (Exception e) {
                            }
                        }
                        totalBytesRead += bytesRead;
                    }
                    GlobalUtil.totalReceiveFlow += totallen - 4;
                    dataService.receiveResponse(msgfirst);

                }
                // Only one message is read per call; run() calls receive() again for the next one.
                break;
            }
            // the server closed the connection
            if (len < 0) {
                throw new IOException("end of stream");
            }
        } catch (IOException ex) {
            closeAll();
            netStatus.setNetStatus(NetStatusManager.NO_RESPONSE);
            Log.e("RsaSocketConn", "receive(): " + ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            Log.e("RsaSocketConn", "receive(): " + ex);
        }
    }

    private boolean openSocket() throws TradeException {
        // Any earlier socket is closed first. A timeout of 0 makes reads block with no limit.
        closeAll();
        netStatus.setNetStatus(NetStatusManager.CONNECTING);
        try {
            if (sendQueue == null) {
                sendQueue = new Vector();
            } else {
                sendQueue.clear();
            }
            // An out-of-range serverIndex throws here, and the catch turns that into
            // TradeException after closing everything.
            ServerInfo server = (ServerInfo)GlobalUtil.tradeServerList.get(serverIndex);
            socket = new Socket(server.serverIp, server.serverPort);
            socket.setSoTimeout(0);

            this.outputStream = socket.getOutputStream();
            this.inputStream = socket.getInputStream();

            if (isConnected()) {
                netStatus.setNetStatus(NetStatusManager.CONNECTED);
            } else {
                netStatus.setNetStatus(NetStatusManager.CONNECTION_ERROR);
            }
        } catch (Exception e) {
            Log.e("RsaSocketConn", "openSocket(): " + e.toString());
            e.printStackTrace();
            netStatus.setNetStatus(NetStatusManager.CONNECTION_ERROR);
            closeAll();
            throw new TradeException("尝试连接服务器失败！");
        }

        return true;
    }

    public final void closeAll() {
        Log.i("RsaSocketConn", "closeAll()");

        try {
            if (sendQueue != null) {
                sendQueue.clear();
            }

            // Each field is set to null so that isReady() and isConnected() report false
            // afterwards.
            if (this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
            }

            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }

            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
        } catch (Exception ex) {
            Log.e("RsaSocketConn", this.getClass() + " closeAll(): " + ex);
        }
    }

    public final void send(byte[] msgBuffer) {
        // When not connected, the message is dropped without any error.
        if (!isReady()) {
            return;
        }

        synchronized (sendQueue) {
        // Only the change from empty to non-empty starts a send thread, so a burst of sends is
        // handled by one thread.
        if (!sendQueue.isEmpty()) {
            sendQueue.add(msgBuffer);
        } else {
            sendQueue.add(msgBuffer);

            if (this.mode == 1) {
                new RsaSendThread(this).start();
            }
        }
        }

        // In mode 0, run() resets thread to null when the queue empties, so a later send() starts
        // a new one.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }


    public final boolean isConnected() {
        return (socket != null && socket.isConnected() && !socket.isClosed());
    }

    /**
     * Loops see the flag only between receive() calls; a read that is blocked is not interrupted.
     */
    public final void stop() {
        this.running = false;
    }

    @Override
    public final void run() {
        if (this.mode != 0) {
            while (running) {
                receive();
            }
            return;
        }

        // The queue is read here without its lock; the loop ends once it is empty or stop() has
        // been called.
        while (!sendQueue.isEmpty() && running) {
            sendNext();
            receive();
        }

        this.thread = null;
    }
}
