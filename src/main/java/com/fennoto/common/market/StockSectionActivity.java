/*
 * Shows a stock's information page in a WebView and a list of that stock's sections, and downloads
 * PDF links from the page before handing them to PDFActivity. onResume reads the code, name and
 * accuracy from the intent and builds the web page only when the code has changed. refreshUIData
 * shows the progress dialog and calls connectServer, which queries on a worker thread and reports
 * through uiHandler. On success, initSection fills the parallel ids/names arrays and showList
 * draws one table row per section. A PDF link goes shouldOverrideUrlLoading, then mhandler what 0,
 * then a download thread running SaveData and sava, then mhandler what 1. That thread shares file,
 * pdfname and isFinish with the main thread.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.StockSection;
import com.fennoto.common.market.model.StockSectionChildren;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import org.vudroid.pdfdroid.codec.a;

public class StockSectionActivity extends BaseActivity implements View.OnClickListener {
	//START【自选股】
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	private static final int FP = ViewGroup.LayoutParams.MATCH_PARENT;

	private Dialog menuDialog;

	/**
	 * Index of the highlighted row; keyUp and keyDown wrap it within row_length, and it is sent to
	 * SectionDetailActivity as "selected".
	 */
	private int row_selected = 0;

	/**
	 * Set from ids.length in showList; while it is zero the up and down keys do nothing.
	 */
	private int row_length = 0;

	/**
	 * ids and names are parallel arrays built together by initSection, so index i of each
	 * describes the same section.
	 */
	private int[] ids = null;

	private String[] names = null;

	/**
	 * -1 means no section has been opened; connectServer only queries while it is negative, and
	 * onResume resets it.
	 */
	private int currId = -1;

	/**
	 * Request and result object reused across refreshes; its state is set to 0 before each query
	 * and read as 1 for success.
	 */
	StockSection section;

	private final TableRow.LayoutParams tableParams = new TableRow.LayoutParams(FP, WC);

	/**
	 * Separator line one pixel high with 50 margins above and below; it is rebuilt in onResume and
	 * must exist before showList adds separators.
	 */
	private TableRow.LayoutParams viewParams;

	private DBProvider provider = null;

	String stockCode;

	String stockName;

	int accuracy;

	DataService dataService;

	Resources res;

	ProgressDialog progressDialog;

	/**
	 * Time of the last accepted row click; onClick ignores clicks that come within 2000 ms of it.
	 */
	private long timeCounter;

	//END【自选股】

	private static final String stockUrl = "http://f10.quotes.example/mobile/mob_Nav.aspx?Code=";//网址

	private static final String stockUrl_USA = "http://f10.quotes.example/mobile/us_error.html";//网址

	/**
	 * Last non-PDF link followed in the page, reloaded by onRestart; the empty start value means
	 * nothing is reloaded.
	 */
	String lastUrl = "";

	/**
	 * Compared in onResume so the web page is only rebuilt when a different code arrives.
	 */
	private String laststockCode = "";

	WebView webView;

	String pdfname = "";

	/**
	 * Built by getFilePathName with lastModified as key, so firstKey is the oldest file; files
	 * with equal times replace one another in the map.
	 */
	TreeMap tm;

	/**
	 * Written on the download thread by SaveData or sava, then read and cleared by mhandler what 1
	 * on the main thread.
	 */
	boolean isFinish = false;

	File file;

	/**
	 * Every downloaded PDF is stored directly in this folder; SaveData rejects any name that
	 * resolves elsewhere.
	 */
	private String fileDir = Environment.getExternalStorageDirectory() + "/SMXDown";//下载的地址

	private String Language = "";// 语言

	private String Version = "&Ver=1.0";//版本号

	/**
	 * what 0 carries a PDF URL in obj and starts the download; what 1 follows the download and
	 * opens the viewer if it finished.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					progressDialog.show();
					final String url = (String) msg.obj;
					// Downloads off the main thread, then posts what 1 back so the viewer is
					// started from the handler.
					Thread thread = new Thread() {
						public void run() {
							SaveData(url);
							progressDialog.dismiss();
							mhandler.sendEmptyMessage(1);
						}
					};
					thread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 1:
				Log.i("info_file.length()", (file != null ? file.length() : 0) + "");
				// A failed or skipped download leaves isFinish false, so no viewer opens; clearing
				// it keeps a later message from reopening the same file.
				if (isFinish) {
					Intent intent = new Intent(StockSectionActivity.this, PDFActivity.class);
					intent.putExtra("pdf", pdfname);
					isFinish = false;
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * what 0 means the query succeeded: the arrays are filled, the layout is inflated again and
	 * the rows are drawn; what 1 replaces the table with a no-information message.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initSection();
				// Inflating again gives an empty bottom bar, so showList's call to
				// setMenuClickListener rebuilds both bars and menuDialog.
				setContentView(GlobalUtil.getResourcesID(res, "market_stocksection", "layout"));
				showList();
				break;
			case 1:
				TableLayout tlayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,
						"Section_TableLayout", "id"));
				tlayout.removeAllViews();
				tlayout.setBackgroundResource(0);

				TextView text = new TextView(StockSectionActivity.this);
				text.setText(stockName + " : "
						+ res.getString(GlobalUtil.getResourcesID(res, "market_stocksection_nostockinfo", "string")));
				text.setTextColor(Color.RED);
				tlayout.addView(text);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		res = getResources();
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_stocksection", "layout"));

		// Language 2 selects "&Lan=Big" for the page URL; every other value selects "&Lan=CN".
		if (GlobalUtil.language == 2) {
			Language = "&Lan=Big";
		} else {
			Language = "&Lan=CN";
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one item so the menu key has a menu to open; onMenuOpened then shows menuDialog in
		// its place.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			keyUp();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			keyDown();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// The centre key opens the highlighted section, with the same extras as onClick; the
			// name goes under "stockname", not the "name" key that onResume reads.
			currId = ids[row_selected];
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(StockSectionActivity.this, SectionDetailActivity.class);
			Bundle b = new Bundle();
			b.putString("code", stockCode);
			b.putString("stockname", stockName);
			b.putInt("selected", row_selected);
			b.putInt("accuracy", accuracy);
			b.putIntArray("ids", ids);
			b.putStringArray("names", names);
			intent.putExtras(b);
			this.startActivity(intent);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuDialog != null) {
			menuDialog.show();
		}
		// menuDialog exists only after setMenuClickListener has built the bottom bar.
		return false;//false阻止系统菜单打开
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent it = getIntent();
		// Extras are read again on every resume; with none, the code and name become null and no
		// web page is loaded.
		if (null != it.getExtras()) {
			stockCode = it.getExtras().getString("code");
			stockName = it.getExtras().getString("name");
			accuracy = it.getExtras().getInt("accuracy");
		} else {
			stockCode = null;
			stockName = null;
			accuracy = 0;
		}

		// 【自选股】
		viewParams = new TableRow.LayoutParams(FP, 1);
		viewParams.topMargin = 50;
		viewParams.bottomMargin = 50;
		currId = -1;
		// A new progress dialog is made each resume; refreshUIData makes another before showing
		// it.
		initProgressDialog();

		// Returning with the same code keeps the page the user was browsing instead of reloading
		// the start page.
		if (stockCode != null && !stockCode.equals(laststockCode))//判断是否为同一个code 
		{
			setWebview();
			laststockCode = stockCode;
		}
		setMenuClickListener();

		super.drawTradeTel(this);

	}

	@Override
	protected void onRestart() {
		//加载上次访问的网页
		if (!lastUrl.equals("")) {
			// Runs only after a link has been followed, which also means setWebview has already
			// set webView.
			webView.loadUrl(lastUrl);
		}

		super.onRestart();
	}

	private void setWebview() {
		webView = (WebView) findViewById(GlobalUtil.getResourcesID(res, "webview", "id"));

		//设定支持JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);//设置显示缩放按钮

		// Start URL is stockUrl followed by the code, the language and the version; for code 00700
		// in CN the tail is "00700&Lan=CN&Ver=1.0".
		String url = stockUrl + stockCode + Language + Version;

		webView.loadUrl(url);
		WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//判断是否为PDF格式文件
				if (url.contains("Read_PDF.aspx") || url.contains(".PDF") || url.contains(".pdf")) {
					Message msg = new Message();
					msg.obj = url;
					msg.what = 0;
					mhandler.sendMessage(msg);
				} else {
					lastUrl = null;
					lastUrl = url;
					webView.loadUrl(url);
				}
				// Returning true means the WebView never navigates by itself; every link goes
				// through one of the two branches above.
				return true;
			}
		};

		webView.setWebViewClient(wvc);

		// Back steps through the page history while there is one; returning false otherwise lets
		// the activity handle back.
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean b = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (webView.canGoBack()) {
							webView.goBack();//返回上一页面
							b = true;
						}
					}
				}
				return b;
			}
		});

	}

	/**
	 * Rebuilds the whole table from ids and names; if ids is null or empty, only the toolbars are
	 * redrawn.
	 */
	final void showList() {
		
		//显示菜单
		 setMenuClickListener();
		
		if (ids != null && ids.length > 0) {
			row_length = ids.length;
			TableLayout tlayout = (TableLayout) this.findViewById(GlobalUtil.getResourcesID(res,
					"Section_TableLayout", "id"));
			tlayout.removeAllViews();

			// 根据字体高度设置每行的边距
			TextView textview = new TextView(this);
			Paint.FontMetrics fm = textview.getPaint().getFontMetrics();
			// Padding is derived from the font: a top of -28.5 and a descent of 7.2 give
			// ceil(35.7) = 36, halved by the shift to a margin of 18.
			int height = (int) Math.ceil(fm.descent - fm.top);
			int margin = height >> 1;

			for (int i = 0; i < row_length; i++) {
				// A separator goes before every row but the first, so n rows get n-1 lines.
				if (i > 0) {
					View view = new View(this);
					view.setBackgroundColor(Color.parseColor("#393939"));
					tlayout.addView(view, viewParams);
				}

				TableRow row = new TableRow(this);
				// The row id is its index, which onClick uses to look up the section in ids.
				row.setId(i);
				// The highlight shape depends on position: the first row gets the top shape, the
				// last the bottom shape, others the middle one; a single row gets the top shape.
				if (i == row_selected) {
					if (row_selected == 0) {
						row.setBackgroundResource(GlobalUtil.getResourcesID(res, "newground_select_top", "drawable"));
					} else if (row_selected == row_length - 1) {
						row.setBackgroundResource(GlobalUtil.getResourcesID(res, "newground_select_bottom", "drawable"));
					} else {
						row.setBackgroundResource(GlobalUtil.getResourcesID(res, "newground_select", "drawable"));
					}
				}

				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setWeightSum(1.0F);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FP, WC);
				layoutParams.weight = 1.0F;
				layout.setLayoutParams(layoutParams);

				TextView text_name = new TextView(this);
				text_name.setText(names[i]);
				text_name.setTextColor(Color.parseColor("#F2F2F2"));
				text_name.setTextSize(23);
				text_name.setPadding(margin, margin, 0, margin);
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(FP, WC);
				layoutParams2.weight = 1.0F;
				text_name.setLayoutParams(layoutParams2);
				layout.addView(text_name);

				ImageView image_expand = new ImageView(this);
				image_expand.setImageResource(GlobalUtil.getResourcesID(res, "expand", "drawable"));
				image_expand.setPadding(margin, 0, margin, 0);
				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(WC, WC);
				layoutParams3.gravity = Gravity.CENTER_VERTICAL;
				image_expand.setLayoutParams(layoutParams3);
				layout.addView(image_expand);

				row.addView(layout, new TableRow.LayoutParams(FP, WC, 1.0F));
				row.setOnClickListener(this);
				tlayout.addView(row, tableParams);
			}
		}
		super.drawTradeTel(this);
	}

	private void initProgressDialog() {

		Resources res = this.getResources();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		// The dialog cannot be cancelled by touch; the key listener below still dismisses it on
		// back.
		progressDialog.setCancelable(false);
		//设置背景变暗的程度
		setBackgroundDim(0.001f);

		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface Dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();

				}
				// Returning false lets the dialog go on handling the key after the dismiss.
				return false;
			}
		});

	}

	private void keyUp() {
		if (row_length == 0) {
			return;
		}
		// Adding row_length before the modulo keeps the index positive: from 0 with five rows, (0
		// - 1 + 5) % 5 = 4, the last row.
		row_selected = (row_selected - 1 + row_length) % row_length;
		// The layout is inflated again before showList redraws, so the new highlight starts from
		// empty views.
		setContentView(GlobalUtil.getResourcesID(res, "market_stocksection", "layout"));
		showList();
	}

	private void keyDown() {
		if (row_length == 0) {
			return;
		}
		// Wraps forward: from row 4 of five, (4 + 1) % 5 = 0.
		row_selected = (row_selected + 1) % row_length;
		setContentView(GlobalUtil.getResourcesID(res, "market_stocksection", "layout"));
		showList();
	}

	@Override
	public void onClick(View view) {
		// Row views carry their index as id; the check keeps other views' ids from indexing past
		// the end of ids.
		if (view.getId() < ids.length) {
			if ((System.currentTimeMillis() - timeCounter) > 2000) {
				row_selected = view.getId();
				currId = ids[row_selected];
				// Redraws first so the clicked row shows as highlighted before the detail screen
				// opens.
				showList();

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(this, SectionDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("code", stockCode);
				b.putString("stockname", stockName);
				b.putInt("selected", row_selected);
				b.putInt("accuracy", accuracy);
				b.putIntArray("ids", ids);
				b.putStringArray("names", names);
				intent.putExtras(b);
				this.startActivity(intent);

				// Set only after a launch, so the 2000 ms window starts at the last opened
				// section.
				timeCounter = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Copies each child's id and name into new arrays of the subList's size; index counts every
	 * pass, so the check always holds and both arrays are replaced.
	 */
	final void initSection() {
		int[] ids_temp = new int[section.subList.size()];
		String[] name_temp = new String[section.subList.size()];
		int index = 0;
		for (int i = 0; i < section.subList.size(); i++) {
			StockSectionChildren item = (StockSectionChildren) section.subList.get(i);
			ids_temp[i] = item.sectionId;
			name_temp[i] = item.sectionName;
			index++;
		}
		if (index == ids_temp.length) {
			ids = ids_temp;
			names = name_temp;
		}

	}

	@Override
	protected void refreshUIData() {
		// Called by BaseActivity; a new dialog is built and shown before the query starts.
		initProgressDialog();
		progressDialog.show();
		connectServer();
	}

	private void connectServer() {
		// Queries only while no section is open; otherwise the dialog is just dismissed.
		if (currId < 0) {
			if (null == section) {
				section = new StockSection();
			} else {
				// Reusing the section object means old children must be cleared, or new results
				// would add to them.
				section.subList.clear();
			}
			section.state = 0;
			section.reqCode = stockCode;

			dataService = DataService.getInstance(0);
			Thread thread = new Thread() {
				public void run() {
					// A new query is sent only while the shared service has no model in progress;
					// the finally block clears it again, even after a timeout.
					if (dataService.model == null) {
						GlobalUtil.modelLock = false;
						dataService.searchStockSection(section);
						//等待并读取数据
						try {
							Tools.waittingForResponse(section);
							// State 1 after the wait draws the list; any other state shows the
							// no-information message.
							if (section.state == 1) {
								uiHandler.sendEmptyMessage(0);
							} else {
								uiHandler.sendEmptyMessage(1);
							}
						} catch (QueryTimeoutException e) {
							e.printStackTrace();
							// The timed-out model is passed to handleQueryTimeout; the dialog is
							// still dismissed by the finally block.
							handleQueryTimeout(e.getModel());
						} finally {
							dataService.model = null;
							if (null != progressDialog) {
								progressDialog.dismiss();
							}
						}
					} else {
						if (null != progressDialog) {
							progressDialog.dismiss();
						}
					}
				}
			};//end thread
			thread.start();
		} else {
			if (null != progressDialog) {
				progressDialog.dismiss();
			}
		}
	}

	//将服务器返回的字节流写入文件中
	private void sava(File file, InputStream input) {

		// Returns without writing for a null stream or file.
		if (input == null || file == null) {
			return;
		} else {
			// Creates the missing folder; if the folder exists and the file already has content,
			// that file counts as done and the stream is not read.
			if (!file.getParentFile().exists()) { //文件夹不存在           
				file.getParentFile().mkdirs();//创建文件夹      
			} else {  //文件夹存在时
				if (file.getParentFile().exists() && file.length() != 0) { //文件存在
					isFinish = true;
					return;
				}
			}
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			// Copies in 512-byte chunks until read returns -1.
			byte[] by = new byte[512];
			int len = 0;
			while ((len = input.read(by)) != -1) {
				out.write(by, 0, len);
				out.flush();
			}
			out.close();
			// Set only after the whole stream has been written; FileNotFoundException leaves it
			// false, so no viewer opens.
			isFinish = true;
			Log.i("info", "PDF文件下载完成");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Removes the partial file so its non-zero length is not taken as a finished download
			// next time.
			file.delete();
			showToast("文件下载失败，请重试！");
			e.printStackTrace();
		}
	}

	//删除文件
	private void delete(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	//查找文件，按修改时间排序
	private File[] getFilePathName(File dir) {
		// Returns listFiles in its own order; the order by modification time is kept only in tm,
		// which SaveData reads right after.
		tm = new TreeMap();
		File[] files = dir.listFiles();
		for (File file : files) {
			tm.put(file.lastModified(), file);
		}
		for (Object k : tm.keySet()) {
			File tt = (File) tm.get(k);
			System.out.println(tt.getPath() + "\t======" + k);
		}
		return files;
	}

	/**
	* 下载PDF文件
	* @param savedPath 文件地址
	*/
	public void SaveData(String savedPath) {
		try {
			//判断SD卡是否存在
			if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				// A URL ending in .pdf keeps its last path segment as the name; any other takes
				// its last nine characters plus ".PDF", so "...aspx?id=20123456789" becomes
				// "123456789.PDF".
				if (savedPath.endsWith(".pdf") || savedPath.endsWith(".PDF")) {
					pdfname = savedPath.substring(savedPath.lastIndexOf("/") + 1, savedPath.length());
				} else {
					pdfname = savedPath.substring(savedPath.length() - 9, savedPath.length()) + ".PDF";
				}
				//命名
				file = new File(fileDir + "/" + pdfname);
				File file2 = new File(fileDir);
				// Both paths are resolved, and the file's parent must be fileDir itself; if it is
				// not, nothing is written and isFinish stays as it was.
				if (!file2.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
					return;
				}

				// A non-empty file of the same name is reused and opened without another download.
				if (file.getParentFile().exists() && file.length() != 0) { //文件存在  就不用下载直接转到PDF页面
					isFinish = true;
				} else {
					Log.i("inf_StocksectionActivity_下载", file2.exists() + "===" + pdfname);
					//如果文件夹存在，查询里面文件的个数
					if (file2.exists()) {
						File[] files;
						files = getFilePathName(file2);
						Log.i("info_StocksectionActivity_", files.length + "---");
						// With 15 or more files in the folder, the one with the oldest
						// modification time is deleted before the new download.
						if (files.length >= 15) {
							delete(((File) tm.get(tm.firstKey())).getPath());
						}
					}
					//下载
					InputStream content = a.a(savedPath).getContent();
					sava(file, content);
					content.close();
				}

			} else {
				// No mounted external storage means no download, so isFinish stays false and no
				// viewer opens.
				showToast("无SD卡，文件下载失败！");
			}
		} catch (IOException e) {
			showToast("文件下载失败，请重试！");
			e.printStackTrace();
		}
	}

	// SaveData runs on the download thread: its toasts are shown on the UI thread.
	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(StockSectionActivity.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Must run after progressDialog has been created, since it changes that dialog's window.
	 */
	private void setBackgroundDim(float alpha) {
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		lp.dimAmount = alpha;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	* 设置按钮事件
	*/
	private void setMenuClickListener() {
		// The top bar is rebuilt on every call so its title follows the current stockName; its one
		// button opens InquiryActivity.
		LinearLayout topLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		topLayout.removeAllViews();
		ToolBar toolBar = new ToolBar(this, 0, null);

		//设置标题显示
		toolBar.setTitleText(res.getString(GlobalUtil.getResourcesID(res, "menu_stock", "string")) + " - "
				+ stockName);

		//设置标题栏中的选项

		toolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));

		toolBar.setmOnTabClickListener(new OnTabClickListener() {

			@Override
			public void onTabClick(int id) {
				// Tab ids are the string resource ids passed to setButtonText and ToolBarMember,
				// so comparisons use the same lookup.
				if (id == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(StockSectionActivity.this, InquiryActivity.class);
					startActivity(intent);
				}

			}
		});

		topLayout.addView(toolBar);

		// 【底部工具栏】
		// 底部栏不存在时才创建
		LinearLayout bootomLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout",
				"id"));
		// An inflated layout starts with an empty bottom bar, so the bar and menuDialog are built
		// again each time uiHandler, keyUp or keyDown inflates it.
		if (bootomLayout.getChildCount() == 0) {

			ToolBar bottomBar = new ToolBar(this, 1, null);

			bootomLayout.addView(bottomBar);

			// 设置toolBar的显示
			bottomBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"),
					GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"), GlobalUtil.getResourcesID(res,
							"menu_zixuan2", "drawable")));

			bottomBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_rank", "string"),
					GlobalUtil.getResourcesID(res, "menu_paihangbang1", "drawable"), GlobalUtil.getResourcesID(res,
							"menu_paihangbang2", "drawable")));

			bottomBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index", "string"),
					GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"), GlobalUtil.getResourcesID(res,
							"menu_zhishu2", "drawable")));

			bottomBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_inquiry", "string"),
					GlobalUtil.getResourcesID(res, "menu_geguziliao1", "drawable"), GlobalUtil.getResourcesID(res,
							"menu_geguziliao2", "drawable")));

			bottomBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"),
					GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res,
							"menu_fanhui2", "drawable")));

			//底部工具栏点击事件
			bottomBar.setmOnTabClickListener(new OnTabClickListener() {
				@Override
				public void onTabClick(int id) {

					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

					if (id == GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
						intent.setClass(StockSectionActivity.this, ChoiceList.class);
						startActivity(intent);
					} else if (id == GlobalUtil.getResourcesID(res, "bottom_rank", "string")) {
						intent.setClass(StockSectionActivity.this, RankList.class);
						startActivity(intent);
					} else if (id == GlobalUtil.getResourcesID(res, "bottom_index", "string")) {
						intent.setClass(StockSectionActivity.this, IndexList.class);
						startActivity(intent);
					} else if (id == GlobalUtil.getResourcesID(res, "bottom_inquiry", "string")) {
						// The index tab always opens the trend view for the fixed code "EHSI", not
						// for the current stock.
						new StartForDetail().foward(StockSectionActivity.this, "EHSI", null, DetailTrend.class, false);
					} else if (id == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
						backToPrevActivity(false);
					}
				}
			});

			//菜单项
			ArrayList newMenuList = new ArrayList();
			newMenuList.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_trend", "string"), GlobalUtil
					.getResourcesID(res, "menu_fenshi", "drawable"), -1));
			newMenuList.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_price", "string"), GlobalUtil
					.getResourcesID(res, "menu_baojia", "drawable"), -1));
			newMenuList.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_kline", "string"), GlobalUtil
					.getResourcesID(res, "menu_kxian", "drawable"), -1));
			newMenuList.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_detail", "string"), GlobalUtil
					.getResourcesID(res, "menu_mingxi", "drawable"), -1));
			newMenuList.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_add", "string"), GlobalUtil
					.getResourcesID(res, "menu_tianjia", "drawable"), -1));

			// Every menu action uses the stockCode, stockName and accuracy that hold when the item
			// is tapped.
			CustomizeMenu customizedMenu = new CustomizeMenu(StockSectionActivity.this, newMenuList,
					new OnTabClickListener() {
						@Override
						public void onTabClick(int id) {
							if (id == GlobalUtil.getResourcesID(res, "menu_trend", "string")) {
								new StartForDetail().foward(StockSectionActivity.this, stockCode, null,
										DetailTrend.class, false);
							} else if (id == GlobalUtil.getResourcesID(res, "menu_price", "string")) {
								new StartForDetail().foward(StockSectionActivity.this, stockCode, null,
										PriceDetail.class, false);
							} else if (id == GlobalUtil.getResourcesID(res, "menu_kline", "string")) {

								new EnterKLine().search(StockSectionActivity.this, 3, stockCode,
										stockName, accuracy, false);
							} else if (id == GlobalUtil.getResourcesID(res, "menu_detail", "string")) {
								String code = Tools.getStockCodeDisplayString(stockCode);
								String title = stockName + "[" + code + "]";
								new EnterDetailList().search(StockSectionActivity.this, stockCode, title, accuracy,
										null, false);
							} else if (id == GlobalUtil.getResourcesID(res, "menu_add", "string")) {
								Tools.addChoice(StockSectionActivity.this, stockCode);
							}

						}
					});
			// Kept in the field that onMenuOpened shows in place of the system menu.
			menuDialog = customizedMenu.createMenuDailog();
		}

	}
	//END【底部工具栏】
}
