/*
 * Receives NetInfoBroadcast status codes, including its negative network-lost and network-resumed
 * notices.
 */
package com.fennoto.common.market.service;

public interface NetInfoReceiver {

	public void receiveNetMessage(int status);
}
