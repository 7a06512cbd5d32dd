/*
 * Looks up securities by keyword and navigates according to the result. search shows a toast for
 * an empty key. Otherwise it shows a progress dialog and, when the shared DataService has no model
 * set, starts a worker thread that sends a code search and blocks for the reply. No hits posts to
 * a handler that shows an "empty" toast. One hit sends a price query and opens TeletextActivity
 * with the price. Several hits open SearchList with the code list. Each navigation happens only
 * while the dialog is still showing, and the finally block clears the model and dismisses the
 * dialog.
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
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 
 * 证券查询和跳转工具类
 * @see SearchList
 * @see TeletextActivity
 *
 */
public class TeletextPriceSearcher {
	/**
	 * These fields hold the current search and are overwritten on each call; the worker thread
	 * reads them rather than locals.
	 */
	DataService dataService;
	ProgressDynDialog progressDialog;
	StockCode stockCode;
	StockPrice stockPrice;
	Handler handler;
	// 执行证券查询和跳转
	public void search(final Activity activity, String reqKey) {
		final Resources resources;
		if(activity!=null){
			resources = activity.getResources();
		} else {
			resources = null;
		}
		// Only the exact empty string is caught here; a null or whitespace key goes on to the
		// search branch.
		if ("".equals(reqKey)) {
			// 查询关键字为空时返回并提示用户
			Toast toast = Toast.makeText(activity, GlobalUtil.getResourcesID(
					resources, "inquiry_alert", "string"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// 查询时的等待框
			progressDialog = new ProgressDynDialog(activity,
					resources.getString(GlobalUtil.getResourcesID(resources,"progress_msg","string")));
			progressDialog.show();
			// 用于查询为空时的提示框
			handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Toast toast = Toast.makeText(activity, GlobalUtil
							.getResourcesID(resources, "inquiry_empty",
									"string"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			};
			// 定义证券代码查询指令
			stockCode = new StockCode();
			stockCode.reqKey = reqKey;
			stockCode.reqMax = GlobalUtil.max_items;
			// Reset to 0 before sending; the worker treats state 1 as a finished successful reply.
			stockCode.state = 0;
			dataService = DataService.getInstance(0);
			// When a model is already set, no search starts and the dialog just shown is dismissed
			// at once.
			if (dataService.model == null) {
				// 启动新线程进行搜索
				new Thread() {
					public void run() {
						GlobalUtil.modelLock = false;
						dataService.searchCode(stockCode);
						try {
							// 等待搜索结果
							Tools.waittingForResponse(stockCode);
							// Any state other than 1 skips all branches and goes straight to the
							// finally block, with no toast and no navigation.
							if (stockCode.state == 1) {
								if (stockCode.subList.size() == 0) {
									// 搜索到0个证券信息，则提示用户
									handler.sendEmptyMessage(0);
								} else if (stockCode.subList.size() == 1) {
									// 搜索到1个证券信息，则查询其价格并调用TeletextActivity界面
									if (progressDialog.isShowing()) {
										StockCodeChildren stockCodeChildren = stockCode.subList
										.get(0);
										stockPrice = new StockPrice();
										stockPrice.reqCode = stockCodeChildren.code;
										dataService
										.searchPrice(stockPrice);
										Tools.waittingForResponse(stockPrice);
										// 成功获取后进行界面跳转
										   if(stockPrice.state == 1
												&& progressDialog.isShowing()){
											   Intent intent = new Intent();
											   intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											   intent.setClass(activity, TeletextActivity.class);
											   Bundle data = new Bundle();
											   data.putSerializable("stockprice", stockPrice);
											   intent.putExtras(data);
											   activity.startActivity(intent);
											   // Finishing removes the search screen, so Back from
											   // the new screen does not return to it.
											   activity.finish();
										   }
									}
								} else {
									// 搜索到一个以上证券信息，则调用证券代码列表界面
									if (progressDialog.isShowing()) {
										Intent intent = new Intent();
										intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										intent.setClass(activity,
												SearchList.class);
										Bundle data = new Bundle();
										data.putSerializable("stockcode",
												stockCode);
										data.putString("nextactivity",
												"teletext");
										intent.putExtras(data);
										activity.startActivity(intent);
										activity.finish();
									}
								}
							}
						} catch (QueryTimeoutException qte) {
							qte.printStackTrace();
							// The timeout is passed to Tools only when the activity is a
							// BaseActivity; otherwise it is only printed.
							if (activity != null
									&& activity instanceof BaseActivity) {
								Tools.handleQueryTimeout(
										(BaseActivity) activity, qte
												.getModel());
							}
						} finally {
							// Runs on every exit from the worker, including a timeout, so the next
							// search can see a null model.
							dataService.model = null;
							progressDialog.dismiss();
						}
					}
				}.start();
			} else {
				progressDialog.dismiss();
			}
		}
	}
}
