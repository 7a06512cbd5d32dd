/*
 * Request for one article by newsId and language; the reply's text, title, source and issue date
 * are filled into the same object.
 */
package com.fennoto.common.market.model;

/** 新闻详情 **/
public class NewsDetail extends MainModel {

	private static final long serialVersionUID = 1L;

	/**自然语言设置*/
	public int reqLan;
	/** 新闻的ID **/
	public int newsId;

	/** 实际返回的数据 **/
	public String text;
	/**新闻标题*/
	public String title;
	/**新闻来源*/
	public String source;
	/**发布时间*/
	public int issueDate;
}
