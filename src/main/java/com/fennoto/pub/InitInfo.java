/*
 * Sets up the trading platform's broker and trade-server configuration and keeps the results in
 * static fields on GlobalUtil. selectBrokerLoginClass sets GlobalUtil.currBrokerPrefix, and every
 * later resource lookup is built on that prefix: the login class name, the default server arrays
 * and the update URL. It must therefore run before loadTradeServers or updateTradeServers. Servers
 * are kept in a local trade_servers table: updateTradeServers downloads a list, empties the table
 * and inserts each parsed entry, while loadTradeServers copies the table into
 * GlobalUtil.tradeServerList or, if the table is empty, falls back to "ip|port|name" array
 * resources.
 */
package com.fennoto.pub;

import android.content.res.Resources;
import android.database.Cursor;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.common.market.service.HttpConn;

/********************************************************************************
 * 类功能说明 交易平台初始化（从服务器上获取配置信息、支持多个券商）
 *******************************************************************************/
public class InitInfo extends BaseActivity{
	/**
	 * Set to "ip:port" for each parsed server in updateTradeServers, so after a run it holds the
	 * last entry of the download.
	 */
	protected String currentServerAddress;
	/**
	 * Reset to 0 at the end of every updateTradeServers call.
	 */
	protected int serverIndex;

	/**
	 * 目前选择的券商在券商图标列表中的索引号
	 */
	public static int findBrokerIndex(CharSequence[] broker_Name_List, DBProvider dbProvider){
		// Index 0 is returned both when no selection is stored and when the stored code matches
		// nothing, so the first broker acts as the default.
		int result = 0;
		String currTradeBrokerCode = null;
		// Only the first row of trade_brokers_selection is read.
		Cursor cursor = dbProvider.query("select brokercode from trade_brokers_selection limit 1", null);
		if(cursor != null && cursor.getCount() > 0){
			if(cursor.moveToNext()){
				currTradeBrokerCode = cursor.getString(0);
			}
		}
		cursor.close();
		
		if(currTradeBrokerCode == null) return result;

		// String.equals matches only elements that are String instances with identical,
		// case-sensitive text; stored "ABC" against {"XYZ","ABC"} returns 1.
		for(int i = 0; i < broker_Name_List.length; i++){
			if(currTradeBrokerCode.equals(broker_Name_List[i]))
				return i;
		}
		
		return result;
	}
	
	/**
	 * 选择券商类（登录类名）
	 */
	public static String selectBrokerLoginClass(String currBrokerKey, Resources res){
		// An empty key falls back to broker "TSCI", and equals is called on the key, so it must
		// not be null.
		if(currBrokerKey.equals("")){
			GlobalUtil.currBrokerKey = "TSCI";
			GlobalUtil.currBrokerPrefix = "tsci_";
		}else{			
			GlobalUtil.currBrokerKey = currBrokerKey;
			// The prefix is the lowercased key plus an underscore; "ABC" gives "abc_", so the
			// lookup below reads the resource "abc_trade_loginclassname".
			GlobalUtil.currBrokerPrefix = currBrokerKey.toLowerCase() + "_";
		}
		
		//登录类
		// This assumes the "<prefix>trade_loginclassname" string resource exists for the chosen
		// broker.
		GlobalUtil.tradeLoginClassName = res.getString(GlobalUtil.getResourcesID(res, GlobalUtil.currBrokerPrefix + "trade_loginclassname", "string"));
		return GlobalUtil.tradeLoginClassName;
	}

	/**
	 * 获取指定券商的图标ID（drawable资源ID）
	 */
	public static int[] getBrokerDrawableIds(int needCount, CharSequence[] broker_Name_List, Resources res){
		// needCount must not exceed the list length, and each element must be a String for the
		// cast below.
		int[] broker_ID_List = new int[needCount];
		for(int i = 0; i < needCount; i++){
			String currBrokerKey = (String) broker_Name_List[i];
			if(currBrokerKey.trim().equals(""))
				currBrokerKey = "TSCI";
			
			// The drawable name is the lowercased key itself, so a blank entry looks up "tsci".
			currBrokerKey = currBrokerKey.toLowerCase();
			broker_ID_List[i] = GlobalUtil.getResourcesID(res, currBrokerKey, "drawable");
		}
		return broker_ID_List;
	}

	/**
	 * 从本地数据库中读取交易服务器列表，如果没有则加载默认的
	 * @param dbProvider
	 */
	public static void loadTradeServers(DBProvider dbProvider, Resources res){
		// The list is cleared first, so repeated calls replace its contents instead of appending.
		GlobalUtil.tradeServerList.clear();
		// Creating the table here lets the query succeed on a first run, before updateTradeServers
		// has stored anything.
		dbProvider.execSQL("create table if not exists trade_servers(sid integer primary key autoincrement," +
				"serverkey varchar(15),servername varchar(100),serverip varchar(20),serverport int);");
		Cursor cursor = dbProvider.query("select sid,servername,serverip,serverport from trade_servers order by sid", null);
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			int cursor_count = cursor.getCount();			
			for(int i = 0; i < cursor_count; i++){
				ServerInfo serverInfo = new ServerInfo();

				//服务器名称
				serverInfo.serverName = cursor.getString(1);
				// Names are passed through getFantiCPY only for broker "CPY" when language is 2.
				if("CPY".equals(GlobalUtil.currBrokerKey) && GlobalUtil.language == 2)
					serverInfo.serverName = GlobalUtil.getFantiCPY(serverInfo.serverName);

				//服务器IP
				serverInfo.serverIp = cursor.getString(2);

				//服务器端口
				serverInfo.serverPort = cursor.getInt(3);

				GlobalUtil.tradeServerList.add(serverInfo);
				// Rows arrive in sid order, which is the order updateTradeServers inserted them.
				cursor.moveToNext();
			}
		}else{
			//加载默认的交易服务器列表
			String[] defaultTradeServerList;
			if(GlobalUtil.ISUAT){
				defaultTradeServerList = res.getStringArray(GlobalUtil.getResourcesID(res, GlobalUtil.currBrokerPrefix + "trade_serverlist_uat", "array"));
			}else{
				defaultTradeServerList = res.getStringArray(GlobalUtil.getResourcesID(res, GlobalUtil.currBrokerPrefix + "trade_serverlist", "array"));
			}
			
			for(int i = 0; i < defaultTradeServerList.length; i++){
				ServerInfo serverInfo = new ServerInfo();
				// Each entry must hold two '|' separators; without them indexOf returns -1 and
				// substring throws.
				String serverConfigStr = defaultTradeServerList[i].toString();
				
				int index = serverConfigStr.indexOf("|");
				//服务器地址
				String theServerIP = serverConfigStr.substring(0, index);
				serverInfo.serverIp = theServerIP;
				int currIndex = index;

				index = serverConfigStr.indexOf("|", currIndex + 1);
				//服务器端口号
				serverInfo.serverPort = NumberUtil.getInt(serverConfigStr.substring(currIndex + 1, index), 7709, 10);
				currIndex = index;

				//服务器名称
				serverInfo.serverName = serverConfigStr.substring(currIndex + 1);
				if("CPY".equals(GlobalUtil.currBrokerKey) && GlobalUtil.language == 2)
					serverInfo.serverName = GlobalUtil.getFantiCPY(serverInfo.serverName);
				
				GlobalUtil.tradeServerList.add(serverInfo);
			}
		}
		cursor.close();
	}

	/**
	 * 从服务器上更新本地交易服务器列表
	 * @param dbProvider
	 */
	public final void updateTradeServers(DBProvider dbProvider, Resources res){
		String tradeServerUpdateUrl;
		if(GlobalUtil.ISUAT){
			tradeServerUpdateUrl = res.getString(GlobalUtil.getResourcesID(res, GlobalUtil.currBrokerPrefix + "trade_server_update_url_uat", "string"));
		}else{
			tradeServerUpdateUrl = res.getString(GlobalUtil.getResourcesID(res, GlobalUtil.currBrokerPrefix + "trade_server_update_url", "string"));
		}
		HttpConn con=new HttpConn();
		String serverList = con.getInput(tradeServerUpdateUrl);
		try{
			// The downloaded text is re-read as GBK and then lowercased, so the key names parsed
			// below are compared in lowercase. Any exception is ignored, including one from a null
			// download, and that leaves serverList unchanged.
			serverList = new String(serverList.getBytes("ISO-8859-1"), "GBK");
			serverList = serverList.toLowerCase();
		}catch(Exception ex){}
		// The table is emptied whether or not the download succeeded.
		dbProvider.execSQL("delete from trade_servers");
		if(serverList != null){
			//解析各个交易服务器
			int index = serverList.indexOf("cms_server_");
			// The text is split at each "cms_server_" marker; a section runs from just past the
			// 11-character marker to the next marker or to the end of the text.
			while(index >= 0){
				int currIndex = index + 11;
				
				index = serverList.indexOf("cms_server_", currIndex);
				String currTradeServer;
				if(index > currIndex)
					currTradeServer = StringUtil.delBlank(serverList.substring(currIndex, index));
				else{
					currTradeServer = StringUtil.delBlank(serverList.substring(currIndex));
					// Setting index to -1 ends the loop once the last section has been handled.
					index = -1;
				}
						
				String serverKey = parseConfigValue(currTradeServer, "Key");
				String serverName = parseConfigValue(currTradeServer, "servername");
				String serverIp = parseConfigValue(currTradeServer, "serverip");
				String serverPort = parseConfigValue(currTradeServer, "serverport");
				// A missing or blank port becomes "80".
				if(serverPort == null || "".equals(serverPort.trim()))
					serverPort = "80";
				
				StringBuilder sb = new StringBuilder();
				sb.append(serverIp).append(":").append(serverPort);
				currentServerAddress = sb.toString();
				
				//如果此表的记录不存在（按照服务器IP+端口判断）
				Cursor cursor = dbProvider.query("select servername,serverip,serverport from trade_servers where serverip='" + escapeSql(serverIp) + "' and serverport='" + escapeSql(serverPort) + "'", null);
				if(cursor == null || cursor.getCount() == 0)
					dbProvider.execSQL("insert into trade_servers(serverkey,servername,serverip,serverport) values('" + escapeSql(serverKey) + "', '" + escapeSql(serverName) + "','" + escapeSql(serverIp) + "','" + escapeSql(serverPort) + "');");
				cursor.close();
			}
		}else{
			// With no download, only the in-memory list is rebuilt from resources, and the table
			// stays empty after the delete above.
			GlobalUtil.tradeServerList.clear();
			//加载默认的交易服务器列表
			String[] defaultTradeServerList;
			if(GlobalUtil.ISUAT){
				defaultTradeServerList = res.getStringArray(GlobalUtil.getResourcesID(res, GlobalUtil.currBrokerPrefix + "trade_serverlist_uat", "array"));
			}else{
				defaultTradeServerList = res.getStringArray(GlobalUtil.getResourcesID(res, GlobalUtil.currBrokerPrefix + "trade_serverlist", "array"));
			}
			
			GlobalUtil.tradeServerList.clear();
			for(int i = 0; i < defaultTradeServerList.length; i++){
				ServerInfo serverInfo = new ServerInfo();
				String serverConfigStr = defaultTradeServerList[i].toString();
				
				int index = serverConfigStr.indexOf("|");
				//服务器地址
				String theServerIP = serverConfigStr.substring(0, index);
				serverInfo.serverIp = theServerIP;
				int currIndex = index;

				index = serverConfigStr.indexOf("|", currIndex + 1);
				//服务器端口号
				serverInfo.serverPort = NumberUtil.getInt(serverConfigStr.substring(currIndex + 1, index), 7709, 10);
				currIndex = index;

				//服务器名称
				serverInfo.serverName = serverConfigStr.substring(currIndex + 1);
				if("CPY".equals(GlobalUtil.currBrokerKey) && GlobalUtil.language == 2)
					serverInfo.serverName = GlobalUtil.getFantiCPY(serverInfo.serverName);

				GlobalUtil.tradeServerList.add(serverInfo);
			}
		}
		// Resets the selection to the first server after the list changes.
		serverIndex = 0;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles each single quote for the SQL literals above, so O'Neil becomes O''Neil; null is
		// returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Scans CRLF-separated lines and returns the value from the first line containing "key=", or
	 * "" when no line has it. The index is taken before the trailing CRLF is added, so text with
	 * no CRLF at all yields "".
	 */
	private static String parseConfigValue(String config, String key){
		String result = "";

		String seekKey = key + "=";
		int index = config.indexOf("\r\n");
		if(config.length() > 1 && !config.endsWith("\r\n"))
			config = config + "\r\n";
		int currIndex = index;
		while(index >= 0){
			String str = config.substring(0, index);
			int k = str.indexOf(seekKey);
			if(k < 0){
				config = config.substring(currIndex + 2);
				index = config.indexOf("\r\n");
				currIndex = index;
				continue;
			}

			//取出配置值
			result = str.substring(seekKey.length());

			//去掉两边的引号
			if(result.startsWith("\"") && result.endsWith("\"") && (result.length() > 1))
				result = result.substring(1, result.length() - 1);
			break;
		}
		return result;
	}
	
}
