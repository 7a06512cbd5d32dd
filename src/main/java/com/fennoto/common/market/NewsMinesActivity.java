/*
 * Shows a paged list of news items for one stock and opens the detail of a chosen item, with both
 * fetched through the shared DataService instance. Each request fills a NewsMine or NewsDetail
 * object, and a worker thread waits on it through Tools.waittingForResponse, then posts an empty
 * message to the handler. The handler takes dataService.model when its state is 1 and either
 * redraws the list or starts NewsDetailActivity; any other state leads to a retry or reconnect
 * dialog. The currId field selects the mode: below zero means list and zero or more means detail.
 * An optional background loop re-requests the current page every GlobalUtil.interval_time seconds.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.NewsDetail;
import com.fennoto.common.market.model.NewsListChildren;
import com.fennoto.common.market.model.NewsMine;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

public class NewsMinesActivity extends BaseActivity implements
		View.OnClickListener, Runnable {
	/**
	 * Obtained with DataService.getInstance(0); its model field is the shared slot where responses
	 * arrive and is cleared after each one is consumed.
	 */
	DataService dataService;
	/**
	 * Rebuilt on every connectServer call; worker threads post message 0 here so the list redraw
	 * and dialogs run on the thread that created it.
	 */
	Handler handler;
	Resources res;
	private String title;
	private String stockCode;

	NewsDetail newsDetail;
	/**
	 * Reused for every list request, including paging and the periodic refresh, so its fromPos and
	 * response fields carry the current page between calls.
	 */
	NewsMine newsMine;

	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final int FP = ViewGroup.LayoutParams.MATCH_PARENT;

	int row_selected = 0;// 记住点击在哪行
	private int row_length = 0;// 总行数
	private ToolBar topToolBar;
	/**
	 * Set to the newsId of the row that was opened; it stays set until onResume resets it to -1,
	 * so paging and periodic refresh are skipped while it is zero or more.
	 */
	int currId = -1;

	/**
	 * Screen width read in onResume, used as the width of each row's text.
	 */
	private int textWidth;
	private LayoutParams tableParams;
	/**
	 * Shared layout for the 1-pixel separators between rows, built in onResume with 5-pixel top
	 * and bottom margins.
	 */
	private LayoutParams viewParams;

	/**
	 * Together with thread, keeps the refresh loop in run alive; onPause clears both to stop it.
	 */
	private boolean isLoop = true;
	private Thread thread = null;

	ProgressDialog progressDialog;

	/**
	 * Time of the last accepted row click, used by onClick to ignore clicks that come within 2000
	 * ms of it.
	 */
	private long timeCounter;

	/**
	 * Sends either a list request (currId < 0) or a detail request for the row at row_selected,
	 * and installs the handler that consumes the reply. For detail mode, newsMine must already
	 * hold a loaded list with row_selected inside its subList.
	 */
	final void connectServer() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (dataService.model != null
						&& dataService.model.state == 1) {

					// In detail mode the reply must be a NewsDetail; a reply of any other type is
					// left in the model, but the lock is still released below.
					if (currId >= 0) {// 显示新闻详情页面
						GlobalUtil.modelLock = true;
						if (dataService.model instanceof NewsDetail) {
							newsDetail = (NewsDetail) dataService.model;// 接收到的新闻内容
							dataService.model = null;
							GlobalUtil.modelLock = false;

							// If the user closed the progress dialog with the back key while
							// waiting, the reply is consumed but no detail screen opens.
							if (progressDialog.isShowing()) {
								Intent intentDetail = new Intent();
								intentDetail.setClass(NewsMinesActivity.this,
										NewsDetailActivity.class);
								Bundle bundle = new Bundle();
								// The detail screen receives the row index, the whole page and the
								// fetched detail, presumably so it can move between items without
								// another list request.
								bundle.putInt("selectedindex", row_selected);// 选中的行
								bundle.putSerializable("newslist", newsMine);
								bundle.putSerializable("newsdetail", newsDetail);
								intentDetail.putExtras(bundle);
								intentDetail.addFlags(
										Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intentDetail);
							}
							progressDialog.dismiss();
						}
						GlobalUtil.modelLock = false;
					} else {// 显示新闻列表
						if (dataService.model instanceof NewsMine) {
							GlobalUtil.modelLock = true;
							newsMine = (NewsMine) dataService.model;
							dataService.model = null;
							GlobalUtil.modelLock = false;

							showList();
							progressDialog.dismiss();
						}
					}

				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();

						// A timer of 10000 or more leads to the net_close dialog whose OK button
						// opens LoginActivity; a lower value offers a retry or going back.
						if (dataService.timer >= 10000) {
							AlertDialog alert = new AlertDialog.Builder(
									NewsMinesActivity.this)
									.setTitle(
											GlobalUtil.getResourcesID(res,
													"net_close", "string"))
									.setPositiveButton(
											GlobalUtil.getResourcesID(res,
													"dialog_ok", "string"),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													Intent i = new Intent();
													i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
													i.setClass(
															NewsMinesActivity.this,
															LoginActivity.class);
													startActivity(i);
												}
											}).create();
							alert.show();
						} else {
							AlertDialog alert = new AlertDialog.Builder(
									NewsMinesActivity.this)
									.setTitle(
											GlobalUtil.getResourcesID(res,
													"net_busy_refresh",
													"string"))
									.setPositiveButton(
											GlobalUtil.getResourcesID(res,
													"dialog_ok", "string"),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// 重发
													progressDialog.show();
													setBackgroundDim(0.001f);
													connectServer();
												}
											})
									.setNegativeButton(
											GlobalUtil.getResourcesID(res,
													"dialog_cancel", "string"),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {

													backToPrevActivity(false);
												}
											}).create();
							alert.show();
						}
					}

					// Clears a non-empty failed reply so the paging buttons and refresh loop,
					// which wait for a null model, are not blocked by it.
					if (!GlobalUtil.modelLock && dataService.model != null
							&& dataService.model.state != 0) {
						dataService.model = null;
					}
				}

			}
		};

		if (currId < 0) {
			// 初始化参数
			newsMine = new NewsMine();
			// First page request: 20 items starting at position 0, with state 0 marking it as
			// still pending until a reply sets it to 1.
			newsMine.reqCode = stockCode; // stockCode
			newsMine.mineType = 1;
			newsMine.fromPos = 0;
			newsMine.reqNum = 20;
			newsMine.state = 0;
			dataService = DataService.getInstance(0);
			dataService.searchStockNews(newsMine);
			new Thread(new Runnable() {
				public void run() {
					try {
						Tools.waittingForResponse(newsMine);
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
						handleQueryTimeout(e.getModel());
						dataService.model = null;
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				}
			}).start();

		} else { // 发送请求，查询指定新闻内容
			// The detail request copies source, title and issue date from the list row, so only
			// the id has to come from the server.
			NewsListChildren currentNews = (NewsListChildren) newsMine.subList.get(row_selected);
			newsDetail = new NewsDetail();
			newsDetail.newsId = currId;
			newsDetail.source = currentNews.source;
			newsDetail.title = currentNews.title;
			newsDetail.issueDate = currentNews.issueDate;
			newsDetail.state = 0;

			dataService = DataService.getInstance(0);
			dataService.searchNewsDetail(newsDetail);
			new Thread(new Runnable() {
				public void run() {
					try {
						Tools.waittingForResponse(newsDetail);
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
						handleQueryTimeout(e.getModel());
						dataService.model = null;
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				}
			}).start();

		}
	}

	/**
	 * Replaces any previous progress dialog with a new one and shows it straight away. It cannot
	 * be cancelled by touch, but the back key closes it. onKey returns false, so the key is still
	 * passed on.
	 */
	private void initProgressDialog() {
		Resources resources = getResources();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(resources.getString(GlobalUtil.getResourcesID(resources,
				"progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		progressDialog.setCancelable(false);
		progressDialog.show();
		setBackgroundDim(0.001f);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					progressDialog.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Moves the highlight down and wraps at the end; for example, with 5 rows, row 4 goes to (4 +
	 * 1) % 5 = 0.
	 */
	private void keyDown() {
		if (row_length == 0) {
			return;
		}
		row_selected = (row_selected + 1) % row_length;
		showList();
	}

	/**
	 * Adding row_length before the modulo keeps the index from going negative; for example, with 5
	 * rows, row 0 goes to (0 - 1 + 5) % 5 = 4.
	 */
	private void keyUp() {
		if (row_length == 0) {
			return;
		}
		row_selected = (row_selected - 1 + row_length) % row_length;
		showList();
	}

	/**
	 * Requires progressDialog to exist. The 0.001f used by callers leaves the screen behind the
	 * dialog almost undimmed.
	 */
	final void setBackgroundDim(float amount) {
		WindowManager.LayoutParams params = progressDialog.getWindow()
				.getAttributes();
		params.dimAmount = amount;
		progressDialog.getWindow().setAttributes(params);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * showList calls this on every redraw, so the toolbar and its listener are only built when the
	 * bottom layout is still empty.
	 */
	private void setMenuClickListener() {
		LinearLayout bottom = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));

		if (bottom.getChildCount() == 0) {
			ToolBar menu = new ToolBar(this, 1, null);
			bottom.addView(menu);
			menu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
					res, "prev_page", "string"), GlobalUtil.getResourcesID(res,
					"menu_shangyi1", "drawable"), GlobalUtil.getResourcesID(
					res, "menu_shangyi2", "drawable")));
			menu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
					res, "prev_back", "string"), GlobalUtil.getResourcesID(res,
					"menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res,
					"menu_fanhui2", "drawable")));
			menu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(
					res, "next_page", "string"), GlobalUtil.getResourcesID(res,
					"menu_xiayi1", "drawable"), GlobalUtil.getResourcesID(res,
					"menu_xiayi2", "drawable")));

			menu.setmOnTabClickListener(new OnTabClickListener() {
				public void onTabClick(int tabId) {

					Intent intent = new Intent();
					if (tabId == GlobalUtil.getResourcesID(res, "prev_page",
							"string")) {
						// A page request is only sent when no reply is waiting in the model and
						// the screen is in list mode; otherwise the tap does nothing.
						if (newsMine.resFromPos > 0) {
							if (dataService.model == null && currId < 0) {
								progressDialog.show();
								// The previous page starts 20 items back, clamped at 0; for
								// example, resFromPos 15 gives -5, which becomes 0.
								int fromPos = newsMine.resFromPos - 20;
								fromPos = fromPos < 0 ? 0 : fromPos;
								newsMine.state = 0;
								newsMine.fromPos = fromPos;// 上页开始位置
								dataService.searchStockNews(newsMine);
								new Thread(new Runnable() {
									public void run() {
										try {
											Tools.waittingForResponse(newsMine);
											handler.sendEmptyMessage(0);
										} catch (QueryTimeoutException e) {
											handleQueryTimeout(e.getModel());
											dataService.model = null;
											if (progressDialog != null)
												progressDialog.dismiss();
										}
									}
								}).start();
							}
						} else {
							Toast toast = Toast.makeText(
									NewsMinesActivity.this, GlobalUtil
											.getResourcesID(res,
													"first_page_info",
													"string"),
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

						}

					} else if (tabId == GlobalUtil.getResourcesID(res,
							"next_page", "string")) {
						// A next page exists only if the current page ends before totalRecords;
						// for example, resFromPos 40, resNum 20 and total 65 give 60 < 65, so the
						// request starts at 60.
						if ((newsMine.resFromPos + newsMine.resNum) < newsMine.totalRecords) {
							if (dataService.model == null && currId < 0) {
								progressDialog.show();
								int fromPos = newsMine.resFromPos + 20;
								// The start is clamped to the last record index so it can never be
								// at or past totalRecords.
								fromPos = fromPos >= newsMine.totalRecords ? newsMine.totalRecords - 1
										: fromPos;
								newsMine.state = 0;
								newsMine.fromPos = fromPos;// 下页开始位置
								dataService.searchStockNews(newsMine);
								new Thread(new Runnable() {
									public void run() {
										try {
											Tools.waittingForResponse(newsMine);
											handler.sendEmptyMessage(0);
										} catch (QueryTimeoutException e) {
											handleQueryTimeout(e.getModel());
											dataService.model = null;
											if (progressDialog != null)
												progressDialog.dismiss();
										}
									}
								}).start();
							}
						} else {
							Toast toast = Toast.makeText(
									NewsMinesActivity.this, GlobalUtil
											.getResourcesID(res,
													"last_page_info", "string"),
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} else if (tabId == GlobalUtil.getResourcesID(res,
							"prev_back", "string")) {
						backToPrevActivity(false);
					}

				}
			});
		}
	}

	/**
	 * Rebuilds the whole table from newsMine with the selected row highlighted. An empty or
	 * missing list leaves the table as it was, but drawTradeTel is still called.
	 */
	final void showList() {

		// 设置菜单监听
		setMenuClickListener();

		if (newsMine != null && newsMine.subList.size() > 0) {

			row_length = newsMine.subList.size();
			// After a page change the old selection may be past the new list's end, so it goes
			// back to the first row.
			if (row_selected >= row_length) {
				row_selected = 0;
			}
			TableLayout tableLayout = (TableLayout) this
					.findViewById(GlobalUtil.getResourcesID(res,
							"News_TableLayout", "id"));
			tableLayout.removeAllViews();

			TextView tv = new TextView(this);
			Paint.FontMetrics fm = tv.getPaint().getFontMetrics();
			// Row height is three text lines; for example, descent 5.2 and top -20.1 give
			// ceil(25.3) = 26, so each row is 78 pixels high.
			int height = (int) Math.ceil(fm.descent - fm.top);

			tableParams = new LayoutParams(FP, height * 3);
			int h = height * 3;

			for (int i = 0; i < row_length; i++) {

				NewsListChildren nlc = (NewsListChildren) newsMine.subList.get(i);

				if (i > 0) {
					View view = new View(this);
					view.setBackgroundColor(res.getColor(GlobalUtil
							.getResourcesID(res, "line_color", "color")));
					tableLayout.addView(view, viewParams);
				}

				TableRow row = new TableRow(this);
				// The row index is used as the view id, which onClick reads to find the tapped
				// item.
				row.setId(i);
				if (i == row_selected) {
					row.setBackgroundColor(Color.GRAY);
				}

				StringBuffer sb = new StringBuffer();
				// Html.fromHtml renders the title on the first line and the source, date and time
				// on a second, smaller line in yellow.
				sb.append(nlc.title).append(
						"<br/><small><font color='yellow'>")
						.append(nlc.source).append(" ")
						.append(nlc.issueDateStr).append(" ")
						.append(nlc.issueTimeStr).append("</font></small>");

				TextView textView = new TextView(this);
				textView.setText(Html.fromHtml(sb.toString()));
				textView.setSingleLine(false);
				textView.setWidth(textWidth);
				textView.setHeight(h);
				textView.setGravity(Gravity.CENTER_VERTICAL);

				row.setLayoutParams(tableParams);
				row.addView(textView);

				row.setOnClickListener(this);
				tableLayout.addView(row, tableParams);
			}
		}
		super.drawTradeTel(this);
	}

	/**
	 * Opens the detail for the tapped row. Taps within 2000 ms of the last accepted one are
	 * ignored, so a double tap cannot send two detail requests; the list is redrawn first so the
	 * new highlight shows while loading.
	 */
	public void onClick(View v) {
		if (v.getId() < newsMine.subList.size()
				&& (System.currentTimeMillis() - timeCounter) > 2000) {
			row_selected = v.getId();// 点击后选中某行
			NewsListChildren nlc = (NewsListChildren) newsMine.subList.get(row_selected);
			currId = nlc.newsId;
			showList();

			timeCounter = System.currentTimeMillis();
			progressDialog.show();
			connectServer();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		res = getResources();
		GlobalUtil.setLocale(res);

		setContentView(GlobalUtil.getResourcesID(res, "market_newslist",
				"layout"));

		// 顶部标题栏
		topToolBar = new ToolBar(this, 0, null);
		LinearLayout top = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		top.addView(topToolBar);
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
			// Centre key opens the highlighted item only when a list is loaded and the selection
			// lies inside it.
			if (newsMine == null || newsMine.subList == null
					|| row_selected >= newsMine.subList.size()) {
				break;
			}

			progressDialog.show();
			setBackgroundDim(0.001f);

			NewsListChildren nlc = (NewsListChildren) newsMine.subList.get(row_selected);
			currId = nlc.newsId;
			connectServer();
			break;
		default:
			break;
		}

		// Falls through to the default handling for every key, including the ones handled above.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Stops the refresh loop: run checks both fields and exits after its current sleep.
		isLoop = false;
		thread = null;
		super.onPause();
	}

	/**
	 * Runs the full set-up on each resume: reads the stock code and title from the intent, clears
	 * the table, returns to list mode and requests the first page again.
	 */
	@Override
	public void onResume() {
		super.onResume();

		TableLayout tableLayout = (TableLayout) this
				.findViewById(GlobalUtil.getResourcesID(res, "News_TableLayout",
						"id"));
		tableLayout.removeAllViews();

		if (getIntent().getExtras() != null) {
			title = getIntent().getExtras().getString("title");
			stockCode = getIntent().getExtras().getString("code");
		} else {
			title = null;
			stockCode = null;
		}

		topToolBar.setTitleText(res.getString(GlobalUtil.getResourcesID(res,
				"stock_news", "string"))
				+ "-" + title);
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text",
				"string"));
		topToolBar.setmOnTabClickListener(new OnTabClickListener() {
			public void onTabClick(int tabId) {
				if (GlobalUtil.getResourcesID(res, "inquiry_text", "string") == tabId) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(NewsMinesActivity.this, InquiryActivity.class);
					startActivity(intent);
				}
			}
		});

		textWidth = getWindowManager().getDefaultDisplay().getWidth();

		viewParams = new LayoutParams(FP, 1);
		viewParams.topMargin = 5;
		viewParams.bottomMargin = 5;

		// Resetting to -1 here is what brings the screen back to list mode after returning from
		// the detail screen.
		currId = -1;
		isLoop = true;

		dataService = DataService.getInstance(0);

		initProgressDialog();

		connectServer();

		// 如果间隔时间大于0并且线程没開启，则启动定时刷新
		if (GlobalUtil.interval_time > 0 && thread == null) {
			thread = new Thread(this);
			thread.start();
		}

		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
	}

	/**
	 * Refresh loop: every interval_time seconds it re-requests the current page using the fromPos
	 * kept in newsMine. It only does so in list mode and when no reply is waiting, so it does not
	 * overwrite a pending response.
	 */
	public void run() {
		try {
			// interval_time is in seconds; for example, 30 gives a 30000 ms sleep.
			int i = GlobalUtil.interval_time * 1000;
			Thread current = Thread.currentThread();
			while (isLoop && thread == current) {
				Thread.sleep(i);
				// Checked again after the sleep, because onPause may have stopped the loop, or a
				// newer thread may have replaced this one, while it slept.
				if (!isLoop || thread != current) {
					break;
				}

				if (dataService.model == null && currId < 0) {
					newsMine.state = 0;
					dataService.searchStockNews(newsMine);
					new Thread(new Runnable() {
						public void run() {
							try {
								Tools.waittingForResponse(newsMine);
								handler.sendEmptyMessage(0);
							} catch (QueryTimeoutException e) {
								handleQueryTimeout(e.getModel());
								dataService.model = null;
								if (progressDialog != null)
									progressDialog.dismiss();
							}
						}
					}).start();
				}
			}

			// On exit, a finished reply that nobody has taken and that is not locked is dropped so
			// it does not block later requests.
			if (!GlobalUtil.modelLock && dataService.model != null
					&& dataService.model.state == 1) {
				dataService.model = null;
			}
			// Only clears the field if it still points at this thread, so a newer loop started by
			// onResume keeps its reference.
			if (thread == current) {
				thread = null;
			}
		} catch (Exception e) {
			Log.e("NewsListActivity", "e:" + e);
		}
	}
}
