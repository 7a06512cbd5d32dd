/*
 * Serializable pair of a numeric broker code and its display name.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * 券商
 *
 */
public class Broker implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int brokerCode;
	public String brokerName;
	
}
