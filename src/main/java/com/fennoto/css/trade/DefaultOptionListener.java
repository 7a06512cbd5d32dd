/*
 * On any dialog click, calls BuyOrSaleActivity.requestSubmit with the option value 1 fixed in the
 * constructor. Which button was pressed is ignored.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;

final class DefaultOptionListener implements
        android.content.DialogInterface.OnClickListener {

    private final int optionValue;

    final BuyOrSaleActivity activity;

    DefaultOptionListener(BuyOrSaleActivity activity) {
    	this.activity = activity;
        this.optionValue = 1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BuyOrSaleActivity.requestSubmit(this.activity, this.optionValue);
    }
}
