/*
 * Summary of one article in a list, with the issue time held both as an int and as separate date
 * and time strings.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * 新闻列表的结果
 *
 */
public class NewsListChildren implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**新闻的ID*/
	public int newsId;
	/**新闻标题*/
	public String title;
	/**新闻来源*/
	public String source;
	/**发布时间*/
	public int issueDate;
	/**发布日期*/
	public String issueDateStr;
	/**发布时间*/
	public String issueTimeStr;
	
}
