/*
 * Record of an order's number, owner, account and times. statusCode defaults to 0 and orderNote to
 * an empty string.
 */
package com.fennoto.css.trade.model;

public final class OrderRecord extends TradeRecord {

	public String createTime;
	public String updateTime;
	public int statusCode;
	public String orderNo;
	public String orderNote = "";
	public String userId;
	public String userName;
	public String accountId;
	public String accountNo;

}
