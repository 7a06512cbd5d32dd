/*
 * Trade record that adds a single reference string to the inherited code and name.
 */
package com.fennoto.css.trade.model;

public final class ReferenceRecord extends TradeRecord {
	
	public String reference;

}
