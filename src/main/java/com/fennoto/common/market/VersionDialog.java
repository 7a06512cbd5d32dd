/*
 * Dialog that shows the version layout, titled from a string resource, and closes when its
 * ButtonOk is pressed. onCreate gets resources from the context given to the constructor, applies
 * the locale, inflates the layout, wires the button, and then sets a near-zero dim behind the
 * window.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.fennoto.common.market.service.GlobalUtil;

/**
 *
 * 版本信息对话框
 *
 *
 */
public class VersionDialog extends Dialog {
	private Context context;

	private Resources res;

	public VersionDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * dimAmount ranges from 0 to 1; FLAG_DIM_BEHIND must be set for the amount to take effect.
	 */
	private void setBackgroundDim(float dimAmount) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = dimAmount;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = this.context.getResources();
		GlobalUtil.setLocale(res);
		setTitle(GlobalUtil.getResourcesID(res, "system_version",
				"string"));
		setContentView(GlobalUtil.getResourcesID(res, "market_versiondialog",
				"layout"));
		View mButton = findViewById(GlobalUtil.getResourcesID(res, "ButtonOk", "id"));
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() first notifies any cancel listener and then dismisses the dialog.
				VersionDialog.this.cancel();
			}
		});
		// 0.001 keeps the dim behind flag set while leaving the background almost fully visible.
		this.setBackgroundDim(0.001f);
	}
}
