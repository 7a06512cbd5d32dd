/*
 * Plain serializable holder of the quote fields shared by IndexPriceChildren and
 * StockPriceChildren; it has no logic, every field is public, and numbers stay zero and strings
 * null until filled.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * 基础价格分时模型基类
 *
 */
public class BasePriceModel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int accuracy;								//小数精度
	public int date;									//日期
	public String code;									//股票代码
	public float liangBi;								//量比
	public float openPrice;								//今开
	public float prvClosePrice;							//昨收
	public float lowPrice;								//最低
	public float highPrice;								//最高
	public float share;									//成交股数
	public float turnover;								//成交金额
	public float nominalPrice;							//现价
	public String name;									//股票名称
	public int time;									//时间
}
