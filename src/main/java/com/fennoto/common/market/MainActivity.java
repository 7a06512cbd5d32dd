/*
 * Builds the market app's main menu screen and routes each menu choice to another screen. onCreate
 * fills GlobalUtil.clickPriceServicesList with real-time quote servers, taken from the
 * info_servers table or, when that yields no rows, from a resource array. It then builds a toolbar
 * and a nine-cell grid whose cell order must match the position switch in ItemClickListener. The
 * back key and the last grid cell both open the exit dialog from dialogCreate. The static isFirst
 * flag limits the version check to the first onCreate of the process that finds a version handler.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.pub.InitInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 行情应用的主菜单类。
 */
public class MainActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every instance; onCreate clears it after the first version check
	 * so a recreated activity does not repeat that check.
	 */
	private static boolean isFirst = true;
	/**
	 * Created in onCreate; initMarketServerInfo and setTradeLoginActivity both read from it, so it
	 * must be set before either is called.
	 */
	private DBProvider provider;
	Resources res;
	InitInfo initInfo;
	/**
	 * Filled only when GlobalUtil.isMoreBroker is true, and stays null otherwise.
	 */
	private CharSequence[] brokerKeys = null;
	

	/**
	 * Shows the exit confirmation. OK may log out of trading and then calls MainActivity.exit;
	 * Cancel has an empty handler and only lets the dialog close.
	 */
	final void dialogCreate() {
	        	   new AlertDialog.Builder(MainActivity.this).setTitle(GlobalUtil.getResourcesID(res,"exit_alert","string")).setPositiveButton(GlobalUtil.getResourcesID(res,"dialog_ok","string"),
	   				new DialogInterface.OnClickListener() {
	   					public void onClick(DialogInterface dialog, int whichButton) {	   					
	   						// Logout applies only when the broker_key string resource equals
	   						// "GTJ".
	   						if("GTJ".equals(res.getString(GlobalUtil.getResourcesID(res,"broker_key", "string"))))
	   						{
	   							// State 0 is the one in which the trade grid cell opens
	   							// tradeMainClassName instead of the login class, and only then is
	   							// logout attempted.
	   							if(GlobalUtil.tradeLoginState == 0){
	   							try {
	   								// Loads the class named in tradeProtocalClassName by
	   								// reflection, calls its static getInstance(int) with 0 (hence
	   								// the null receiver), then calls logout on the returned
	   								// object. Any failure is caught here, so exit below still
	   								// runs.
	   								Class tradeHandler = Class.forName(GlobalUtil.tradeProtocalClassName);	    								    							
	   								Method m = tradeHandler.getMethod("getInstance",new Class[]{int.class});
	   								Object handler = m.invoke((Object)null,new Object[]{0});
	   								m = tradeHandler.getMethod("logout");
	   								m.invoke(handler);	   								
	   								
	   							} catch (Exception e) {
	   								e.printStackTrace();
	   							}
	   							}
	   						}
	   						MainActivity.exit();   						
	   					}

	   				}).setNegativeButton(GlobalUtil.getResourcesID(res,"dialog_cancel","string"),
	   				new DialogInterface.OnClickListener() {
	   					public void onClick(DialogInterface dialog, int whichButton) {
	   					}
	   				}).create().show();
	}

	private boolean isPop = true;

	/**
	 * 获得实时数据服务器列表，存入GlobalUtil.clickPriceServicesList.
	 */
	private void initMarketServerInfo(int realTime) {
		// Empties the old list before replacing it, so any other holder of the old reference also
		// sees it empty.
		if (GlobalUtil.clickPriceServicesList != null) {
			GlobalUtil.clickPriceServicesList.clear();
		}
		GlobalUtil.clickPriceServicesList = new ArrayList<ServerInfo>();
		boolean isRealTime = false;
		if (realTime == 1) {
			isRealTime = true;
		}
		// realTime is an int, so only digits go into this where clause; rows come back in sid
		// order.
		String strWhere = "where realTime=" + realTime;
		String sql = "select servername,serverip,serverport,realTime from info_servers " + strWhere + " order by sid";

		Cursor cursor = provider.query(sql, null);
		// Falls back to the resource array when the query gives no cursor or a cursor with zero
		// rows.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				ServerInfo server = new ServerInfo();
				server.serverName = cursor.getString(0);
				// A stored name "A|B" holds two language forms: with GlobalUtil.language 1 it
				// becomes "A", otherwise "B". A name without '|' is kept whole.
				if (server.serverName != null) {
					int tempIndex = server.serverName.indexOf("|");
					if (tempIndex >= 0) {
						if (GlobalUtil.language == 1) {
							server.serverName = server.serverName.substring(0, tempIndex);
						} else {
							server.serverName = server.serverName.substring(tempIndex + 1);
						}
					}
				}
				server.serverIp = cursor.getString(1);
				server.serverPort = cursor.getInt(2);
				server.realTime = cursor.getInt(3);
				GlobalUtil.clickPriceServicesList.add(server);
				cursor.moveToNext();
			}
		} else {
			// 获得所有的所有IP，名称，端口
			String[] str = res.getStringArray(GlobalUtil.getResourcesID(res,"server_values_all", "array"));
			// 遍历所有字符串获得相应的IP
			for (int i = 0; i < str.length; i++) {
				// Each resource entry must hold three '|' separators in the form
				// ip|port|name|flag. For example "host|7711|Name|1" gives ip "host", port 7711,
				// name "Name" and realTime 1.
				ServerInfo server = new ServerInfo();
				String info = str[i].toString();
				int index = info.indexOf("|");
				String serverIp = info.substring(0, index);
				int indexFrom = index + 1;
				int indexTo = info.indexOf("|", indexFrom);
				int serverPort = NumberUtil.getInt(info.substring(indexFrom, indexTo), 7709, 10);
				server.serverIp = serverIp;
				server.serverPort = serverPort;
				indexFrom = indexTo + 1;
				indexTo = info.indexOf("|", indexFrom);
				server.serverName = info.substring(indexFrom, indexTo);
				indexFrom = indexTo + 1;
				int isTrue = NumberUtil.getInt(info.substring(indexFrom), 0, 10);
				server.realTime = isTrue;

				// The resource array holds both kinds of server, so only entries whose flag
				// matches the requested realTime are kept. The SQL branch already filtered in its
				// where clause.
				if (server.realTime == (isRealTime ? 1 : 0)) {
					GlobalUtil.clickPriceServicesList.add(server);
				}
			}
		}
		// Runs after both branches because the cursor can be non-null with zero rows.
		if (cursor != null) {
			cursor.close();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, otherwise the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 初始化数据
		provider = new DBProvider(this);
		res = getResources();
		// Sets the locale before any resource string is read below.
		GlobalUtil.setLocale(res);

		// In multi-broker mode the current broker and its trade login class are chosen before
		// anything else reads them.
		if (GlobalUtil.isMoreBroker) {
			initInfo = new InitInfo();
			brokerKeys = res.getTextArray(GlobalUtil.getResourcesID(res,"brokers", "array"));
			
			setTradeLoginActivity(this.brokerKeys);
		}

		// Passing 1 loads only real-time servers.
		initMarketServerInfo(1);

		String titleStr = res.getString(GlobalUtil.getResourcesID(res,"app_name", "string"));

		String applicationFlag = res.getString(GlobalUtil.getResourcesID(res,"broker_key", "string"));

		setContentView(GlobalUtil.getResourcesID(res,"market_main", "layout"));

		ToolBar toolBar = new ToolBar(MainActivity.this, 0, new ToolBarMember.OnTabClickListener() {

			@Override
			public void onTabClick(int index) {
				// The tab index is compared with the string resource id that setButtonText
				// receives below.
				if (index == GlobalUtil.getResourcesID(res,"inquiry_text", "string")) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(MainActivity.this, InquiryActivity.class);
					startActivity(intent);
				}


			}
		});
		toolBar.setTitleText(titleStr);
		toolBar.setButtonText(GlobalUtil.getResourcesID(res,"inquiry_text", "string"));

		LinearLayout head = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res,"topLinearLayout", "id"));
		head.addView(toolBar);

		GridView grid = (GridView) findViewById(GlobalUtil.getResourcesID(res,"GridView", "id"));

		// The nine cells are added in a fixed order that ItemClickListener reads as positions 0 to
		// 8. Cell 4 is trade or help depending on GlobalUtil.isTrade, and case 4 makes the same
		// choice.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("MainItemImage", GlobalUtil.getResourcesID(res,"zx", "drawable"));
		map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res,"choice_label", "string")));
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("MainItemImage", GlobalUtil.getResourcesID(res,"zs", "drawable"));
		map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res,"index_label", "string")));
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("MainItemImage", GlobalUtil.getResourcesID(res,"cx", "drawable"));
		map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res,"inquiry_label", "string")));
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("MainItemImage", GlobalUtil.getResourcesID(res,"ph", "drawable"));
		map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res,"rank_label", "string")));
		data.add(map);
		map = new HashMap<String, Object>();
		if (GlobalUtil.isTrade) {
			map.put("MainItemImage", GlobalUtil.getResourcesID(res,"jy", "drawable"));
			map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res,"trade_label", "string")));
		} else {
			map.put("MainItemImage", GlobalUtil.getResourcesID(res,"bz", "drawable"));
			map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res,"help_title", "string")));
		}
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("MainItemImage", GlobalUtil.getResourcesID(res,"ls", "drawable"));
		map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res,"history_label", "string")));
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("MainItemImage", GlobalUtil.getResourcesID(res,"xw", "drawable"));
		map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res,"news_label", "string")));
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("MainItemImage", GlobalUtil.getResourcesID(res,"sz", "drawable"));
		map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res,"system_label", "string")));
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("MainItemImage", GlobalUtil.getResourcesID(res,"tc", "drawable"));
		map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res,"exit_label", "string")));
		data.add(map);

		int itemResource = GlobalUtil.getResourcesID(res,"market_main_item", "layout");
		String[] from = { "MainItemImage", "MainItemText" };
		// SimpleAdapter copies each map's values for the keys in from into the views whose ids are
		// in to, position by position.
		int[] to = { GlobalUtil.getResourcesID(res,"MainItemImage", "id"), GlobalUtil.getResourcesID(res,"MainItemText", "id") };
		// 添加适配器
		SimpleAdapter adapter = new SimpleAdapter(this, data, itemResource, from, to);
		grid.setAdapter(adapter);
		// 添加Item点击监听
		grid.setOnItemClickListener(new ItemClickListener());

		// 启动退出处理类
		ExitHandler exitHandler = ExitHandler.getInstance(this);
		// 启动版本处理类
		VersionHandler versionHandler = VersionHandler.getVersionHandler();
		// The check runs only if getVersionHandler returns non-null and isFirst is still true. It
		// then gets the instance bound to this activity and asks DataService instance 0 to check
		// the version for the soft_type string.
		if (versionHandler != null) {
			if (isFirst) {
				versionHandler = VersionHandler.getInstance(this);
				DataService dataService = DataService.getInstance(0);
				String software_type = res.getString(GlobalUtil.getResourcesID(res,"soft_type", "string"));
				dataService.checkVersion(software_type);
				isFirst = false;
			}
		}
		
		
		
		// 创建电话弹出框
		super.drawTradeTel(this);
	}

	/**
	 * 按键按下事件，返回键弹出退出确认框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the activity is not finished by default and the
		// exit dialog decides instead. Other keys go to the superclass.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dialogCreate();
			ret = true;
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume until GlobalUtil.usTimeSpacing becomes nonzero.
		if(GlobalUtil.usTimeSpacing == 0)
			GlobalUtil.updateUSTime(this,"http://api.timezonedb.com/?zone=America/New_York&format=xml&key=YOUR_API_KEY");
	}

	@SuppressWarnings("unchecked")
	public void setTradeLoginActivity(CharSequence[] brokerKeys) {
		// findBrokerIndex must return an index inside brokerKeys. An empty key falls back to
		// "TSCI", and the login class name comes from the string "<key
		// lowercased>_trade_loginclassname", for example "tsci_trade_loginclassname".
		GlobalUtil.currBrokerKey = brokerKeys[initInfo.findBrokerIndex(brokerKeys,provider)].toString();
		if(GlobalUtil.isMoreBroker){
			if("".equals(GlobalUtil.currBrokerKey))
				GlobalUtil.currBrokerKey = "TSCI";
			if (GlobalUtil.isTrade) {
				GlobalUtil.tradeLoginClassName=res.getString(GlobalUtil.getResourcesID(res,GlobalUtil.currBrokerKey.toLowerCase()+"_trade_loginclassname", "string"));	
			}
		}
	}

	/**
	 * 内部类。ImageText的OnItemClick实现类。
	 * 
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// Cases that break share the flag and startActivity at the end; cases that return
			// either start something themselves or start nothing.
			Intent intent = new Intent();
			switch (position)// position为当前选中项的序号
			{
			case 0:// 自选
				intent.setClass(MainActivity.this, ChoiceList.class);
				break;
			case 1:// 指数
				intent.setClass(MainActivity.this, IndexList.class);
				break;
			case 2:// 查询
				// With usage 1 the EHSI code opens either in a browser view or in PriceDetail;
				// otherwise it opens in DetailTrend. The return skips the shared startActivity.
				if(GlobalUtil.usage == 1)
				{//恒生沪深走向
					String sCode = "EHSI";
					String sName = null;
					if(GlobalUtil.isDelayedService&&GlobalUtil.isshowqqprice){//调用QQ报价
						// substring(1) drops the leading market letter, so "EHSI" becomes "HSI" in
						// the URL.
						String delayPriceUrl = "http://m.finance.qq.com/hk/q?s=" + sCode.substring(1);
						Intent delayPriceIntent = new Intent(Intent.ACTION_VIEW);
						delayPriceIntent.setData(Uri.parse(delayPriceUrl));
						MainActivity.this.startActivity(delayPriceIntent);
					}else{
						new StartForDetail().foward(MainActivity.this,sCode, null, PriceDetail.class,false);
					}
				}else{
					String sCode = "EHSI";
					String sName = null;
					new StartForDetail().foward(MainActivity.this,sCode, null, DetailTrend.class,false);
					}
				return;
			case 3:// 排名
				intent.setClass(MainActivity.this, RankList.class);
		
				/* 传递设定要启动的market，category */
				Bundle bundle2 = new Bundle();
				// RankList is started with code 'E', group 'A' and sort 0.
				bundle2.putChar("code", 'E');
				bundle2.putChar("group", 'A');
				bundle2.putInt("sort", 0);
				intent.putExtras(bundle2);
				break;
			case 4:// 交易

				if (GlobalUtil.isTrade) {
					
					// For the CTS broker with the timeout flag set, only the timeout dialog is
					// shown and no screen opens.
					if("CTS".equals(GlobalUtil.currBrokerKey)&&GlobalUtil.actionIsBooleanOutTime == true)
					{
						GlobalUtil.showScreenOutTimeDialog();
						
						return;
					}					
										
					// A nonzero login state sends the user to the login class and marks that the
					// login began from this menu.
					if(GlobalUtil.tradeLoginState != 0)
					{	
						try {
							GlobalUtil.isLoginFromMainActivity=true;
							// If the class is not found, nothing is started.
							intent.setClass(MainActivity.this,
									Class.forName(GlobalUtil.tradeLoginClassName));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							return;
						}	
					}
					else 
					{
						try {
							// GlobalUtil.currBrokerKey must be non-null here. With broker CPY and
							// firstLogin "0" the login class opens; otherwise the trade main class
							// named in tradeMainClassName opens.
							if (GlobalUtil.currBrokerKey.equals("CPY")
									&& "0".equals(GlobalUtil.firstLogin)) {
								intent.setClass(
										MainActivity.this,
										Class
												.forName(GlobalUtil.tradeLoginClassName));
							}else{								
								intent.setClass(MainActivity.this,
										Class
												.forName(GlobalUtil.tradeMainClassName));
							}
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							return;
						}
					}
				} else {
					// Without trade, cell 4 was built as help, so help opens here.
					intent.setClass(MainActivity.this, HelpActivity.class);
				}

				break;
			case 5:// 历史
				intent.setClass(MainActivity.this, HistoryList.class);
				break;
			case 6:// 新闻
				intent.setClass(MainActivity.this, NewsCategoryActivity.class);
				break;
			case 7:// 系统
				intent.setClass(MainActivity.this, SystemActivity.class);			
				break;
			case 8:// 退出
				// The exit cell only shows the confirmation dialog; MainActivity.exit runs only
				// from its OK button.
				dialogCreate();
				return;
			}
			// REORDER_TO_FRONT brings a running instance of the target forward instead of stacking
			// a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);			
			startActivity(intent);
		}

	}

}
