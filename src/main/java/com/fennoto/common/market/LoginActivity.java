/*
 * Runs the login screen: it builds the broker, market-server and trade-server pickers from local
 * database tables, falling back to resource arrays, then checks the typed credentials and performs
 * the login on a worker thread through run(). Results come back in one of two ways: plain market
 * logins store a code in state and post to marketHandler, while trade logins go to a
 * MarketTradeLogin implementation created by reflection, which reports through tradeHandler. On
 * success the user settings are saved to userinfo, global state in GlobalUtil is set, MainActivity
 * is opened and device properties are sent. The UI thread and the worker thread share the fields
 * what, state, fullId and marketServerIndex.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ClickControlledSpinner;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.common.market.service.HttpConn;
import com.fennoto.common.market.service.MarketTradeLogin;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implements Runnable so that new Thread(this) runs run() off the UI thread. run() only writes
 * fields and posts messages, and the handlers below do all of the view work.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, Runnable{
	/**
	 * Message codes that the broker spinner's click callback sends to brokerSpinnerHandler: show a
	 * wait dialog, then open the list either rebuilt or unchanged.
	 */
	private static final int UPDATE_BROKERS_FAILED_AND_SHOW_LIST=2;
	private static final int UPDATE_BROKERS_SUCCESS_AND_SHOW_LIST=1;
	private static final int UPDATE_BROKERS_SHOW_PROGRESS=0;
	/**
	 * Created on first use by brokerSpinnerHandler and reused for every later broker-list refresh.
	 */
	ProgressDynDialog dialog;
	/**
	 * Does the view work for a broker-list refresh, for the codes sent from the callback set in
	 * onCreate.
	 */
	Handler brokerSpinnerHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case UPDATE_BROKERS_SHOW_PROGRESS:
					if(dialog==null){
						dialog=new ProgressDynDialog(LoginActivity.this);
					}
					String message=res.getString(GlobalUtil.getResourcesID(res,"market_tsci_loading_brokerlist","string"));
					dialog.setCancelable(false);
					dialog.setMessage(message);
					dialog.show();
					break;
				// initBrokerList rebuilds the adapter from the newly saved brokersinfo table, and
				// performClick then opens the dropdown the user asked for.
				case UPDATE_BROKERS_SUCCESS_AND_SHOW_LIST:
					if(dialog!=null){
						dialog.dismiss();
					}
					initBrokerList();
					brokerSpinner.performClick();
					break;
				// On failure the dropdown still opens, showing the list that was loaded before.
				case UPDATE_BROKERS_FAILED_AND_SHOW_LIST:
					if(dialog!=null){
						dialog.dismiss();
					}
					brokerSpinner.performClick();
					break;
			}
		}
	};
	private static final String ALLCODE="services";
	private DataService dataService;
	private LinearLayout brokerListLayout;
	ClickControlledSpinner brokerSpinner;
	/**
	 * Position in brokerKeys of the chosen broker. It is saved as column int1 of userinfo and as a
	 * row in brokers_selection.
	 */
	int brokerIndex;
	IconAdapter brokerAdapter;
	private String brokersJsonStr;

	//登录返回状态码
	private static final int _RESPONSELOGINSTATE_DatabaseError =-8;
	private static final int _RESPONSELOGINSTATE_NoService = -9;
	private static final int _RESPONSELOGINSTATE_NotChinaIp = -10;
	private static final int _RESPONSELOGINSTATE_NoFreeSubAccount = -11;
	private static final int _RESPONSELOGINSTATE_NoServer=-6;
	private static final int _RESPONSELOGINSTATE_UserExpire=-7;
	private static final int _RESPONSELOGINSTATE_NoUserVerifyServer=-5;
	private static final int _RESPONSELOGINSTATE_ErrorUserPassword=-4;
	private static final int _RESPONSELOGINSTATE_ErrorUserName = -3;
	private static final int _RESPONSELOGINSTATE_ErrorUserType=-2;
	private static final int _RESPONSELOGINSTATE_ErrorProtocolVersion =-1;
	private static final int _RESPONSELOGINSTATE_Pass=0;
	private RadioButton instantRadio,delayRadio;
	public String md5Pwd;
	public int mdf_type;
	public String fullId;
	/**
	 * 0 selects the delayed radio and 1 the instant radio (see onCreate). The same value is
	 * written to userinfo.servertype and used as the realTime filter for the server list.
	 */
	int serverType=0;
	CharSequence[] brokerKeys=null;


	/**
	 * Starts at -1 and is written by the worker thread in run(). marketHandler reads it after the
	 * empty message arrives, so the write always comes before the read.
	 */
	int state=-1;

	private TableRow tradeServerTableRow;
	/**
	 * Index into GlobalUtil.serverList. initMarketServerInfo resets it to 0 when it is out of
	 * range.
	 */
	public int marketServerIndex;
	int tradeServerIndex;
	private String loginId;
	public String pwd;
	private TextView LoginIdTextView,LoginPwdTextView;
	
	private EditText idEditText;
	public EditText pwdEditText;
	private CheckBox pwdCheckBox;
	private CharSequence[] serverValues=null;
	private AlertDialog confirmDialog;
	private String trade_loginName=null;
	private String loginName=null;
	private String loginPwd=null;
	
	/**
	 * Static flag for the two-press back exit; a timer clears it after two seconds.
	 */
	static Boolean isExit = false;
	private String tradeResult;
	public ProgressDialog progressDialog;
	AlertDialog loginAlertDialog;
	
	/**
	 * what picks the branch in run(): 0 is a normal login started by the login button, and 1 is a
	 * new login after button1 picked a delayed server. step is only reset here.
	 */
	public  int step;
	public  int what;
	public DBProvider provider;
	Resources res;
	SharedPreferences pref;
	/**
	 * Runs on the UI thread after run() has stored state. It also looks up the selected server,
	 * which the failure branch needs in order to offer a delayed fallback.
	 */
	private Handler marketHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			ServerInfo serverInfo=GlobalUtil.serverList.get(marketServerIndex);
			// Success: save the user settings first, so that userinfo holds the server and broker
			// actually used, then switch to the main screen.
			if (state==0) { 
				modUserInfo();
				 // When the app has no fixed broker (key blank or TSCI), the broker picked in the
				 // spinner becomes the current key. brokerKeys was filled by initBrokerList in
				 // exactly this case.
				 if("".equals(GlobalUtil.currBrokerKey.trim())||"TSCI".equals(GlobalUtil.currBrokerKey.toUpperCase().trim())){
					GlobalUtil.currBrokerKey=""+brokerKeys[brokerIndex];
				 }
				Intent intent= new Intent();  
				intent.setClass(LoginActivity.this,MainActivity.class);
				// REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a
				// second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
				startActivity(intent); 
				progressDialog.dismiss(); 
				// Set only on the first successful login; later logins keep the original start
				// time.
				if(GlobalUtil.beginSystemTime==0){
					GlobalUtil.beginSystemTime=System.currentTimeMillis();	
				}
				GlobalUtil.loginId =fullId;
				sendProperties();
			}else {
				// A failed login on an instant server in market-or-trade mode shows a choice
				// instead of a toast: try a delayed server, or go back to the form.
				if(serverType==1&&serverInfo.realTime==1&&GlobalUtil.marketortradelogin){
					LinearLayout layout=new LinearLayout(LoginActivity.this);
					layout.setOrientation(LinearLayout.VERTICAL);
					//使用延时按钮
					final Button button1=new Button(LoginActivity.this);
					button1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// with no delayed server in the list, the draw below would never end
							boolean hasDelayedServer=false;
							for(ServerInfo si:GlobalUtil.serverList){
								if(si.realTime==0){
									hasDelayedServer=true;
								}
							}
							if(!hasDelayedServer){
								return;
							}
							// Draws random indexes until one has realTime==0. This ends because
							// the check above found at least one such server. Example: with three
							// servers where only index 2 is delayed, it keeps drawing until it
							// gets 2.
							Random r=new Random();
							do {
								marketServerIndex=r.nextInt(GlobalUtil.serverList.size());
								if (GlobalUtil.serverList.get(marketServerIndex).realTime == 0) {
									break;
								}
							} while (true);
							
							// what=1 sends run() into its second branch, which for the delayed
							// server just picked does a login with empty credentials.
							what=1;
							new Thread(LoginActivity.this).start();
						}
					});
					button1.setText(GlobalUtil.getResourcesID(res, "login_delay_btntext", "string"));
					layout.addView(button1);
					
					//返回登录界面
					final Button button2=new Button(LoginActivity.this);
					button2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Resets what and step so that the next login button press starts a
							// normal login, then closes both the progress dialog and the choice
							// dialog.
							what=0;
							step=0;
							progressDialog.dismiss();
							loginAlertDialog.dismiss();
						}
					});
					button2.setText(GlobalUtil.getResourcesID(res, "key_cancel", "string"));
					layout.addView(button2);
					
					loginAlertDialog=new AlertDialog.Builder(LoginActivity.this)
					.setTitle(GlobalUtil.getResourcesID(res, "login_market_error_tipinfo", "string"))
					.setView(layout).create();
					loginAlertDialog.show();
					return;
				}else{
					
					// Picks the message resource for a failure code. The user-name and password
					// errors share one message.
					int msgString;
					switch(state){ 
						case _RESPONSELOGINSTATE_ErrorProtocolVersion: 
							msgString=GlobalUtil.getResourcesID(res, "version_login_error", "string"); 
							break;
						case _RESPONSELOGINSTATE_ErrorUserType:
							msgString=GlobalUtil.getResourcesID(res, "usertype_login_error", "string"); 
							break;
						case _RESPONSELOGINSTATE_ErrorUserName: 
							msgString=GlobalUtil.getResourcesID(res, "login_error", "string");   
							break; 
						case _RESPONSELOGINSTATE_ErrorUserPassword: 
							msgString=GlobalUtil.getResourcesID(res, "login_error", "string");    
							break; 
						case _RESPONSELOGINSTATE_NoUserVerifyServer: 
							msgString=GlobalUtil.getResourcesID(res, "service_login_error", "string");    
							break; 
						case _RESPONSELOGINSTATE_NoServer: 
							msgString=GlobalUtil.getResourcesID(res, "connt_conn_login_error", "string");    
							break; 
						case _RESPONSELOGINSTATE_UserExpire: 
							msgString=GlobalUtil.getResourcesID(res, "user_outdate_login_error", "string");    
							break; 
						case _RESPONSELOGINSTATE_DatabaseError: 
							msgString=GlobalUtil.getResourcesID(res, "maket_data_login_error", "string");    
							break; 
						case _RESPONSELOGINSTATE_NoService: 
							msgString=GlobalUtil.getResourcesID(res, "noservice_login_error", "string");    
							break; 
						case _RESPONSELOGINSTATE_NotChinaIp: 
							msgString=GlobalUtil.getResourcesID(res, "nochinaip_login_error", "string");    
							break;
						case _RESPONSELOGINSTATE_NoFreeSubAccount: 
							msgString=GlobalUtil.getResourcesID(res, "nofreesubaccount_login_error", "string");    
							break;
						default:
							// Codes outside the named set: 1 and -100 count as connection errors,
							// and any other value is reported as unknown.
							switch (state) {
								case 1: 
								case -100:
									msgString=GlobalUtil.getResourcesID(res, "conn_error", "string");    
									break;
								default:
									msgString=GlobalUtil.getResourcesID(res, "unknown_error", "string");    
									break;
							}
					}
					// The progress dialog is dismissed before the toast so the toast is not hidden
					// behind the dimmed dialog.
					progressDialog.dismiss();  
					Toast toast=Toast.makeText(LoginActivity.this, msgString,Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL, 0, 0);
					toast.show(); 
					return; 
				}
			}
		} 
	}; 
	/**
	 * The first back press sets isExit, shows a hint and schedules a reset after 2000 ms. A second
	 * press inside that window calls exit(). Example: presses at 0 ms and 1500 ms exit the app,
	 * while presses at 0 ms and 2500 ms only show the hint twice.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; 
			Toast.makeText(this, res.getString(GlobalUtil.getResourcesID(res, "market_confirm_exit", "string")), Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; 
				}
			}, 2000); //如果2秒钟内没有再按返回键，则重置退出标记
		}
		else {
			exit();    //真正退出程序  
		}
	}
	/**
	 * 在字符串里获得指定键对应的值
	 * @param source
	 * @param name
	 * @return
	 */
	private String getProperty(String source, String name) {
		String rets = "";
		String key = name + "=";
		int alen = "\r\n".length();
		int p = source.indexOf("\r\n");

		// Adding a final CRLF lets the last, unterminated line be checked too. p was taken before
		// this, so the loop only starts when the text already held at least one CRLF.
		if (source.length() > 1 && source.endsWith("\r\n") == false) {
			source += "\r\n";
		}
		// Example: with source "key=a\r\nserverip=host1" and name "serverip", the first line is
		// dropped, the second line "serverip=host1" matches, and "host1" is returned.
		while (p >= 0) {
			// 解析当前行, 并查找关键字
			String s = source.substring(0, p);
			if (s.indexOf(key) < 0) {
				// 没有找到
				source = source.substring(p + alen);
				p = source.indexOf("\r\n");
				continue;
			} else {
				rets = s.substring(key.length());
				if (rets.startsWith("\"") && rets.endsWith("\"")
						&& rets.length() > 1) {
					rets = rets.substring(1, rets.length() - 1);
				}
				break;
			}
		}
		return (rets);
	}
	private void confirmDialog(){
		// Item 0 refreshes the market servers on the UI thread. Item 1 refreshes the trade servers
		// on a new thread, because updateTradeServer does a blocking HTTP request and posts its UI
		// work back with runOnUiThread.
		if(GlobalUtil.marketortradelogin){//可选择刷新行情或交易服务器
			confirmDialog=new AlertDialog.Builder(this)
			.setTitle(GlobalUtil.getResourcesID(res,"server_update_choice_title","string"))
			.setItems(new String[]{res.getString(GlobalUtil.getResourcesID(res,"server_update_market","string")),
								   res.getString(GlobalUtil.getResourcesID(res,"server_update_trade","string"))}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(which==0){
										updateMarketServer();
									}else{
										new Thread(new Runnable() {
											@Override
											public void run() {
												updateTradeServer(GlobalUtil.currBrokerPrefix);
											}
										}).start();
									}
								}
			}).setNeutralButton(GlobalUtil.getResourcesID(res,"dialog_cancel","string"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
			}).create();
		}else{
			// Outside market-or-trade mode only the market servers can be refreshed, after the
			// user confirms.
			confirmDialog=new AlertDialog.Builder(this)
			.setTitle(GlobalUtil.getResourcesID(res,"alert_info","string"))
			.setMessage(GlobalUtil.getResourcesID(res,"refresh_new_server","string"))
			.setPositiveButton(GlobalUtil.getResourcesID(res,"dialog_ok","string"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									updateMarketServer();
								}
			}).setNeutralButton(GlobalUtil.getResourcesID(res,"dialog_cancel","string"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
			}).create();
		}
		// The dialog is kept in a field because updateMarketServer dismisses it once the refresh
		// is done.
		confirmDialog.show();//展示确认框
		
	}
	private void initBrokerList(){
		// Reset to 0 so that a saved broker code no longer in the list falls back to the first
		// entry.
		brokerIndex=0;
		// Prefers the brokersinfo table written by saveBrokersInfo. A null result switches to the
		// broker_keys and broker_names resource arrays.
		BrokersInfoMap brokersInfoMap=loadBrokersInfoFromDB();
		String brokerCode=null;
		// brokers_selection holds at most one row: the last broker chosen.
		Cursor cursor=provider.query("select brokercode from brokers_selection limit 1",null);
		if(cursor!=null&&cursor.getCount()>0){
			if(cursor.moveToNext()){
				brokerCode=cursor.getString(0);
			}
		}
		cursor.close();
		if(brokersInfoMap!=null){
			List brokerNamesAndIconListArray=new ArrayList();
			int length=brokersInfoMap.getBrokersCodeList().size();
			CharSequence[] brokerNames=new CharSequence[length];
			brokerKeys=new CharSequence[length];
			for(int i=0;i<length;i++){
				String key=brokersInfoMap.getBrokersCodeList().get(i);
				brokerKeys[i]=key;
				byte[] spinnerIcon=brokersInfoMap.getIcon(key);
				// An empty icon means the web load found a local drawable and skipped the
				// download. Here that drawable, named after the lower-cased key, is turned into
				// PNG bytes. If it cannot be rendered, the entry keeps its null or empty icon.
				if(spinnerIcon==null||spinnerIcon.length==0){
					try {
						int brokerIconId=GlobalUtil.getResourcesID(res, key.toLowerCase(), "drawable");
						ByteArrayOutputStream baos=new ByteArrayOutputStream();  
						Tools.drawable2Bitmap(res.getDrawable(brokerIconId)).compress(Bitmap.CompressFormat.PNG, 100, baos);
						spinnerIcon=baos.toByteArray(); 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The icon list, brokerNames and brokerKeys are filled at the same index i, so
				// spinner positions match brokerKeys positions.
				brokerNamesAndIconListArray.add(spinnerIcon);
				brokerNames[i]=brokersInfoMap.getName(key);
			}
			brokerAdapter=new IconAdapter(this, IconAdapter.getIconList(brokerNames, brokerNamesAndIconListArray));
		}else{
			brokerKeys=res.getTextArray(GlobalUtil.getResourcesID(res,"broker_keys","array"));
			CharSequence[] brokerNames=res.getTextArray(GlobalUtil.getResourcesID(res,"broker_names","array"));
			// In the resource case the icons are drawable resource ids from getSpinnerIcon instead
			// of byte arrays.
			brokerAdapter=new IconAdapter(this, IconAdapter.getIconList(brokerNames, getSpinnerIcon(brokerNames.length)));
		}
		brokerListLayout.setVisibility(View.VISIBLE);
		brokerSpinner.setVisibility(View.VISIBLE);
		brokerAdapter.setSelectedIndex(brokerIndex);
		brokerSpinner.setAdapter(brokerAdapter);
		//设置上次选中的券商
		if(brokerCode!=null){
			for(int i=0,l=brokerKeys.length;i<l;i++){
				if(brokerCode.equals(""+brokerKeys[i])){
					brokerIndex=i;
					break;
				}
			}
		}
		brokerSpinner.setSelection(brokerIndex,true);
		brokerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				brokerIndex=position;
				brokerAdapter.setSelectedIndex(brokerIndex);
				// Upserts the single selection row: it is updated when any row exists, and
				// otherwise inserted with both the code and the position.
				Cursor cursor=provider.query("select brokercode from brokers_selection limit 1",null);
				if(cursor!=null&&cursor.getCount()>0){
					Object[] object={""+brokerKeys[position]};
					provider.execSQL("update brokers_selection set brokercode=?",object);
				}else{
					Object[] object={""+brokerKeys[position],position};
					provider.execSQL("insert into brokers_selection(brokercode, borkerindex) values(?, ?)",object);
				}
				cursor.close();		
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	/**
	 * Returns one drawable resource id per entry in brokerKeys, which must already hold at least
	 * length entries. A blank key maps to "TSCI". Example: key "ABC" looks up drawable "abc", and
	 * key " " looks up "tsci".
	 */
	private int[] getSpinnerIcon(int length){
		int[] icons=new int[length];
		for(int i=0;i<length;i++){
			String brokerKey=""+brokerKeys[i];
			if(brokerKey.trim().equals("")){
				brokerKey="TSCI";
			}
			brokerKey=brokerKey.toLowerCase();
			icons[i]=GlobalUtil.getResourcesID(res, brokerKey, "drawable");
		}
		return icons; 
	}
	/**
	 * Sets the labels and checkbox for the three modes: instant in market-or-trade mode shows the
	 * trade-server row and trade labels; delayed in that mode hides the row; plain market mode
	 * offers to remember the password. It then rebuilds GlobalUtil.serverList and binds it to the
	 * server spinner.
	 */
	private void initMarketServerInfo(int serverType){
		if(serverType==1&&GlobalUtil.marketortradelogin){
			pwdCheckBox.setChecked(false);
			pwdCheckBox.setText(GlobalUtil.getResourcesID(res, "keep_id", "string"));
			// The box is pre-checked only when a trade user name was saved and the current broker
			// key is one of those accepted by isYTHtype.
			if(trade_loginName!=null&&isYTHtype()){
				pwdCheckBox.setChecked(true);
			}
			tradeServerTableRow.setVisibility(View.VISIBLE);
			LoginIdTextView.setText(GlobalUtil.getResourcesID(res, "trade_login_id_marketlogin", "string"));//交易登录帐号
			LoginPwdTextView.setText(GlobalUtil.getResourcesID(res, "trade_login_pwd_marketlogin", "string"));//交易登录密码
		}else if(serverType==0&&GlobalUtil.marketortradelogin){
			pwdCheckBox.setChecked(false);
			pwdCheckBox.setText(GlobalUtil.getResourcesID(res, "keep_id", "string"));
			if(trade_loginName!=null&&isYTHtype()){
				pwdCheckBox.setChecked(true);
			}
			tradeServerTableRow.setVisibility(View.GONE);
			LoginIdTextView.setText(GlobalUtil.getResourcesID(res, "login_id", "string"));
			LoginPwdTextView.setText(GlobalUtil.getResourcesID(res, "login_pwd", "string")); 
		}else{
			pwdCheckBox.setText(GlobalUtil.getResourcesID(res, "keep_pwd", "string"));
			if(loginName!=null && loginPwd!=null){
				pwdCheckBox.setChecked(true);
			}
			tradeServerTableRow.setVisibility(View.GONE);
			LoginIdTextView.setText(GlobalUtil.getResourcesID(res, "login_id", "string"));
			LoginPwdTextView.setText(GlobalUtil.getResourcesID(res, "login_pwd", "string"));
		}
		// Saved before the list is built, because the spinner listener below reads
		// this.serverType.
		this.serverType=serverType;
		int realTime=0;
		if(serverType==1){
			realTime=1;
		}
		GlobalUtil.serverList.clear();
		// In market-or-trade mode there is no filter, except with broker key TFS in delayed mode.
		// Outside that mode the list is always filtered by realTime=serverType. Example: mode on,
		// key "TFS", serverType 0 gives "where realTime=0".
		String where=GlobalUtil.marketortradelogin&&(!"TFS".equals(GlobalUtil.currBrokerKey)||(0!=serverType))?"":"where realTime="+serverType;
		Cursor cursor=provider.query("select servername,serverip,serverport,realTime from info_servers "+where+" order by sid",null);
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			int length=cursor.getCount();
			for(int i=0;i<length;i++){
				ServerInfo si=new ServerInfo();
				si.serverName=cursor.getString(0);
				// A stored name may hold two names split by "|". Language 1 takes the part before
				// the bar and any other language the part after. Example: "A|B" gives "A" when
				// language is 1, and "B" otherwise.
				if(si.serverName!=null){
					int index=si.serverName.indexOf("|");
					if(index>=0){
						if(GlobalUtil.language==1){
							si.serverName=si.serverName.substring(0,index);
						}else{
							si.serverName=si.serverName.substring(index+1);
						}
					}
				}
				si.serverIp=cursor.getString(1);
				si.serverPort=cursor.getInt(2);
				si.realTime=cursor.getInt(3);
				GlobalUtil.serverList.add(si);
				cursor.moveToNext();
			}
		}else{
			// Fallback entries have the form ip|port|name|realTime. Each one needs three '|'
			// separators, or substring throws on index -1.
			serverValues=res.getStringArray(GlobalUtil.getResourcesID(res, "server_values_all","array"));
			for(int i=0;i<serverValues.length;i++) {
				ServerInfo si=new ServerInfo();
				String s=serverValues[i].toString();
				int start=0;
				int index=s.indexOf("|",start);
				si.serverIp=s.substring(start,index);
				start=index+1;

				index=s.indexOf("|",start);
				si.serverPort=NumberUtil.getInt(s.substring(start,index),7709,10);
				start=index+1;

				index=s.indexOf("|",start);
				si.serverName=s.substring(start,index);
				start=index+1;

				si.realTime=NumberUtil.getInt(s.substring(start),0,10);
				// Applies the same filter as the SQL where clause above, in memory.
				if(GlobalUtil.marketortradelogin){
					if(!"TFS".equals(GlobalUtil.currBrokerKey)||(0!=serverType)){
						GlobalUtil.serverList.add(si);
					}else if(si.realTime==realTime){
						GlobalUtil.serverList.add(si);
					}
				}else{
					if(si.realTime==realTime){
						GlobalUtil.serverList.add(si);
					}
				}
			}
		}
		cursor.close();
		Spinner spinner=(Spinner)findViewById(GlobalUtil.getResourcesID(res, "ServerList", "id"));
		ArrayAdapter<ServerInfo> adapter=new ArrayAdapter<ServerInfo>(this,android.R.layout.simple_spinner_item,GlobalUtil.serverList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Keeps a saved index valid after the list shrinks. Example: a saved index of 5 with 3
		// servers becomes 0.
		if(marketServerIndex>=GlobalUtil.serverList.size()){
			marketServerIndex=0;
		}
		spinner.setSelection(marketServerIndex,true);
		// The id and password fields are editable in instant market-or-trade mode, or when the
		// selected server is real-time. Delayed servers log in with empty strings (see run()), so
		// their fields are locked.
		if(GlobalUtil.marketortradelogin&&this.serverType==1 ){
			setEnabled(true); 
		}else{
			if(GlobalUtil.serverList.get(marketServerIndex).realTime==1){
				setEnabled(true); 
			}else{
				setEnabled(false);
			}
		}
		// Reapplies the same editability rule on each selection and records the new market server
		// index.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(GlobalUtil.marketortradelogin&&LoginActivity.this.serverType==1 ){
					setEnabled(true); 
				}else{
					int realTime=GlobalUtil.serverList.get(position).realTime;
					if(realTime==1){
						setEnabled(true);
					}else{
						setEnabled(false);
					}
				}
				marketServerIndex=position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	/**交易服务器列表*/
	private void initTradeServerInfo(){
		// Rebuilds GlobalUtil.tradeServerList from trade_servers. If that table has no rows, it
		// uses a resource array named by the broker prefix, with the UAT variant when ISUAT is
		// set. The spinner selection is kept in the "Index" preference.
		GlobalUtil.tradeServerList.clear();

		Cursor cursor=provider.query("select servername,serverip,serverport from trade_servers order by sid",null);
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			int length=cursor.getCount();
			for(int i=0;i<length;i++){
				ServerInfo si=new ServerInfo();
				si.serverName=cursor.getString(0);
				if("CPY".equals(GlobalUtil.currBrokerKey)&&GlobalUtil.language==2){//language为2则为繁体中文
					si.serverName=GlobalUtil.getFantiCPY(si.serverName);
				}
				si.serverIp=cursor.getString(1);
				si.serverPort=cursor.getInt(2);
				GlobalUtil.tradeServerList.add(si);
				cursor.moveToNext();
			}
		}else{
			String[] arrays;
				if(GlobalUtil.ISUAT){//判断是否是uat版本
					arrays = res.getStringArray(GlobalUtil.getResourcesID(res, GlobalUtil.currBrokerPrefix + "trade_serverlist_uat", "array"));
				}else{
					arrays = res.getStringArray(GlobalUtil.getResourcesID(res, GlobalUtil.currBrokerPrefix + "trade_serverlist", "array"));
				}
			for(int i=0;i<arrays.length;i++){
				ServerInfo si=new ServerInfo();
				// Fallback entries have the form ip|port|name. Two '|' separators are needed, and
				// the name is the rest of the text.
				String s=arrays[i].toString();
				int start=0;
				int index=s.indexOf("|",start);
				si.serverIp=s.substring(start,index);
				start=index+1;

				index=s.indexOf("|",start);
				si.serverPort=NumberUtil.getInt(s.substring(start,index),7709,10);
				start=index+1;

				si.serverName=s.substring(start);

				if("CPY".equals(GlobalUtil.currBrokerKey)&&GlobalUtil.language==2){
					si.serverName=GlobalUtil.getFantiCPY(si.serverName);
				}
				GlobalUtil.tradeServerList.add(si);
			}
		}
		cursor.close();
		Spinner spinner=(Spinner)findViewById(GlobalUtil.getResourcesID(res, "TradeServerList", "id"));
		ArrayAdapter<ServerInfo> adapter=new ArrayAdapter<ServerInfo>(this,android.R.layout.simple_spinner_item,GlobalUtil.tradeServerList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Keeps the restored index within range of the rebuilt list, falling back to 0.
		if(tradeServerIndex>=GlobalUtil.tradeServerList.size()){
			tradeServerIndex=0;
		}
		spinner.setSelection(tradeServerIndex,true);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				tradeServerIndex=position;
				// Saved so that initUserInfo and updateTradeServer can restore it. Both only
				// restore a non-zero value, because 0 is already the default.
				pref.edit().putInt("Index", tradeServerIndex).commit();//保存Index
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent){

			}
		});
	}
	/**
	 * Builds the shared progress dialog that the login button shows and that marketHandler or
	 * button2 dismiss. A dimAmount of 0.001 with FLAG_DIM_BEHIND leaves the screen behind almost
	 * undimmed.
	 */
	private void initProgressDialog(){
		progressDialog=new ProgressDialog(LoginActivity.this);
		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		progressDialog.setCancelable(false);
		WindowManager.LayoutParams params=progressDialog.getWindow().getAttributes();
		params.dimAmount=0.001f;
		progressDialog.getWindow().setAttributes(params);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Back closes the dialog even though it is not cancelable. The worker thread keeps
		// running, so marketHandler still reacts when its login finishes. Returning false lets the
		// key event go on to other handlers.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch(keyCode){
					case KeyEvent.KEYCODE_BACK:
						progressDialog.dismiss();
						break;
				}
				return false;
			}
		});
	}
	//初始化登录用户的信息
	private void initUserInfo(){
		// Loads the single saved userinfo row and applies the columns read below: user id,
		// password, server type, market index, language, usage, item count, interval, push flag
		// and broker index.
		Cursor cursor=provider.query("select userid,password,autologin,servertype,serverindex,server2index,language,usage,maxitems,interval,sizeindex,pushflag,int1 from userinfo limit 1",null);
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			loginId=cursor.getString(0);
			pwd=cursor.getString(1);
			// When a row exists, this overrides the serverType that onCreate set to 1 for
			// market-or-trade mode.
			serverType=cursor.getInt(3);
			marketServerIndex=cursor.getInt(4);
			int index=pref.getInt("Index",0);
			if(index!=0){
				tradeServerIndex=index;	
			}
			GlobalUtil.language=cursor.getInt(6);
			GlobalUtil.usage=cursor.getInt(7);
			GlobalUtil.max_items=cursor.getInt(8);
			GlobalUtil.interval_time=cursor.getInt(9);
			GlobalUtil.pushFlag=cursor.getInt(11);
			brokerIndex=cursor.getInt(12);
			// setLocale runs after the language is read, so the saved language sets the locale
			// before the layout is inflated in onCreate.
			GlobalUtil.setLocale(res);
			GlobalUtil.initStockMap();
		}
		cursor.close();
	}
	/**
	 * Passed to the reflected MarketTradeLogin constructor so that the implementation can report
	 * back. Every message is forwarded to that instance.
	 */
	public Handler tradeHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			marketTradeLogin.execHandleMessage(msg);
		}
	};
	MarketTradeLogin marketTradeLogin;
	/**
	 * True only when currBrokerKey exactly matches, case included, one of the ten listed keys. It
	 * decides whether a trade user name is remembered and pre-filled.
	 */
	private boolean isYTHtype(){
		 return GlobalUtil.currBrokerKey.equals("QLI")||GlobalUtil.currBrokerKey.equals("CIS")
			||GlobalUtil.currBrokerKey.equals("CSS")||GlobalUtil.currBrokerKey.equals("GDS")
			||GlobalUtil.currBrokerKey.equals("TFS")||GlobalUtil.currBrokerKey.equals("CTS")
			||GlobalUtil.currBrokerKey.equals("CPY")||GlobalUtil.currBrokerKey.equals("GTC")||GlobalUtil.currBrokerKey.equals("FFG")
			||GlobalUtil.currBrokerKey.equals("YXS");
	}
	/**
	 * Runs on a worker thread. It reads the server at the current marketServerIndex, which the
	 * delayed-server button may have just changed.
	 */
	public void run() {
		ServerInfo serverInfo=GlobalUtil.serverList.get(marketServerIndex);
		if(what==0){
			// Trade login: the class named by the resource string is loaded and built with (this
			// activity, tradeServerIndex, tradeHandler), and is given the raw loginId and pwd. Its
			// results go through tradeHandler, not marketHandler. Exceptions are only printed.
			if(serverType!=0&&GlobalUtil.marketortradelogin){
				try {
					Class tradeladdingls=Class.forName(
							res.getString(GlobalUtil.getResourcesID(res,GlobalUtil.tradeMarketTradeLoginImpl,"string"))
					);
					Constructor tradeladdinglsConstructor=tradeladdingls.getConstructor(new Class[]{getClass(),int.class,Handler.class});
					marketTradeLogin=(MarketTradeLogin)tradeladdinglsConstructor.newInstance(new Object[]{LoginActivity.this,tradeServerIndex,tradeHandler});
					marketTradeLogin.execLogin(loginId,pwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				dataService=DataService.getInstance(marketServerIndex);
				// Delayed servers take empty credentials. Real-time servers take fullId, which
				// already carries the broker prefix added in onClick.
				if(serverInfo.realTime==0){
					state=dataService.login("","","");
				}else{
					state=dataService.login(fullId,pwd,"");
				}
				marketHandler.sendEmptyMessage(0);
			}
		}else{
			dataService=DataService.getInstance(marketServerIndex);
			if(serverInfo.realTime==0){
				state=dataService.login("","","");
			}else{
				if("ECG".equalsIgnoreCase(GlobalUtil.currBrokerKey)){
					state=dataService.loginMD5(fullId,GlobalUtil.currBrokerKey,md5Pwd,"");
				}else if("GDS".equalsIgnoreCase(GlobalUtil.currBrokerKey)&&9==mdf_type){
					// With an empty id the handler is posted without a new login. marketHandler
					// then reports whatever code state still holds.
					if(fullId==null||fullId.equals("")){
						marketHandler.sendEmptyMessage(0);
						return;
					} 
					state=dataService.loginGroup(fullId, pwd, "");
				}else if("CPY".equalsIgnoreCase(GlobalUtil.currBrokerKey)&&9==mdf_type){
					if(fullId==null||fullId.equals("")){
						marketHandler.sendEmptyMessage(0);
						return;
					} 
					state=dataService.loginGroup(fullId, pwd, "");
				}else if("CIS".equalsIgnoreCase(GlobalUtil.currBrokerKey)&&9==mdf_type){
					if(fullId==null||fullId.equals("")){
						marketHandler.sendEmptyMessage(0);
						return;
					} 
					state=dataService.loginGroup(fullId, pwd, "");
				}else if("QLI".equalsIgnoreCase(GlobalUtil.currBrokerKey)&&9==mdf_type){
					if(fullId==null||fullId.equals("")){
						marketHandler.sendEmptyMessage(0);
						return;
					} 
					state=dataService.loginGroup(fullId, pwd, "");
				}else if("CSS".equalsIgnoreCase(GlobalUtil.currBrokerKey)||GlobalUtil.currBrokerKey.equals("CTS")||
						"GDS".equalsIgnoreCase(GlobalUtil.currBrokerKey)||"GTC".equalsIgnoreCase(GlobalUtil.currBrokerKey)||
						"FFG".equalsIgnoreCase(GlobalUtil.currBrokerKey)||GlobalUtil.currBrokerKey.equals("YXS")){
					if(fullId==null||fullId.equals("")){
						marketHandler.sendEmptyMessage(0);
						return;
					}
					// Normalises the id: a leading '.' is removed, and an id with no '.' at index
					// 3 gets "KEY." in front. Example: "12345" with key "CSS" becomes "CSS.12345".
					// An id that already has a three-letter prefix passes unchanged.
					if(fullId.startsWith(".")){
						fullId=fullId.substring(1);
					}else if(fullId.length()<=3||fullId.charAt(3)!='.'){
						if(!"".equals(GlobalUtil.currBrokerKey)&&!"TSCI".equals(GlobalUtil.currBrokerKey)){
							fullId=GlobalUtil.currBrokerKey+"."+fullId;
						}else if(!"".equals(brokerKeys[brokerIndex])&&!"TSCI".equals(brokerKeys[brokerIndex])){
							fullId = brokerKeys[brokerIndex] + "." + fullId;
						}
					}
					state=dataService.loginTrade(fullId, pwd, "");
				}else{
					state=dataService.login(fullId,pwd,"");
				}
			}
			marketHandler.sendEmptyMessage(0);
		}
	}

	final void modUserInfo() { 
		// Stored globally so that later screens know whether the session is delayed.
		if (GlobalUtil.serverList.get(marketServerIndex).realTime == 0) {
			GlobalUtil.isDelayedService = true;
		} else {
			GlobalUtil.isDelayedService = false;
		}
		// The query only tells whether a row exists: an existing row is updated, and otherwise a
		// row is inserted.
		Cursor cursor = provider.query("select userid,password,autologin from userinfo limit 1", null);

		if (cursor!=null&&cursor.getCount() > 0) {
			// The password is always saved as ''. The user id is kept only when the checkbox is
			// ticked (instant market-or-trade mode) or when the service is real-time. Otherwise it
			// is cleared.
			if(serverType==1&&GlobalUtil.marketortradelogin){
				if (pwdCheckBox.isChecked()) {
					provider.execSQL("update userinfo set userid=?,password='',servertype=" + serverType + ",serverindex=" + marketServerIndex+",int1="+brokerIndex,
							new Object[]{loginId});
				} else {
					provider.execSQL("update userinfo set userid='',password='',servertype=" + serverType + ",serverindex=" + marketServerIndex+",int1="+brokerIndex);
				}
			}else{
				if (GlobalUtil.isDelayedService == false) {
					provider.execSQL("update userinfo set userid=?,password='',servertype=" + serverType + ",serverindex=" + marketServerIndex+",int1="+brokerIndex,
							new Object[]{loginId});
				}else{
					// The delayed update leaves int1, the saved broker index, as it was.
					provider.execSQL("update userinfo set userid='',password='',servertype=" + serverType + ",serverindex=" + marketServerIndex);
				}
			}
			cursor.close();
		} else {
			// First save only: the language is set to 1 for a zh-CN default locale and to 2 for
			// any other locale.
			String currentLang = Locale.getDefault().toLanguageTag();
			if (currentLang != null) {
				if ("zh".equals(Locale.getDefault().getLanguage()) && "CN".equals(Locale.getDefault().getCountry())) {
					GlobalUtil.language = 1;
				} else {
					GlobalUtil.language = 2;
				}
			}
			if(serverType==1&&GlobalUtil.marketortradelogin){
				if (pwdCheckBox.isChecked()) {
				provider.execSQL("insert into userinfo(userid,password,autologin,servertype,serverindex,language,maxitems,interval,pushflag,int1) values(?, '',0," + serverType + "," + marketServerIndex + "," +
							GlobalUtil.language + ",30,30,1,"+brokerIndex+");", new Object[]{loginId});
				}else{
					provider.execSQL("insert into userinfo(userid,password,autologin,servertype,serverindex,language,maxitems,interval,pushflag,int1) values('', '',0," + 
							serverType + "," + marketServerIndex + "," +
							GlobalUtil.language + ",30,30,1,"+brokerIndex+");");
				}
			}else{
			   
				if (GlobalUtil.isDelayedService == false) {
					provider.execSQL("insert into userinfo(userid,password,autologin,servertype,serverindex,language,maxitems,interval,pushflag,int1) values(?, '',0," + serverType + "," + marketServerIndex + "," +
							GlobalUtil.language + ",30,30,1,"+brokerIndex+");", new Object[]{loginId});
				} else { 
					// The delayed insert writes the index to server2index instead of serverindex,
					// and leaves userid and int1 unset.
					provider.execSQL("insert into userinfo(servertype,server2index,language,maxitems,interval,pushflag) values(" + serverType +
							"," + marketServerIndex + "," + GlobalUtil.language + ",30,30,1);");
				} 
			}
			cursor.close();
			// Default choices are added only when the userinfo row is first created.
			Tools.addDefaultChoice(this); 
		}  
	}
	/**
	 * Runs on the UI thread from the confirm dialog. On success it starts again from the first
	 * server and rebuilds the list for a type of 0 or 1, then closes the dialog and shows the
	 * result.
	 */
	final void updateMarketServer(){
		int msgId=-1;
		if(GlobalUtil.updateMarketServer(LoginActivity.this)){
			marketServerIndex=0;
			if(serverType==1){
				initMarketServerInfo(serverType);
			}else if(serverType==0){
				initMarketServerInfo(serverType);
			}
			msgId=GlobalUtil.getResourcesID(res, "market_server_update_success", "string");
		}else{
			msgId=GlobalUtil.getResourcesID(res, "market_server_update_fail", "string");
		} 
		confirmDialog.dismiss();
		Toast.makeText(LoginActivity.this,msgId,Toast.LENGTH_SHORT).show();
	}
	/**
	 * Runs on a worker thread, because it makes a blocking HTTP call and writes to the database.
	 * It returns without a change when there is no server address or no response.
	 */
	final void updateTradeServer(String prefix){
		if (GlobalUtil.ServerAddress == null||"".equals(GlobalUtil.ServerAddress.trim())) {
			return;
		}
		String updateUrl;
		if(GlobalUtil.ISUAT){
			updateUrl =res.getString(GlobalUtil.getResourcesID(res, prefix+"trade_server_update_url_uat", "string")); 
		}else{
			updateUrl =res.getString(GlobalUtil.getResourcesID(res, prefix+"trade_server_update_url", "string"));
		}
		HttpConn http = new HttpConn();
		String result = http.getInput(updateUrl);
		if (result == null) {
			return;
		}
		String contentNew = result;
		try {
			// Reinterprets the characters of the response, taken as ISO-8859-1 bytes, as GBK text.
			// If that fails, the raw string is used.
			contentNew = new String(result.getBytes("ISO-8859-1"), "GBK");
		} catch (Exception e) {

		}
		String webPageStr = contentNew;
		String pageText;
		int p=0;
		int ck=0;

		// The whole page is lower-cased, so the marker, the keys and the saved values are all
		// lower case.
		pageText = webPageStr.toLowerCase();
		p=pageText.indexOf("cms_server_");
		// Existing rows are deleted only when at least one "cms_server_" marker is present, so an
		// unrelated page leaves the table unchanged.
		if(p>=0){
			provider.execSQL("delete from trade_servers");
		}
		// Each section runs from the end of one marker to the start of the next, and the last
		// section runs to the end of the text. Example: "cms_server_a…cms_server_b…" gives the
		// sections "a…" and "b…", then e=-1 ends the loop.
		while(p>=0){
			int s=p+"cms_server_".length();
			int e=pageText.indexOf("cms_server_",s);
			String section;
			if(e>s){
				section=pageText.substring(s,e);
			}else{
				section=pageText.substring(s);
				e=-1;
			}
			section=StringUtil.delBlank(section);//删除空格
			//解析指定键
			String front = getProperty(section, "key");
			String name = getProperty(section, "servername");
			String ip = getProperty(section, "serverip");
			String port = getProperty(section, "serverport");
			// A section is saved only when it has a name, an ip and a port. An entry whose ip and
			// port are already in the table is skipped. Since the table was just emptied, this
			// only catches repeats within the same page.
			if(!"".equals(name)&& !"".equals(ip)&& !"".equals(port)){
				//经纪商同名不同，端口可能相同
				Cursor cursor = provider.query("select servername,serverip,serverport from trade_servers where serverip=? and serverport=?",new String[]{ip, port});
				//没有查到,添加新的内容
				if(cursor==null || cursor.getCount()==0){
					ck++;
					provider.execSQL("insert into trade_servers(serverkey,servername,serverip,serverport) values(?, ?, ?, ?);",
							new Object[]{front, name, ip, port});
					// Toasts must be posted to the UI thread from here. One toast appears for each
					// row inserted.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LoginActivity.this, "更新交易服务器成功", Toast.LENGTH_SHORT).show();
						}
					});
				}
				cursor.close();
			}
			p=e;
		}
		// Only when rows were inserted: restore the saved trade index and rebuild the spinner on
		// the UI thread.
		if(ck>0){
			int index=pref.getInt("Index",0);
			if(index!=0){
				tradeServerIndex=index;	
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initTradeServerInfo();
				}
			});
		}
	}
	
	/**
	 * Does nothing for a null or empty map. Otherwise it drops and recreates brokersinfo, so the
	 * table ends up holding only the codes in this map.
	 */
	final void saveBrokersInfo(BrokersInfoMap brokersEntitiesMap){
		if(brokersEntitiesMap==null||brokersEntitiesMap.getBrokersCodeList().size()<=0){
			return;
		}
		provider.execSQL("drop table if exists brokersinfo");
		provider.execSQL("create table if not exists brokersinfo(sid integer primary key autoincrement,brokercode varchar(10),brokername_chs varchar(100),brokername_cht varchar(100),brokericon blob);");
		for(int i=0,l=brokersEntitiesMap.getBrokersCodeList().size();i<l;i++){
			String key=brokersEntitiesMap.getBrokersCodeList().get(i);
			byte[] icon=brokersEntitiesMap.getIcon(key);
			String chsName=brokersEntitiesMap.getName(key,1);
			String chtName=brokersEntitiesMap.getName(key,2);
			// Because the table has just been recreated, an existing row is found only when a code
			// appears twice in the code list. The later entry then updates the earlier one.
			Cursor cursor=provider.query("select brokercode from brokersinfo where brokercode=? limit 1",new String[]{key});
			if(cursor!=null&&cursor.getCount()>0){
				Object[] object={chsName,chtName,icon,key};
				provider.execSQL("update brokersinfo set brokername_chs=?, brokername_cht=?, brokericon=? where brokercode=?",object);
			}else{
				Object[] object={key,chsName,chtName,icon};
				provider.execSQL("insert into brokersinfo(brokercode, brokername_chs, brokername_cht, brokericon) values(?, ?, ?, ?)",object);
			}
			cursor.close();
		}
	}
	/**
	 * Returns null when the table is missing or has no rows, which makes initBrokerList use the
	 * resource arrays. Rows with a null code or a null icon are skipped. If every row is skipped,
	 * the result is a non-null empty map.
	 */
	private BrokersInfoMap loadBrokersInfoFromDB(){
		BrokersInfoMap brokersMap=null;
		if(provider.isTableExits("brokersinfo")){
			Cursor cursor=provider.query("select brokercode, brokername_chs, brokername_cht, brokericon from brokersinfo",null);
			if(cursor!=null&&cursor.getCount()>0){
				brokersMap=new BrokersInfoMap();
				while(cursor.moveToNext()){
					String brokerCode=cursor.getString(0);
					String brokerNameChs=cursor.getString(1);
					String brokerNameCh=cursor.getString(2);
					byte[] icon=cursor.getBlob(3);
				    if(brokerCode!=null&&icon!=null){
						brokersMap.putName(brokerCode,brokerNameChs,1);
						brokersMap.putName(brokerCode,brokerNameCh,2);
						brokersMap.putIcon(brokerCode,icon);
					}
				}
			}
			cursor.close();
		}
		return brokersMap;
	}
	/**
	 * Makes a blocking HTTP fetch of the broker list as XML. It returns null when there is no
	 * server address, when the response is null or empty, or when any exception occurs during
	 * parsing or download.
	 */
	final BrokersInfoMap loadBrokersInfoFromWeb(){
		if(GlobalUtil.ServerAddress==null||"".equals(GlobalUtil.ServerAddress.trim())){
			return null;
		}
		HttpConn http=new HttpConn();
		BrokersInfoMap brokersEntitiesMap=new BrokersInfoMap();
		String xml="";
		try {
			String updateUrl=res.getString(GlobalUtil.getResourcesID(res,"trade_brokers_update_url","string"));
			xml=http.getInput(updateUrl);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		try {  
			if(xml==null||"".equals(xml)){//brokerXML为null或者空
				System.out.println("~~~~~~~~~~~~~~brokerXML is null~~~~~~~~~~~~~~~~~~~");
				return null;
			}
			// Drops any text before the first '<' and reinterprets the rest as UTF-8. A response
			// without '<' throws here and the method returns null.
			xml=xml.substring(xml.indexOf("<"),xml.length());
			String contentNew=new String(xml.getBytes("ISO-8859-1"),"UTF-8");
			XmlPullParser xmlPullParser=Xml.newPullParser();
			xmlPullParser.setInput(new StringReader(contentNew));
			int eventType=xmlPullParser.getEventType();
			String brokerCode=null;//券商代码
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String tagName=xmlPullParser.getName();
						if("brokers".equals(tagName)){
							xmlPullParser.getAttributeValue(0);
						}
						// A <broker> element clears the current code, so its <chs> and <cht> names
						// are stored only after its <key> has been read. They are saved as
						// language 1 and language 2 names.
						if("broker".equals(tagName)){
							brokerCode=null;
						}else if("key".equals(tagName)){
							// nextText moves the parser to the matching end tag, and the next() at
							// the bottom of the loop continues past it.
							brokerCode=xmlPullParser.nextText();
						}else if("chs".equals(tagName)){
							if(brokerCode != null){
								brokersEntitiesMap.putName(brokerCode,xmlPullParser.nextText(),1);
							}
						}else if("cht".equals(tagName)){
							if(brokerCode != null){
								brokersEntitiesMap.putName(brokerCode,xmlPullParser.nextText(),2);
							}
						}
						break;
				}
				eventType=xmlPullParser.next();
			}
			String prefix=res.getString(GlobalUtil.getResourcesID(res,"trade_brokers_icon_url_prefix","string"));
			for(int i=0,l=brokersEntitiesMap.getBrokersCodeList().size(); i<l; i++){
				String key=brokersEntitiesMap.getBrokersCodeList().get(i);
				// The icon lookup uses the same naming as getSpinnerIcon: the lower-cased key, or
				// "tsci" for a blank key.
				String brokerKey=("".equals(key.trim())?"TSCI":key).toLowerCase();
				int brokerIconId=GlobalUtil.getResourcesID(res,brokerKey,"drawable");
				byte[] icon;
				try {
					// 本地有图标时不下载
					res.getDrawable(brokerIconId);
					icon=new byte[0];
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					// The icon is downloaded only when the local drawable lookup throws
					// NotFoundException. An empty array stored instead tells initBrokerList to
					// render the local drawable.
					icon=http.getInputBytes(prefix+key+".png");
				}
				brokersEntitiesMap.putIcon(key,icon);
			}
		} catch (Exception e) {
			e.printStackTrace();
			brokersEntitiesMap=null;
		}
		return brokersEntitiesMap;
	}

	/**
	 * @Description:重写onCreate()方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// res must be set before the GlobalUtil calls and the resource-id lookups below.
		res=getResources();
		GlobalUtil.updateMarketServer(this);//更新行情服务器
		GlobalUtil.updateTradeServer(this, GlobalUtil.currBrokerPrefix);//更新交易服务器
		GlobalUtil.updateUSTime(this, GlobalUtil.ServerAddress+"WebAPI/Api_est_time.aspx?");//获取美国 格林美东时间
		// Market-or-trade mode starts in instant mode, but initUserInfo replaces this with the
		// saved type when a userinfo row exists.
		if(GlobalUtil.marketortradelogin){
			serverType=1; 
		}   
		// provider and pref must exist before initUserInfo, which reads both.
		provider=new DBProvider(this);
		pref=PreferenceManager.getDefaultSharedPreferences(this);
		initUserInfo();
		setContentView(GlobalUtil.getResourcesID(res, "market_login", "layout"));
		brokerListLayout=(LinearLayout)findViewById(GlobalUtil.getResourcesID(res,"BrokerListLayout","id"));
		brokerListLayout.setVisibility(View.GONE);
		// The broker spinner is created in code and added to BrokerListLayout. Both stay hidden
		// until initBrokerList shows them.
		brokerSpinner=new ClickControlledSpinner(this);
		LinearLayout.LayoutParams brokerSpinnerParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
		brokerSpinner.setLayoutParams(brokerSpinnerParams);
		brokerSpinner.setVisibility(View.GONE);
		brokerListLayout.addView(brokerSpinner);
		tradeServerTableRow=(TableRow)findViewById(GlobalUtil.getResourcesID(res, "tradeServerTableRow", "id"));
		LoginIdTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "LoginIdView", "id"));
		LoginPwdTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "LoginPwdView", "id"));
		
		setTitle(String.format(res.getString(GlobalUtil.getResourcesID(res, "login_label", "string")),res.getString(GlobalUtil.getResourcesID(res, "app_name", "string"))));
		LinearLayout	topLayout=(LinearLayout)findViewById(GlobalUtil.getResourcesID(res,"topLinearLayout","id"));
		ToolBar topToolBar = new ToolBar(this, 0,null);
		topToolBar.setTitle(GlobalUtil.getResourcesID(res, "login_market_system","string"));//商业 非商业(延时)系统 
		topLayout.addView(topToolBar);
		instantRadio=(RadioButton)findViewById(GlobalUtil.getResourcesID(res, "InstantRadio","id"));
		delayRadio=(RadioButton)findViewById(GlobalUtil.getResourcesID(res, "DelayRadio","id"));
		instantRadio.setOnClickListener(this);
		delayRadio.setOnClickListener(this); 
		pwdCheckBox=(CheckBox)findViewById(GlobalUtil.getResourcesID(res, "KeepPwd", "id"));
		idEditText=(EditText)findViewById(GlobalUtil.getResourcesID(res,"LoginIdText","id"));
		pwdEditText=(EditText)findViewById(GlobalUtil.getResourcesID(res,"LoginPwdText","id"));
		loginName=pref.getString("userName",null);
		loginPwd=pref.getString("password",null);
		trade_loginName=pref.getString("tradeusername",null);
		// In market-or-trade mode only a remembered trade user name is filled in. In plain market
		// mode both the saved name and the password are filled in.
		if(GlobalUtil.marketortradelogin&&trade_loginName!=null&&isYTHtype()){
			idEditText.setText(trade_loginName);
			pwdCheckBox.setChecked(true);
		}else{	
			if(!GlobalUtil.marketortradelogin&&loginName!=null&&loginPwd!=null){
				pwdCheckBox.setChecked(true);
				idEditText.setText(loginName);
				pwdEditText.setText(loginPwd);
			}
		}
		// The broker chooser appears only when the current broker key is blank or TSCI; otherwise
		// the fixed broker label is shown. onResume reloads the key from resources after onCreate.
		if(GlobalUtil.currBrokerKey.trim().equals("") || "TSCI".equalsIgnoreCase(GlobalUtil.currBrokerKey.toUpperCase().trim())) {
			brokerSpinner.setOnClickMyListener(new ClickControlledSpinner.OnClickMyListener() {
				@Override
				public void onClick() {
					// Each click shows the wait dialog, then loads and saves the web list within
					// the same callback, then posts success or failure so that the list opens.
					brokerSpinnerHandler.sendEmptyMessage(UPDATE_BROKERS_SHOW_PROGRESS);
					BrokersInfoMap brokersInfoMap=loadBrokersInfoFromWeb();
					if(brokersInfoMap!=null&&brokersInfoMap.getBrokersCodeList().size()>0){
						saveBrokersInfo(brokersInfoMap);
						brokerSpinnerHandler.sendEmptyMessage(UPDATE_BROKERS_SUCCESS_AND_SHOW_LIST);
					}else{
						brokerSpinnerHandler.sendEmptyMessage(UPDATE_BROKERS_FAILED_AND_SHOW_LIST);
					}
				}
			});
			initBrokerList();
		}else{
			findViewById(GlobalUtil.getResourcesID(res,"quanshangTextView","id")).setVisibility(View.VISIBLE);
		}
		Button loginButton=(Button)findViewById(GlobalUtil.getResourcesID(res,"LoginOk","id"));
		loginButton.setOnClickListener(this);
		Button registButton=(Button)findViewById(GlobalUtil.getResourcesID(res,"LoginCancel","id"));
		registButton.setOnClickListener(this);
		View refreshServerButton=findViewById(GlobalUtil.getResourcesID(res, "RefreshServer", "id"));
		refreshServerButton.setOnClickListener(this); 
		// Delayed type: the id field loses focus to the container layout and broker choice is
		// disabled, because delayed logins send no credentials.
		if(serverType==0){
			delayRadio.setChecked(true);//延时

			idEditText.setSelected(false);
			idEditText.clearFocus();
			findViewById(GlobalUtil.getResourcesID(res,"Login_LinearLayout","id")).requestFocus();
			brokerSpinner.setEnabled(false);
			initMarketServerInfo(serverType);
		}else{//1
			instantRadio.setChecked(true);//商业
			initMarketServerInfo(serverType);
			brokerSpinner.setEnabled(true);
		}
		// In market-or-trade mode the radio labels use that mode's strings and the trade-server
		// list is loaded.
		if(GlobalUtil.marketortradelogin){
			instantRadio.setText(res.getString(GlobalUtil.getResourcesID(res, "marketortrade_select", "string")));
			delayRadio.setText(res.getString(GlobalUtil.getResourcesID(res, "market_select", "string")));
		}
		if(GlobalUtil.marketortradelogin){
			initTradeServerInfo();//交易服务器
		}
		// The ECG broker also gets a specific icon on the broker label.
		if("ECG".equalsIgnoreCase(GlobalUtil.currBrokerKey)){
			//设置券商图标
			TextView quanshangTextView=(TextView)findViewById(GlobalUtil.getResourcesID(res,"quanshangTextView","id"));
			Drawable spinnerIcon = res.getDrawable(GlobalUtil.getResourcesID(res, "yinghuang", "drawable"));
			quanshangTextView.setCompoundDrawablesWithIntrinsicBounds(spinnerIcon,null,null,null);
		}
		TextView quanShangTitle=(TextView)findViewById(GlobalUtil.getResourcesID(res,"quanShangTitle","id"));
		quanShangTitle.setVisibility(View.VISIBLE);
		quanShangTitle.setText(GlobalUtil.getResourcesID(res,"quanshang_title","string"));
		TextView quanshangTextView=(TextView)findViewById(GlobalUtil.getResourcesID(res,"quanshangTextView","id"));
		quanshangTextView.setText(GlobalUtil.getResourcesID(res,"quanshang_label","string"));
		if("GTJ".equalsIgnoreCase(GlobalUtil.currBrokerKey)){
			View LoginIdViewTip=findViewById(GlobalUtil.getResourcesID(res,"LoginIdViewTip","id"));
			LoginIdViewTip.setVisibility(View.VISIBLE);
		}
		// Must run before any login press, because the login flow and marketHandler show and
		// dismiss progressDialog.
		initProgressDialog();
		super.drawTradeTel(this);
	}
	/**
	 * Only the id and password fields are toggled; the other controls stay as they are.
	 */
	final void setEnabled(boolean enabled){
		idEditText.setEnabled(enabled);
		pwdEditText.setEnabled(enabled);
	}
	public void onClick(View view) {
		if(view.getId()==GlobalUtil.getResourcesID(res, "InstantRadio","id")){
			// Outside market-or-trade mode the index is reset because the list is filtered by type
			// and will change. In that mode the list may be unfiltered, so the index is kept.
			if(instantRadio.isChecked()){//商业
				if(!GlobalUtil.marketortradelogin){
					marketServerIndex=0;
				}
				initMarketServerInfo(1);
				brokerSpinner.setEnabled(true);
				initTradeServerInfo();
			}
		}else if(view.getId()==GlobalUtil.getResourcesID(res, "DelayRadio","id")){
			if(delayRadio.isChecked()){//延时
				if(!GlobalUtil.marketortradelogin){
					marketServerIndex=0;
				}
				initMarketServerInfo(0);
				idEditText.setSelected(false);
				idEditText.clearFocus();
				findViewById(GlobalUtil.getResourcesID(res,"Login_LinearLayout","id")).requestFocus();
				brokerSpinner.setEnabled(false);
			}
		}else if(view.getId()==GlobalUtil.getResourcesID(res,"LoginOk","id")){
			// Without a network connection only a toast is shown. Otherwise the credentials are
			// read, saved or forgotten, checked, and the login thread is started.
			if(Tools.checkNetWorkStatus(this)){
			what=0;
			loginId=idEditText.getText().toString().trim();
			pwd=pwdEditText.getText().toString().trim();
			
			// The first matching branch applies. In market-or-trade mode with a key accepted by
			// isYTHtype, only the user name is remembered. Otherwise ticking the box in instant
			// mode saves both name and password, and unticking it removes both.
			if(pwdCheckBox.isChecked() && GlobalUtil.marketortradelogin&&isYTHtype()){
				pref.edit().putString("tradeusername", loginId).commit();//保存登录名
			}else if(!pwdCheckBox.isChecked() && GlobalUtil.marketortradelogin&&isYTHtype()){
				pref.edit().remove("tradeusername").commit();
			}else if (pwdCheckBox.isChecked() && instantRadio.isChecked()){ 
				pref.edit().putString("userName", loginId).commit();//保存登录名
				pref.edit().putString("password", pwd).commit();//密码
			}else if(!pwdCheckBox.isChecked()){
				pref.edit().remove("userName").commit();
				pref.edit().remove("password").commit();
			}
			
			ServerInfo serverInfo=GlobalUtil.serverList.get(marketServerIndex);
			boolean errorFlag =false;
			// Empty fields block the login only where credentials are needed: an instant type in
			// market-or-trade mode, or a real-time server. Delayed servers accept empty fields.
			if(("".equals(loginId)||"".equals(pwd))){
				if(GlobalUtil.marketortradelogin){
					if(serverType!=0){
						errorFlag =true;
					}else if(serverInfo.realTime==1){
						errorFlag =true;
					}
				}else{
					if(serverInfo.realTime==1){
						errorFlag =true;
					}
				}
			}
			if(errorFlag){ //帐号密码为空!
				Toast toast=Toast.makeText(this, GlobalUtil.getResourcesID(res,"login_warning","string"),Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}else{
				// Builds fullId: a leading '.' means the rest is used as typed. Otherwise an id
				// without '.' at index 3 gets the broker prefix. Example: key blank, spinner
				// broker "ABC", id "12345" gives "ABC.12345", while "ABC.12345" is left unchanged.
				if(loginId.startsWith(".")){
					fullId=loginId.substring(1);
				}else if(loginId.length()<=3 ||(loginId.length()>3&&loginId.charAt(3)!='.')){
					if(!("".equals(GlobalUtil.currBrokerKey) || "TSCI".equals(GlobalUtil.currBrokerKey))){
						fullId=GlobalUtil.currBrokerKey+"."+loginId;
					}else if("".equals(brokerKeys[brokerIndex]) || "TSCI".equals(brokerKeys[brokerIndex])){
						fullId=loginId;
					}else{
						fullId=brokerKeys[brokerIndex]+"."+loginId;
					}
				}else{
					fullId=loginId;
				}
				progressDialog.show();
				new Thread(this).start();
			}
			}else{
				Toast toast=Toast.makeText(this, GlobalUtil.getResourcesID(res,"net_disconnect","string"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}
		}else if(view.getId()==GlobalUtil.getResourcesID(res,"RefreshServer","id")){
			confirmDialog();
		}else if(view.getId()==GlobalUtil.getResourcesID(res,"LoginCancel","id")){
			exit();
		}
	}

	/** 
	 * 重写系统activity定义的onResume()方法
	 */
	protected void onResume() { 
		// Reloads the broker key from resources and clears the reconnect counter and dialog flags
		// each time the screen comes back.
		GlobalUtil.currBrokerKey=res.getString(GlobalUtil.getResourcesID(res, "broker_key", "string"));
		GlobalUtil.isShutdownGuestDialogShow = false;//行情dialog是否弹出
		GlobalUtil.autoConnectFaildTimes = 0; //未连接重新次数
		GlobalUtil.isNetErrDialogShow = false;//网络问题弹出false
		super.onResume();
 
	}
 
	/**
	 * @Description:重写onKeyDown方法
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back is consumed and handled by the two-press exit; every other key goes to the default
		// handling.
		boolean b = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitBy2Click();
			b = true;
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}//end onKeyDown
	//发送属性
	final void sendProperties(){
		// Sends the device model, "Android" plus the OS release, the soft_type and version strings
		// and the broker_key resource. A DataService for the current market index is fetched when
		// no login has created one yet.
		String dtype=Build.MODEL;
		String dos="Android"+Build.VERSION.RELEASE;
		String filename=res.getString(GlobalUtil.getResourcesID(res, "soft_type", "string"));
		String version=GlobalUtil.softVersion=res.getString(GlobalUtil.getResourcesID(res, "version_text", "string"));
		if(dataService==null){
			dataService=DataService.getInstance(marketServerIndex);
		}
		if(dataService!=null){
			String brokerKey= res.getString(GlobalUtil.getResourcesID(res, "broker_key", "string"));
			dataService.sendProperties(dtype,dos,filename,version,brokerKey) ;
		}
	}
	@Override
	public void onInterrupted() {
		
	}
	@Override
	public void onNetworkResumed() {
		
	}
}
