/*
 * One row of a batch quote: a security's prices, volumes, top order-book level and broker counts,
 * with no logic.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * 多股查询的结果明细
 *
 */
public class MultiStockChildren implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String code;								//股票代码
	public int accuracy;							//小数精度
	public float openPrice;							//今开
	public float prvClosePrice;						//昨收
	public float lowPrice;							//最低
	public float highPrice;							//最高
	public float share;								//成交股数
	public float turnover;							//成交金额
	public float sellPrice;							//卖一
	public float buyPrice;							//买一
	public float liangBi;							//量比
	public float nominalPrice;						//现价
	public String currency;							//币种
	public int neiPan;								//内盘
	public int waiPan;								//外盘
	public int buyBrokers;							//买入席位
	public int sellBrokers;							//卖出席位
	public int tickCount;							//笔数
	/**
	 * buyVolumn and sellVolumn are spelled differently from buyVolume and sellVolume in
	 * StockPriceChildren, so code moving data between the two types must map these fields by hand.
	 */
	public float buyVolumn;							//买量
	public float sellVolumn;						//卖量
	public String name;								//股票名称
	public int type;                                //股票类型
    /**
     * pe has the same name and type as the field in StockPriceChildren.
     */
    public float pe;
    
}
