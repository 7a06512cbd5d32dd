package com.fennoto.css.trade;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 按键监听对话框。
 * 
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {

	BackKeyListener() {
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Returning true consumes Back, so the dialog can only be closed with its button.
		case KeyEvent.KEYCODE_BACK:
			// 当用户点击返回按钮的时候!不关闭dialog,
			flag = true;
			break;
		default:
			break;
		}
		return flag;
	}

}
