/*
 * Opens a target screen according to GlobalUtil.tradeLoginState. When the state is 0, varify
 * starts nextActivity directly. Otherwise it starts the class named in
 * GlobalUtil.tradeLoginClassName and passes nextActivity in the extras. With a non-empty code, the
 * extras also carry the code, the type, and the market code that GlobalUtil derives from the full
 * code.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 
 * 根据交易登录状态与证券代码进行界面跳转
 * 
 * 
 */
public class Verification {
	private DataService dataService;

	private ProgressDynDialog progressDialog;

	private StockInfo stockInfo;

	public void varify(Activity activity, Class<?> nextActivity, String code,
			String type) {
		/**
		 * 通过类型标识来区分交易和行情
		 */
		if (GlobalUtil.tradeLoginState == 0) {
			/**
			 * 条件成立，直接跳转至class
			 */
			if (code != null && !"".equals(code)) {
				// code不为空时进行跳转
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(activity, nextActivity);
				Bundle data = new Bundle();
				// substring(1) drops the first character, so "ab12" is sent as "b12", while
				// getMarketCode receives the whole string.
				data.putString("code", code.substring(1));
				data.putString("type", type);
				data.putString("marketCode", GlobalUtil.getMarketCode(code));
				intent.putExtras(data);
				activity.startActivity(intent);
			} else {
				// code为空时直接跳转
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(activity, nextActivity);
				activity.startActivity(intent);
			}
		} else {
			/**
			 * 通过注册的反射类进行跳转类加载
			 */
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			try {
				// The class is loaded by name at run time, so the name must match a class packaged
				// in the app.
				intent.setClass(activity, Class
						.forName(GlobalUtil.tradeLoginClassName));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if (code != null && !"".equals(code)) {
				/** code不为空 */
				Bundle data = new Bundle();
				// These extras are added only for a non-empty code; with an empty code the target
				// gets no extras, not even nextactivity.
				data.putSerializable("nextactivity", nextActivity);
				data.putString("code", code.substring(1));
				data.putString("type", type);
				data.putString("marketCode", GlobalUtil.getMarketCode(code));
				intent.putExtras(data);
			}
			activity.startActivity(intent);
		}
	}
}
