/*
 * One sector entry pairing its numeric id with its name.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * 板块列表结果
 *
 */
public class StockSectionChildren implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**板块Id*/
	public int sectionId;
	/**板块的名字*/
	public String sectionName;
	
}
