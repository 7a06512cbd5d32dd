/*
 * Holds application-wide constants and computes nothing: web page and config server addresses, key
 * strings, protocol message IDs, channel numbers, timeouts, page sizes and fixed lists of
 * instrument code strings. Other classes read these values directly, so changing one changes every
 * request, lookup or list built from it.
 */
package com.fennoto.common.common.util;

public class Const {

	/**
	 * These web addresses end in a query parameter such as "s=" or "q=" so that callers can append
	 * a code; WEB_TOPMONEY_URL has no parameter.
	 */
	public static final String WEB_PRICE_URL = "http://m.finance.qq.com/hk/q?s=";

	public static final String WEB_MONEYFLOW_URL = "http://data.quotes.example/Mobile/MoneyFlow.aspx?q=";

	public static final String WEB_TOPMONEY_URL = "http://data.quotes.example/Mobile/TopMoney.aspx";

	public static final String WEB_ADR_URL = "http://data.quotes.example/Mobile/Adr.aspx?q=";

	public static final String WEB_TONBROKER_URL = "http://data.quotes.example/Mobile/TonBroker.aspx?q=";

	/**
	 * Changing one of these string values changes every lookup that uses it, including lookups of
	 * data saved under the old value.
	 */
	public static final String NETNOTTIPS = "userdutynottips";
	public static final String SCREENOUTTIME = "screenouttime";

	/**
	 * These paths are relative; both server base addresses end in a slash so a path can be
	 * appended directly.
	 */
	public static final String MARKETSERVERADDRESSUPDATE = "smx/mobileServers.xml";
	public static final String ADS_URL = "smx/mobile/banner/android/app.htm";
	public static final String SERVERADDRESS = "http://config.quotes.example/";
	/**
	 * Contains the numbered placeholders {0}, {1} and {2}, which must all be filled before the
	 * address is used.
	 */
	public static final String UPDATEAPKURL = "http://www.quotes.example/app_update/android/{0}/{1}_v{2}.apk";
	public static final String SERVERADDRESS_BAK = "http://config.quotes-hk.example/";
	public static final String UPDATEUSTIME = "WebAPI/Api_est_time.aspx?";
	public static final String USTIMEBAKURL = "http://api.timezonedb.com/?zone=America/New_York&format=xml&key=YOUR_API_KEY";

	/**
	 * Each name is given as its own string value, so the constant name and the stored key stay
	 * identical.
	 */
	public static final String CLICKPRICESERVICESSELECTINDEX = "clickPriceServicesSelectIndex";
	public static final String TRADEPARAMETERISSHOWTRADECONFIRMDIALOG = "tradeParameterIsShowTradeConfirmDialog";
	public static final String TRADEPARAMETERDEFAULTBUYPRICE = "tradeParameterDefaultBuyPrice";
	public static final String TRADEPARAMETERDEFAULTBUYNUMBER = "tradeParameterDefaultBuyNumber";
	public static final String TRADEPARAMETERDEFAULTSALEPRICE = "tradeParameterDefaultSalePrice";
	public static final String TRADEPARAMETERDEFAULTSALENUMBER = "tradeParameterDefaultSaleNumber";

	/** 默认请求数据项个数 */
	public static final int DEFAULT_PAGE_SIZE = 10;
	public static final int STOCK_CODE_RES_PROTOCAL_EXT = 15038;

	public static final char DEFAULT_MARKET_CODE = 'E';
	public static final char DEFAULT_GROUP_TYPE = 'A';
	public static final int DEFAULT_SORT_TYPE = 0;

	/**
	 * TIME_OUT is more than three times SERVER_TIME_OUT, so the two are not interchangeable.
	 */
	public static final int TIME_OUT = 10000;

	/** 参数设置 */
	public static final int RATE_ACCURACY = 2;
	public static final double FONTSIZE_BIG = 0.1;
	/****Ping*******/
	public static final int PING_REQUEST_CODE = 10012;
	/**
	 * The response code is the request code plus one, the same pairing as 15049/15050 and
	 * 15051/15052 further down.
	 */
	public static final int PING_RESPONSE_CODE = 10013;
	/**
	 * The maximum of 200 items is exactly four pages of 50.
	 */
	public final static int KLINE_MAX_ITEMS = 200;
	public final static int KLINE_ITEMS_PER_PAGE = 50;

	/** 请求服务器的超时时间（毫秒） */
	public static final int SERVER_TIME_OUT = 3000;

	//是否开启十档行情
	public static final boolean isTenPrice = true;
	/** 停留时间 */
	public static final int STAYTIME = 10000;

	/**
	 * The lists follow one pattern: the Delayeds variants drop EHIFC, and each ShowUS variant is
	 * its base list with NDJI, NNASDAQ and NSP500 added at the end. Editing one list usually means
	 * editing its three siblings.
	 */
	public final static String[] notAStockCodes = { "EHSI", "EHIFC", "EHSCEI",
			"EHSCCI" };
	public final static String[] notAStockCodeDelayeds = { "EHSI", "EHSCEI",
			"EHSCCI" };
	public final static String[] AStockCode = { "EHSI", "EHIFC", "B1A0001",
			"A399001", "A399300" };
	public final static String[] AStockCodeDelayeds = { "EHSI", "B1A0001",
			"A399001", "A399300" };
	public final static String[] notAStockCodesShowUS = { "EHSI", "EHIFC",
			"EHSCEI", "EHSCCI", "NDJI", "NNASDAQ", "NSP500" };
	public final static String[] notAStockCodeDelayedsShowUS = { "EHSI",
			"EHSCEI", "EHSCCI", "NDJI", "NNASDAQ", "NSP500" };
	public final static String[] AStockCodeShowUS = { "EHSI", "EHIFC",
			"B1A0001", "A399001", "A399300", "NDJI", "NNASDAQ", "NSP500" };
	public final static String[] AStockCodeDelayedsShowUS = { "EHSI",
			"B1A0001", "A399001", "A399300", "NDJI", "NNASDAQ", "NSP500" };
	/**
	 * These values share the 150xx range with the other response IDs below, so a new ID must not
	 * reuse any of them.
	 */
	public static final int MDPTPT_RESPONSEMOBILEF10_CLASSIFY = 15056;
	public static final int MDPTPT_RESPONSEMOBILEF10_CONTEXT = 15058;
	public static final int MDPTPT_RESPONSENEWS_CONTEXT = 15044;
	public static final int MDPTPT_RESPONSEAPPLASTVERSIONINFO = 15054;
	public static final int MDPTPT_RESPONSE_NEWSCLASSIFY = 15040;
	public static final int MDPTPT_RESPONSEITEMMINES_PAGE = 15046;
	public static final int MDPTPT_RESPONSE_CLASSIFY_NEWS_PAGE = 15042;

	// 每页的条数
	public static final int NEWS_PAGE_SIZE = 20;

	/*** 券商id-proto_id = 15049 **/
	public static final int QUERY_BROKER_LIST = 15049;
	/*** 券商名字-proto_id = 15051 **/
	public static final int QUERY_BROKER_NAMES = 15051;
	/*** 券商id-proto_id = 15050 **/
	public static final int RESPONSE_BROKER_LIST = 15050;
	/*** 券商名字-proto_id = 15052 **/
	public static final int RESPONSE_BROKER_NAMES = 15052;

	public static final int QUERY_ITEM_DATA = 10006;

	/**
	 * Channel values run from 0 to 6 and then 8; no constant here uses 7.
	 */
	public static final int ITEM_CHANNEL_REPORT_SNAPSHOT_INTERNET = 0;
	public static final int ITEM_CHANNEL_SLIGHT_REPORT_SNAPSHOT = 1;
	public static final int ITEM_CHANNEL_BROKERS_LIST = 2;
	public static final int ITEM_CHANNEL_REPORT_SNAPSHOT_INTERNET_EXT = 3;
	public static final int ITEM_CHANNEL_SLIGHT_REPORT_SNAPSHOT_EXT = 4;
	public static final int ITEM_CHANNEL_MARKET_STAT_INFO = 5;
	public static final int ITEM_CHANNEL_REPORT_0 = 6;
	public static final int ITEM_CHANNEL_REPORT_SNAPSHOT_INTERNET_L10 = 8;

	/**
	 * Each _L10 constant has its own number, separate from its base ID, so it arrives as a
	 * distinct message type and needs its own handling.
	 */
	public static final int STOCK_CODE_RES_PROTOCAL = 15005;
	public static final int STOCK_INFO_RES_PROTOCAL = 15030;
	public static final int STOCK_PRICE_RES_PROTOCAL = 15007;
	public static final int STOCK_TIMER_RES_PROTOCAL = 15013;
	public static final int TRADE_DETAIL_RES_PROTOCAL = 15011;
	public static final int STOCK_DETAIL_RES_PROTOCAL = 15015;
	public static final int TRADE_DETAIL_RES_PROTOCAL_L10 = 15070;
	public static final int STOCK_PRICE_RES_PROTOCAL_L10 = 15064;

	//股票排名
	public static final int STOCK_RANK_RES_PROTOCAL = 15017;
	//多股
	public static final int MULTI_STOCK_RES_PROTOCAL = 15034;
	//大盘指数
	public static final int INDEX_PRICE_RES_PROTOCAL = 15008;
	public static final int MULTI_DATA_RES_PROTOCAL = 15036;
	/**
	 * This ID sits in the 300xx range, apart from the 100xx, 110xx and 150xx groups.
	 */
	public static final int MDPType_CmdShutdownGuest = 30004;

	/**
	 * The frame IDs are all distinct; the _1, _5 and _EXT bid and ask variants each have their own
	 * number.
	 */
	public static final int TTFRAME_DATA_TRADETICK = 11014;
	public static final int TTFRAME_DATA_LASTSNAPSHOT = 11011;
	public static final int TTFRAME_DATA_FLOAT = 11007;
	public static final int TTFRAME_DATA_SHARE_TURNOVER = 11010;
	public static final int TTFRAME_DATA_BID_ASK = 11009;
	public static final int TTFRAME_DATA_BID_ASK_1 = 11012;
	public static final int TTFRAME_DATA_BID_ASK_5 = 11013;

	public static final int TTFRAME_DATA_INT = 11023;
	public static final int TTFRAME_DATA_BID_ASK_1_EXT = 11021;
	public static final int TTFRAME_DATA_BID_ASK_5_EXT = 11022;
	//广播
	public static final int RESPONSE_ITEM_DATA_TELETEXT_MSG = 11024;
	//股票广播数据长度 = 38
	public static final int ITEM_DATA_TELETEXT_MSG_LENGTH = 38;

	/**
	 * The _L10 frame IDs follow the same rule, with their own numbers beside the base frame IDs.
	 */
	public static final int TTFRAME_DATA_TRADETICK_L10 = 11040;
	public static final int TTFRAME_DATA_BID_ASK_5_EXT_L10 = 11041;

	//券商推送
	public static final int PUSH_RESPONSE_BROKER_LIST = 11018;

}
