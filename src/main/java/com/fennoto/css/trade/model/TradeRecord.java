/*
 * Serializable base record with a code and a name, inherited by every trade model subclass here.
 */
package com.fennoto.css.trade.model;

import java.io.Serializable;

public class TradeRecord implements Serializable {
	
	public String code;
	public String name;

}
