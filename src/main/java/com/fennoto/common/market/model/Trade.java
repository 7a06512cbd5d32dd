/*
 * Tick-by-tick trade request: language, code, previous close and reqMax (default 10) go out, and
 * the reply echoes them and fills subList.
 */
package com.fennoto.common.market.model;

import java.util.Vector;

/**
 * 逐笔交易信息
 *
 */
public class Trade extends MainModel {

	private static final long serialVersionUID = 1L;
	
	/** 语言标志**/
	public int reqLan;
	/** 单次请求的最大数量**/
	public int reqMax = 10;
	/** 请求的代码 **/
	public String reqKey;
	/** 请求的昨日收盘价 **/
	public float prvClosePrice;
	/** 实际返回的数据 **/
	public Vector subList = new Vector();
	
	/** 返回的语言标志 **/
	public int resLan;
	/** 返回的最大流水 **/
	public int resMax;
	/** 返回的代码 **/
	public String resKey;
	
}
