/*
 * Click listener with an empty body. The dialog's own button handling still closes the dialog, and
 * the stored activity is not read.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;

final class IgnoreClickListener implements android.content.DialogInterface.OnClickListener{
    final BuyOrSaleActivity activity;

    IgnoreClickListener(BuyOrSaleActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
