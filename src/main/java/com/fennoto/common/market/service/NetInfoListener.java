/*
 * Callbacks for each connection phase, from connecting through disconnect, failure, timeout and
 * interruption, plus device network loss and recovery.
 */
package com.fennoto.common.market.service;

/**
 * 网络信息监听器接口。
 * <p>
 * 如果一个类需要感知网络发生的变化，通常需要实现此接口。
 * </p>
 * 
 */
public interface NetInfoListener {
	void onConnecting();

	void onConnected();

	void onDisconnecting();

	void onDisconnected();

	void onConnectFailed();

	void onConnectTimeout();

	void onInterrupted();

	void onNetworkDisabled();
	
	void onNetworkResumed();
}
