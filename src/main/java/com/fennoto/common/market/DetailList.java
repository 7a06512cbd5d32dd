/*
 * Shows the trade-by-trade detail list for one stock code and handles moving between codes and
 * screens. onResume reads the code, title, id list and price accuracy from the launching intent.
 * It then measures the font to size rows, builds both toolbars and the menu dialog, and attaches a
 * new DetailView that draws trade.subList. Refresh, previous/next and K-line requests all follow
 * the same path: the request is sent through the shared DataService on the UI thread, a worker
 * thread waits for the reply, and a Handler finishes the work on the UI thread. A request starts
 * only while dataService.model and klineHandler are both null, so only one is in flight at a time.
 * Scroll state (diffY, maxDiffY, touchY, isEnd) lives here and is read and changed by DetailView.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.model.Trade;
import com.fennoto.common.market.model.TradeChildren;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 成交明细
 */
public class DetailList extends BaseActivity {
	/**
	 * Screen width in pixels, set in onResume. DetailView centres the price column at half of it
	 * and right-aligns the volume against it.
	 */
	int width;
	/**
	 * Height of the detail layout, refreshed by DetailView on every draw. Together with rowHeight
	 * it bounds scrolling.
	 */
	int height;
	/**
	 * Shared service instance. Its model field holds the reply in flight and also serves as the
	 * busy flag checked before every new request.
	 */
	DataService dataService;
	Resources res;
	/**
	 * Container for the DetailView; it is emptied and refilled on each onResume.
	 */
	LinearLayout layout;
	/**
	 * Created by DetailView.refresh on the UI thread. Worker threads send message 0 here after a
	 * trade reply so that the title, view and progress dialog are updated on the UI thread.
	 */
	Handler handler;

	/**
	 * Text paint shared with DetailView, which changes its colour and size while drawing and
	 * restores the size after each marker.
	 */
	Paint paint;

	/**
	 * Built once in setMenuClickListener and shown from onMenuOpened; it stays null until then.
	 */
	private Dialog menuDialog;
	/**
	 * Shown when a request starts and dismissed by whichever handler finishes that request.
	 */
	ProgressDialog progressDialog;
	// 定义查询字符串
	EditText dialogEditText;
	private DBProvider provider;

	/**
	 * Defaults only. onResume overwrites accuracy from the intent, and curIndex stays -1 until
	 * initTitle finds trade.reqKey in ids.
	 */
	public DetailList() {
		provider = null;
		width = 0;
		height = 0;
		fontHeight = 0;
		fontSize = 0;
		accuracy = 3;
		curIndex = -1;
	}

	/**
	 * The OK button trims the text in dialogEditText and passes it, together with ids, to
	 * SearchDetailList. Cancel only closes the dialog. dialogEditText must be set before OK is
	 * pressed.
	 */
	private AlertDialog dialogCreate() {
		return (new android.app.AlertDialog.Builder(this))
				.setTitle(
						GlobalUtil.getResourcesID(res, "inquiry_label", "string"))
				.setPositiveButton(
						GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String s = dialogEditText.getText().toString()
										.trim();
								new SearchDetailList().search(DetailList.this,
										s, ids, true);
							}
						})
				.setNegativeButton(
						GlobalUtil
								.getResourcesID(res, "dialog_cancel", "string"),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}

	/**
	 * Set by DetailView when a draw reaches the final row. While it is set, pushTrade keeps the
	 * view scrolled to the bottom as new rows arrive.
	 */
	boolean isEnd;
	/**
	 * Vertical pixel offset of the list, kept between maxDiffY and 0. At 0 the first row is at the
	 * top; negative values scroll earlier rows off the top.
	 */
	int diffY;
	/**
	 * Most negative diffY allowed: height rounded down to whole rows, minus the full list height.
	 * Example: height 500, rowHeight 25 and 30 rows give 500 - 750 = -250. Zero or a positive
	 * value means every row fits.
	 */
	int maxDiffY;
	/**
	 * Y position from which the last drag was applied. It advances by whole rows only, so leftover
	 * movement carries into the next move.
	 */
	int touchY;
	/**
	 * Position of trade.reqKey in ids. prev and next step it and stop at either end.
	 */
	private int curIndex;

	private void initProgressDialog() {
		Resources resources = getResources();
		progressDialog = new ProgressDialog(this);
		progressDialog
				.setMessage(resources.getString(GlobalUtil.getResourcesID(
						resources, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		progressDialog.setCancelable(false);
		// The dialog cannot be cancelled by touch, but this listener dismisses it on Back.
		// Returning false lets the key event continue to normal handling.
		progressDialog
				.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent arg2) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							progressDialog.dismiss();
						}
						return false;
					}

				});
	}

	/**
	 * Runs from onResume and again from the refresh handler after every trade reply, so the top
	 * toolbar title always reflects the current title and trade. It falls back to the raw code
	 * when title is blank and sets curIndex by an exact match in ids.
	 */
	final void initTitle() {
		boolean isOptAndQhCode = false;
		if (title == null || "".equals(title.trim())) {
			title = trade.reqKey;
		}
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].equals(trade.reqKey)) {
					curIndex = i;
					break;
				}
			}
		}
		LinearLayout linearlayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		ToolBar actionBar;
		// On later calls the toolbar already in the layout is reused and only its text and
		// listener are reset, so bars do not stack.
		if (linearlayout.getChildCount() == 0) {
			actionBar = new ToolBar(this, 0, null);
			linearlayout.addView(actionBar);
		} else {
			actionBar = (ToolBar) linearlayout.getChildAt(0);
		}
		actionBar.setMove(true);
		actionBar.setTitleText((new StringBuilder(String.valueOf(title)))
				.append("-")
				.append(res.getString(GlobalUtil.getResourcesID(res,
						"tradedetail_title", "string"))).toString());
		actionBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text",
				"string"));
		// Clicks are matched against resource ids. The inquiry button opens InquiryActivity with
		// ids and "DetailList" as the next screen; the prev and next entries step through ids.
		actionBar
				.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {

					public void onTabClick(int index) {
						if (index == GlobalUtil.getResourcesID(res,
								"inquiry_text", "string")) {
							Intent intent = new Intent();
							intent.setClass(DetailList.this,
									InquiryActivity.class);
							Bundle tabClickdata = new Bundle();
							tabClickdata.putStringArray("ids", ids);
							tabClickdata.putString("nextactivity",
									"DetailList");
							intent.putExtras(tabClickdata);
							startActivity(intent);
						} else if (index == GlobalUtil.getResourcesID(res,
								"menu_prev", "string")) {
							prev();
						} else if (index == GlobalUtil.getResourcesID(res,
								"menu_next", "string")) {
							next();
						}

					}
				});

		// Assigned here because onResume calls initTitle before it assigns dataService itself.
		dataService = DataService.getInstance(0);

		boolean isHKStockCode = false;

		if (trade != null) {

			// The code is classified by its characters. A digit in the second position clears
			// isHKStockCode, and a first character of 'E' or 'e' sets isOptAndQhCode. Example:
			// "E12345" gives false and true, so the teletext query runs; "12345" shows no tip.
			// reqKey needs at least two characters here.
			if (trade.reqKey != null
					&& ('0' <= trade.reqKey.charAt(1) && '9' >= trade.reqKey
							.charAt(1))) {
				isHKStockCode = false;
			} else {
				isHKStockCode = true;

			}
			if ('E' == trade.reqKey.charAt(0) || 'e' == trade.reqKey.charAt(0)) {
				isOptAndQhCode = true;
			}
		}
		if (isHKStockCode || !isOptAndQhCode) {
			actionBar.setBottomTips(null);
		} else { // 显示电报文字
			// The teletext query is sent and awaited on the calling thread, which is the UI thread
			// in both places initTitle is called. A timeout is only logged, and execution falls
			// through to the state check.
			StockPrice stockPrice = new StockPrice();
			stockPrice.reqCode = trade.reqKey;
			dataService.searchItemMessageInTeletxt(stockPrice);
			try {
				Tools.waittingForResponse(stockPrice, 2000L);
			} catch (QueryTimeoutException e) {
				e.printStackTrace();
			}
			// Clearing the shared model lets the busy check in later requests pass. State 1 is
			// treated as a filled reply; any other state hides the tip.
			dataService.model = null;
			if (stockPrice.state == 1) {
				actionBar.setBottomTips(stockPrice.teletextMsg);
			} else {
				actionBar.setBottomTips(null);
			}
		}

	}

	/**
	 * Moves to the next code in ids, if there is one and nothing is pending. curIndex and
	 * trade.reqKey change at once on the UI thread. The worker thread then waits for stock info to
	 * build the title as "name[code]", fetches the trade list, and, when pushFlag is 1, moves the
	 * push channel from the old code to the new one before handing off to handler. On a timeout,
	 * handleQueryTimeout runs and the model is cleared.
	 */
	final void next() {
		if (ids != null) {
			if (ids.length > 1) {
				if (curIndex < ids.length - 1) {
					if (dataService.model == null && klineHandler == null) {
						// The previous key is kept so the channel request with 0, the same call
						// onPause makes, can be sent for it after the switch.
						final String preKey = trade.reqKey;
						trade.state = 0;
						trade.reqKey = ids[++curIndex];
						progressDialog.show();
						// A dim amount of 0.001 sets FLAG_DIM_BEHIND with almost no visible
						// darkening.
						setBackgroundDim(0.001F);
						trade.reqLan = GlobalUtil.language;
						StockInfo info = new StockInfo();
						info.reqCode = trade.reqKey;
						dataService.searchStockInfo(info);
						Thread thread = new Thread(new Runnable() {

							public void run() {
								try {
									Tools.waittingForResponse(info);
									stockName = info.name;
									title = (new StringBuilder(String
											.valueOf(stockName)))
											.append("[")
											.append(Tools
													.getStockCodeDisplayString(info.reqCode))
											.append("]").toString();

									dataService.searchTrade(trade);
									Tools.waittingForResponse(trade);
									dataService.requestItemChannel(preKey, 0,
											1);
									if (GlobalUtil.pushFlag == 1) {
										dataService.requestItemChannel(trade.reqKey, 1, 1);
									}
									handler.sendEmptyMessage(0);
								} catch (QueryTimeoutException e) {
									handleQueryTimeout(e.getModel());
									dataService.model = null;
								}
							}
						});
						thread.start();
					}
				}
			}
		}
	}

	/**
	 * Mirror of next, stepping backwards and stopping at index 0. It uses the same worker-thread
	 * wait, title building and channel handover.
	 */
	final void prev() {
		Thread thread;
		if (ids != null) {
			if (ids.length > 1) {
				if (curIndex > 0) {
					if (dataService.model == null && klineHandler == null) {
						final String preKey = trade.reqKey;
						trade.reqKey = ids[--curIndex];
						progressDialog.show();
						setBackgroundDim(0.001F);
						trade.reqLan = GlobalUtil.language;
						trade.state = 0;
						StockInfo info = new StockInfo();
						info.reqCode = trade.reqKey;
						dataService.searchStockInfo(info);
						thread = new Thread(new Runnable() {
							public void run() {
								try {
									Tools.waittingForResponse(info);
									stockName = info.name;
									title = (new StringBuilder(String
											.valueOf(stockName)))
											.append("[")
											.append(Tools
													.getStockCodeDisplayString(info.reqCode))
											.append("]").toString();
									dataService.searchTrade(trade);
									Tools.waittingForResponse(trade);
									dataService.requestItemChannel(preKey, 0,
											1);
									if (GlobalUtil.pushFlag == 1) {
										dataService.requestItemChannel(trade.reqKey, 1, 1);
									}
									handler.sendEmptyMessage(0);
								} catch (QueryTimeoutException e) {
									handleQueryTimeout(e.getModel());
									dataService.model = null;
								}
							}

						});
						thread.start();
					}
				}
			}
		}
	}

	/**
	 * Holds the K-line request, which is then replaced by the reply passed to KLineActivity.
	 */
	KLine kline;
	/**
	 * Non-null from process() until the K-line reply or its timeout is handled. While it is set,
	 * refresh, prev, next and the polling loop send nothing.
	 */
	Handler klineHandler;

	/**
	 * Sends a K-line request for the current code and waits for the reply on a worker thread. The
	 * handler is created before the request because the worker posts to it. When the model has
	 * state 1 and is a KLine, the handler starts KLineActivity with ids, title, the kline and
	 * accuracy, and stops polling. Otherwise it shows a busy toast and drops any finished model
	 * that is not locked. In every case klineHandler is reset and the dialog is closed.
	 */
	final void process() {
		klineHandler = new Handler() {
			public void handleMessage(Message message) {
				super.handleMessage(message);
				if (dataService.model != null
						&& dataService.model.state == 1) {
					// modelLock is set before the type check. If the model is not a KLine, the
					// lock is released, the model cleared, klineHandler reset and the dialog
					// closed before returning.
					GlobalUtil.modelLock = true;
					if (!(dataService.model instanceof KLine)) {
						dataService.model = null;
						GlobalUtil.modelLock = false;
						klineHandler = null;
						progressDialog.dismiss();
						return;
					}
					kline = (KLine) dataService.model;
					dataService.model = null;
					GlobalUtil.modelLock = false;
					Intent intent = new Intent();
					intent.setClass(DetailList.this, KLineActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArray("ids", ids);
					bundle.putString("title", title);
					bundle.putSerializable("kline", kline);
					bundle.putInt("accuracy", accuracy);
					intent.putExtras(bundle);
					startActivity(intent);
					// Ends the DetailView polling loop the next time it wakes from its sleep.
					isLoop = false;
				} else {
					Toast toast = Toast.makeText(
							DetailList.this,
							GlobalUtil.getResourcesID(res, "net_busy",
									"string"),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// Only a model that is unlocked and past state 0 is discarded, so a request
					// still waiting for its reply is left alone.
					if (!GlobalUtil.modelLock && dataService.model != null
							&& dataService.model.state != 0) {
						dataService.model = null;
					}
				}
				klineHandler = null;
				progressDialog.dismiss();
			}
		};
		// reqType 3, reqParam 1 and reqMax 200 are sent as they are; state starts at 0 until the
		// reply arrives.
		kline = new KLine();
		kline.reqCode = trade.reqKey;
		kline.reqType = 3;
		kline.reqParam = 1;
		kline.reqMax = 200;
		kline.state = 0;
		dataService.searchKLine(kline);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Tools.waittingForResponse(kline);
					klineHandler.sendEmptyMessage(0);
				} catch (QueryTimeoutException e) {
					// On a timeout, klineHandler is cleared from the worker thread so that other
					// requests can start again.
					handleQueryTimeout(e.getModel());
					dataService.model = null;
					klineHandler = null;
				}
			}

		});
		thread.start();
	}

	/**
	 * Requires progressDialog to exist, so initProgressDialog must have run first.
	 */
	final void setBackgroundDim(float dimAmount) {
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		lp.dimAmount = dimAmount;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Builds the bottom toolbar and the menu dialog only when the layout is empty. On later
	 * onResume calls nothing is rebuilt, so menuDialog keeps the listeners from the first build.
	 * Those listeners read trade, ids and title when clicked, so they always see the current
	 * values.
	 */
	private void setMenuClickListener() {
		LinearLayout linearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));
		ToolBar actionBar;
		if (linearLayout.getChildCount() == 0) {
			actionBar = new ToolBar(this, 1, null);
			linearLayout.addView(actionBar);
			actionBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_choice", "string"),
					GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
			actionBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_trend", "string"),
					GlobalUtil.getResourcesID(res, "menu_fenshi1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fenshi2", "drawable")));
			actionBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_price", "string"),
					GlobalUtil.getResourcesID(res, "menu_baojia1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_baojia2", "drawable")));
			actionBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_refresh", "string"),
					GlobalUtil
							.getResourcesID(res, "menu_shuanxin1", "drawable"),
					GlobalUtil
							.getResourcesID(res, "menu_shuanxin2", "drawable")));
			actionBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_back", "string"), GlobalUtil
					.getResourcesID(res, "menu_fanhui1", "drawable"),
					GlobalUtil
							.getResourcesID(res, "menu_fanhui2", "drawable")));
			actionBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				public void onTabClick(int index) {
					final Intent intent = new Intent();
					if (index == GlobalUtil.getResourcesID(res, "bottom_choice",
							"string")) {
						intent.setClass(DetailList.this, ChoiceList.class);
						startActivity(intent);
					} else if (index == GlobalUtil.getResourcesID(res, "bottom_trend",
							"string")) {
						// The trend and price screens go through StartForDetail with the current
						// code and ids.
						new StartForDetail().foward(DetailList.this, trade.reqKey,
								ids, DetailTrend.class, true);
					} else if (index == GlobalUtil.getResourcesID(res, "bottom_price",
							"string")) {
						// In delayed mode with isshowqqprice set, codes starting with 'E' open in
						// the system browser: the address uses the code minus its first character,
						// or "00001" when nothing is left (e.g. "E700" gives "700"). Other codes,
						// and all codes outside that mode, open PriceDetail, with the last
						// argument false or true respectively.
						if (GlobalUtil.isDelayedService
								&& GlobalUtil.isshowqqprice) {
							final String reqKey = trade.reqKey;
							if ('E' != reqKey.charAt(0)) {
								new StartForDetail().foward(DetailList.this,
										reqKey, ids, PriceDetail.class, false);
							} else {
								String tempStock = reqKey.substring(1);
								if ("".equals(tempStock)) {
									tempStock = "00001";
								}
								String url = "http://m.finance.qq.com/hk/q?s="
										+ tempStock;
								final Intent intents = new Intent("android.intent.action.VIEW"); 
								final Uri uri=Uri.parse(url); 
								intents.setData(uri); 
								startActivity(intents);
							}
						} else {
							new StartForDetail().foward(DetailList.this,
									trade.reqKey, ids, PriceDetail.class, true);
						}

					} else if (index == GlobalUtil.getResourcesID(res, "bottom_refresh",
							"string")) {
						// Re-queries the same code with state reset to 0. The reply arrives
						// through handler, as it does for next and prev.
						if (dataService.model == null && klineHandler == null) {
							progressDialog.show();
							setBackgroundDim(0.001F);
							trade.reqLan = GlobalUtil.language;
							trade.state = 0;
							dataService.searchTrade(trade);
							Thread thread = new Thread(new Runnable() {
								public void run() {
									try {
										Tools.waittingForResponse(trade);
										handler.sendEmptyMessage(0);
									} catch (QueryTimeoutException e) {
										handleQueryTimeout(e.getModel());
										dataService.model = null;
									}
								}

							});
							thread.start();
						}
					} else if (index == GlobalUtil.getResourcesID(res, "bottom_back",
							"string")) {
						backToPrevActivity(false);
					}
				}

			});
			// Menu order: buy and sell only when trading is on, then K-line, add to choices, news,
			// system, stock profile, and the delayed-mode price entry only when that service is
			// on.
			ArrayList<ToolBarMember> membersList = new ArrayList<ToolBarMember>();
			if (GlobalUtil.isTrade) {
				membersList.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
						"menu_buy", "string"), GlobalUtil.getResourcesID(res,
						"menu_mairu", "drawable"), -1));
				membersList.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
						"menu_sell", "string"), GlobalUtil.getResourcesID(res,
						"menu_maichu", "drawable"), -1));
			}
			membersList.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"menu_kline", "string"), GlobalUtil.getResourcesID(res,
					"menu_kxian", "drawable"), -1));
			membersList.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"menu_add", "string"), GlobalUtil.getResourcesID(res,
					"menu_tianjia", "drawable"), -1));
			membersList.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"stock_news", "string"), GlobalUtil.getResourcesID(res,
					"menu_xinxidilei", "drawable"), -1));
			membersList.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"system_label", "string"), GlobalUtil.getResourcesID(res,
					"menu_shezhi", "drawable"), -1));
			membersList.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"menu_stock", "string"), GlobalUtil.getResourcesID(res,
					"menu_geguziliao", "drawable"), -1));
			if (GlobalUtil.isDelayedService) { // 延时模式
				membersList.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
						"menu_qq_price", "string"), GlobalUtil.getResourcesID(
						res, "menu_qq_price", "drawable"), -1));
			}

			menuDialog = new CustomizeMenu(this, membersList,
					new ToolBarMember.OnTabClickListener() {
						public void onTabClick(int index) {
									if (index == GlobalUtil.getResourcesID(res,
											"menu_buy", "string")) {
										// When the broker key is "CTS" and actionIsBooleanOutTime
										// is set, the timeout dialog is shown instead. Otherwise
										// the trade class named in GlobalUtil is loaded by name
										// and given the code and "B"; a missing class is only
										// logged.
										if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
											GlobalUtil.showScreenOutTimeDialog();
										} else {
												try {
													new Verification().varify(DetailList.this,
														Class.forName(GlobalUtil.tradeBuyClassName),
														trade.reqKey,
														"B");
												} catch (ClassNotFoundException e) { 
													e.printStackTrace();
												}
										}
									} else if (index == GlobalUtil.getResourcesID(
											res, "menu_sell", "string")) {
										// Same check as buy, but the sell class is loaded and "S"
										// is passed.
										if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
											GlobalUtil.showScreenOutTimeDialog();
										} else {
											try {
												new Verification().varify(DetailList.this,
															Class.forName(GlobalUtil.tradeSaleClassName),
															trade.reqKey,
															"S");
											} catch (ClassNotFoundException e) { 
												e.printStackTrace();
											}
										}
									} else if (index == GlobalUtil.getResourcesID(
											res, "menu_kline", "string")) {
										// The dialog is shown before process() so that the K-line
										// handler can dismiss it.
										progressDialog.show();
										setBackgroundDim(0.001F);
										process();
									} else if (index == GlobalUtil.getResourcesID(
											res, "menu_add", "string")) {
										final String reqKey = trade.reqKey;
										Tools.addChoice(DetailList.this, reqKey);
									} else if (index == GlobalUtil.getResourcesID(
											res, "stock_news", "string")) {
										// 咨询\新闻
										Intent intent = new Intent();
										intent.setClass(DetailList.this,
												NewsMinesActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("title", title);
										bundle.putString("code", trade.reqKey);
										intent.putExtras(bundle);
										startActivity(intent);
									} else if (index == GlobalUtil.getResourcesID(
											res, "system_label", "string")) {
										// The which index follows the order of the systemlist
										// array: 0 settings, 1 flow dialog, 2 version dialog, 3
										// help, 4 ServiceActivity, 5 DutyActivity, 6
										// TradeTelActivity. Any other index does nothing.
										AlertDialog dlg = (new android.app.AlertDialog.Builder(
												DetailList.this))
												.setItems(
														GlobalUtil.getResourcesID(
																res,
																"systemlist",
																"array"),
														new android.content.DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																switch (which) {
																case 0:
																	// 参数设置
																	Intent intent = new Intent();
																	intent.setClass(
																			DetailList.this,
																			ParameterActivity.class);
																	startActivity(intent);
																	break;
																case 6:
																	// JoinTrade
																	intent = new Intent();
																	intent.setClass(DetailList.this, TradeTelActivity.class);
																	// Reuses an existing instance of the screen.
																	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
																	startActivity(intent);
																	break;
																case 1:
																	// 流量统计
																	new FlowDialog(
																			DetailList.this)
																			.show();
																	break;
																case 2:
																	// 版本检测
																	new VersionDialog(
																			DetailList.this)
																			.show();
																	break;
																case 3:
																	// 帮助
																	new HelpDialog(
																			DetailList.this)
																			.show();
																	break;
																case 4:
																	// 使用说明
																	intent = new Intent();
																	intent.setClass(
																			DetailList.this,
																			ServiceActivity.class);
																	startActivity(intent);
																	break;
																case 5:
																	// 风险提示
																	intent = new Intent();
																	intent.setClass(
																			DetailList.this,
																			DutyActivity.class);
																	startActivity(intent);
																	break;
																}
															}
														}).show();
										// The list dialog is dimmed the same near-invisible way as
										// the progress dialog.
										WindowManager.LayoutParams lp = dlg.getWindow()
												.getAttributes();
										lp.dimAmount = 0.001F;
										dlg.getWindow().setAttributes(lp);
										dlg.getWindow().addFlags(
												WindowManager.LayoutParams.FLAG_DIM_BEHIND);
									} else if (index == GlobalUtil.getResourcesID(
											res, "menu_stock", "string")) {
										// The stock profile screen receives the code, stockName
										// and accuracy.
										Intent intent = new Intent();
										intent.setClass(DetailList.this,
												StockSectionActivity.class);
										Bundle stockSectiondata = new Bundle();
										stockSectiondata.putString("code",
												trade.reqKey);
										stockSectiondata.putString("name",
												stockName);
										stockSectiondata.putInt("accuracy",
												accuracy);
										intent.putExtras(stockSectiondata);
										startActivity(intent);

									} else if (index == GlobalUtil
											.getResourcesID(res, "menu_qq_price",
													"string")) {
										// Sends new StockPrice and TimerGraphics objects that
										// carry only the code; an existing instance of the target
										// screen is brought to the front.
										Intent intent = new Intent();
										intent.setClass(DetailList.this,
												QQPriceWebView.class);
										Bundle qqData = new Bundle();
										StockPrice tempPrice = new StockPrice();
										tempPrice.reqCode = trade.reqKey;
										qqData.putSerializable("stockprice",
												tempPrice);
										TimerGraphics graphics = new TimerGraphics();
										graphics.reqCode = trade.reqKey;
										qqData.putSerializable("timergraphics",
												graphics);
										qqData.putStringArray("ids", ids);
										intent.putExtras(qqData);
										intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
									}
								

							}

					}).createMenuDailog();
		}

	}

	public Trade getTrade() {
		return trade;
	}

	/**
	 * Only the window, locale and layout are set up here. Data loading is left to onResume, so it
	 * repeats each time the screen returns.
	 */
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题

		res = getResources();
		GlobalUtil.setLocale(res);

		setContentView(GlobalUtil.getResourcesID(res, "market_detaillist",
				"layout"));

	}

	/**
	 * A placeholder item makes the menu key fire onMenuOpened, which shows the custom menuDialog.
	 * Returning false there keeps the system menu from appearing.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuOpened(int featureId, final Menu menu) {
		if (menuDialog != null) {
			menuDialog.show();
		}
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops polling. In push mode it also detaches this screen from the service and sends the
	 * channel request with 0 for the current code; DetailView.refresh makes the matching request
	 * with 1.
	 */
	protected void onPause() {
		isLoop = false;
		if (GlobalUtil.pushFlag == 1) {
			dataService.currActivity = null;
			dataService.requestItemChannel(trade.reqKey, 0, 1);

		}
		super.onPause();
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Full setup runs on every resume. Layout weights are set by orientation (top/middle/bottom
	 * 4.3/1.6/4.3 in landscape, 4.5/1.0/4.5 in portrait), then intent extras are reread, fonts
	 * measured, bars built and the DetailView replaced.
	 */
	public void onResume() {
		super.onResume();
		//调整上，中，下view高度
		LinearLayout linearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		LinearLayout layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "Detail_LinearLayout", "id"));
		LinearLayout menuLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
			layoutparam.weight=4.3f;
			LinearLayout.LayoutParams paramlayout = (LinearLayout.LayoutParams) layout.getLayoutParams();
			paramlayout.weight=1.6f;
			LinearLayout.LayoutParams layoutparam1 = (LinearLayout.LayoutParams)menuLinearLayout.getLayoutParams();
			layoutparam1.weight=4.3f;
		} else {
			LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
			layoutparam.weight=4.5f;
			LinearLayout.LayoutParams paramlayout = (LinearLayout.LayoutParams) layout.getLayoutParams();
			paramlayout.weight=1.0f;
			LinearLayout.LayoutParams layoutparam1 = (LinearLayout.LayoutParams)menuLinearLayout.getLayoutParams();
			layoutparam1.weight=4.5f;
		}
		
		// Without extras, a default trade with a fixed key, no ids and accuracy 0 is used.
		if (getIntent().getExtras() != null) {
			ids = getIntent().getExtras().getStringArray("ids");
			title = getIntent().getExtras().getString("title");
			trade = (Trade) getIntent().getExtras().getSerializable("trade");
			accuracy = getIntent().getExtras().getInt("accuracy");
		} else {
			ids = null;
			title = null;
			trade = new Trade();
			trade.reqKey = "E00001";
			accuracy = 0;
		}
		width = getWindowManager().getDefaultDisplay().getWidth();

		Tools.addHistory(trade.reqKey);
		// stockName is the title up to its last '['; for example "ABC[00005]" gives "ABC". With no
		// '[' the whole title is kept.
		stockName = title;
		if (title != null) {
			int i = title.indexOf("[");
			if (i >= 0)
				stockName = title.substring(0, title.lastIndexOf("["));
		}
		// Codes not in defaultStockKey are recorded as "accuracy|name"; for example, accuracy 3
		// and name ABC give "3|ABC".
		if (!GlobalUtil.defaultStockKey.contains(trade.reqKey))
			GlobalUtil.allStockMap.put(
					trade.reqKey,
					(new StringBuilder(String.valueOf(accuracy))).append("|")
							.append(stockName).toString());
		// Order matters: the dialog must exist before anything shows or dims it, and initTitle
		// sets curIndex and dataService before the bars and view use them.
		initProgressDialog();
		initTitle();
		paint = (new TextView(this)).getPaint();
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp12",
					"dimen"));
		else
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp15",
					"dimen"));
		paint.setTextSize(fontSize);
		// Row metrics come from the current font. Example: a digit width of 10 and descent minus
		// top of 19.2 give adjust_slight 5, fontHeight 20 and rowHeight 25.
		digitWidth = (int) paint.measureText("2");
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		fontHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);
		adjust_slight = digitWidth >> 1;
		rowHeight = fontHeight + adjust_slight;
		setMenuClickListener();
		dataService = DataService.getInstance(0);
		this.layout = (LinearLayout) this
				.findViewById(GlobalUtil.getResourcesID(res,
						"Detail_LinearLayout", "id"));
		// The new DetailView's constructor sets isLoop to true and starts push or polling; the
		// previous view's loop was stopped by onPause.
		this.layout.removeAllViews();
		detailView = new DetailView(this, this);
		this.layout.addView(detailView);
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
		super.drawTradeTel(this);
		if (trade != null) {
			initADRList(trade.reqKey);
		} else {
			ImageView imageView = getADRImageView();
			if (imageView != null)
				imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds one pushed trade to trade.subList. In delayed mode, for codes starting with 'E', the
	 * list is capped at 4: with 5 rows, indices 2 to 4 are copied, the new row is appended, and
	 * the new Vector replaces subList. Afterwards maxDiffY is recomputed, the view stays pinned to
	 * the bottom when isEnd is set, and postInvalidate, which works from any thread, requests a
	 * redraw.
	 */
	public void pushTrade(TradeChildren tradeChild) {
		if (trade != null) {
			if (!GlobalUtil.isDelayedService
					|| trade.reqKey.charAt(0) != 'E') {
				trade.subList.add(tradeChild);
			} else {
				if (trade.subList.size() >= 4) {
					Vector<TradeChildren> tempSubList = new Vector<TradeChildren>();
					for (int i = trade.subList.size() - 4
							+ 1; i < trade.subList.size(); i++) {
						tempSubList.add((TradeChildren) trade.subList.get(i));
					}
					tempSubList.add(tradeChild);
					int len = trade.subList.size() - 4
							+ 1;
					for (int i = 0; i < len; i++) {
						trade.subList.remove(0);
					}
					trade.subList = tempSubList;
				} else {
					trade.subList.add(tradeChild);
				}
				
			}

			// Example: height 500, rowHeight 25 and 21 rows give 500 - 525 = -25. With isEnd set,
			// diffY also becomes -25 so the newest row stays visible; it is clamped to 0 when
			// every row fits.
			maxDiffY = height / rowHeight * rowHeight - rowHeight
					* trade.subList.size();
			if (isEnd) {
				diffY = height / rowHeight * rowHeight - rowHeight
						* trade.subList.size();
				if (diffY > 0)
					diffY = 0;
			}
			detailView.postInvalidate();
		}
	}

	/**
	 * The code on screen and its trade rows. reqKey, state and reqLan are rewritten before each
	 * query.
	 */
	Trade trade;
	String stockName;
	/**
	 * Passed to price formatting and forwarded to other screens.
	 */
	int accuracy;
	int fontHeight;
	float fontSize;
	int digitWidth;
	int adjust_slight;
	int rowHeight;
	/**
	 * Polling flag for DetailView.run. It is set by the view's constructor and cleared by onPause
	 * and by the K-line launch.
	 */
	boolean isLoop;
	String title;
	/**
	 * Ordered codes that prev and next step through; null when the screen is opened without
	 * extras.
	 */
	String ids[];
	private DetailView detailView;
}
