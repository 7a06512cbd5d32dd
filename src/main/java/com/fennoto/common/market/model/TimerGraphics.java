/*
 * Intraday chart request and reply: it shares KLine's request and echo fields, with reqMax
 * defaulting to 10, and adds previous close, date, time and the timeRange array alongside the rows
 * in subList.
 */
package com.fennoto.common.market.model;

import java.util.Vector;

/**
 * 分时图信息
 *
 */
public class TimerGraphics extends MainModel {
	
	private static final long serialVersionUID = 1L;
	
	/**请求的代码*/
	public String reqCode;
	/**请求的最大个数*/
	public int reqMax = 10;
	/**请求过滤参数*/
	public int reqParam;
	/**请求的周期*/
	public int reqType;
	/** 实际返回的数据 **/
	public Vector subList = new Vector();
	
	/**返回的代码*/
	public String resCode;
	/**返回的类型*/
	public int resType;
	/**返回的请求过滤参数*/
	public int resParam;
	/**本次返回的最大条数*/
	public int resMax;
	/** 交易所昨日收盘价格 **/
	public float prvClosePrice;
	/** 日期 **/
	public int date;
	/** 时间 **/
	public int time;
	public int[] timeRange;
}
