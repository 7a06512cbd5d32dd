/*
 * Batch quote request for the codes array, at most reqSize per request, with each returned quote
 * stored as a MultiStockChildren in subList.
 */
package com.fennoto.common.market.model;

import java.util.Vector;

/**
 * 多股信息
 *
 */
public class MultiStock extends MainModel {

	private static final long serialVersionUID = 1L;

	/**自然语言设置*/
	public int reqLan;
	/**单次请求的最大的数量*/
	public int reqSize;
	/** 上传请求参数的代码列表 **/
	public String[] codes;
	/** 实际返回的数据 **/
	public Vector<MultiStockChildren> subList = new Vector<MultiStockChildren>();
	
	
}
