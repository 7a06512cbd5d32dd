/*
 * Dialog version of the help screen. onCreate applies the locale, titles the dialog, inflates its
 * layout, shows one of two help strings depending on GlobalUtil.ISSHOWOTHERMARKET and wires the OK
 * button to cancel the dialog. The context passed to the constructor supplies the resources for
 * all of this.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennoto.common.market.service.GlobalUtil;

public class HelpDialog extends Dialog {
	private Context context;
    private Resources res;

	public HelpDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The dim amount takes effect only once the attributes are written back and FLAG_DIM_BEHIND is
	 * set.
	 */
	private void setBackgroundDim(float x) {
		WindowManager.LayoutParams l = getWindow().getAttributes();
		l.dimAmount = x;
		getWindow().setAttributes(l);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = context.getResources();
		GlobalUtil.setLocale(res);
		this.setTitle(GlobalUtil.getResourcesID(res, "help_title",
				"string"));
		setContentView(GlobalUtil.getResourcesID(res, "market_helpdialog",
				"layout"));
		TextView helpTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"Help_Text", "id"));
		if (GlobalUtil.ISSHOWOTHERMARKET)
			helpTextView.setText(GlobalUtil.getResourcesID(res, "help_text",
					"string"));
		else
			helpTextView.setText(GlobalUtil.getResourcesID(res,
					"help_text_hk", "string"));

		findViewById(GlobalUtil.getResourcesID(res, "ButtonOk", "id"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// cancel rather than dismiss, so any cancel listener set by the caller
						// also runs before the dialog closes.
						HelpDialog.this.cancel();
					}
				});
		this.setBackgroundDim(0.001f); // 设置背景灰度, 1为完全黑暗, 0完全透明
	}
}
