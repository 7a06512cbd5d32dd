/*
 * Trade record describing one order, with every field kept as a string, plus a compact toString
 * for logging and a date helper.
 */
package com.fennoto.css.trade.model;

public final class OrderDetail extends TradeRecord {
	
	public String orderType;
	public String orderDate;
	public String orderTime;
	public String stockCode;
	public String side;
	public String orderPrice;
	public String highPrice;
	public String lowPrice;
	public String orderQty;
	public String filledQty;
	public String statusSummary;
	public String gtdDate;
	public String endPrice;
	public String remarks;
	public String orderId;
	public String entryId;

	@Override
	public final String toString() {
		// Prints fields under short tags such as OID and OQ; remarks and entryId are left out.
		return "OID:" + this.orderId + ", OT:" + this.orderType + ", DT:" + this.orderDate + ", TM:" + this.orderTime + ", SC:"
				+ this.stockCode + ", OS:" + this.side + ", OP:" + this.orderPrice + ", HP:" + this.highPrice + ", LP:" + this.lowPrice
				+ ", OQ:" + this.orderQty + ", FQ:" + this.filledQty + ", OSS:" + this.statusSummary + ", GTD:" + this.gtdDate + ", EP:" + this.endPrice;
	}
	
	/**
	 * Returns orderDate unless gtdDate has at least eight characters. In that case its first eight
	 * are cut into pieces of two, two and four characters and rejoined with slashes, and any
	 * further characters are ignored.
	 */
	public final String getFormattedDate() {
		String readableDate = orderDate;
		if (gtdDate != null && gtdDate.length() >= 8) {
			String month = gtdDate.substring(0, 2);
			String day = gtdDate.substring(2, 4);
			String year = gtdDate.substring(4, 8);
			readableDate = year + "/" + day + "/" + month;
		}
		return readableDate;
	}

}
