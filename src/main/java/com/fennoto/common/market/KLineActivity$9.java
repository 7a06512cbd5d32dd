package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.fennoto.common.common.component.ToolBarMember$OnTabClickListener;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * Menu toolbar: trading, watch list, details, news, the system list, sections and the external
 * quote page.
 */
class KLineActivity$9 implements ToolBarMember$OnTabClickListener {

	final  KLineActivity activity;

	KLineActivity$9(KLineActivity activity) {
		this.activity = activity;
	}

	public void onTabClick(int resouceId) {
		if (resouceId == GlobalUtil.getResourcesID(activity.res,
				"menu_buy", "string")) {
			// For broker key CTS, buy is blocked once the out-of-time flag is set, and a dialog is
			// shown instead.
			if ("CTS".equals(GlobalUtil.currBrokerKey)
					&& GlobalUtil.actionIsBooleanOutTime) {
				GlobalUtil.showScreenOutTimeDialog();

			} else {
				// The buy screen class is loaded by name; if the name cannot be found, the stack
				// trace is printed and nothing opens.
				try {
					Verification vt = new Verification();
							// "B" marks a buy order for the verification step.
							vt.varify(activity, Class
							.forName(GlobalUtil.tradeBuyClassName), activity.kline.reqCode, "B");

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		else if (resouceId == GlobalUtil.getResourcesID(activity.res,
				"menu_sell", "string")) {
			if ("CTS".equals(GlobalUtil.currBrokerKey)
					&& GlobalUtil.actionIsBooleanOutTime) {
				GlobalUtil.showScreenOutTimeDialog();

			} else {
				try {
					Verification vt = new Verification();
					// "S" marks a sell order; the same timeout and lookup rules apply as for
					// buying.
					vt.varify(activity, Class
							.forName(GlobalUtil.tradeSaleClassName), activity.kline.reqCode, "S");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

		}
		else if (resouceId == GlobalUtil.getResourcesID(activity.res,
				"menu_add", "string")) {

			String code = activity.kline.reqCode;
			// Adds the current code to the user's watch list.
			Tools.addChoice(activity, code);

		}
		else if (resouceId == GlobalUtil.getResourcesID(activity.res,
				"menu_detail", "string")) {
			// Opens the detail list with the current code, title, accuracy and ids.
			new EnterDetailList().search(activity, activity.kline.reqCode,
					activity.title, activity.accuracy, activity.ids, true);

		} else if (resouceId == GlobalUtil.getResourcesID(activity.res,
				"stock_news", "string")) {
			Intent intent = new Intent();

			intent.setClass(activity, NewsMinesActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", activity.title);
			bundle.putString("code", activity.kline.reqCode);
			intent.putExtras(bundle);
			intent.addFlags(131072);
			activity.startActivity(intent);
		} else if (resouceId == GlobalUtil.getResourcesID(activity.res,
				"system_label", "string")) {
			// Items are taken from the systemlist array resource; taps go to the system list
			// handler.
			AlertDialog dialog = new AlertDialog.Builder(activity)
					.setItems(GlobalUtil.getResourcesID(activity.res,
							"systemlist", "array"),
							new KLineActivity$9$1(this)).show();
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			// A dim amount of 0.001 with FLAG_DIM_BEHIND leaves the screen behind nearly undimmed.
			params.dimAmount = 0.001f;
			dialog.getWindow().setAttributes(params);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else if (resouceId == GlobalUtil.getResourcesID(
				activity.res, "menu_stock", "string")) {
			Intent intent = new Intent();
			intent.setClass(activity, StockSectionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("code", activity.kline.reqCode);
			bundle.putString("name", activity.stockName);
			bundle.putInt("accuracy", activity.accuracy);
			intent.putExtras(bundle);
			intent.addFlags(131072);
			activity.startActivity(intent);

		} else if (resouceId == GlobalUtil.getResourcesID(
				activity.res, "menu_qq_price", "string")) {
			Intent intent = new Intent();
			intent.setClass(activity, QQPriceWebView.class);
			Bundle bundle = new Bundle();
			// The external quote page gets stubs that carry only the request code, plus the ids.
			StockPrice stockPrice = new StockPrice();
			stockPrice.reqCode = activity.kline.reqCode;
			bundle.putSerializable("stockprice", stockPrice);
			TimerGraphics timer = new TimerGraphics();
			timer.reqCode = activity.kline.reqCode;
			bundle.putSerializable("timergraphics", timer);
			bundle.putStringArray("ids", activity.ids);
			intent.putExtras(bundle);
			intent.addFlags(131072);
			activity.startActivity(intent);
		}
	}
}
