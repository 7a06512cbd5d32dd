/*
 * List record of AccountBalance entries that can pick a default balance, preferring HKD, or find
 * one by currency code.
 */
package com.fennoto.css.trade.model;

import java.util.ArrayList;
import java.util.List;

public final class CurrencyList extends ListRecord {
	
	public List currencies = new ArrayList();

	public AccountBalance selected;

	@Override
	public final List getItems() {
		return this.currencies;
	}
	
	/**
	 * Returns the first entry whose currency is HKD, otherwise the first entry. Returns null when
	 * the list is null or empty. Example: [USD, HKD] gives HKD and [USD, CNY] gives USD.
	 */
	public final AccountBalance getDefaultCurrency() {
		AccountBalance defToReturn = null;
		if (this.currencies != null && this.currencies.size() > 0) {
			for (int i = 0; i < this.currencies.size(); i++) {
				AccountBalance c = (AccountBalance) this.currencies.get(i);
				if ("HKD".equals(c.currency)) {
					defToReturn = c;
					break;
				}
			}

			if (defToReturn == null) {
				defToReturn = (AccountBalance) this.currencies.get(0);
			}

		}
		return defToReturn;
	}
	
	/**
	 * Linear search that returns the first match, or null when currencyCode is null or nothing
	 * matches. Every item must be an AccountBalance, or the cast fails.
	 */
	public final AccountBalance findByCurrency(String currencyCode) {
		AccountBalance balance = null;
		if (currencyCode != null) {
			for (int i = 0; i < this.currencies.size(); i++) {
				AccountBalance tempBalance = (AccountBalance) this.currencies.get(i);
				if (currencyCode.equals(tempBalance.currency)) {
					balance = tempBalance;
					break;
				}
			}
		}
		return balance;
	}

}
