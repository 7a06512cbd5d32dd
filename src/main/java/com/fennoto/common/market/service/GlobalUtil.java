/*
 * Holds the shared static state and helpers of a stock quote and trading client: language and
 * locale, the default index list, up/down colors, broker-prefixed resource names and screen-lock
 * timing. Three network methods fetch a body through HttpConn and re-decode it. Two of them
 * rewrite the info_servers and trade_servers tables through DBProvider, building SQL text with
 * sqlText and sqlNumber. The third stores a clock offset. Resource lookups resolve names inside
 * applicationPackageName, so that field must be set before getResStringID, getResourcesID or any
 * caller of them runs. screenOutTime and showScreenOutTimeDialog share afterActionTime,
 * actionOutTime and actionIsBooleanOutTime: the first fires once per lapse, and a correct password
 * in the second restarts the clock.
 */
package com.fennoto.common.market.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.text.InputType;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.Toast;

import com.fennoto.common.common.util.SharePreferenceUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.model.MultiStock;
import com.fennoto.common.market.model.ServerInfo;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GlobalUtil {
	/** 全局变量 */
	public static String[] adrStockArray;
	/**
	 * Latest body downloaded by updateMarketServer, updateTradeServer or updateUSTime; each call
	 * overwrites it before parsing.
	 */
	private static String contentStr;

	/**
	 * 将服务器名称中的简体字转换为繁体
	 * 
	 * @param str
	 * @return
	 */
	public static String getFantiCPY(String str) {
		String retValue = "";
		// The two strings are parallel tables: a character found at index i in the first is
		// replaced by the character at index i in the second, and any other character is copied
		// unchanged.
		String arts = "东海云星生产交易服务器外内网测试";
		String brts = "東海雲星生產交易服務器外內網測試";
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			int br = arts.indexOf(ch);
			if (br != -1) {
				// Builds the result by repeated string concatenation, one character per pass; an
				// empty input returns the empty string.
				retValue += brts.charAt(arts.indexOf(ch));
			} else {
				retValue += ch;
			}
		}
		return retValue;
	}

	/**
	 * 根据股票查询交易所代码
	 * 
	 * @param stockKey
	 * @return
	 */
	public static String getMarketCode(String stockKey) {
		String marketStr = "";
		// Only the first character decides the market, e.g. "A399001" gives SZB and "EHSI" gives
		// HKG; an empty key throws StringIndexOutOfBoundsException.
		String stockKeyPrex = stockKey.charAt(0) + "";
		if ("E".equals(stockKeyPrex)) {
			marketStr = "HKG";
		} else if ("A".equals(stockKeyPrex)) {
			marketStr = "SZB";
		} else if ("B".equals(stockKeyPrex)) {
			marketStr = "SHB";
		} else if ("N".equals(stockKeyPrex)) {
			marketStr = "USA";
		} else {
			// Unknown prefixes fall back to the same HKG as the "E" prefix.
			marketStr = "HKG";
		}

		return marketStr;
	}

	/**
	 * 从文本中取出 key="value" 形式的属性值，取不到时返回空串
	 * 
	 * @param source
	 * @param key
	 * @return
	 */
	private static String getProperty(String source, String key) {
		String value = "";
		String prex = key + "=";
		if (source == null) {
			value = "";
		} else {
			// Takes the first occurrence of key= in the text, so an earlier longer attribute
			// ending in the same name would match first.
			int sindex = source.indexOf(prex);
			if (sindex >= 0) {
				String pStr = source.substring(sindex + prex.length());
				// Only quoted values are read; an unquoted value leaves the result empty. Example:
				// for key="hk1" and key "key", prex ends at index 4, the closing quote is found at
				// 8, and the value is substring(5, 8) = "hk1".
				if (pStr.startsWith("\"")) {
					int eindex = source.indexOf("\"", sindex + prex.length() + 1);
					value = source.substring(sindex + prex.length() + 1, eindex);
					// A value spanning a line break is discarded as empty.
					if ((value != null) && ((value.indexOf("\r") >= 0) || (value.indexOf("\n") >= 0))) {
						value = "";
					}
				}
			}
		}
		return value;
	}

	/**
	 * 将文本转为SQL字符串常量
	 * 
	 * @param value
	 * @return
	 */
	private static String sqlText(String value) {
		// Doubles embedded single quotes, so O'Neil becomes 'O''Neil'; a null value becomes the
		// quoted text 'null', not SQL NULL.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * 将数值文本转为SQL常量，非数值时按字符串常量处理
	 * 
	 * @param value
	 * @return
	 */
	private static String sqlNumber(String value) {
		String v = String.valueOf(value).trim();
		// Accepts an optional sign, digits and an optional decimal part after trimming, e.g. " 80
		// " yields 80, while "80a" falls back to '80a'.
		if (v.matches("[-+]?\\d+(\\.\\d+)?")) {
			return v;
		}
		return sqlText(value);
	}

	public static int getResStringID(ContextWrapper contextss, String attr) {
		Resources res = contextss.getResources();
		// Resolves a string resource by name within applicationPackageName;
		// Resources.getIdentifier returns 0 when the name is not found.
		return res.getIdentifier(attr, "string", applicationPackageName);
	}

	/**
	 * 获取资源的ID
	 * 
	 * @param res
	 * @param attr
	 * @return
	 */
	public static int getResourcesID(Resources res, String attr, String type) {
		return res.getIdentifier(attr, type, applicationPackageName);
	}

	public static int getStockColor(Resources resources,int tabIndex,int value){
		// tabIndex 0 maps value 0 to red and 1 to green, tabIndex 1 swaps them, other values give
		// white, and any other tabIndex keeps otherColor.
		int color = otherColor;
		if (tabIndex == 0) {
			if(value == 0){
				color = resources.getColor(getResourcesID(resources, "red", "color"));
			}else if(value == 1){
				color = resources.getColor(getResourcesID(resources, "green", "color"));
			}else {
				color = resources.getColor(getResourcesID(resources, "white", "color"));
			}
		} else if (tabIndex == 1) {
			if(value == 0){
				color = resources.getColor(getResourcesID(resources, "green", "color"));
			}else if(value == 1){
				color = resources.getColor(getResourcesID(resources, "red", "color"));
			}else {
				color = resources.getColor(getResourcesID(resources, "white", "color"));
			}
		}
		return color;
	}
	
	public static Animation getTradeToolBarSelectAnimation(float previousPositionX,float CurrentPositionX){
		// Slides only horizontally from the previous to the current x position over 300 ms;
		// fill-after keeps the view at the end position once it finishes.
		Animation animation = new TranslateAnimation(previousPositionX, CurrentPositionX,0.0f,0.0f);
		animation.setFillAfter(true);
		animation.setDuration(300);
		return animation;
	}
	
	public static void screenOutTime(){
		
		// The lock only applies to the CTS broker, in trade mode, after a first action time is
		// recorded and while tradeLoginState is 0.
		if ("CTS".equals(currBrokerKey)) {
			if (isTrade && (afterActionTime != 0)) {
				if (tradeLoginState == 0 && !actionIsBooleanOutTime && actionOutTime != 0){
					// Times are whole minutes since the epoch, matching afterActionTime; e.g. with
					// actionOutTime 5, a last action at minute 100 locks at minute 105.
					long nowActionTime = System.currentTimeMillis() / (1000 * 60);
					if (nowActionTime - afterActionTime >= actionOutTime) {
						System.out.println("~~~~~~~~~~~~~~~~  屏幕以超时  ~~~~~~~~~~~~~~~~~~");
						// Walks the activity stack from the top down so that removing entry i does
						// not shift entries not yet visited; each entry is a map whose first key
						// is the activity class.
						for (int i = BaseActivity.getActivityStackList().size() - 1; i >= 0; i--) {
							Map map = (Map) BaseActivity.getActivityStackList().get(i);
							Iterator it = map.keySet().iterator(); 
							String classname = ((Class) it.next()).getName();
							
							if (classname.indexOf("trade") != -1) {
								System.out.println("~~~~~~~~~~~~~~~~  className："+classname+"\t以从历史堆栈移除  ~~~~~~~~~~~~~~~~~~");
								BaseActivity.getActivityStackList().remove(i);
							}
						}
						// If the visible activity is a trade screen, MainActivity is brought
						// forward and the trade screen finished.
						if(BaseActivity.getCurrentActivity().getClass().getName().indexOf("trade")!= -1){
							Intent intennt = new Intent();
							intennt.setClass(BaseActivity.getCurrentActivity(), MainActivity.class);
							intennt.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							BaseActivity.getCurrentActivity().startActivity(intennt);
							BaseActivity.getCurrentActivity().finish();
						}
						// Marks the lapse as handled so later calls do nothing until the lock
						// dialog accepts the password and clears it.
						actionIsBooleanOutTime = true;
					}
				}
			}
		}
	}
	
	public static boolean isShutdownGuestDialogShow = false;
	public static boolean isNetErrDialogShow = false;
	public static int autoConnectFaildTimes = 0;
	/**
	 * Starts at -1; screenOutTime acts only when it is 0.
	 */
	public static int tradeLoginState = -1;

	// 软件版本号
	public static String softVersion;

	public static String softVersionUpdate;

	// 包的名字
	public static String applicationPackageName;

	public static final int MAX_AUTO_CONNECT_FAILED_TIMES = 3;

	public static boolean isLogout = false;

	public static boolean isDialogShow = false;

	public static boolean isDelayedService;

	public static void setLocale(Resources resources) {
		Locale locale = Locale.getDefault();
		// Any value other than the three language constants keeps the device default locale.
		switch (language) {
		case ENGLISH:
			locale = Locale.ENGLISH;
			break;
		case SIMPLE_CHINESE:
			locale = Locale.SIMPLIFIED_CHINESE; // 中国简体：zh_CN
			break;
		case TRADITIONAL_CHINESE:
			locale = Locale.TAIWAN;
			break;

		default:
			break;
		}

		Configuration config = resources.getConfiguration();
		config.locale = locale;

		// Applies the locale to these Resources, so strings looked up afterwards use the chosen
		// language.
		resources.updateConfiguration(config, null);
	}
	
	public static boolean updateMarketServer(Context context) {
		DBProvider dbp = new DBProvider(context);
		boolean bool = false;
		if (ServerAddress == null || "".equals(ServerAddress.trim())) {
			return bool;
		}

		// The list is fetched relative to ServerAddress, which must end with a slash for the path
		// to join correctly.
		String httpURL = (ServerAddress) + "smx/mobileServers.xml";
		contentStr = new HttpConn().getInput(httpURL);
		if (contentStr == null || "".equals(contentStr.trim())) {
			return bool;
		}
		try {
			// Drops anything before the first '<'; a body with no '<' throws, and the catch
			// returns false.
			contentStr = contentStr.substring(contentStr.indexOf("<"), contentStr.length());
			XmlPullParser xmlPullParser = Xml.newPullParser();
			// Turns each character back into one byte and decodes the bytes as UTF-8, which
			// restores the text only when getInput produced one character per byte.
			contentStr = new String(contentStr.getBytes("ISO-8859-1"), "UTF-8");
			xmlPullParser.setInput(new StringReader(contentStr));
			// Parser state: 0 outside a server element, 1 inside server, 2 inside its name
			// element; server start also clears the previous entry's fields.
			int parserStatus = 0;
			boolean first = true;
			int eventType = xmlPullParser.getEventType();
			String serverkey = null;
			String servername = null;
			String serverip = null;
			String serverport = null;
			String realtime = null;
			String operator = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("server".equals(xmlPullParser.getName())) {
						parserStatus = 1;
						serverkey = null;
						servername = null;
						serverip = null;
						serverport = null;
						realtime = null;
						operator = null;
						break;
					}
					if (parserStatus == 1) {
						if ("key".equals(xmlPullParser.getName())) {
							serverkey = xmlPullParser.nextText();
						} else if ("ip".equals(xmlPullParser.getName())) {
							serverip = xmlPullParser.nextText();
						} else if ("port".equals(xmlPullParser.getName())) {
							serverport = xmlPullParser.nextText();
						} else if ("realtime".equals(xmlPullParser.getName())) {
							realtime = xmlPullParser.nextText();
						} else if ("operator".equals(xmlPullParser.getName())) {
							operator = xmlPullParser.nextText();
						} else if ("name".equals(xmlPullParser.getName())) {
							parserStatus = 2;
						}
					} else if (parserStatus == 2) {
						if ("chs".equals(xmlPullParser.getName())) {
							servername = xmlPullParser.nextText();
						} else if ("cht".equals(xmlPullParser.getName())) {
							// The stored name becomes the chs text, a bar, then the cht text, e.g.
							// "A|B".
							servername = servername + "|" + xmlPullParser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (parserStatus == 2) {
						if ("name".equals(xmlPullParser.getName())) {
							parserStatus = 1;
						}
					} else if (parserStatus == 1) {
						// Reached at the end tag of server or of any child not read with nextText;
						// an entry lacking name, ip, port or realtime is skipped.
						if (servername != null && serverip != null && serverport != null && realtime != null) {
							// The table is emptied only when the first complete entry arrives, so
							// a list with no complete entries leaves the old rows in place.
							if (first) {
								String delSql = "delete from info_servers";
								dbp.execSQL(delSql);
								first = false;
							}
							String sql = "select servername,serverip,serverport from info_servers where serverip=" + sqlText(serverip) + " and serverport="+ sqlNumber(serverport);
							Cursor cursor = dbp.query(sql, null);
							// Inserts only if no row has the same ip and port, so duplicates in
							// the list are stored once; the result is true when at least one row
							// was inserted.
							if(cursor==null || cursor.getCount()==0){
								bool = true;
								sql = "insert into info_servers(serverkey,servername,serverip,serverport,realTime,operator) values("
										+ sqlText(serverkey) + ", " + sqlText(servername) + "," + sqlText(serverip) + "," + sqlNumber(serverport)
										+ "," + sqlNumber(realtime) + "," + sqlText(operator) + ");";
								dbp.execSQL(sql);
							}
							if (cursor != null) {
								cursor.close();
							}
						}
					}
					if ("server".equals(xmlPullParser.getName())) {
						parserStatus = 0;
					}
					break;
				}

				eventType = xmlPullParser.next();
			}
		} catch (Exception es) {
			bool = false;
			es.printStackTrace();
		}
		return bool;
	}

	/**
	 * Compile-time constants, so this initializer sees their values even though they are declared
	 * below.
	 */
	public static int language = GlobalUtil.SIMPLE_CHINESE;
	public static final int SIMPLE_CHINESE = 1;
	public static final int ENGLISH = 0;
	public static final int TRADITIONAL_CHINESE = 2;
	private static String httpURL;

	// 股票库
	public static String DATABASE_NAME;
	public static int DATABASE_VERSION;

	/** 全局变量 */
	public static int usage = 0;// 程序用途
	public static int max_items = 30; // 每次可获取的最大的股票数
	public static int trade_items = 30;
	public static int interval_time = 30; // 发报间隔时间
	public static int screenWidth;

	// APP推拉通知
	public static int pushFlag = 1;
	public static Date clearSystemTime;

	public static String loginId;

	/** 统计字断 **/
	public static long beginSystemTime = 0, totalSendFlow = 0, totalReceiveFlow = 0;

	// 默认显示的股票
	public static List defaultStockKey = new ArrayList();
	public static List stockNames = new ArrayList();
	public static HashMap allStockMap = new HashMap();

	public static MultiStock LEDMultiStock;
	/**
	 * Keys are "order|stock key" and values "flag|display name"; insertion order is kept for
	 * display.
	 */
	public static LinkedHashMap defaultStockMap = new LinkedHashMap();

	public static String currBrokerPrefix;

	static {
		// At class load ISSHOWOTHERMARKET still has its default false, so only the two HK keys are
		// added here.
		if (GlobalUtil.ISSHOWOTHERMARKET) {
			defaultStockKey.add("B1A0001");
			defaultStockKey.add("A399001");
			defaultStockKey.add("A399300");
		}
		defaultStockKey.add("EHSI");
		defaultStockKey.add("EHIFC");
	}

	public static void initStockMap() {
		// The flag is read from the settings after this class has loaded, so the mainland keys
		// that the static block leaves out are added here once it is on.
		if (ISSHOWOTHERMARKET && !defaultStockKey.contains("B1A0001")) {
			defaultStockKey.add("B1A0001");
			defaultStockKey.add("A399001");
			defaultStockKey.add("A399300");
		}
		// Entries are only put, never cleared, so repeated calls overwrite the same keys rather
		// than duplicating them.
		switch (language) {
		case ENGLISH:
			if (ISSHOWOTHERMARKET) {
				defaultStockMap.put("01|B1A0001", "2|上证指数");
				defaultStockMap.put("02|A399001", "2|深证指数");
				defaultStockMap.put("05|A399300", "2|沪深300");
			}
			defaultStockMap.put("03|EHSI", "0|恒生指数");
			defaultStockMap.put("04|EHIFC", "0|恒指现月连续");
			break;
		case SIMPLE_CHINESE:
			if (ISSHOWOTHERMARKET) {
				defaultStockMap.put("01|B1A0001", "2|上证指数");
				defaultStockMap.put("02|A399001", "2|深证指数");
				defaultStockMap.put("05|A399300", "2|沪深300");
			}
			defaultStockMap.put("03|EHSI", "0|恒生指数");
			defaultStockMap.put("04|EHIFC", "0|恒指现月连续");
			break;
		case TRADITIONAL_CHINESE:
			if (ISSHOWOTHERMARKET) {
				defaultStockMap.put("01|B1A0001", "2|上證指數");
				defaultStockMap.put("02|A399001", "2|深證指數");
				defaultStockMap.put("05|A399300", "2|滬深300");
			}
			defaultStockMap.put("03|EHSI", "0|恒生指數");
			defaultStockMap.put("04|EHIFC", "0|恒指現月連續");
			break;
		}
	}
	
	//点击行情频道更换的html
	public static List clickPriceServicesList;
	
	public static List<ServerInfo> serverList = new ArrayList<ServerInfo>();
	public static List tradeServerList = new ArrayList();
	public static List<String> stockHistory = new ArrayList<String>();
	public static boolean modelLock = false;

	/** 恒指和国指的位置(用于闪烁) */
	public static float[] timerGraphicsArray = new float[] { 0, 0 };

	/** 设置颜色 */
	public static int upColor = Color.RED; // 红色字
	public static int downColor = Color.GREEN;// 绿色字
	public static int otherColor = Color.WHITE;// 平盘

	/** 本地登录标志 **/
	public static boolean isLoginFromMainActivity = false;

	/** 当前证券经纪商key **/
	public static String currBrokerKey;

	public static boolean isshowadv = false;
	public static boolean isshowqqprice = false;
	public static boolean isTrade;

	public static Dialog currDialog;

	public static boolean isExitApp = false;

	/** 登录信息，长度86字节 **/
	public static byte[] userLoginInfo = new byte[86];

	/** 推拉token */
	public static byte[] sessionId = new byte[33];

	/** 0 success , other -1 failed */
	public static int loginSucc = -1;

	/** 程序阻塞挂起标志位 */
	public static boolean pauseCheck = false;

	// for screen lock
	public static long afterActionTime = 0;
	public static boolean actionIsBooleanOutTime = false;
	public static long actionOutTime = 0;
	public static String tradeLoginPWD;
	public static boolean marketortradelogin;
	public static String firstLogin = "1";
	public static String ServerAddress = "http://config.quotes.example/";
	/**
	 * Shared between showScreenOutTimeDialog and its button handler, which reads the typed
	 * password from it.
	 */
	static EditText passEditText;
	public static boolean isMoreBroker = false;
	public static SharePreferenceUtil mSharePreferenceUtil;
	public static String searchMarketType = "";
	public static boolean ISSHOWOTHERMARKET;
	public static boolean ISSHOWUSSTOCKMARKET;
	public static boolean ISUAT = false;

	public static boolean autologin = false;
	public static int clickPriceServiceSelectIndex = 0;
	
	//美股的时间与本地时间差值
	public static double usTimeSpacing;
	public static String tradeBuyClassName;
	public static String tradeSaleClassName;
	public static String tradeChangeOrderClassName;
	public static String tradeLoginClassName;
	public static String tradeMainClassName;
	public static String tradeProtocalClassName;
	public static String tradeMarketTradeLoginImpl;

	/**
	 * 通过反射设置对话框的mShowing标志，控制点击按钮后对话框是否关闭
	 * 
	 * @param dialog
	 * @param flag
	 */
	static void isShowDialog(DialogInterface dialog, boolean flag) {
		try {
			// Looks up mShowing on the dialog's direct superclass; if the field is absent the
			// exception is printed and the dialog behaves normally.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示锁屏密码输入对话框
	 */
	public static void showScreenOutTimeDialog() {
		Resources resour = BaseActivity.getCurrentActivity().getResources();
		passEditText = new EditText(BaseActivity.getCurrentActivity());
		passEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(BaseActivity.getCurrentActivity())
			.setTitle(getResourcesID(resour, "trade_lockscreen_prompt_title", "string"))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setOnKeyListener(new DialogInterface.OnKeyListener() {  
	            @Override  
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                // Consuming the back key means the lock dialog can only be left through its
	                // buttons.
	                boolean keyDownDo = false;  
	                switch (keyCode) {  
	                case KeyEvent.KEYCODE_BACK:  
	                    keyDownDo = true;  
	                    break;  
	                }  
	                return keyDownDo;  
	            }  
	        })	
			.setView (passEditText)
			.setPositiveButton( getResourcesID(resour, "trade_lockscreen_submit_button", "string"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String str = passEditText.getText().toString().trim();
					String trade_lockscreen_password_error_info = "trade_lockscreen_password_error_info";
					// Compares the trimmed entry with tradeLoginPWD; a match restarts the timeout
					// clock at the current minute and lets the dialog close.
					if(tradeLoginPWD.equals(str)){
						trade_lockscreen_password_error_info = "trade_lockscreen_password_success";
						afterActionTime = System.currentTimeMillis() / (1000 * 60);
						actionIsBooleanOutTime = false;
						isShowDialog(dialog,true);
					}else if("".equals(str)){
						trade_lockscreen_password_error_info = "trade_lockscreen_password_isnull";
						// Empty and wrong entries both keep the dialog open and differ only in the
						// toast text resource chosen.
						isShowDialog(dialog,false);
					}else{
						isShowDialog(dialog,false);
					}

					Resources resources = BaseActivity.getCurrentActivity().getResources();
					Toast.makeText(BaseActivity.getCurrentActivity(),getResourcesID(resources, trade_lockscreen_password_error_info, "string"), Toast.LENGTH_SHORT).show();
				}
			})
			.setNegativeButton(getResourcesID(resour, "key_cancel", "string"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Setting the flag true lets cancel close the dialog even after a failed
                	// attempt had set it false.
                	isShowDialog(dialog,true);
                }
            })
			.create()
			.show();
	}
	
	public static boolean updateTradeServer(Context context,String responseType){
		boolean bool = false;
		if(ServerAddress == null || "".equals(ServerAddress.trim())){
			return false;
		}
		
		Resources resour = context.getResources();
		// The URL is a string resource named by the broker prefix plus a fixed suffix, with a
		// separate _uat variant when ISUAT is set.
		if(ISUAT){
			httpURL = resour.getString(getResourcesID(resour, responseType + "trade_server_update_url_uat", "string"));
		}else{
			httpURL = resour.getString(getResourcesID(resour, responseType + "trade_server_update_url", "string"));
		}
		
		DBProvider dbp = new DBProvider(context);
		contentStr = new HttpConn().getInput(httpURL);
		if (contentStr == null || "".equals(contentStr.trim())) {
			return false;
		}
		
		try{
			// Re-decodes the raw characters as GBK, then lowercases everything, including values
			// such as names, so the attribute keys below are lowercase too.
			contentStr = new String(contentStr.getBytes("ISO-8859-1"), "GBK");
			contentStr = contentStr.toLowerCase();
			int startIndex = 0, endIndex = 0;
			// Splits the body into one segment per cms_server_ marker; each segment runs up to the
			// next marker or to the end, and StringUtil.delBlank is applied to it.
			startIndex = contentStr.indexOf("cms_server_");
			boolean first = true;
			while (startIndex >= 0) {
				String str;
				startIndex += "cms_server_".length();
				endIndex = contentStr.indexOf("cms_server_", startIndex);
				if (endIndex > startIndex) {
					str = contentStr.substring(startIndex, endIndex);
					str = StringUtil.delBlank(str);
					startIndex = endIndex;
				} else {
					str = contentStr.substring(startIndex);
					str = StringUtil.delBlank(str);
					startIndex = -1;
				}
				// 内容已转为小写，属性名也须用小写
				String serverkey = getProperty(str, "key");
				String servername = getProperty(str, "servername");
				String serverip = getProperty(str, "serverip");
				String serverport = getProperty(str, "serverport");
				// Unlike updateMarketServer, the table is cleared on the first segment whether or
				// not it yields usable fields.
				if (first) {
					String delSql = "delete from trade_servers";
					dbp.execSQL(delSql);
					first = false;
				}
				// A missing port defaults to 80.
				if (serverport == null || "".equals(serverport.trim())) {
					serverport = "80";
				}
				String sql = "select servername,serverip,serverport from trade_servers where serverip=" + sqlText(serverip) + " and serverport="
						+ sqlNumber(serverport);
				Cursor cursor = dbp.query(sql, null);
				// Inserts only when no row has the same ip and port; returns true if any insert
				// happened.
				if(cursor==null || cursor.getCount()==0){
					bool = true;
					sql = "insert into trade_servers(serverkey,servername,serverip,serverport) values(" + sqlText(serverkey) + ", " + sqlText(servername) + "," + sqlText(serverip)
							+ "," + sqlNumber(serverport) + ");";
					dbp.execSQL(sql);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}catch(Exception es){
			bool = false;
			es.printStackTrace();
		}
		return bool;
	}

	/**
	 * Each field becomes a resource name with the broker prefix, e.g. prefix "p_" gives
	 * "p_trade_buyclassname".
	 */
	public static void setAllValue(String responseType){
		currBrokerPrefix = responseType;
		tradeBuyClassName = responseType + "trade_buyclassname";
		tradeSaleClassName = responseType + "trade_saleclassname";
		tradeChangeOrderClassName = responseType + "trade_changeorderclassname";
		tradeLoginClassName = responseType + "trade_loginclassname";
		tradeMainClassName = responseType + "trade_mainclassname";
		tradeProtocalClassName = responseType + "trade_protocalclassname";
		tradeMarketTradeLoginImpl = responseType + "trade_markettradeloginimpl";
	}
	
	public static void updateUSTime(Context context,String format){
		if(ServerAddress == null || "".equals(ServerAddress.trim())){
			return;
		}
		// ServerAddress is only checked as non-empty; the fetched URL is the format argument.
		contentStr = new HttpConn().getInput(format);
		if (contentStr == null || "".equals(contentStr.trim())) {
			return;
		}
		try {
			contentStr = new String(contentStr.getBytes("ISO-8859-1"), "GBK");
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(new StringReader(contentStr));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("timestamp".equalsIgnoreCase(xmlPullParser.getName())) {
						// The timestamp is read as seconds and scaled to milliseconds; e.g. server
						// 1000 s and local 1,000,500 ms give usTimeSpacing 500. A later timestamp
						// tag overwrites an earlier one.
						double xmlTime = Long.parseLong(xmlPullParser.nextText()) * 1000.0;
						long localTime = System.currentTimeMillis();
						usTimeSpacing = localTime - xmlTime;
					} 
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
