/*
 * Dialog click listener bound to a trend screen; its click callback has an empty body and changes
 * no state.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener{
	final DetailTrend trend;

	DialogCancelListener( DetailTrend trend ) {
		this.trend = trend;
	}
	
	public void onClick( DialogInterface dialoginterface, int i ) {
		
	}

}
