/*
 * 处理 detail 页面 message 1：若 data 是带非空 code 的 TradeRecord，就关闭 progressDialog 并弹出 alert；否则把 data 填入
 * valueViews。其他 what 值不做处理。
 */
package com.fennoto.css.trade;

import android.os.Handler;
import android.os.Message;

import com.fennoto.css.trade.model.TradeRecord;

/**
 * detail页面处理数据
 */
final class DetailTemplateHandler extends Handler {
	final AbstractDetailTemplate template;
	
	DetailTemplateHandler(final AbstractDetailTemplate template) {
		this.template = template;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) { // 填充数据
			if (this.template.data != null) {
				if (this.template.data instanceof TradeRecord) { // 错误信息
					TradeRecord errorInfo = (TradeRecord) this.template.data;
					if (errorInfo.code != null) { // 是错误信息
						this.template.progressDialog.dismiss();
						MessageUtil.showAlert(this.template, errorInfo);
						// Returning here keeps the error record away from fillValues, and the
						// dialog has already been dismissed above.
						return;
					}
				}
				this.template.fillValues(this.template.valueViews, this.template.data);
			}
			// This also runs when data is null, so the dialog closes even with nothing to show.
			this.template.progressDialog.dismiss();// 关闭等待界面
		}
	}
	
}
