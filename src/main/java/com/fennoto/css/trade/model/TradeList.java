/*
 * List record whose getItems returns its own public, mutable items list, not a copy.
 */
package com.fennoto.css.trade.model;

import java.util.ArrayList;
import java.util.List;

public final class TradeList extends ListRecord {

	public List items = new ArrayList();

	@Override
	public final List getItems() {
		return this.items;
	}

}
