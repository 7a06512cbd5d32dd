/*
 * Code lookup by keyword: reqKey and reqMax (default 10) go out, and the reply fills in the echoed
 * key, the market codes and the matches in subList.
 */
package com.fennoto.common.market.model;

import java.util.Vector;

/** 代码表 **/
public class StockCode extends MainModel {

	private static final long serialVersionUID = 1L;
	
	/**自然语言设置*/
	public int reqLan;
	/**请求的最大数*/
	public int reqMax = 10;
	/**请求的关键字*/
	public String reqKey;
	/**返回的自然语言设置*/
	public int resLan;
	/**本次返回的最大条数*/
	public int resMax;
	/**返回的关键字*/
	public String resKey;
	/**返回的市场代码*/
	public String marketCodes;
	
	/** 实际返回的数据 **/
	public Vector<StockCodeChildren> subList = new Vector<StockCodeChildren>();
}
