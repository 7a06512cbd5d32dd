/*
 * At start the service list is loaded from the clientservices cache or the bundled asset, and
 * showServices renders it into servicesLayout as a title, an optional phone line and an optional
 * mail line per entry. Both sources are turned into a JSONObject of the same shape. Phone taps
 * either dial or insert into tradetelinfo, which is capped at ten rows; in add mode they insert at
 * once and go back. The update button refetches on a worker thread, rewrites the cache only when
 * the parse produced a "brokers" key, and hands the result to updateHandler on the UI thread to
 * redraw.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.common.market.service.HttpConn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;

/**
 * 客户服务界面: one entry per broker/service of the client-service list
 * {"brokers":{"broker":[{key,titlechs,titlecht,titleen,tel,mail}]}}, read from table
 * clientservices (code 'services'), else from the local copy (assets, same path as on the config
 * server); "update" reloads it from the config server. A number is dialled or added to the phone
 * list (tradetelinfo); opened with the extra isAdd (TradeTelActivity), a tap adds it and returns.
 */
public class ServiceActivity extends BaseActivity {
	/**
	 * The same relative path is used both under GlobalUtil.ServerAddress and inside the app's
	 * assets.
	 */
	static final String SERVICEPATH = "smx/mobile/service/services.xml";
	/**
	 * Key of the single clientservices row that holds the whole list as JSON text.
	 */
	private static final String ALLCODE = "services";
	Resources res;
	private boolean isAdd;
	private LinearLayout servicesLayout;

	/**
	 * Created while the activity is constructed, so it is bound to the UI thread and may touch
	 * views. A message whose obj is null means the refresh gave nothing to show, and it is ignored
	 * without a toast.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				showServices((JSONObject) msg.obj);
				Toast.makeText(ServiceActivity.this, GlobalUtil.getResourcesID(res, "update_client_service_affirm_success", "string"),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/** Reads the service list from the config server (fromServer) or the local copy; never null. */
	public static JSONObject updataClientService(String path, boolean fromServer) {
		// Starts empty so that a failure anywhere below still returns an object, but one without
		// the "brokers" key; updateServices relies on that key to tell success from failure.
		JSONObject json = new JSONObject();
		try {
			String contentStr;
			if (fromServer) {
				contentStr = new HttpConn().getInput(GlobalUtil.ServerAddress + path);
				// Each char of the fetched text becomes one byte under ISO-8859-1, and those bytes
				// are then decoded as UTF-8.
				contentStr = new String(contentStr.getBytes("ISO-8859-1"), "UTF-8");
			} else {
				contentStr = new String(readLocal(path), "UTF-8");
			}
			XmlPullParser parser = Xml.newPullParser();
			// Parsing starts at the first "<", so anything before it is dropped. With no "<" at
			// all, substring throws and the empty object is returned.
			parser.setInput(new StringReader(contentStr.substring(contentStr.indexOf("<"))));
			JSONArray brokerList = new JSONArray();
			JSONObject broker = null;
			// A flat event walk. A <broker> start opens an object, each start tag inside it
			// becomes a key with its trimmed text as the value, and </broker> appends the object.
			// Tags outside a broker, such as the wrapper, are skipped because broker is null
			// there. <broker><tel>123</tel></broker> becomes {"tel":"123"}, and a repeated tag
			// keeps its last value.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "broker".equals(parser.getName())) {
					broker = new JSONObject();
				} else if (type == XmlPullParser.START_TAG && broker != null) {
					broker.put(parser.getName(), parser.nextText().trim());
				} else if (type == XmlPullParser.END_TAG && "broker".equals(parser.getName())) {
					brokerList.put(broker);
					broker = null;
				}
			}
			// Wrapped as {"brokers":{"broker":[...]}}, the shape that showServices and the cache
			// expect.
			json.put("brokers", new JSONObject().put("broker", brokerList));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/** The image of the local copy as Base64 text, or "". */
	public static String getImageStr(String path) {
		try {
			// NO_WRAP keeps the Base64 text on one line; any failure to open or read the asset
			// gives "".
			return Base64.encodeToString(readLocal(path), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	private static byte[] readLocal(String path) throws Exception {
		// Assets are reached through BaseActivity.getCurrentActivity(), since these static methods
		// have no Context of their own.
		InputStream in = BaseActivity.getCurrentActivity().getAssets().open(path);
		byte[] data = StartActivity.readInputStream(in);
		in.close();
		return data;
	}

	/** The cached list, else the local copy (then cached). */
	private JSONObject loadServices() {
		DBProvider db = new DBProvider(this);
		// The first matching row is used. If its text is not valid JSON, the exception is logged,
		// json stays null and the local copy is read instead.
		Cursor cs = db.query("select jsonstr from clientservices where code=?", new String[] { ALLCODE });
		JSONObject json = null;
		try {
			if (cs.moveToFirst()) {
				json = new JSONObject(cs.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cs.close();
		if (json == null) {
			json = updataClientService(SERVICEPATH, false);
			// The local copy is cached, so later starts read the database rather than the asset.
			db.execSQL("insert into clientservices(code,jsonstr) values(?,?)", new Object[] { ALLCODE, json.toString() });
		}
		return json;
	}

	private void showServices(JSONObject json) {
		servicesLayout.removeAllViews();
		JSONObject brokers = json.optJSONObject("brokers");
		// An object without "brokers", such as the one a failed parse returns, gives an empty
		// page.
		JSONArray brokerList = brokers == null ? new JSONArray() : brokers.optJSONArray("broker");
		for (int i = 0; i < brokerList.length(); i++) {
			JSONObject broker = brokerList.optJSONObject(i);
			// The title follows the app language: titlechs for simplified, titlecht for
			// traditional and titleen for anything else.
			final String name = broker.optString(GlobalUtil.language == GlobalUtil.SIMPLE_CHINESE ? "titlechs"
					: GlobalUtil.language == GlobalUtil.TRADITIONAL_CHINESE ? "titlecht" : "titleen");
			TextView title = new TextView(this);
			title.setText(name);
			title.setTextSize(18);
			title.setPadding(5, 15, 5, 5);
			servicesLayout.addView(title);
			final String tel = broker.optString("tel");
			// optString returns "" for a missing key, so an entry without tel or mail shows only
			// its title.
			if (!"".equals(tel)) {
				TextView telView = new TextView(this);
				telView.setText(res.getString(GlobalUtil.getResourcesID(res, "hot_line", "string")) + tel);
				telView.setPadding(20, 10, 5, 10);
				telView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onTelClick(name, tel);
					}
				});
				servicesLayout.addView(telView);
			}
			final String mail = broker.optString("mail");
			if (!"".equals(mail)) {
				TextView mailView = new TextView(this);
				mailView.setText(mail);
				mailView.setPadding(20, 10, 5, 10);
				mailView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only the first item of the mail array (which 0) acts, by sending a
						// mailto: intent; the other items just close the dialog.
						new AlertDialog.Builder(ServiceActivity.this).setTitle(mail)
								.setItems(GlobalUtil.getResourcesID(res, "update_client_service_mailto_handle", "array"),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												if (which == 0) {
													startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mail)));
												}
											}
										}).show();
					}
				});
				servicesLayout.addView(mailView);
			}
		}
	}

	private void onTelClick(final String name, final String tel) {
		// In add mode no choice is offered: the tap inserts the number, and addTradeTel then
		// returns to the previous screen.
		if (isAdd) {
			addTradeTel(name, tel);
			return;
		}
		new AlertDialog.Builder(this).setTitle(name + ":" + tel)
				.setItems(GlobalUtil.getResourcesID(res, "update_client_service_tel_handle", "array"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									// The number is trimmed and its dashes removed before
									// dialling, so " 2-345-678" dials "2345678". ACTION_CALL
									// places the call directly and needs the CALL_PHONE
									// permission.
									startActivity(new Intent(Intent.ACTION_CALL,
											Uri.parse("tel:" + tel.trim().replaceAll("-", ""))));
								} else if (which == 1) {
									addTradeTel(name, tel);
								}
							}
						}).show();
	}

	/** Adds the number to the phone list, which holds at most 10 (as TradeTelActivity). */
	private void addTradeTel(String name, String tel) {
		DBProvider db = new DBProvider(this);
		Cursor cursor = db.query("select count(*) from tradetelinfo", null);
		// An empty result counts as zero rows. Once ten rows exist, nothing is inserted and a hint
		// is shown instead.
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		if (count >= 10) {
			Toast.makeText(this, GlobalUtil.getResourcesID(res, "trade_tel_clew_info", "string"), Toast.LENGTH_LONG).show();
			return;
		}
		db.execSQL("insert into tradetelinfo(name,tel) values(?,?)", new Object[] { name, tel });
		Toast.makeText(this, GlobalUtil.getResourcesID(res, "update_client_service_tel_success", "string"),
				Toast.LENGTH_LONG).show();
		// The screen closes after a successful insert only in add mode; from the dialog, the user
		// stays on the list.
		if (isAdd) {
			backToPrevActivity(true);
		}
	}

	/** Reloads the list from the config server and rewrites the cache. */
	private void updateServices() {
		// The network fetch and the database writes run on a new thread, and updateHandler carries
		// the result back to the UI thread.
		new Thread(new Runnable() {
			public void run() {
				JSONObject json = updataClientService(SERVICEPATH, true);
				Message msg = updateHandler.obtainMessage();
				// The cache is replaced, by a delete and then an insert that keep a single row
				// under the code, only when the fetch parsed into a "brokers" object. On failure
				// the old row stays, and the message goes out with a null obj, so there is no
				// toast and no redraw.
				if (json.has("brokers")) {
					DBProvider db = new DBProvider(ServiceActivity.this);
					db.execSQL("delete from clientservices where code=?", new Object[] { ALLCODE });
					db.execSQL("insert into clientservices(code,jsonstr) values(?,?)", new Object[] { ALLCODE, json.toString() });
					msg.obj = json;
				}
				updateHandler.sendMessage(msg);
			}
		}).start();
	}

	private void setMenuClickListener() {
		// Tab clicks on both bars are matched by comparing index with the string resource id of
		// each label.
		ToolBar toolBarTop = new ToolBar(this, 0, null);
		toolBarTop.setTitle(GlobalUtil.getResourcesID(res, "service_label", "string"));
		toolBarTop.setButtonText(GlobalUtil.getResourcesID(res, "update_client_service", "string"));
		toolBarTop.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			public void onTabClick(int index) {
				if (index == GlobalUtil.getResourcesID(res, "update_client_service", "string")) {
					new AlertDialog.Builder(ServiceActivity.this)
							.setMessage(GlobalUtil.getResourcesID(res, "update_client_service_affirm_message", "string"))
							.setPositiveButton(GlobalUtil.getResourcesID(res, "key_ok", "string"),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											updateServices();
										}
									})
							.setNegativeButton(GlobalUtil.getResourcesID(res, "key_cancel", "string"), null).show();
				}
			}
		});
		((LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"))).addView(toolBarTop);
		LinearLayout mLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		// The bottom bar is added only when the container has no children yet, so a bar already
		// there is left as it is.
		if (mLinearLayout.getChildCount() == 0) {
			ToolBar toolBarBottom = new ToolBar(this, 1, null);
			mLinearLayout.addView(toolBarBottom);
			toolBarBottom.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"),
					GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
			toolBarBottom.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_rank", "string"),
					GlobalUtil.getResourcesID(res, "menu_paihangbang1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")));
			toolBarBottom.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index", "string"),
					GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));
			toolBarBottom.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_inquiry", "string"),
					GlobalUtil.getResourcesID(res, "menu_geguziliao1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_geguziliao2", "drawable")));
			toolBarBottom.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"),
					GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
			toolBarBottom.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				public void onTabClick(int index) {
					Intent intent = new Intent();
					// REORDER_TO_FRONT brings an existing instance of the target activity forward
					// instead of starting a second one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					if (index == GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
						intent.setClass(ServiceActivity.this, ChoiceList.class);
						startActivity(intent);
					} else if (index == GlobalUtil.getResourcesID(res, "bottom_rank", "string")) {
						intent.setClass(ServiceActivity.this, RankList.class);
						startActivity(intent);
					} else if (index == GlobalUtil.getResourcesID(res, "bottom_index", "string")) {
						intent.setClass(ServiceActivity.this, IndexList.class);
						startActivity(intent);
					} else if (index == GlobalUtil.getResourcesID(res, "bottom_inquiry", "string")) {
						// The inquiry tab opens DetailTrend for the code "EHSI" through
						// StartForDetail.
						new StartForDetail().foward(ServiceActivity.this, "EHSI", null, DetailTrend.class, false);
					} else if (index == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
						backToPrevActivity(false);
					}
				}
			});
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = this.getResources();
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_service", "layout"));
		// isAdd is read before the list is drawn, because every phone tap checks it.
		isAdd = getIntent().getBooleanExtra("isAdd", false);
		servicesLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "ServicesLinearLayout", "id"));
		setMenuClickListener();
		// The first load runs synchronously on the UI thread from the database or the asset; only
		// refreshes go to the network.
		showServices(loadServices());
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
		super.drawTradeTel(this);
	}
}
