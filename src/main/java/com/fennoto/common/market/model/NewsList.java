/*
 * Paged news list request: the category id, start position and count go out, and the reply fills
 * subList, its actual start and count, and the total record count.
 */
package com.fennoto.common.market.model;

import java.util.Vector;

/** 新闻列表 **/
public class NewsList extends MainModel {

	private static final long serialVersionUID = 1L;
	
	/**自然语言设置*/
	public int reqLan;
	/**新闻分类的Id*/
	public int newsClassifyId;
	/**请求开始的位置*/
	public int fromPos;
	/**请求新闻的数量*/
	public int reqNum;
	
	/** 实际返回的数据 **/
	public Vector subList = new Vector();
	
	/**返回开始的位置*/
	public int resFromPos;
	
	/**返回的新闻数量*/
	public int resNum;
	
	/**总的新闻记录数*/
	public int totalRecords;
}
