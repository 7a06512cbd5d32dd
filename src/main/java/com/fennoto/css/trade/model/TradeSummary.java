/*
 * Trade record giving one summary entry as a type, value and unit, all strings.
 */
package com.fennoto.css.trade.model;

public final class TradeSummary extends TradeRecord {
	
	public String summaryType;
	public String summaryValue;
	public String summaryUnit;

}
