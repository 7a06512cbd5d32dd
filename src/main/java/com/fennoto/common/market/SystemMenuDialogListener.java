/*
 * Handles a choice from the system menu list shown by TradeTabClickListener, using the position of
 * the tapped item. Positions 0, 4, 5 and 6 start activities with the reorder-to-front flag, 1 to 3
 * show dialogs built on the trend screen, and any other position does nothing. The order of the
 * cases must match the order of the systemlist array resource that the menu is built from.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;

class SystemMenuDialogListener implements DialogInterface.OnClickListener {
	final TradeTabClickListener listener;

	SystemMenuDialogListener( TradeTabClickListener listener ) {
		this.listener = listener;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		switch( which ) {
		case 0:
			Intent intent = new Intent();
			intent.setClass( listener.trend, ParameterActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			listener.trend.startActivity( intent );
			break;
		case 1:
			new FlowDialog( listener.trend ).show();
			break;
		case 2:
			new VersionDialog( listener.trend ).show();
			break;
		case 3:
			new HelpDialog( listener.trend ).show();
			break;
		case 4:
			intent = new Intent();
			intent.setClass( listener.trend, ServiceActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			listener.trend.startActivity( intent );
			break;
		case 5:
			intent = new Intent();
			intent.setClass( listener.trend, DutyActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			listener.trend.startActivity( intent );
			break;
		case 6:
			intent = new Intent();
			intent.setClass( listener.trend, TradeTelActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			listener.trend.startActivity( intent );
			break;
		default:
			break;
		}
	}

}
