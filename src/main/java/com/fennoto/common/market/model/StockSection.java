/*
 * Sector list request for a code and language, with the returned sector rows in the raw subList
 * Vector.
 */
package com.fennoto.common.market.model;

import java.util.Vector;

/** 板块列表 **/
public class StockSection extends MainModel {

	private static final long serialVersionUID = 1L;
	
	/**自然语言设置*/
	public int reqLan;
	/**请求的代码*/
	public String reqCode;
	/** 实际返回的数据 **/
	public Vector subList = new Vector();
	
}
