/*
 * Basic security information: language, type and code go out, and the reply fills in current, bid
 * and ask prices, name, accuracy, item type, currency, lot flag and saleQuantity.
 */
package com.fennoto.common.market.model;

/** 股票基本信息 **/
public class StockInfo extends MainModel {

	private static final long serialVersionUID = 1L;
	
	/**自然语言设置*/
	public int reqLan;
	/** 请求的类型 **/
	public int reqType;
	/** 表示请求的代码 **/
	public String reqCode;
	/** 返回的协议编码 **/
	public int resProtocal;
	
	/** 现价 **/
	public float nominalPrice;
	/** 卖一价 **/
	public float sellPrice;
	/** 买一价 **/
	public float buyPrice;
	
	/**股票名称 */
	public String name;
	/**小数精度*/
	public int accuracy;
	/**投资品种类型*/
	public int itemType;
	/**货币代码*/
	public String currencyCode;
	/**最小单位标志*/
	public int lotSize;
	public int saleQuantity;
}
