/*
 * Runs a trade-detail query for an activity. It shows an almost undimmed modal progress dialog,
 * sends a Trade request through the shared DataService and waits for the reply on a worker thread.
 * When the wait returns, the worker posts an empty message to a Handler bound to the caller's
 * thread. That Handler takes the reply from the single dataService.model slot and, if the dialog
 * is still up, opens DetailList. Pressing Back dismisses the dialog, so a late reply is consumed
 * without opening a screen.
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
import com.fennoto.common.market.model.Trade;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

public class EnterDetailList implements DialogInterface.OnKeyListener {
	//线程的枢纽
	Handler handler;
	DataService dataService;
	//进度框
	ProgressDialog progressDialog;
	//交易组件
	Trade trade;
	//标题
	String title;

	Resources res;


	/**
	 * An empty reqKey only shows a toast. A null reqKey fails the "".equals test and goes on to
	 * query. The ids, title and accuracy are handed unchanged to DetailList.
	 */
	public void search(final BaseActivity activity, final String reqKey,
			final String title, final int accuracy, final String[] ids,
			final boolean isFinish) {
		res = activity.getResources();

		if ("".equals(reqKey)) {
			Toast toast = Toast.makeText(activity, GlobalUtil.getResourcesID(
					res, "inquiry_alert", "string"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();		
		} else {
			//进度框
			progressDialog = new ProgressDialog(activity);
			//监听
			progressDialog.setOnKeyListener(this);
			
			progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(
					res, "progress_msg", "string"))); //设置进度框的消息
			progressDialog.setIndeterminate(true); //设置进度条是否明确。
			progressDialog.setMax(100);
			progressDialog.incrementProgressBy(30);
			progressDialog.incrementSecondaryProgressBy(70);
			// Because the dialog cannot be cancelled, Back closes it only through onKey below.
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			//设置背景透明
			WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
			// A dim amount near zero with FLAG_DIM_BEHIND set keeps the dim-behind behaviour while
			// leaving the screen behind practically unchanged.
			params.dimAmount =0.001f;
			progressDialog.getWindow().setAttributes(params);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
			this.title = title;
			//设置交易对象
			trade = new Trade();
			trade.reqKey = reqKey;
			//设置每页个数
			trade.reqMax = GlobalUtil.trade_items;
			//设置当前语言
			trade.reqLan = GlobalUtil.language;
			// A state of 0 marks the request as sent; the handler treats only state 1 as a ready
			// reply.
			trade.state = 0;
			dataService = DataService.getInstance(0);
			//自定义的枢纽
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					//从父类继承
					super.handleMessage(msg);
					// The message carries nothing; the result is read from the service's shared
					// model slot, which other queries also write.
					if (dataService.model != null
							&& dataService.model.state == 1) {
						//加锁
						GlobalUtil.modelLock = true;
						if (dataService.model instanceof Trade) { 
							//由父类转型为现类
							trade = (Trade) dataService.model;
							//解除
							dataService.model = null;
							//解锁
							GlobalUtil.modelLock = false;
							// If Back already closed the dialog, the reply is still removed from
							// the slot, but no screen is opened.
							if (progressDialog.isShowing()) {
								//新建意图
								Intent intent = new Intent();
								//给意图设置
								intent.setClass(activity, DetailList.class);
								//包
								Bundle bundle = new Bundle();
								bundle.putStringArray("ids", ids);
								bundle.putString("title", EnterDetailList.this.title);
								bundle.putSerializable("trade", trade);
								bundle.putInt("accuracy", accuracy);
								//添加包
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								//立刻开始一个新的Activity。
								activity.startActivity(intent);
							}
							progressDialog.dismiss();
						}
						// The lock is cleared on this path too, for a reply that is not a Trade.
						GlobalUtil.modelLock = false;
					} else {
						progressDialog.dismiss();
						//如果超时
						if (dataService.timer >= 10000) {
							new AlertDialog.Builder(activity).setTitle(
									GlobalUtil.getResourcesID(res, "net_close",
											"string")).setPositiveButton(
									GlobalUtil.getResourcesID(res, "dialog_ok",
											"string"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											//跳到登陆界面
											Intent intent = new Intent();
											intent.setClass(activity,
													LoginActivity.class);
											intent
													.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											activity.startActivity(intent);
										}
									}).create().show();
						}
						// A leftover non-pending model is dropped only when no reader holds the
						// lock.
						if (!GlobalUtil.modelLock && dataService.model != null
								&& dataService.model.state != 0) {
							dataService.model = null;
						}
					}
				}

			};
			
			//开始查询
			dataService.searchTrade(trade);
			//线程
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {

						// Blocks the worker until the trade is answered, or throws
						// QueryTimeoutException.
						Tools.waittingForResponse(trade);
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
						//根据错误返回信息。
						Tools.handleQueryTimeout(activity, trade);
						// After a timeout the slot is emptied so a stale reply cannot be picked up
						// by the next query.
						dataService.model = null;
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				}
			});
			//线程开始
			t.start();
		}
	}

	public boolean onKey(DialogInterface dialogInterface, int keyCode,
			KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			progressDialog.dismiss();
			break;
		}
		// Returning false lets the key continue to the dialog's default handling.
		return false;
	}

}
