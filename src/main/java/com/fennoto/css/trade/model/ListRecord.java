/*
 * Abstract trade record whose subclasses expose their entries as a raw List through getItems.
 */
package com.fennoto.css.trade.model;

import java.util.List;

public abstract class ListRecord extends TradeRecord {
	
	public abstract List getItems();

}
