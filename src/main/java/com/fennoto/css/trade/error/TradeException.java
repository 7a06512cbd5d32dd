/*
 * Checked exception that keeps its own message and an error type. Built bare, it has type 0 and a
 * fixed default network-error text; built with a message, it has type 2.
 */
package com.fennoto.css.trade.error;

public final class TradeException extends Exception {
	
	private String message = "出现网络错误或连接中断或连接超时异常！";
	private int errorType = 0;

	public TradeException() {
		super();
	}

	public TradeException(String message) {
		super();
		this.errorType = 2;
		this.message = message;
	}

	@Override
	public final String getMessage() {
		// The message goes to this field, not to the superclass, so Throwable's own message stays
		// null and this override supplies the text.
		return this.message;
	}
	
	@Override
	public final String toString() {
		// Throwable.toString calls getMessage, so new TradeException("x") prints
		// "errorType=2;com.fennoto.css.trade.error.TradeException: x".
		return "errorType=" + errorType + ";" + super.toString();
	}

}
