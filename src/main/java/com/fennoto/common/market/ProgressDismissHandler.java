/*
 * Dismisses the given NewsDetailActivity's progress dialog, when one has been built, on every
 * message it handles.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

class ProgressDismissHandler extends Handler {
	final NewsDetailActivity activity;
	
	ProgressDismissHandler(NewsDetailActivity activity) {
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) {
		if(activity.progressDialog != null)
			activity.progressDialog.dismiss();
	}
}
