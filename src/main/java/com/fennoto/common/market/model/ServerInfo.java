/*
 * Address, port, name and real-time flag of a quote server; toString returns only serverName, so
 * string conversions show just the name.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * 行情服务器信息
 */
public class ServerInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**服务器ip*/
	public String serverIp;
	/**服务器端口*/
	public int serverPort;
	/**服务器名称*/
	public String serverName;
	/**实时标志*/
	public int realTime;

	@Override
	public String toString() {
		return serverName;
	}
}
