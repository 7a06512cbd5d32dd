/*
 * One code lookup match with the security's code, name, type and decimal accuracy.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * 查询代码的结果明细
 *
 */
public class StockCodeChildren implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String code;								//股票代码
	public int accuracy;							//小数精度	
	public String name;								//股票名称
	public int type;								//股票类型
	
}
