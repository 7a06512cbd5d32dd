/*
 * Request for one sector's detail by sectionId and code; the reply fills in the stock name and its
 * text.
 */
package com.fennoto.common.market.model;

/** 板块详情 **/
public class SectionDetail extends MainModel {

	private static final long serialVersionUID = 1L;
	
	/**自然语言设置*/
	public int reqLan;
	/**板块Id*/
	public int sectionId;
	/**请求的代码*/
	public String reqCode;
	
	/**返回的股票名称*/
	public String stockName;
	/**返回的股票详情*/
	public String context;
}
