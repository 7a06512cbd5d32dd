/*
 * On confirm, reads the search dialog's text with surrounding whitespace trimmed and passes it to
 * SearchStock together with true and an empty string.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

class SearchDialogOkListener implements DialogInterface.OnClickListener {
	final DetailTrend trend;

	SearchDialogOkListener( DetailTrend trend ) {
		this.trend = trend;
	}
	
	public void onClick( DialogInterface dialog, int which ) {
		String searchcode = trend.dialogEditText.getText().toString().trim();
		new SearchStock().search( trend, searchcode, true, "" );
	}

}
