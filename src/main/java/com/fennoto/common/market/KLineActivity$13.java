package com.fennoto.common.market;

import android.content.DialogInterface;

/**
 * OK button of the code search dialog; searches with the current period.
 */
class KLineActivity$13 implements DialogInterface.OnClickListener {

	final  KLineActivity activity;

	KLineActivity$13(KLineActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// Surrounding spaces are removed before the code is searched.
		String code = activity.dialogEditText.getText().toString().trim();
		SearchKLine sk = new SearchKLine();
		sk.search(activity, activity.periodType, code);
	}
}
