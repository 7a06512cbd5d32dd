/*
 * Checked exception for a data query that timed out, optionally holding the MainModel request
 * involved; its message defaults to a fixed Chinese text unless a constructor supplies one.
 */
package com.fennoto.common.market.exception;

import com.fennoto.common.market.model.MainModel;

/**
 * 数据请求超时异常
 *
 */
public class QueryTimeoutException extends Exception {
	
	private static final long serialVersionUID = 1L;

	private String message = "查询数据超时！";
	private MainModel model;

	public QueryTimeoutException(){
		super();
	}
	
	public QueryTimeoutException(MainModel model){
		this.model = model;
	}
	public QueryTimeoutException(MainModel model, String message){
		this.message = message;
		this.model = model;
	}
	
	public QueryTimeoutException(String message){
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}

	public MainModel getModel() {
		return model;
	}

	public void setModel(MainModel model) {
		this.model = model;
	}

	@Override
	public String toString() {
		// With no model set this prints "null:" before the message.
		return model + ":" + message;
	}

}
