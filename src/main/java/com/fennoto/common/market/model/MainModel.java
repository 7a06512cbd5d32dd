/*
 * Serializable base for every request-and-reply model, carrying the request state value and the
 * protocol kind.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * 
 *	业务数据模型的主基类
 */
public class MainModel implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/** 业务请求状态值 **/
	public int state;
	
	/** 协议种类 **/
	public int protocal;

}
