/*
 * Generic serializable reply wrapper holding a text message, an integer result code, a payload of
 * type T and two flags.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * 应答消息，包括文字消息、结果码和数据
 */
public class Msg<T> implements Serializable {

	private boolean isRefresh;

	private boolean fromCase;

	private String msg = "ok";

	/**
	 * Unless a setter changes them, replies read as message "ok" with result 1.
	 */
	private int result = 1;

	private T data;

	/**
	 * 实体对象
	 */
	public T getData() {
		return data;
	}

	/**
	 * 返回的消息
	 */
	public String getMsg() {
		return msg;
	}

	public int getResult() {
		return result;
	}

	/**
	 * getT and setT are aliases of getData and setData over the same field.
	 */
	public T getT() {
		return this.data;
	}

	public boolean isFromCase() {
		return fromCase;
	}

	/**
	 * 是否刷新
	 */
	public boolean isRefresh() {
		return isRefresh;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void setFromCase(boolean fromCase) {
		this.fromCase = fromCase;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setT(T data) {
		this.data = data;
	}

}
