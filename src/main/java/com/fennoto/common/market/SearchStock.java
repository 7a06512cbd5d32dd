/*
 * Looks up a stock from a typed key and opens the matching screen. search checks the key, shows a
 * progress dialog and, unless the data service already holds a model, starts a worker thread. That
 * thread queries codes, waits for the reply, then shows a toast through a Handler when nothing
 * matched, or opens SearchList for several matches. For exactly one match it fetches that stock's
 * price, then its time-graph data, and opens DetailTrend. Every step goes ahead only while the
 * dialog is still showing. The finally block clears the service model and dismisses the dialog,
 * and the fields are overwritten on each call.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.model.StockCodeChildren;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

public class SearchStock {
	Resources res;
	ProgressDynDialog progressDialog;
	Handler handler;
	StockCode stockCode;
	StockPrice stockPrice;
	TimerGraphics timerGraphics;
	DataService dataService;

	public void search(final Activity activity, final String reqKey,
			final boolean isFinish, final String marketCodes) {
		res = activity.getResources();
		// An empty key only shows the inquiry_alert toast and sends no request.
		if ("".equals(reqKey)) {
			Toast toast = Toast.makeText(activity,
					GlobalUtil.getResourcesID(res, "inquiry_alert", "string"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (reqKey.length() > 11) {
			// A key longer than 11 characters (for example 12) gets the same inquiry_empty message
			// as a search with no hits and never reaches the service.
			Toast toast = Toast.makeText(activity,
					GlobalUtil.getResourcesID(res, "inquiry_empty", "string"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			progressDialog = new ProgressDynDialog(activity,
					res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
			progressDialog.show();
			stockCode = new StockCode();
			stockCode.reqKey = reqKey;
			// The result count is capped at GlobalUtil.max_items; state starts at 0, and only a
			// value of 1 after waiting counts as a good reply.
			stockCode.reqMax = GlobalUtil.max_items;
			stockCode.state = 0;// 初始化
			
			stockCode.marketCodes = marketCodes;

			dataService = DataService.getInstance(0);
			// The toast for zero matches is sent through this Handler so that it is raised on the
			// thread that created it rather than on the worker thread; the message's contents are
			// ignored.
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Toast toast = Toast.makeText(activity,
							GlobalUtil.getResourcesID(res, "inquiry_empty", "string"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			};
			// A non-null model is treated as a query still in progress, so no thread starts and
			// the dialog just shown is closed at once.
			if(dataService.model == null){
			new Thread() {
				public void run() {
					GlobalUtil.modelLock = false;
					dataService.searchCodeExt(stockCode);
					try {
						// Blocks the worker until the reply arrives or a QueryTimeoutException is
						// thrown, which the catch below handles.
						Tools.waittingForResponse(stockCode);
						// Any state other than 1 ends the search silently; finally still dismisses
						// the dialog.
						if (stockCode.state != 1) {
							return;
						} else {
							if (stockCode.subList.size() == 0) {
								handler.sendEmptyMessage(0);
							} else if (stockCode.subList.size() != 1) {
								// Several matches: the whole StockCode, with its subList, is
								// passed to SearchList.
								if (progressDialog.isShowing()) {
									Intent intent = new Intent();
									intent.setClass(activity, SearchList.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("stockcode",
											stockCode);
									intent.putExtras(bundle);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									activity.startActivity(intent);
								}
							} else {
								 
								// A single match with a null code ends with no navigation.
								if(stockCode.subList.get(0).code == null){
									return;
								}
								
								// Codes starting with "N" are only handled when the US market is enabled
								if(stockCode.subList.get(0).code.startsWith("N")){
									// When ISSHOWUSSTOCKMARKET is false, an "N" code stops here
									// without any message.
									if(!GlobalUtil.ISSHOWUSSTOCKMARKET){
										return;
									}
									if (!progressDialog.isShowing()) {
										return;
									}
									StockCodeChildren scc = stockCode.subList
											.get(0);
									stockPrice = new StockPrice();
									stockPrice.reqCode = scc.code;
									stockPrice.reqType = 0;
									stockPrice.state = 0;// 初始化
									dataService.searchPrice(stockPrice);
									Tools.waittingForResponse(stockPrice);
									if (stockPrice.state != 1) {
										return;
									} else if (progressDialog.isShowing()) {
										timerGraphics = new TimerGraphics();
										timerGraphics.reqCode = stockPrice.reqCode;
										// The time-graph request reuses the price's reqCode, so
										// both results describe the same stock; it uses type 7,
										// param 1 and the same max.
										timerGraphics.reqType = 7;
										timerGraphics.reqParam = 1;
										timerGraphics.reqMax = GlobalUtil.max_items;
										timerGraphics.state = 0;// 初始化
										dataService
												.searchTimerGraphics(timerGraphics);
										Tools.waittingForResponse(timerGraphics);
										if (timerGraphics.state != 1) {
											return;
										} else if (progressDialog.isShowing()) {
											// DetailTrend receives both results under the keys
											// "stockprice" and "timergraphics".
											Intent intent = new Intent();
											intent.setClass(activity,
													DetailTrend.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("stockprice",
													stockPrice);
											bundle.putSerializable(
													"timergraphics",
													timerGraphics);
											intent.putExtras(bundle);
											intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											activity.startActivity(intent);
										}
									}
								} else {
									// Other codes follow the same price-then-graph sequence
									// without the market flag check.
									if (!progressDialog.isShowing()) {
										return;
									}
									StockCodeChildren scc = stockCode.subList
											.get(0);
									stockPrice = new StockPrice();
									stockPrice.reqCode = scc.code;
									stockPrice.reqType = 0;
									stockPrice.state = 0;// 初始化
									
									dataService.searchPrice(stockPrice);
									Tools.waittingForResponse(stockPrice);
									if (stockPrice.state != 1) {
										return;
									} else if (progressDialog.isShowing()) {
										// 获取分时图数据
										timerGraphics = new TimerGraphics();
										timerGraphics.reqCode = stockPrice.reqCode;
										timerGraphics.reqType = 7;
										timerGraphics.reqParam = 1;
										timerGraphics.reqMax = GlobalUtil.max_items;
										timerGraphics.state = 0;// 初始化
										dataService
												.searchTimerGraphics(timerGraphics);
										Tools.waittingForResponse(timerGraphics);
										if (timerGraphics.state != 1) {
											return;
										} else if (progressDialog.isShowing()) {
											Intent intent = new Intent();
											intent.setClass(activity,
													DetailTrend.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("stockprice",
													stockPrice);
											bundle.putSerializable(
													"timergraphics",
													timerGraphics);
											intent.putExtras(bundle);
											intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											activity.startActivity(intent);
										}
									}
								}
							}
						}
					} catch (QueryTimeoutException e) {
						e.printStackTrace();
						// Timeout handling is handed off only when the activity is a BaseActivity;
						// otherwise only the stack trace is printed.
						if(activity != null && activity instanceof BaseActivity){
							Tools.handleQueryTimeout((BaseActivity) activity, e.getModel());
						}
					} finally {
						// Runs on every exit path (early return, success or timeout), so the null
						// check on the next search call passes again; the dialog closes even after
						// a screen has been started.
						dataService.model =null;
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				}
			}.start();
			}else{
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
