/*
 * One trade tick: time, price, broker number, direction, shares, amount and a custom type code.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * 逐笔交易的分时数据
 *
 */
public class TradeChildren implements Serializable{

	private static final long serialVersionUID = 1L;
	/** 时间 **/
	public int time;
	/** 价格 **/
	public float price;
	/** 券商编码 **/
	public int brokerNo;
	/** 交易方向 **/
	public int direction;
	/** 成交股数 **/
	public float share;
	/** 成交金额 **/
	public float turnover;
	/** 自定义类型 **/
	public int type;
}
