/*
 * A model holding the stock code that was asked about and a Vector of brokers; addBrokers appends
 * one code-only Broker for each given code, keeping their order.
 */
package com.fennoto.common.market.model;

import java.util.List;
import java.util.Vector;

/**
 * Broker queue of a stock (queryBrokerList: buy side first, then sell side) or brokers to name
 * (queryBrokerNames).
 */
public class BrokerList extends MainModel {

	private static final long serialVersionUID = 1L;

	public String reqStockCode;
	public List<Broker> brokers = new Vector<Broker>();

	public void addBrokers(int[] brokerCodes) {
		for (int code : brokerCodes) {
			Broker broker = new Broker();
			broker.brokerCode = code;
			brokers.add(broker);
		}
	}
}
