/*
 * A plain holder of one currency's cash figures: every amount is a public String, set and read
 * directly, with no checks.
 */
package com.fennoto.css.trade.model;

/**
 * Cash of one currency (one element of CurrencyList.currencies): available balance (the ledger
 * balance less the frozen amount), total cash, cash on the way.
 */
public final class AccountBalance extends TradeRecord {

	public String currency;
	public String abValue;
	public String clientAccount;
	public String availableBalance;
	public String totalCash;
	public String cashOnWay;
	public String frozenBalance;

}
