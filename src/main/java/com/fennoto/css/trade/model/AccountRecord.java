/*
 * Trade record holding one account entry's date, account number, currency, status and amount as
 * strings.
 */
package com.fennoto.css.trade.model;

public final class AccountRecord extends TradeRecord {
	
	public String tradeDate;
	public String accountNo;
	public String currency;
	public String status;
	public String amount;

}
