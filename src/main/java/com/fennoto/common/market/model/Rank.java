/*
 * Ranking request and reply: the code and group are single characters, reqMax and reqSort bound
 * and order the list, and the res fields echo the server's values beside the rows in subList.
 */
package com.fennoto.common.market.model;

import java.util.Vector;

/**
 * 主力排名信息
 *
 */
public class Rank extends MainModel {
	
	private static final long serialVersionUID = 1L;
	
	/**自然语言设置*/
	public int reqLan;
	/**请求排名的代码*/
	public char reqCode;
	/**请求排名的分组*/
	public char reqGroup;
	/**请求的最大数量*/
	public int reqMax;
	/**请求的排序条件*/
	public int reqSort;
	
	/** 实际返回的数据 **/
	public Vector subList = new Vector();
	
	/**返回的代码*/
	public char resCode;
	/**返回的语言设置*/
	public int resLan;
	/**返回的最大数量*/
	public int resMax;
	/**返回的分组*/
	public char resGroup;
	/**返回的排序标志*/
	public int resSort;

}
