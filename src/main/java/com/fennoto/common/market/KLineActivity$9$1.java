package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Items of the system list dialog, in the order of the systemlist array.
 */
class KLineActivity$9$1 implements DialogInterface.OnClickListener {

	final  KLineActivity$9 parent;

	KLineActivity$9$1(KLineActivity$9 parent) {
		this.parent = parent;
	}
	public void onClick(DialogInterface dialogInterface, int which) {
		switch (which) {
		// Index 0 opens the parameter settings screen.
		case 0:
			Intent intent = new Intent();
			intent.setClass(parent.activity, ParameterActivity.class);
			intent.addFlags(131072);
			parent.activity.startActivity(intent);
			break;
		// Indexes 1 to 3 open the flow, version and help dialogs.
		case 1:
			new FlowDialog(parent.activity).show();
			break;
		case 2:
			new VersionDialog(parent.activity).show();
			break;
		case 3:
			new HelpDialog(parent.activity).show();
			break;
		// Indexes 4 to 6 open the service, duty and trade phone screens.
		case 4:
			Intent intent1 = new Intent();
			intent1.setClass(parent.activity, ServiceActivity.class);
			intent1.addFlags(131072);
			parent.activity.startActivity(intent1);
			break;
		case 5:
			Intent intent2 = new Intent();
			intent2.setClass(parent.activity, DutyActivity.class);
			intent2.addFlags(131072);
			parent.activity.startActivity(intent2);
			break;
		// Any other index does nothing.
		case 6:
			Intent intent3 = new Intent();
			intent3.setClass(parent.activity, TradeTelActivity.class);
			intent3.addFlags(131072);
			parent.activity.startActivity(intent3);
			break;
		}
	}
}
