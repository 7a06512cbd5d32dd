/*
 * Index quote snapshot: the shared BasePriceModel fields plus counts of securities that are down,
 * up and unchanged.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * 指数分时
 *
 */
public class IndexPriceChildren extends BasePriceModel implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public int down;                                    //下跌数
	public int rise;                                    //上涨数
	public int unchg;                                   //平盘数
	
}
