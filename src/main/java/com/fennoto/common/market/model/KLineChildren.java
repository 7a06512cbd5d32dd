/*
 * One candlestick row for a date: open, close, high and low prices, together with traded amount
 * and share volume.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * K线分时信息
 *
 */
public class KLineChildren implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int date;									//日期
	public float openPrice;								//开盘
	public float closePrice;							//收盘
	public float highPrice;								//最高
	public float lowPrice;								//最低
	public float turnover;								//成交金额
	public float share;									//成交股数
	
}
