/*
 * Runs the trade login screen: onCreate restores the last user and server index from the
 * trade_userinfo table, fills the optional broker Spinner and the server Spinner, and wires the
 * login, cancel and refresh buttons to onClick. Pressing login checks the fields, shows a modal
 * progress dialog and starts a thread on run(), which calls tradeService.login, leaves the result
 * in loginResult and posts an empty message to loginHandler. nextActivity and code come from the
 * launching intent's extras; saveUserInfo writes the user id and server index back, and
 * switchToActivity replaces this screen with a broker-specific login class.
 */
package com.fennoto.css.trade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.IconAdapter;
import com.fennoto.common.market.TimerUtil;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.OrderRecord;
import com.fennoto.css.trade.rsaservice.NetStatusManager;
import com.fennoto.css.trade.service.ErrorMessages;
import com.fennoto.css.trade.service.TradeDataService;
import com.fennoto.pub.InitInfo;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Runnable {

	private EditText userIdText;
	private EditText passwordText;
	ProgressDialog loginProgress;
	private TimerUtil loopTimer;

	OrderRecord loginResult;
	String userId;
	private String password;
	String code;
	Handler loginHandler;
	Class nextActivity;
	TradeDataService tradeService;
	DataService dataService;
	Resources resources;
	StockInfo stockInfo;
	/** 当前选中的券商列表位置 */
	int brokerIndex;
	/**
	 * Position in GlobalUtil.tradeServerList, read from the database in onCreate and capped to the
	 * list by refreshServerList.
	 */
	int serverIndex;
	
	IconAdapter brokerAdapter;

	CharSequence[] brokerNames = null;

	DBProvider db;

	private Spinner brokerSpinner;

	private Spinner serverSpinner;

	private ArrayAdapter serverAdapter;

	InitInfo initInfo;

	/**
	 * 显示网络断开、是否更新服务器的提示框
	 */
	final void showNetDisconnectDialog() {
		int titleStr = GlobalUtil.getResourcesID(resources, "alert_info",
				"string");
		int okStr = GlobalUtil.getResourcesID(resources, "dialog_ok",
				"string");
		int cancelStr = GlobalUtil.getResourcesID(resources, "dialog_cancel",
				"string");
		int msg = GlobalUtil.getResourcesID(resources, "net_disconnect_new_server",
				"string");
		AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).setTitle(
				titleStr).setMessage(msg).setPositiveButton(okStr,
				new UpdateServerDialogListener(this)).setNeutralButton(cancelStr,
				new NoopDialogListener(this)).create();
		dialog.show();
	}

	/**
	 * 使用当前选中券商刷新服务器列表
	 */
	final void refreshServerList(DBProvider db, Resources resources,
			Context context) {
		// Reloads GlobalUtil.tradeServerList for the current broker, then caps serverIndex at the
		// last entry: with three servers a saved index of 5 becomes 2, while a smaller index is
		// kept.
		initInfo.loadTradeServers(db, resources);

		serverIndex = serverIndex > GlobalUtil.tradeServerList.size() - 1 ? GlobalUtil.tradeServerList
				.size() - 1 : serverIndex;
		serverAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item,
				GlobalUtil.tradeServerList);
		serverAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		serverSpinner.setAdapter(serverAdapter);
		serverSpinner.setSelection(serverIndex, true);
		serverSpinner
				.setOnItemSelectedListener(new BrokerSpinnerListener(this));
		serverSpinner.setOnTouchListener(new LoginTouchListener(this));
		serverSpinner.setOnFocusChangeListener(new LoginFocusListener(this));
	}

	/**
	 * 按券商打开对应的界面并关闭当前登录界面
	 */
	void switchToActivity(String key, Context context, Resources resources) {
		// The class name comes from InitInfo.selectBrokerLoginClass for the key; any failure, such
		// as a class that cannot be loaded, is only printed and leaves this screen open.
		try {
			Intent intent = new Intent();
			intent.setClass(context,
					Class.forName(InitInfo.selectBrokerLoginClass(key, resources)));
			startActivity(intent);
			finish();
			// After finish, the top entry of BaseActivity's activity stack list is dropped, taken
			// to be this activity, so the list must not be empty here.
			List activityStackList = BaseActivity.getActivityStackList();
			activityStackList.remove(activityStackList.size() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存登录用户和服务器序号
	 */
	void saveUserInfo() {
		// The query only tells whether a row exists: if so that row is updated, otherwise one is
		// inserted with autologin 0, the current language, maxitems 30 and interval 3. The
		// password column is always written empty, and a user id such as a'b is stored as a''b.
		Cursor cursor = db.query(
				"select userid,password,autologin from trade_userinfo limit 1",
				null);
		// 单引号转义，避免用户输入破坏 SQL
		String escapedUserId = String.valueOf(userId).replace("'", "''");
		if (cursor != null && cursor.getCount() > 0) {
			db.execSQL("update trade_userinfo set userid='" + escapedUserId
					+ "',password='',serverindex=" + serverIndex);
		} else {
			db.execSQL("insert into trade_userinfo(userid,password,autologin,serverindex,language,maxitems,interval) values('"
					+ escapedUserId + "', '',0," + serverIndex + ","
					+ GlobalUtil.language + ",30,3);");
		}
		cursor.close();
	}

	public void onClick(View v) {
		if (v.getId() == GlobalUtil.getResourcesID(resources, "LoginOk",
				"id")) {
			// Both fields are trimmed; if either is empty a centred toast is shown and nothing
			// else happens.
			userId = userIdText.getText().toString().trim();
			password = passwordText.getText().toString().trim();
			if ("".equals(userId) || "".equals(password)) {
				Toast toast = Toast.makeText(this, GlobalUtil.getResourcesID(
						resources, "login_warning",
						"string"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			// The dialog cannot be cancelled and LoginBackKeyListener handles keys while it shows;
			// dimAmount 0.001 with FLAG_DIM_BEHIND leaves the screen behind almost undimmed.
			loginProgress = new ProgressDialog(this);
			loginProgress.setMessage(resources.getString(GlobalUtil.getResourcesID(resources, "progress_msg",
					"string")));
			loginProgress.setIndeterminate(true);
			loginProgress.setMax(100);
			loginProgress.incrementProgressBy(30);
			loginProgress.incrementSecondaryProgressBy(70);
			loginProgress.setCancelable(false);
			loginProgress.show();
			WindowManager.LayoutParams lp = loginProgress.getWindow().getAttributes();
			lp.dimAmount = 0.001f;
			loginProgress.getWindow().setAttributes(lp);
			loginProgress.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			loginProgress.setOnKeyListener(new LoginBackKeyListener(this));

			// loginHandler must be assigned before the thread starts, because run() posts to it as
			// soon as login returns; each attempt gets a new handler.
			loginHandler = new LoginHandler(this);

			Thread loginThread = new Thread(this);
			loginThread.start();

		} else if (v.getId() == GlobalUtil.getResourcesID(resources,
				"RefreshServer", "id")) {
			GlobalUtil.getResourcesID(resources,
					"refresh_new_server", "string");
			showNetDisconnectDialog();
		} else if (v.getId() == GlobalUtil.getResourcesID(resources,
				"LoginCancel", "id")) {
			userIdText.setText("");
			passwordText.setText("");
			finish();
		}
	}

	@Override
	protected void onPause() {
		this.loopTimer.setLoop(false);
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.db = new DBProvider(this);
		// Column indexes follow the select list: 0 userid, 1 password, 3 serverindex, 5 maxitems,
		// 6 interval. With no saved row the fields keep their defaults and serverIndex stays 0.
		Cursor cursor = db
				.query(
						"select userid,password,autologin,serverindex,language,maxitems,interval from trade_userinfo limit 1",
						null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			userId = cursor.getString(0);
			password = cursor.getString(1);
			this.serverIndex = cursor.getInt(3);
			GlobalUtil.max_items = cursor.getInt(5);
			GlobalUtil.interval_time = cursor.getInt(6);
		}
		int language = GlobalUtil.language;
		ErrorMessages.initErrorMessages();

		cursor.close();

		resources = getResources();

		GlobalUtil.setLocale(resources);

		setContentView(GlobalUtil.getResourcesID(resources,
				"css_trade_login", "layout"));

		ToolBar topToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(resources,
				"topToolBar", "id"));
		topToolBar.setTitle(GlobalUtil.getResourcesID(resources,
				"trade_login_label", "string"));
		topToolBar.setButtonText(GlobalUtil.getResourcesID(resources,
				"prev_back", "string"));
		topToolBar.setmOnTabClickListener(new LoginTabClickListener(this));

		brokerSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(resources,
				"brokerList", "id"));
		serverSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(resources,
				"ServerList", "id"));

		
		initInfo = new InitInfo();
		// The broker Spinner is optional in the layout: when present the broker prefix is set, the
		// broker list is built with icons and the saved broker is selected before the server list
		// loads; when absent the broker key is fixed to CSS and only the server list is filled.
		if ( brokerSpinner != null ) {
			GlobalUtil.currBrokerPrefix = "css_";
			brokerNames = this.resources.getTextArray(GlobalUtil.getResourcesID(resources,
					"brokers", "array"));
			final CharSequence[] brokers = resources.getTextArray(GlobalUtil.getResourcesID(
					resources, "names", "array"));

			List items = IconAdapter.getIconList(brokers, initInfo.getBrokerDrawableIds(brokers.length, brokerNames, resources));
			brokerAdapter = new IconAdapter(this, items);
			brokerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			brokerIndex = initInfo.findBrokerIndex(brokerNames, db);
			brokerAdapter.setSelectedIndex(brokerIndex);
			brokerSpinner.setVisibility(View.VISIBLE);
			brokerSpinner.setAdapter(brokerAdapter);
			brokerSpinner.setSelection(brokerIndex, true);
			brokerSpinner
					.setOnItemSelectedListener(new BrokerSelectionListener(
							this, db, this, resources));

			initInfo.updateTradeServers(this.db, this.resources);
			refreshServerList(db, resources, this);
		} else {
			//兼容只有一个券商的情况
			GlobalUtil.currBrokerKey = "CSS";
			refreshServerList(db, resources, this);
		}

		userIdText = (EditText) findViewById(GlobalUtil.getResourcesID(resources,
				"LoginIdText", "id"));
		passwordText = (EditText) findViewById(GlobalUtil.getResourcesID(resources,
				"LoginPwdText", "id"));
		// The saved user id is pre-filled only when arriving from the main screen, and the flag is
		// reset so this applies once.
		if (GlobalUtil.isLoginFromMainActivity) {
			userIdText.setText(userId);
			GlobalUtil.isLoginFromMainActivity = false;
		}

		findViewById(GlobalUtil.getResourcesID(resources, "LoginOk", "id"))
				.setOnClickListener(this);
		findViewById(GlobalUtil.getResourcesID(resources, "LoginCancel", "id"))
				.setOnClickListener(this);
		findViewById(GlobalUtil.getResourcesID(resources, "RefreshServer", "id"))
				.setOnClickListener(this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			nextActivity = (Class) bundle.getSerializable("nextactivity");
			code = bundle.getString("code");
		}
		// The static TradeDataService.dataService is cleared before getInstance is asked for the
		// service at the saved serverIndex.
		TradeDataService.dataService = null;
		tradeService = TradeDataService.getInstance(serverIndex);
		dataService = DataService.getInstance(0);
		
		OrderFilledDialogHandler.getInstance(this);
		
		// The timer runs on its own thread until onPause turns its loop off.
		this.loopTimer = new TimerUtil();
		new Thread(this.loopTimer).start();
	}

	@Override
	public void onResume() {
		// Each return to this screen re-enables error messages, zeroes their counter and stops the
		// NetStatusManager check timer.
		ErrorMessages.enabled = true;
		ErrorMessages.counter = 0;
		NetStatusManager.getInstance().stopCheckTimer();
		super.onResume();
		super.drawTradeTel(this);
	}

	/**
	 * Runs on the thread started by onClick, keeping the blocking login call off the UI thread;
	 * message 0 tells loginHandler that loginResult is ready.
	 */
	public void run() {
		loginResult = tradeService.login(userId, password);
		loginHandler.sendEmptyMessage(0);
	}

}
