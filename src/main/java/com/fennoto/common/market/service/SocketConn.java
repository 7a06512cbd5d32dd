/*
 * Keeps one long-lived TCP connection to the server chosen by index from GlobalUtil.serverList;
 * the constructor opens it. send(byte[]) queues packets and starts a worker running run(). In
 * synchronous mode that worker alternates send and receive until the queue empties; in
 * asynchronous mode it loops on receive while a separate thread drains the queue. Each reply is a
 * 4-byte length that counts itself, followed by a body that goes to DataService.receiveResponse.
 * I/O failures close everything, report the link as interrupted and clear the login flag.
 * sendAndReceive performs blocking exchanges such as the relogin outside the queue.
 */
package com.fennoto.common.market.service;

import android.util.Log;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.exception.ConnectionException;
import com.fennoto.common.market.model.ServerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

/**
 * 通信类，负责与服务器进行通信，用socket实现长连接的处理
 */
public class SocketConn implements Runnable {

	public static final String LOG_TAG = "SocketConn";
 
	private Socket socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	/**
	 * Send queue of raw packets; send() writes the head and removes it only after a successful
	 * write, and checkSocket, closeAll and openSocket empty it.
	 */
	Vector dataVector;

	private DataService dataService;
	
	public static final int RS_TYPE_SYNCHRONIZATION = 0;// 包同步处理，发送和接收在同一线程
	public static final int RS_TYPE_ASYNCHRONISM = 1;// 包异步处理，发送和接收在不同线程
	/**
	 * One of the RS_TYPE constants; it decides what run() does and whether send(byte[]) starts a
	 * drain thread.
	 */
	private int type;
	
	/**
	 * 600000 ms per blocking read; a longer wait throws SocketTimeoutException, an IOException,
	 * which receive handles as an interruption.
	 */
	private static final int readTimeout = 600000;// read超时时间
	private static final int READ_CHUNK_SIZE = 8192;// 读报体时每次扩充的缓冲区大小
	/**
	 * Non-null once a worker for this Runnable has started; the synchronous loop clears it on exit
	 * and openSocket drops a finished one.
	 */
	private Thread netThread;//启动线程
	private NetInfoBroadcast networkChecker;
	private boolean threadAlive;
	private int serverIndex;

	public SocketConn(int type, int serverIndex, DataService dataService) throws ConnectionException {
		threadAlive = true;
		networkChecker = NetInfoBroadcast.getInstance();
		this.type = type;
		this.serverIndex = serverIndex;
		this.dataService = dataService;
		// Connects at once; a failure throws ConnectionException, so no instance exists without a
		// first connection attempt.
		openSocket();
	}

	/**
	 * 检查socket状态，若断开则清空发送队列
	 */
	private boolean checkSocket() {
		// Clearing the queue when the link is down means packets queued before a drop are
		// discarded instead of sent after a reconnect.
		if (!isConnected() || outputStream == null || inputStream == null) {
			if (dataVector != null) {
				dataVector.clear();
			}
			return false;
		}
		return true;
	}

	/**
	 * 读取一个数据包（4字节包长度加包体）并交给DataService处理
	 */
	private void receive() {
		// Counts only the 100 ms sleeps after zero-byte body reads; once it passes 6000 ms the
		// packet is dropped.
		int timeout = 0;

		try {
			if (checkSocket()) {
				byte[] lenBuff = null;

				lenBuff = new byte[4];// 长度
				int readCount = inputStream.read(lenBuff, 0, 4);
				// End of stream: the server has closed the connection.
				if (readCount < 0) {
					throw new IOException("end of stream");
				}
				// End of stream inside this loop returns quietly instead of throwing like the
				// first read.
				while (readCount < 4) {
					// 没有读到指定长度，循环读
					int tmpCnt = inputStream.read(lenBuff, readCount, 4 - readCount);
					if (tmpCnt < 0) {
						return;
					}
					readCount += tmpCnt;
					if (tmpCnt == 0) {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
						}
					}
				}
				if (readCount == 4) {
					int packetLen = NumberUtil.byteArrayToInt(lenBuff, 0,
							lenBuff.length);// 报尾长度
					// A length of 4 or less leaves no body, so the header is discarded.
					if (packetLen <= 4) {
						return;
					}
					int bodyLen = packetLen - 4;
					// Example: packetLen 30000 gives bodyLen 29996, a first buffer of 8192, grown
					// to 16384 and then 29996 as it fills.
					byte[] receiveBuffer = new byte[Math.min(bodyLen, READ_CHUNK_SIZE)];// 读报体
					readCount = 0;
					while (readCount < bodyLen) {
						// 没有读到指定长度，循环读
						if (readCount == receiveBuffer.length) {
							receiveBuffer = Arrays.copyOf(receiveBuffer,
									(int) Math.min((long) bodyLen, 2L * receiveBuffer.length));
						}
						int tmpCnt = inputStream.read(receiveBuffer,
								readCount, receiveBuffer.length - readCount);
						// 服务端忙，跳出循环，丢弃此包数据
						if (tmpCnt < 0 || timeout > 6000) {
							return;
						}
						readCount += tmpCnt;
						if (tmpCnt == 0) {
							try {
								Thread.sleep(100);
								timeout += 100;
							} catch (Exception e) {
							}
						}
					}
					// Adds the body length only; sendAndReceive adds packetLen including the
					// 4-byte header.
					GlobalUtil.totalReceiveFlow += receiveBuffer.length;
					// Only a fully read body reaches DataService; every early return discards the
					// packet.
					dataService.receiveResponse(receiveBuffer);
				}
			}
		} catch (java.io.IOException e) {
			// After closeAll (threadAlive false) the failing read is this connection's own close.
			if (!threadAlive) {
				return;
			}
			closeAll();
			// setNetStatus then runs its own close of DataService index 0's connection and resets
			// the login flag.
			networkChecker.setNetStatus(NetInfoBroadcast.NET_STATUS_CONNECT_INTERRUPTED);
			Log.e(LOG_TAG, "receive(): " + e);
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(LOG_TAG, "receive(): " + e);
		}
	}

	/**
	 * 发送队列中的第一个数据包
	 */
	final void send() {
		if (checkSocket()) {
			byte[] bytes = (byte[]) dataVector.elementAt(0);// 队列取消息
			try {
				outputStream.write(bytes);
				outputStream.flush();
				GlobalUtil.totalSendFlow += bytes.length;
				dataVector.removeElementAt(0);
			} catch (java.io.IOException e) {
				closeAll();
				networkChecker.setNetStatus(NetInfoBroadcast.NET_STATUS_CONNECT_INTERRUPTED);
				Log.e(LOG_TAG, "send(): " + e);
				e.printStackTrace();
			} catch (Exception e) {
				Log.e(LOG_TAG, "send(): " + e);
			}
		}
	}

	/**
	 * 关闭socket及其输入输出流，并清空发送队列
	 */
	public void closeAll() {
		Log.i(LOG_TAG, "closeAll()");
		// Stopped before the close, so the read that the close breaks is not taken for an
		// interruption.
		stopTask();// 对socket的关闭，并停止线程
		// Each reference is nulled after closing, so checkSocket reports the link down and a
		// repeated closeAll skips what is already closed.
		try {
			if (dataVector != null) {
				dataVector.clear();
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "closeAll(): " + e);
		}
		// Forces a new login; the run loops exit after their current pass.
		GlobalUtil.loginSucc = -1;
	}

	/**
	 * socket是否已连接
	 * 
	 * @return true 已连接，false 未连接
	 */
	public boolean isConnected() {
		// Socket.isConnected stays true after close, hence the isClosed test.
		return (socket != null && socket.isConnected() && !socket.isClosed());
	}

	/**
	 * 打开socket连接
	 * 
	 * @return true 连接已建立；连接失败时抛出ConnectionException
	 */
	public boolean openSocket() throws ConnectionException {
		// Broadcast before the blocking connect, so the current Activity sees CONNECTING while it
		// runs.
		networkChecker.setNetStatus(NetInfoBroadcast.NET_STATUS_CONNECTING);
		try {
			if (dataVector == null) {
				dataVector = new Vector();
			} else {
				dataVector.clear();
			}

			// 创建socket，并设置读超时
			ServerInfo mx = GlobalUtil.serverList.get(serverIndex);
			socket = new Socket(mx.serverIp, mx.serverPort);
			socket.setSoTimeout(readTimeout);
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();
			threadAlive = true;
			// A finished worker is forgotten so the next send(byte[]) starts a new one; a live one
			// is kept.
			if (netThread != null && !netThread.isAlive()) {
				netThread = null;
			}

			if (isConnected()) {
				networkChecker.setNetStatus(NetInfoBroadcast.NET_STATUS_CONNECT_SUCCESS);
			} else {
				networkChecker.setNetStatus(NetInfoBroadcast.NET_STATUS_CONNECT_FAILED);
			}
			return true;
		} catch (Exception ex) {
			Log.e(LOG_TAG, "openSocket(): " + ex.toString());
			ex.printStackTrace();
			// The failure status is set before closeAll; closeAll clears loginSucc on its own.
			networkChecker.setNetStatus(NetInfoBroadcast.NET_STATUS_CONNECT_FAILED);
			closeAll();
			throw new ConnectionException("尝试连接服务器失败！", 2);
		}
	}

	/**
	 * Reconnects and replays the stored login packet on the blocking path. Success is a 4-byte
	 * result of 0 at offset 42 of the reply. The reply, GlobalUtil.sessionId and offset 46 then go
	 * to NumberUtil.subArray, and the login flag is set. Any exception is logged and gives false.
	 */
	public boolean openSocketAndRelogin() {
		boolean bCon = false;
		try {
			if (openSocket()) {
				byte[] bRet = sendAndReceive(GlobalUtil.userLoginInfo);
				if (NumberUtil.byteArrayToInt(bRet, 42, 4) == 0) {
					NumberUtil.subArray(bRet, GlobalUtil.sessionId, 46);
					GlobalUtil.loginSucc = 0;
					bCon = true;
				}
			}
		} catch (Exception ex) {
			Log.e(LOG_TAG, "openSocketAndRelogin(): " + ex);
			ex.printStackTrace();
		}
		return bCon;
	}

	@Override
	public void run() {
		// Each packet sent is followed by reading one reply on this thread; the loop ends when the
		// queue is empty, and clearing netThread lets the next send(byte[]) start a new worker.
		if (type == RS_TYPE_SYNCHRONIZATION) {// 包同步处理，发送和接收在同一线程，即，发包后就等待收包

			while (!dataVector.isEmpty() && threadAlive) {// 如果要发送的话
				send();
				receive();
			}
			netThread = null;// 销毁线程

		} else {// 发送和接收在不同线程
			// Runs until closeAll or stopTask clears threadAlive; closeAll also closes the socket,
			// which ends a read blocked in receive.
			while (threadAlive) {
				receive();
			}
		}
	}

	/**
	 * 发送
	 */
	public void send(byte[] bytes) {
		// Packets are dropped without notice while the connection is down.
		if (checkSocket()) {
			synchronized (dataVector) {
			// Only the add that makes the queue non-empty starts a drain thread in asynchronous
			// mode; later adds depend on that thread still looping.
			if (!dataVector.isEmpty()) {// 如果目前队列不为空，仅放入队列
				dataVector.add(bytes);// 放入队列
			} else {// 队列为空，放入第一个包时需要启动相应的发送线程
				dataVector.add(bytes);// 放入队列
				if (type == RS_TYPE_ASYNCHRONISM) {// 创建的包异步发送线程
					new Thread() {
						@Override
						public void run() {
							while (true) {
								synchronized (dataVector) {
									if (dataVector.isEmpty()) {
										break;
									}
								}
								send();
							}
						}
					}.start();
				}
			}
			}

			// Asynchronous mode starts its receive loop here once; synchronous mode starts its
			// send-and-receive loop, which clears netThread when the queue runs dry.
			if (netThread == null) {// 开启收发线程
				netThread = new Thread(this);
				netThread.start();
			}
		}
	}

	/**
	 * Blocking exchange on the caller's thread that bypasses the queue; it reads the same stream
	 * as receive. Returns null when a stream is missing, the length is 4 or less, or an
	 * IOException closes the connection.
	 */
	public byte[] sendAndReceive(byte[] bytes) {
		byte[] lenBuff = null;
		byte[] receiveBuffer = null;
		if (outputStream == null || inputStream == null) {
			return receiveBuffer;
		}
		try {
			GlobalUtil.totalSendFlow += bytes.length;
			outputStream.write(bytes);
			outputStream.flush();

			lenBuff = new byte[4];
			inputStream.read(lenBuff, 0, 4);
			int packetLen = NumberUtil.byteArrayToInt(lenBuff, 0, lenBuff.length);
			if (packetLen > 4) {
				receiveBuffer = readBody(inputStream, packetLen - 4);// 读报体
				GlobalUtil.totalReceiveFlow += packetLen;
			}
		} catch (java.io.IOException e) {
			closeAll();
			// Reports CONNECT_FAILED where receive and send report CONNECT_INTERRUPTED; both go
			// through setNetStatus's close path.
			networkChecker.setNetStatus(NetInfoBroadcast.NET_STATUS_CONNECT_FAILED);
			Log.e(LOG_TAG, "sendAndReceive(): " + e);
			e.printStackTrace();
		}
		return receiveBuffer;
	}
	
	/**
	 * Takes effect at the next run() or at the next send(byte[]) that finds the queue empty.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Same growth rule as receive's body loop without its zero-read wait; if the stream ends early
	 * it returns a shorter array.
	 */
	private static byte[] readBody(InputStream in, int len) throws IOException {
		byte[] buf = new byte[Math.min(len, READ_CHUNK_SIZE)];
		int count = 0;
		while (count < len) {
			if (count == buf.length) {
				buf = Arrays.copyOf(buf, (int) Math.min((long) len, 2L * buf.length));
			}
			int n = in.read(buf, count, buf.length - count);
			if (n < 0) {
				return Arrays.copyOf(buf, count);
			}
			count += n;
		}
		return buf;
	}

	/**
	 * Only clears the flag; the run loops see it at their next check, and a receive already
	 * blocked keeps waiting until the socket closes.
	 */
	public void stopTask() {
		threadAlive = false;
	}
}
