/*
 * One ranked security: code, name, type, current and previous close prices, decimal accuracy, and
 * indicator, the figure the ranking is based on.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * 排名结果明细
 *
 */
public class RankChildren implements Serializable{

	private static final long serialVersionUID = 1L;

	public String code;									//代码
	public float nominalPrice;							//现价
	public int type;									//股票类型
	public float indicator;								//共同的特征
	public int accuracy;								//小数精度
	public float prvClosePrice;							//昨收
	public String name;									//股票名称
	
	
}
