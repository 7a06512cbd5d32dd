/*
 * Serializable position record whose prices arrive as strings. Each price is parsed with
 * NumberUtil.getDouble, passing 0 as the fallback, and then combined with the float quantity to
 * give value, cost and profit figures.
 */
package com.fennoto.css.trade.model;

import com.fennoto.common.common.util.BizCalculator;
import com.fennoto.common.common.util.NumberUtil;

import java.io.Serializable;

public final class HoldingInfo implements Serializable {

	public String marketCode;
	public String exchangeCode;
	public String instrumentCode;
	public String currencyCode;
	public float quantity;
	public String positionPrice;
	public String averagePrice;
	public String profitLoss;
	public String remark;
	public String previousPrice;
	public String holdingQty;
	public String availableQty;
	public String buySellType;
	public String note;
	
	public int decimalPlaces = 3;
	
	public final double getMarketValue() {
		// Example: positionPrice "12.5" and quantity 200 give 2500.
		return NumberUtil.getDouble(positionPrice, 0D) * quantity;
	}
	
	public final double getCostValue() {
		// Example: averagePrice "10" and quantity 200 give 2000.
		double avg = NumberUtil.getDouble(averagePrice, 0D);
		return avg * quantity;
	}
	
	public final double getProfitLossAmount() {
		double profitLossAmount = 0D;
		// Zero quantity returns 0 without parsing. Otherwise the result is market value minus
		// cost, so the figures above give 2500 - 2000 = 500.
		if (quantity != 0) {	
			double costValue = getCostValue();
			profitLossAmount = (NumberUtil.getDouble(positionPrice, 0D) * quantity) - costValue;
		}
		return profitLossAmount;
	}
	
	/**
	 * The rate of the price against the parsed average price.
	 */
	public final double getProfitLossRate() {
		double avg = NumberUtil.getDouble(averagePrice, 0D);
		// The position price is passed first and the average price second.
		return BizCalculator.getProfitLossRate(NumberUtil.getDouble(positionPrice, 0D), avg);
	}
	
	@Override
	public final String toString() {
		return "IC:" + this.instrumentCode + ", AQ:" + this.availableQty + ", HQ:" + this.holdingQty + ", BT:"
				+ this.buySellType + ", PL:" + this.profitLoss + ", PO:" + this.positionPrice + ", PP:"
				+ this.previousPrice + ", AP:" + this.averagePrice;
	}
}
