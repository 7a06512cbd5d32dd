/*
 * Plain holder of a client's identity and contact fields, all public strings with no behaviour.
 */
package com.fennoto.css.trade.model;

public final class ClientInfo {
	
	public String clientId;
	public String clientName;
	public String branch;
	public String phone;
	public String email;
	public String SYM;
	public String ROD;

}
