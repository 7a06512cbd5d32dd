/*
 * Looks up a stock code typed by the user and opens its K-line chart, or a pick list when several
 * stocks match. search shows a progress dialog, sends a code query through the shared DataService,
 * and a worker thread posts an empty message to a Handler once the reply is in. For a single match
 * the handler runs twice: with kline null it reads the code result and sends a K-line request,
 * then with kline set it passes the chart data to KLineActivity. Back dismisses the dialog, and
 * each navigation step checks isShowing(), so a dismissed dialog stops the pending jump.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.model.StockCodeChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

public class SearchKLine implements DialogInterface.OnKeyListener {

	Resources res;
	
	int accuracy;//数据精度
	/**
	 * Built as name[code] for the single match and sent as the "title" extra.
	 */
	String title;
	StockCode stockCode;
	/**
	 * Null until a single match is found; once set, the next handler call takes the K-line branch.
	 */
	KLine kline;
	ProgressDialog progressDialog;
	Handler handler;

	DataService dataService;

	@Override
	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//监听按回退键取消进度框
			progressDialog.dismiss();
		}
		// Returning false leaves the key event unconsumed; dismissing is enough, because the
		// handler skips navigation once isShowing() is false.
		return false;
	}
	
	public void search(final BaseActivity activity,final int periodType,String code) {
		res = activity.getResources();
		// Only the empty string is rejected here, with a centered long toast and no request sent.
		if ("".equals(code)) {
			Toast toast =  Toast.makeText(activity, 
					GlobalUtil.getResourcesID(res, "inquiry_alert", "string"),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		// 查询数据
		Resources res = activity.getResources();
		// 数据量比较大，显示等待画面

		progressDialog = new ProgressDialog(activity);
		// With setCancelable(false) below, back does not cancel the dialog by itself; this
		// listener dismisses it instead.
		progressDialog.setOnKeyListener(this);
		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		progressDialog.setCancelable(false);
		progressDialog.show();
		WindowManager.LayoutParams params = progressDialog.getWindow()
				.getAttributes();
		params.dimAmount = 0.001f;
		progressDialog.getWindow().setAttributes(params);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// 初始化要请求的数据
		stockCode = new StockCode();
		stockCode.reqKey = code;
		stockCode.reqMax = GlobalUtil.max_items;
		stockCode.state = 0;
		dataService = DataService.getInstance(0);
		// Created on the thread that calls search, so handleMessage runs on that thread's looper;
		// the worker threads only post to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int rectype = 3; //类型
				// Only period types 3 and 4 are forwarded; any other value, such as 5, falls back
				// to 3.
				if(periodType == 3 || periodType == 4)
				{
					rectype = periodType;
				}
				else rectype = 3;
				// A model with state 1 counts as a completed reply; a null model or any other
				// state goes to the failure branch.
				if ((dataService.model != null)
						&& (dataService.model.state == 1)) {
					if (kline != null) {
						// modelLock is raised while the shared model is taken, so the clearing
						// checks guarded by !GlobalUtil.modelLock leave it alone.
						GlobalUtil.modelLock = true;
						if (dataService.model instanceof KLine) {
							kline = (KLine) dataService.model;
							dataService.model = null;
							GlobalUtil.modelLock = false;
							// 跳转到K线
							if (progressDialog.isShowing()) {
								Intent intent = new Intent();
								intent.setClass(activity, KLineActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("title", title);
								bundle.putSerializable("kline", kline);
								bundle.putInt("accuracy", accuracy);
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								activity.startActivity(intent);
							}
							progressDialog.dismiss();
						}
						GlobalUtil.modelLock = false;
					} else {
						GlobalUtil.modelLock = true;
						stockCode = (StockCode) dataService.model;
						GlobalUtil.modelLock = false;
						if (stockCode.subList.size() == 0) {
							// 关闭模态对话框,提示（无数据，请重新查询）
							progressDialog.dismiss();
							Toast toast = Toast.makeText(activity, 
									GlobalUtil.getResourcesID(res, "inquiry_empty", "string"),
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else if (stockCode.subList.size() == 1) {// 请求K线数据
							StockCodeChildren sc = stockCode.subList.get(0);
							String code = Tools.getStockCodeDisplayString(sc.code);
							// For example, name "Foo" with display code "123" gives the title
							// "Foo[123]".
							title = sc.name + "[" + code + "]";
							accuracy = sc.accuracy; //数据精度
							
							kline = new KLine();
							kline.reqCode = sc.code;
							kline.reqType = rectype;
							// K-line request for the matched code with the chosen period type,
							// reqParam 1 and reqMax 200; state 0 until answered.
							kline.reqParam = 1;
							kline.reqMax = 200;
							kline.state = 0;
							//发送请求
							dataService.searchKLine(kline);
							
							// Same wait-and-post pattern as the code query; when this reply
							// arrives kline is non-null, so the handler takes the K-line branch.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try{
										Tools.waittingForResponse(kline);
										handler.sendEmptyMessage(0);	
									}catch(QueryTimeoutException e){
										Tools.handleQueryTimeout(activity, e.getModel());
										dataService.model = null;
										if(progressDialog != null)
											progressDialog.dismiss();
									}			
								}
							}).start();
						} else {// 跳转到查询列表
							if (progressDialog.isShowing()) {
								Intent intent = new Intent();
								intent.setClass(activity, SearchList.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("stockcode", stockCode);
								// The resolved period type travels with the list so SearchList can
								// pass it on when a row is picked.
								bundle.putInt("periodtype", rectype);
								bundle.putString("nextactivity", "KLine");
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								activity.startActivity(intent);
							}
							progressDialog.dismiss();
							// The code result is dropped only when no reader holds the lock and
							// the model is still a completed reply.
							if (!GlobalUtil.modelLock && dataService.model != null
									&& dataService.model.state == 1)
								dataService.model = null;
						}
					}
				} else {// 关闭模态对话框,提示（网络没有开启）

					progressDialog.dismiss();

					// The login prompt appears only once DataService.timer has reached 10000;
					// below that the dialog just closes.
					if((dataService.timer) >= 10000)
					{
						new AlertDialog.Builder(activity)
				        .setTitle( GlobalUtil.getResourcesID(res, "net_close", "string"))
				        .setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"), 
				        		new DialogInterface.OnClickListener() {

				                public void onClick(DialogInterface dialog, int which) {
				                	// 跳转到登录画面
				                	Intent intent = new Intent();
				                	intent.setClass(activity, LoginActivity.class);
				                	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				                	activity.startActivity(intent);
				                }
				
				            }).create().show();
					}
					if (!GlobalUtil.modelLock && dataService.model != null
							&& dataService.model.state != 0)
						dataService.model = null;
				}
			}
		};
		
		
		
		// The query is sent before the waiting thread starts; the handler is posted only if
		// waittingForResponse returns without a timeout.
		dataService.searchCode(stockCode);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					Tools.waittingForResponse(stockCode);
					handler.sendEmptyMessage(0);	
				}catch(QueryTimeoutException e){
					Tools.handleQueryTimeout(activity, e.getModel());
					dataService.model = null;
					if(progressDialog != null)
						progressDialog.dismiss();
				}			
			}
		}).start();
	}

}
