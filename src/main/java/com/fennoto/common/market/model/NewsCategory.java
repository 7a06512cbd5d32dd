/*
 * Request for the news category list in a given language, with the returned rows in the raw
 * subList Vector.
 */
package com.fennoto.common.market.model;

import java.util.Vector;

/** 新闻种类列表 **/
public class NewsCategory extends MainModel {

	private static final long serialVersionUID = 1L;
	
	/**自然语言设置*/
	public int reqLan;
	/** 实际返回的数据 **/
	public Vector subList = new Vector();
	
}
