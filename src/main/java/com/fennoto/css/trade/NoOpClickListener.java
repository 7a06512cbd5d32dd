/*
 * Click listener with an empty body. The dialog's button still closes the dialog, and the stored
 * activity is not used here.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;

final class NoOpClickListener implements android.content.DialogInterface.OnClickListener {

    final BuyOrSaleActivity activity;
    
    NoOpClickListener(BuyOrSaleActivity activity) {
    	this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
