/*
 * Looks up a stock code and, for a single match, fetches its price, timer-graphics data and trades
 * before opening PriceDetail with all three plus the caller's ids. The chain runs on one worker
 * thread, sending each request through the shared DataService and waiting for it in turn. It stops
 * at any reply whose state is not 1, or once the progress dialog is no longer showing. Several
 * matches open SearchList with "PriceDetail" as the next screen, and no match posts to a Handler
 * that shows a toast.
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
import com.fennoto.common.market.model.Trade;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

public class SearchPrice {

	Resources res;

	StockCode stockCode;
	StockPrice stockPrice;
	TimerGraphics timerGraphics;
	Trade trade;

	ProgressDynDialog progressDialog;
	Handler handler;

	DataService dataService;

	public void search(final Activity activity,String code,final String[] ids) {
		res = activity.getResources();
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
		progressDialog = new ProgressDynDialog(activity, res
				.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		progressDialog.show();
		// 初始化要请求的数据
		stockCode = new StockCode();
		stockCode.reqKey = code;
		stockCode.reqMax = GlobalUtil.max_items;
		stockCode.state = 0;
		dataService = DataService.getInstance(0);
		// Created on the calling thread so the empty-result toast is shown there and not on the
		// worker thread; every message shows the same toast.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				Toast toast = Toast.makeText(activity, 
						GlobalUtil.getResourcesID(res, "inquiry_empty", "string"),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		};

		// The search starts only when no reply is held in the shared model; otherwise the dialog
		// is closed at once and nothing is sent.
		if (dataService.model == null) {
			new Thread() {
				public void run() {
					// Unlike SearchKLine, the code query itself is sent from the worker thread.
					dataService.searchCode(stockCode);
					try{
						Tools.waittingForResponse(stockCode);
						// A reply that is not state 1 ends the chain silently; the finally block
						// still clears the model and closes the dialog.
						if(stockCode.state != 1){
							return;
						}
						if (stockCode.subList.size() == 0) {
							// 提示（无数据，请重新查询）
							handler.sendEmptyMessage(0);
						} else if (stockCode.subList.size() == 1) {// 跳转到（个股综合）
							// The dialog's visibility serves as the cancel signal: once it is
							// gone, no further request is sent.
							if (!progressDialog.isShowing()) {
								return;
							}
							StockCodeChildren sc = stockCode.subList.get(0);
							// 联网获取价格信息
							stockPrice = new StockPrice();
							stockPrice.reqCode = sc.code;
							stockPrice.reqType = 0;
							stockPrice.state = 0;
							dataService.searchPrice(stockPrice);
							Tools.waittingForResponse(stockPrice);
							if(stockPrice.state != 1){
								return;
							}
							
							if (!progressDialog.isShowing()) {
								return;
							}
							
							// 联网获取分时价格信息
							timerGraphics = new TimerGraphics();
							timerGraphics.reqCode = stockPrice.reqCode;
							// Timer-graphics request for the code the price reply answered: type
							// 7, reqParam 1, at most max_items entries.
							timerGraphics.reqType = 7;
							timerGraphics.reqParam = 1;
							timerGraphics.reqMax = GlobalUtil.max_items;
							timerGraphics.state = 0;
							dataService.searchTimerGraphics(timerGraphics);
							Tools.waittingForResponse(timerGraphics);
							if(timerGraphics.state != 1){
								return;
							}
							
							
							if (progressDialog.isShowing()) {
								trade = new Trade();
								// Trade request for the same code, capped at trade_items and
								// tagged with GlobalUtil.language.
								trade.reqKey = stockPrice.reqCode;
								trade.reqMax = GlobalUtil.trade_items;
								trade.reqLan = GlobalUtil.language;
								trade.state = 0;
								dataService.searchTrade(trade);
								Tools.waittingForResponse(trade);
								if(trade.state != 1){
									return;
								}
								if (progressDialog.isShowing()) {
									Intent intent = new Intent();
									intent.setClass(activity, PriceDetail.class);
									Bundle bundle = new Bundle();
									bundle.putStringArray("ids", ids);
									bundle.putSerializable("stockprice",
											stockPrice);
									bundle.putSerializable("timergraphics",
											timerGraphics);
									bundle.putSerializable("trade", trade);
									intent.putExtras(bundle);
									intent.addFlags(
											Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									activity.startActivity(intent);
								}
							}
						} else {// 跳转到查询列表
							// Unlike the K-line search, no "periodtype" extra is sent with the
							// list.
							if (progressDialog.isShowing()) {
								Intent intent = new Intent();
								intent.setClass(activity, SearchList.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("stockcode", stockCode);
								bundle.putString("nextactivity", "PriceDetail");
								intent.putExtras(bundle);
								intent.addFlags(
										Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								activity.startActivity(intent);
							}
						}
					}catch(QueryTimeoutException e){
						e.printStackTrace();
						// Timeout handling needs a BaseActivity; for any other activity the
						// timeout is only printed.
						if(activity != null && activity instanceof BaseActivity)
							Tools.handleQueryTimeout((BaseActivity) activity, e.getModel());
					}finally{
						// Runs on every exit, early returns included, so the shared model never
						// keeps this search's reply.
						dataService.model = null;
						if(progressDialog != null)
							progressDialog.dismiss();
					}

				}
			}.start();
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
}
