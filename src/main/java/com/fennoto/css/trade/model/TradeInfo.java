/*
 * A plain holder for one fill: every field, prices and quantities too, is a public String set
 * directly.
 */
package com.fennoto.css.trade.model;

/**
 * One fill (a row of the "TH" table) in a PositionList.
 */
public final class TradeInfo extends TradeRecord {

	public String orderId;
	public String tradeDate;
	public String tradeTime;
	public String stockCode;
	public String stockName;
	public String side;
	public String tradePrice;
	public String quantity;
	public String tradeAmount;
	public String market;

}
