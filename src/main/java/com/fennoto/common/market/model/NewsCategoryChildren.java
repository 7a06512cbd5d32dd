/*
 * One news category entry pairing a numeric category id with its display name.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * 新闻分类的结果明细
 *
 */
public class NewsCategoryChildren implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**分类代码*/
	public int categoryId;
	/**分类名称*/
	public String categoryName;
	
}
