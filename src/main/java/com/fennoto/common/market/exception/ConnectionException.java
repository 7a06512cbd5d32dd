/*
 * Checked exception for network failures that carries an error type code, one of the four
 * ERROR_TYPE constants, alongside its own message. The message starts as a fixed Chinese default
 * and is replaced only by the constructors that take a message.
 */
package com.fennoto.common.market.exception;

/**
 * 出现网络或连接等异常
 */
public class ConnectionException extends Exception{
	
	/**未连接*/
	public static final int ERROR_TYPE_NOT_CONNECTED = 0;
	/**未登录*/
	public static final int ERROR_TYPE_NOT_LOGINED = 1;
	/**连接错误*/
	public static final int ERROR_TYPE_CONNECT_FAILED = 2;
	/**连接超时*/
	public static final int ERROR_TYPE_CONNECT_TIMEOUT = 3;

	
	private static final long serialVersionUID = 1L;
	
	private String message = "出现网络错误或连接中断或连接超时异常！";
	/**
	 * Constructors without a type argument leave this as ERROR_TYPE_NOT_CONNECTED.
	 */
	private int errorType = ERROR_TYPE_NOT_CONNECTED;

	public ConnectionException(){
		super();
	}
	
	public ConnectionException(int type){
		errorType = type;
	}
	
	public ConnectionException(String message){
		this.message = message;
	}
	
	public ConnectionException(String message, int type){
		errorType = type;
		this.message = message;
	}
	
	public int getErrorType() {
		return errorType;
	}

	public String getMessage() {
		return message;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	/**
	 * Throwable.toString reads the overridden getMessage, so the output is "errorType=3;" followed
	 * by the class name and this message.
	 */
	@Override
	public String toString() {
		return "errorType=" + errorType + ";" + super.toString();
	}
}
