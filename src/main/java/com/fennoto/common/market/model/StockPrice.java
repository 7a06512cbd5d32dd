/*
 * Quote request and reply; the detail row arrives in child, typed only as Object, so readers must
 * cast it to the row type they expect.
 */
package com.fennoto.common.market.model;

/**
 * 行情信息
 *
 */
public class StockPrice extends MainModel {
	private static final long serialVersionUID = 1L;

	/**自然语言设置*/
	public int reqLan;
	/** 请求的类型 **/
	public int reqType;
	/** 表示请求的代码 **/
	public String reqCode;
	
	/** 返回的协议种类 */
	public int resProtocal;

	/**文字提示*/
	public String teletextMsg;
	public int blanceNum;
	/**行情明细数据 */
	public Object child;
}
