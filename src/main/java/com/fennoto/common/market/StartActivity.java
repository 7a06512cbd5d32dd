/*
 * Splash screen that loads configuration into GlobalUtil, prepares the local database and
 * language, and then either runs a first-use setup wizard or goes straight to LoginActivity.
 * onCreate reads resource flags and broker settings, calls initLanguage to create tables and
 * detect first use, then verify starts a worker thread that fills the progress bar for about three
 * seconds. That thread posts to the handler, which on the UI thread picks the
 * disclaimer-and-wizard path or calls initSuccess directly. The wizard dialogs chain into each
 * other through serverindex, isDelay, isinitset and GlobalUtil fields, and initSuccess saves the
 * result and starts the login screen.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.SharePreferenceUtil;
import com.fennoto.common.market.model.Msg;
import com.fennoto.common.market.model.ResGetHGT;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.common.market.service.NetInfoBroadcast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the Runnable that verify starts on a new thread; run only animates the
 * progress bar and then hands off to the handler.
 */
public class StartActivity extends Activity implements Runnable {
	/**
	 * Set in initLanguage from the runtime class name and used as the initInfo key that records a
	 * completed first start, so a subclass gets its own first-use record.
	 */
	public String className;
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * handleMessage runs there and can show dialogs even though the message comes from the worker
	 * thread in run.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The disclaimer is skipped only on a first start with auto-login, single-app mode and
			// a non-UAT build; any other first start shows the disclaimer, and a repeat start goes
			// straight to initSuccess.
			if (GlobalUtil.autologin && isFirstUse
					&& GlobalUtil.marketortradelogin && !GlobalUtil.ISUAT) {
				initSuccess();
			} else if (isFirstUse)
				showDisclaimerDialog();
			else
				initSuccess();
		}
	};
	/**
	 * Both res and mResources hold the same getResources() object; the code uses them
	 * interchangeably.
	 */
	Resources res;
	Resources mResources;
	/**
	 * Static, so the double-back-press window is shared by every instance of this activity.
	 */
	static Boolean isExit = false;
	DBProvider provider;
	/**
	 * True when initInfo has no row for className; initSuccess inserts that row, so the next
	 * launch sees false.
	 */
	boolean isFirstUse;
	/**
	 * The code value under which the client-services JSON is stored in the clientservices table.
	 */
	private static final String ALLCODE = "services";
	/**
	 * Server choice from the setup wizard, written to userinfo by initSuccess; only the mainland
	 * option in the area dialog sets it to 1.
	 */
	public int serverindex;
	/**
	 * Set by the wizard; initSuccess stores it as servertype 0 when true and 1 when false.
	 */
	public boolean isDelay;
	/**
	 * Becomes true only when the user confirms the final wizard dialog; initSuccess writes the
	 * userinfo row only when it is set.
	 */
	public boolean isinitset;
	public boolean isClose;
	/**
	 * 屏幕宽度与进度条宽度
	 */
	private int width, progressWidth;
	ProgressBar progressBar;
	TextView textView;
	/**
	 * Centered layout with three quarters of the screen width, built in onCreate and applied to
	 * the progress bar in verify.
	 */
	private TableRow.LayoutParams params;

	/**
	 * Every statement uses create-if-not-exists, so this can run on each launch; the only inserts
	 * are guarded so they happen once.
	 */
	private void creatTalbe(DBProvider db) {
		// 创建用户信息表
		db.execSQL("create table if not exists userinfo(uid integer primary key autoincrement,userid varchar(30),password varchar(30),autologin integer,servertype integer,serverindex integer,server2index integer,language integer,usage integer,maxitems integer,interval integer,sizeindex integer,pushflag integer,str1 varchar(30),str2 varchar(30),int1 integer,int2 integer);");
		// 创建用户自选股票
		db.execSQL("create table if not exists userchoice(cid integer primary key autoincrement,code varchar(30));");
		// 创建初始化信息
		db.execSQL("create table if not exists initInfo(id integer primary key autoincrement,startcount integer,classname varchar(50));");
		// 创建客户服务信息表
		if (!db.isTableExits("tradetelinfo")) {
			// The table-exists check above makes the default contact rows below go in only when
			// the table is first created, not on every start.
			db.execSQL("create table if not exists tradetelinfo(tradetelid integer primary key autoincrement,creator varchar(50),name varchar(50),tel varchar(50));");
			if ("PRU".equals(GlobalUtil.currBrokerKey)) {// 默认添加的PRU电话
				String sql = "insert into tradetelinfo(name, tel) values(?, ?)";
				db.execSQL(sql, new Object[] { "客戶服務(HK)", "12345678" });
				db.execSQL(sql, new Object[] { "客戶服務(國內)", "1234567890" });
			}
		}
		// 创建客户服务信息表
		db.execSQL("create table if not exists clientservices(id integer primary key autoincrement,code varchar(30),image varchar(1024),titleen varchar(50),titlechs varchar(50),titlecht varchar(50),jsonstr varchar(1024));");

		// 创建用户信息表（资讯）
		db.execSQL("create table if not exists userinfo(uid integer primary key autoincrement,userid varchar(30),password varchar(30),autologin integer,servertype integer,serverindex integer,server2index integer,language integer,usage integer,maxitems integer,interval integer,sizeindex integer,pushflag integer,str1 varchar(30),str2 varchar(30),int1 integer,int2 integer);");
		db.execSQL("create table if not exists info_servers(sid integer primary key autoincrement,serverkey varchar(15),servername varchar(100),serverip varchar(20),serverport int,realTime int,operator varchar(20));");
		// 创建用户信息表（交易）
		db.execSQL("create table if not exists trade_userinfo(uid integer primary key autoincrement,userid varchar(30),password varchar(30),autologin integer,serverindex integer,language integer,maxitems integer,interval integer,str1 varchar(30),str2 varchar(30),int1 integer,int2 integer);");
		db.execSQL("create table if not exists trade_servers(sid integer primary key autoincrement,serverkey varchar(15),servername varchar(100),serverip varchar(20),serverport int);");
		// The broker-selection tables exist only when no broker key is configured or the key is
		// the default one, which are the cases where a login screen would choose a broker.
		if ("".equals(GlobalUtil.currBrokerKey)
				|| "TSCI".equals(GlobalUtil.currBrokerKey)) {
			// 创建登陆页券商选择表
			db.execSQL("create table if not exists brokers_selection(sid integer primary key autoincrement,brokercode varchar(10), borkerindex int);");
			db.execSQL("create table if not exists trade_brokers_selection(sid integer primary key autoincrement,brokercode varchar(10), borkerindex int);");
		}
	}

	/**
	 * 对话框是否初始化完成或者是否要关闭软件
	 */
	final void dialogCreate(boolean... issuccess) {
		if (issuccess.length > 0)
			isClose = true;
		new AlertDialog.Builder(this)
				.setTitle(
						GlobalUtil.getResourcesID(res, "exit_alert", "string"))
				.setPositiveButton(
						GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								android.os.Process
										.killProcess(android.os.Process.myPid());
							}
						})
				.setNegativeButton(
						GlobalUtil.getResourcesID(res, "dialog_cancel",
								"string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (!GlobalUtil.autologin || !isFirstUse
										|| !isinitset)
									dialog.dismiss();
								if (isClose)
									finish();
							}
						}).create().show();
	}

	/**
	 * 双击返回键退出软件
	 */
	private void exitBy2Click() {
		// First press arms a two-second window and shows a toast; a second press inside that
		// window finishes the activity and ends the process.
		if (!isExit) {
			isExit = true;
			Toast.makeText(
					this,
					res.getString(GlobalUtil.getResourcesID(res,
							"market_confirm_exit", "string")), Toast.LENGTH_SHORT)
					.show();
			// The timer fires once after 2000 ms and clears the flag, so a second press after that
			// counts as a new first press.
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			// System.exit after finish stops the whole process, not only this screen.
			finish();
			System.exit(0);
		}

	}

	/**
	 * 初始化客户服务
	 */
	private String initAllClientServices() {
		// 从数据库里读取客户服务信息
		String sql = "select code,image,titleen,titlechs,titlecht,jsonstr from clientservices where code='"
				+ ALLCODE + "'";
		Cursor cs = provider.query(sql, null);
		JSONObject json = null;
		if (cs != null && cs.getCount() > 0 && cs.moveToFirst()) {
			do {
				try {
					String jsonstr = cs.getString(cs
							.getColumnIndex("jsonstr"));
					json = new JSONObject(jsonstr);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			} while (cs.moveToNext());
		} else {
			// 从本地文件中读取客户服务信息
			// 1,读取配置文件
			// 2,加载文件中的图片
			json = ServiceActivity.updataClientService(
					"smx/mobile/service/services.xml", false);// 加载本地文件里的服务信息
			try {
				JSONObject brokersj = json.getJSONObject("brokers");
				JSONArray brokerList = brokersj.getJSONArray("broker");
				for (int i = 0, size = brokerList.length(); i < size; i++) {
					JSONObject broker = brokerList.getJSONObject(i);
					// 替换图片内容
					String imgpath = "smx/mobile/png/" + broker.getString("key") + ".png";
					String imgStr = ServiceActivity
							.getImageStr(imgpath);
					if (!"".equals(imgStr)) {
						// 去除压缩过程中多出来的一个字符
						imgStr = imgStr.substring(1, imgStr.length());
					}
					broker.put("image", imgStr);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			sql = "insert into clientservices(code,jsonstr) values(?,?)";

			provider.execSQL(sql, new Object[] { ALLCODE, json.toString() });
		}
		cs.close();
		return json.toString();
	}

	/**
	 * 读取语言设置
	 */
	private void initLanguage() {
		// Creates the database helper and the tables before any query; everything below in this
		// method depends on them.
		provider = new DBProvider(this);
		creatTalbe(provider);
		// The language stored by a previous setup wins; only when no userinfo row exists is it
		// taken from the device locale.
		Cursor cs = provider
				.query("select language from userinfo limit 1", null);
		if (cs != null && cs.getCount() > 0) {
			cs.moveToFirst();
			GlobalUtil.language = cs.getInt(0);
		}
		// 如果没有读取到则根据系统语言设置
		else {
			// 如果有没有语言的设置情况，判断是否为zh
			Locale loc = Locale.getDefault();
			String country = loc.getLanguage();
			if (country != null) {
				// Only Chinese with country CN maps to 1; every other locale maps to 2, for
				// example zh_TW, zh_HK and en_US all give 2.
				if ("zh".equalsIgnoreCase(country)) {
					if ("cn".equalsIgnoreCase(loc.getCountry())) {
						GlobalUtil.language = 1;
					} else if ("tw".equalsIgnoreCase(loc.getCountry())) {
						GlobalUtil.language = 2;
					} else {
						GlobalUtil.language = 2;
					}
				}else{
					GlobalUtil.language = 2;
				}
			}

		}
		cs.close();
		// Runtime class name, so this key matches the row initSuccess inserts for the same class.
		className = this.getClass().getName();
		cs = provider.query(
				"select startcount from initInfo where classname='" + className
						+ "'", null);
		// Any row for this class means setup has already finished once; the startcount value
		// itself is not read.
		if (cs.moveToNext()) {
			isFirstUse = false;
		} else {
			isFirstUse = true;
		}
		cs.close();
		// Reads a saved selection index kept in initInfo under a fixed classname instead of a real
		// class.
		cs = provider
				.query("select startcount from initInfo where classname='clickPriceServicesSelectIndex'",
						null);
		boolean setInit = false;
		if (cs.moveToNext()) {
			GlobalUtil.clickPriceServiceSelectIndex = cs.getInt(0);
		} else {
			setInit = true;
		}
		cs.close();
		// When the row is missing it is created with 0, and the global keeps its existing value
		// for this run.
		if (setInit) {
			String insertSql = "insert into  initInfo(startcount,classname) values ('0','clickPriceServicesSelectIndex')";
			provider.execSQL(insertSql);
		}
		// 设置国际化语言环境
		GlobalUtil.setLocale(getResources());
		// 初始化地区码与地区名称的请求
		GlobalUtil.initStockMap();
	}

	// 下面是一个将inputstream转化为byte[]的方法。
	public static byte[] readInputStream(InputStream inStream) throws IOException {
		// Reads in 1024-byte chunks until the stream reports -1 and returns all bytes; the caller
		// still owns and closes the input stream.
		byte[] buffer = new byte[1024];// 先定义一个大小
		int len = 0;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();// 每次读取数据会换成这字节的个数，先存储在这个bufferoutputStream里面

		while ((len = inStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		return bout.toByteArray();
	}

	/**
	 * Refreshes the cached table kept in shared preferences in the background; the cached copy's
	 * version is sent with the request and is replaced only by a successful reply.
	 */
	private void update_hgt() {
		String hgt_values = GlobalUtil.mSharePreferenceUtil.getHGT();
		Msg msg = null;
		try {

			Gson gson = new Gson();
			// A missing or unparsable cached value leaves msg null, and doInBackground then sends
			// an empty version.
			msg = gson.fromJson(hgt_values, new TypeToken<Msg<ResGetHGT>>() {
			}.getType());
		} catch (Exception e) {
		}
		// Network work runs in doInBackground off the UI thread; onPostExecute runs on the UI
		// thread and only writes preferences.
		AsyncTask<Msg, Void, String> asyncTask = new AsyncTask<Msg, Void, String>() {
			@Override
			protected String doInBackground(final Msg... params) {

				String newHGT = new String();
				try {
					// Any exception here leaves newHGT as the empty string, which fails JSON
					// parsing in onPostExecute and so is never saved.
					newHGT = getHGT(params[0] != null ? ((ResGetHGT) params[0].getT()).getVer()
							: "");
				} catch (Exception e) {
				}
				return newHGT;
			}

			@Override
			protected void onPostExecute(final String result) {
				// sendURLPost gives null on a network failure, so a failed fetch never overwrites
				// the cache.
				if (result != null) {
					JSONObject json;
					try {
						json = new JSONObject(result);

						// Only a reply whose result field is 0 is stored, and it is stored as the
						// raw response text.
						if (json.getInt("result") == 0) {
							GlobalUtil.mSharePreferenceUtil.setHGT(result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};
		asyncTask.execute(msg);
	}

	/**
	 * Fetches the table over HTTP through sendURLPost and returns the raw body, or null when the
	 * request failed; parse errors are caught and do not change the returned text.
	 */
	public String getHGT(String ver) {
		String hgt_values = sendURLPost("http://data.example/app/other/hgttable?ver="
				+ "" + "&uid=");
		try {

			Gson gson = new Gson();
			Msg msg = gson.fromJson(hgt_values, new TypeToken<Msg>() {
			}.getType());
		} catch (Exception e) {
			Msg msg = new Msg();
			msg.setResult(-1);
			msg.setMsg("数据解析失败");
		}
		return hgt_values;
	}

	/**
	 * 初始化
	 */
	private void verify() {
		// Resets the bar to 0 of 100 before the worker thread starts so run can step through every
		// value.
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);// 显示水平进度条

		progressBar.setLayoutParams(params);

		progressBar.setMax(100);
		// Returning false leaves key events unhandled so the activity's onKeyDown still gets the
		// back key.
		progressBar.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		// 用Thread模拟进度增加
		new Thread(this).start();// 启动线程

	}

	/**
	 * Configuration is read into GlobalUtil before super.onCreate, and initLanguage, which opens
	 * the DBProvider, runs only after the database name and version are set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Must be set before onResume, because update_hgt reads and writes through this
		// preferences helper.
		GlobalUtil.mSharePreferenceUtil = new SharePreferenceUtil(this);

		NetInfoBroadcast.getInstance().startCheckTimer();

		res = getResources();

		GlobalUtil.applicationPackageName = getApplication().getPackageName();

		mResources = getResources();
		// Single-app mode; the handler and initSuccess both branch on it.
		GlobalUtil.marketortradelogin = mResources
				.getBoolean(GlobalUtil.getResourcesID(mResources,
						"marketortradelogin", "bool"));// 是否为单应用
		// The UAT flag may be absent from the resources, so a lookup failure is caught and the
		// flag keeps its previous value.
		try {
			GlobalUtil.ISUAT = mResources.getBoolean(GlobalUtil
					.getResourcesID(mResources, "is_uat",
							"bool"));// 是否为uat版本
		} catch (Exception e) {
			e.printStackTrace();
		}
		String brokerKey = mResources
				.getString(GlobalUtil.getResourcesID(res, "broker_key",
						"string"));// 券商代码
		GlobalUtil.isshowadv = mResources.getBoolean(GlobalUtil
				.getResourcesID(res, "isshowadv", "bool"));// 是否显示广告
		GlobalUtil.isshowqqprice = mResources.getBoolean(GlobalUtil
				.getResourcesID(res, "isshowqqprice", "bool"));// 是否显示QQ行情
		GlobalUtil.isTrade = mResources.getBoolean(GlobalUtil.getResourcesID(
				res, "istrade", "bool"));// 是否显示交易模块
		GlobalUtil.isMoreBroker = mResources.getBoolean(GlobalUtil
				.getResourcesID(res, "is_more_broker", "bool"));// 是否有多个券商
		// Optional flags are read only when the resource exists, so an id of 0 leaves the global
		// default in place.
		int resId = GlobalUtil.getResourcesID(res, "isshowusstockmarket",
				"bool");
		if (resId > 0) {
			GlobalUtil.ISSHOWUSSTOCKMARKET = mResources.getBoolean(resId);// 是否显示美股模块
		}
		resId = GlobalUtil.getResourcesID(res, "isshowothermarket",
				"bool");
		if (resId > 0) {
			GlobalUtil.ISSHOWOTHERMARKET = mResources.getBoolean(resId);// 是否显示其他市场模块
		}

		// When the resources turn the other-market module off, a background lookup can still turn
		// it on if the service reports a CN country code; this happens asynchronously and may
		// finish after startup has moved on.
		if (!GlobalUtil.ISSHOWOTHERMARKET) {
			new Thread(new Runnable() {
			public void run() {
			try {
				String uriAPI="http://ip.taobao.com/service/getIpInfo.php?ip=myip";
				String json = StartActivity.this.sendURLPost(uriAPI);
				JSONObject jo = new JSONObject(json);
				int result = jo.getInt("code");
				if (result == 0)// 返回码为0代表有效。
				{
					JSONObject ip_json = jo.getJSONObject("data");

					// The flag is only ever set to true here, never back to false, and any network
					// or JSON failure leaves it as it was.
					boolean mIsocn = "CN".equals(ip_json
							.getString("country_id"));
					if (mIsocn)
						GlobalUtil.ISSHOWOTHERMARKET = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
			}).start();
		}

		GlobalUtil.currBrokerKey = brokerKey;// 设置当前券商参数
		GlobalUtil.DATABASE_NAME = brokerKey;// 数据库名
		// An empty or blank broker key falls back to the default database name.
		if ("".equals(GlobalUtil.DATABASE_NAME.trim())) {
			GlobalUtil.DATABASE_NAME = "TSCI";
		}
		GlobalUtil.DATABASE_VERSION =NumberUtil.getInt( mResources
				.getString(GlobalUtil.getResourcesID(res, "database_version",
						"string")),0,10);// 数据库版本
		// Sets the table-name prefix: empty when trading is off, the default prefix for a blank
		// broker key, otherwise the lowercased key plus an underscore, so a key of ABC gives abc_.
		if (!GlobalUtil.isTrade) {
			GlobalUtil.setAllValue("");
		}
		// 若无券商参数，则使用默认前缀，
		// 若有券商，则为此券商个人交易
		else {
			if ("".equals(GlobalUtil.currBrokerKey)) {
				GlobalUtil.setAllValue("tsci_");
			} else {
				GlobalUtil.setAllValue(GlobalUtil.currBrokerKey.toLowerCase()
						+ "_");
			}
		}

		// 交易模块下面主要是交易相关的参数
		GlobalUtil.tradeBuyClassName = res
				.getString(GlobalUtil.getResourcesID(mResources,
						GlobalUtil.tradeBuyClassName, "string"));
		// As with the buy class name above, each field's current value is used as a resource name
		// and then overwritten with that resource's text, so these fields must still hold their
		// resource names when this runs.
		GlobalUtil.tradeSaleClassName = res
				.getString(GlobalUtil.getResourcesID(mResources,
						GlobalUtil.tradeSaleClassName, "string"));
		GlobalUtil.tradeChangeOrderClassName = res
				.getString(GlobalUtil.getResourcesID(mResources,
						GlobalUtil.tradeChangeOrderClassName, "string"));
		GlobalUtil.tradeLoginClassName = res
				.getString(GlobalUtil.getResourcesID(mResources,
						GlobalUtil.tradeLoginClassName, "string"));
		GlobalUtil.tradeMainClassName = res
				.getString(GlobalUtil.getResourcesID(mResources,
						GlobalUtil.tradeMainClassName, "string"));
		// The protocol class name resource may not exist; the failure is swallowed and the field
		// keeps its resource name.
		try {
			GlobalUtil.tradeProtocalClassName = res
					.getString(GlobalUtil.getResourcesID(mResources,
							GlobalUtil.tradeProtocalClassName, "string"));
		} catch (Exception e) {

		}

		// ADR的请求列表
		GlobalUtil.adrStockArray = res.getStringArray(GlobalUtil
				.getResourcesID(mResources, "market_adr_stocks",
						"array"));
		// requestWindowFeature below must come before setContentView, as Android requires.
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Sets GlobalUtil.language, which the background choice below depends on.
		this.initLanguage();

		setContentView(GlobalUtil.getResourcesID(res, "market_start", "layout"));
		// 根据语言类型设置启动页面背景图
		RelativeLayout main = (RelativeLayout) this
				.findViewById(GlobalUtil.getResourcesID(mResources,
						"startRelativeLayout", "id"));
		// With no broker key the splash picks a per-language image when one exists and falls back
		// to the generic one; with a broker key the generic image is always used.
		if (brokerKey.trim().equals("")) {
			if (GlobalUtil.language == 1) {
				if (GlobalUtil.getResourcesID(mResources, "cnloading",
						"drawable") != 0) {
					main.setBackgroundResource(GlobalUtil.getResourcesID(mResources,
							"cnloading", "drawable"));
				} else {
					main.setBackgroundResource(GlobalUtil.getResourcesID(mResources,
							"loading", "drawable"));
				}
			} else if (GlobalUtil.language == 2) {
				if (GlobalUtil.getResourcesID(mResources, "twloading",
						"drawable") != 0) {
					main.setBackgroundResource(GlobalUtil.getResourcesID(mResources,
							"twloading", "drawable"));
				} else {
					main.setBackgroundResource(GlobalUtil.getResourcesID(mResources,
							"loading", "drawable"));
				}
			}
		} else {
			main.setBackgroundResource(GlobalUtil.getResourcesID(mResources,
					"loading", "drawable"));
		}
		this.setTitle(GlobalUtil.getResourcesID(res, "app_name", "string"));

		width = this.getWindowManager().getDefaultDisplay().getWidth();
		// The bar width below is width minus a quarter of it, for example 1080 gives 1080 - 270 =
		// 810 pixels.
		GlobalUtil.screenWidth = width;
		// 水平进度条长度
		progressWidth = width - (width >> 2);
		textView = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"ProgressBarLabel", "id"));

		progressBar = (ProgressBar) findViewById(GlobalUtil.getResourcesID(res,
				"ProgressBar", "id"));
		progressBar.setIndeterminate(false);
		params = new TableRow.LayoutParams(progressWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		// Starts the progress thread; the handler decides what follows once it ends.
		this.verify();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed here so the screen is closed only through the double-press rule;
		// other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onResume() {
		// Runs on every resume; a failure to start the refresh must not stop the activity from
		// resuming.
		try {
			update_hgt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void run() {

		try {
			// 100 steps of 30 ms give roughly three seconds of progress; an interruption skips
			// straight to the message below.
			for (int i = 0; i < 100; i++) {

				progressBar.setProgress(i);
				Thread.sleep(30);
			}

		} catch (Exception e) {
		}

		// Sent even if the loop was cut short, so startup always continues on the UI thread.
		handler.sendEmptyMessage(0);// 执行耗时的方法之后发送消给handler

	}

	/**
	 * 去网络加载数据
	 * 
	 * @param url
	 *            http请求链接
	 * @return 返回响应内容，失败时为null
	 */
	public String sendURLPost(String url) {
		// Despite the name, it issues a GET request.
		StringBuffer path = new StringBuffer();
		String pathString = null;
		path.append(url);

		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {

			URL uri = new URL(path.toString());
			conn = (HttpURLConnection) uri.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Read timeout of 3 s, as HttpConn's: a slower response becomes an exception, and the
			// method returns null.
			conn.setReadTimeout(3000);
			// Connecting happens here; a refused connection or an HTTP error status throws and
			// leaves pathString null.
			inputStream = conn.getInputStream();
			byte[] data = readInputStream(inputStream);
			// The body is always decoded as UTF-8, whatever the server declares.
			pathString = new String(data, "utf-8");

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			// Stream and connection are released on both the success and failure paths.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return pathString;

	}

	/**
	 * 显示免责声明对话框
	 */
	public void showDisclaimerDialog() {
		// First step of the first-use flow, shown from the handler.
		new AlertDialog.Builder(this)
				.setTitle(
						GlobalUtil.getResourcesID(res, "system_duty", "string"))
				.setMessage(
						GlobalUtil.getResourcesID(res, "duty_text", "string"))
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					// 捕捉菜单按键事件
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Menu closes the activity; returning false still lets the dialog handle
						// the key normally.
						if (keyCode == KeyEvent.KEYCODE_MENU) {
							finish();
						}
						return false;
					}
				}).setPositiveButton(GlobalUtil.getResourcesID(res, "duty_agree", "string"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// With auto-login, first use and a finished setup it skips the setup
						// choice; otherwise the setup choice dialog follows.
						if (GlobalUtil.autologin && isFirstUse
								&& isinitset) {
							initSuccess();
						}
						else {
							showInitSetDialog();
						}
					}
				}).show();
	}

	/**
	 * 显示首次使用是否醒目初始化设置
	 */
	public void showInitSetDialog() {
		// Three paths: full setup starting with the push question, keep defaults through
		// initSuccess without isinitset so no userinfo row is written, or leave.
		new AlertDialog.Builder(this)
				.setTitle(GlobalUtil.getResourcesID(res,
						"start_initset_goinit_title", "string"))
				.setItems(
						new CharSequence[] {
								mResources.getString(GlobalUtil
										.getResourcesID(res,
												"start_initset_goinit_item_start",
												"string")),
								mResources.getString(GlobalUtil
										.getResourcesID(res,
												"start_initset_goinit_item_default",
												"string")),
								mResources.getString(GlobalUtil
										.getResourcesID(res,
												"start_initset_goinit_item_exit",
												"string")) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									showInitpushDialog();
									break;
								case 1:
									initSuccess();
									break;
								case 2:
									finish();
									break;
								default:
									break;
								}

							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					// 捕捉返回按键事件
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back only dismisses this dialog, so none of the three choices runs.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						return false;
					}
				}).show();

	}

	/**
	 * 显示使用语言选择对话框
	 */
	public void showInitLanguageDialog() {
		// Language step of the wizard; both choices set GlobalUtil.language to 1 or 2, matching
		// the values initLanguage uses.
		new AlertDialog.Builder(this)
				.setTitle(GlobalUtil.getResourcesID(res,
						"start_initset_selectlanguage_title", "string"))
				.setItems(
						new CharSequence[] {
								mResources.getString(GlobalUtil
										.getResourcesID(res,
												"start_initset_selectlanguage_item_zhcn",
												"string")),
								mResources.getString(GlobalUtil
										.getResourcesID(res,
												"start_initset_selectlanguage_item_zhtw",
												"string")) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Both choices go on to the same step; initSuccess stores the language.
								switch (which) {
								case 0:
									GlobalUtil.language = 1;
									showInitRealTimeMarketDialog();
									break;
								case 1:
									GlobalUtil.language = 2;
									showInitRealTimeMarketDialog();
									break;
								default:
									break;
								}

							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return false;
					}
				}).show();
	}

	/**
	 * 显示进入实时市场对话框
	 */
	public void showInitRealTimeMarketDialog() {
		new AlertDialog.Builder(this)
				.setTitle(GlobalUtil.getResourcesID(res,
						"start_initset_selectrealtimemarket_title", "string"))
				.setItems(
						new CharSequence[] {
								mResources.getString(GlobalUtil
										.getResourcesID(
												res,
												"start_initset_selectrealtimemarket_item_notrealtimeaccount",
												"string")),
								mResources.getString(GlobalUtil
										.getResourcesID(
												res,
												"start_initset_selectrealtimemarket_item_realtimeaccount",
												"string")) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The first option chooses delayed quotes and ends the wizard with
								// serverindex 0; the second continues to the style choice.
								switch (which) {
								case 0:
									serverindex = 0;
									isDelay = true;
									showInitSuccessDialog();
									break;
								case 1:
									showInitStyleDialog();
									break;
								default:
									break;
								}

							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return false;
					}
				}).show();
	}

	/**
	 * 显示设置横竖屏对话框
	 */
	public void showInitStyleDialog() {
		// Reached only from the real-time choice; both options lead to non-delayed quotes.
		new AlertDialog.Builder(this)
				.setTitle(GlobalUtil.getResourcesID(res,
						"start_initset_selectstyle_title", "string"))
				.setItems(
						new CharSequence[] {
								mResources.getString(GlobalUtil
										.getResourcesID(res,
												"start_initset_selectstyle_item_land",
												"string")),
								mResources.getString(GlobalUtil
										.getResourcesID(
												res,
												"start_initset_selectstyle_item_hongkong",
												"string")) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The first option finishes with serverindex 0; the second sets
								// usage to 0 and asks for the area with isLand true.
								switch (which) {
								case 0:
									serverindex = 0;
									isDelay = false;
									showInitSuccessDialog();
									break;
								case 1:
									GlobalUtil.usage = 0;
									showInitAreaDialog(true);
									break;
								default:
									break;
								}

							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return false;
					}
				}).show();
	}

	/**
	 * 显示设置地理区域对话框
	 * 
	 * @param isLand
	 *            是否为横屏
	 */
	public void showInitAreaDialog(final boolean isLand) {
		// With isLand true, mainland gives serverindex 1 and Hong Kong gives 0, both non-delayed;
		// with isLand false both options give serverindex 0 and delayed quotes.
		new AlertDialog.Builder(this)
				.setTitle(GlobalUtil.getResourcesID(res,
						"start_initset_selectarea_title", "string"))
				.setItems(
						new CharSequence[] {
								mResources.getString(GlobalUtil
										.getResourcesID(res,
												"start_initset_selectarea_item_ml",
												"string")),
								mResources.getString(GlobalUtil
										.getResourcesID(res,
												"start_initset_selectarea_item_hk",
												"string")) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The break inside each branch ends the switch, so control never
								// falls through into the next case.
								switch (which) {
								case 0:
									if (isLand) {
										serverindex = 1;
										isDelay = false;
										showInitSuccessDialog();
										break;
									} else {
										serverindex = 0;
										isDelay = true;
										showInitSuccessDialog();
										break;
									}
								case 1:
									if (isLand) {
										serverindex = 0;
										isDelay = false;
										showInitSuccessDialog();
										break;
									} else {
										serverindex = 0;
										isDelay = true;
										showInitSuccessDialog();
										break;
									}
								default:
									break;
								}

							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return false;
					}
				}).show();
	}

	/**
	 * Returns, for each entry, the text after its last '|', for example "HK|Server A" becomes
	 * "Server A"; an entry without '|' is kept whole because lastIndexOf gives -1.
	 */
	public CharSequence[] getServerValues(CharSequence[] serverStrValues) {
		CharSequence[] serverValues = new CharSequence[serverStrValues.length];
		int len = serverValues.length;
		for (int i = 0; i < len; i++) {
			String tmp = String.valueOf(serverStrValues[i]);
			serverValues[i] = tmp.substring(tmp.lastIndexOf("|") + 1,
					tmp.length());
		}
		return serverValues;
	}

	/**
	 * 显示是否开启推送对话框
	 */
	public void showInitpushDialog() {
		// First question of the full setup; either choice stores pushFlag as 1 or 0 and goes on to
		// the language dialog.
		new AlertDialog.Builder(this)
				.setTitle(GlobalUtil.getResourcesID(res,
						"start_initset_selectrealtimepush_title", "string"))
				.setItems(
						new CharSequence[] {
								mResources.getString(GlobalUtil
										.getResourcesID(
												res,
												"start_initset_selectrealtimepush_item_start",
												"string")),
								mResources.getString(GlobalUtil
										.getResourcesID(
												res,
												"start_initset_selectrealtimepush_item_close",
												"string")) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									GlobalUtil.pushFlag = 1;
									showInitLanguageDialog();
									break;
								case 1:
									GlobalUtil.pushFlag = 0;
									showInitLanguageDialog();
									break;
								default:
									break;
								}
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					// 捕捉返回按键事件
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back closes this dialog only when auto-login, first use and a finished
						// setup all hold; otherwise the dialog handles the key as usual.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& GlobalUtil.autologin && isFirstUse
								&& isinitset)
							dialog.dismiss();
						return false;
					}
				}).show();
	}

	/**
	 * 显示初始化成功对话框，仅是否进入使用
	 */
	public void showInitSuccessDialog() {
		// Last wizard step; confirming marks setup as done so initSuccess saves the choices.
		new AlertDialog.Builder(this)
				.setTitle(GlobalUtil.getResourcesID(res,
						"start_initset_selectsetsuccess_title", "string"))
				.setMessage(
						GlobalUtil.getResourcesID(res,
								"start_initset_selectsetsuccess_message",
								"string"))
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return false;
					}
				}).setPositiveButton(GlobalUtil.getResourcesID(res, "start_initset_selectsetsuccess_ok",
						"string"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						isinitset = true;
						initSuccess();
					}
				}).show();
	}

	/**
	 * 初始化完成，进入登录界面
	 */
	public void initSuccess() {
		// Recording this class in initInfo is what makes isFirstUse false on the next launch; it
		// runs on every path that reaches here.
		String sqlStr = "insert into initInfo(startcount,classname) values(1,'"
				+ className + "');";
		provider.execSQL(sqlStr);
		// Only a completed wizard writes userinfo; the auto-login, default and repeat-start paths
		// skip this insert.
		if (isinitset) {// 判断是否是第一次进初始化界面并保存界面初始化信息。
			int isrealtime;
			// servertype is 0 for delayed quotes and 1 for real-time, for example isDelay true
			// with single-app mode off gives 0.
			if (isDelay) {
				isrealtime = 0;
			} else {
				isrealtime = 1;
			}
			// Single-app mode always stores real-time, whatever the wizard chose.
			if (GlobalUtil.marketortradelogin) {
				isrealtime = 1;
			}
			// 对初始化进行保存
			sqlStr = "insert into userinfo(servertype,serverindex,language,pushflag,usage,maxitems,interval,int1) values("
					+ isrealtime
					+ ","
					+ serverindex
					+ ","
					+ GlobalUtil.language
					+ "," + GlobalUtil.pushFlag + "," + GlobalUtil.usage + ",30,30,0"
					+ ");";
			provider.execSQL(sqlStr);

		}
		Intent intent = new Intent();
		intent.setClass(StartActivity.this, LoginActivity.class);
		// CLEAR_TOP removes any activities above an existing login screen in the task so login
		// starts on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		StartActivity.this.startActivity(intent);
		// The activity closes after launching login; the label and progress bar updates below
		// still run on this instance.
		finish();
		textView.setText(GlobalUtil.getResourcesID(res, "progress_loaded",
				"string"));
		textView.setPadding(0, 0, 0, 30);
		progressBar.setVisibility(View.GONE);
	}

}
