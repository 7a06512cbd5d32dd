/*
 * A dialog click handler whose onClick takes no action, so pressing its button does nothing beyond
 * the dialog's own handling.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener
{

    final FundsActivity activity;

    EmptyClickListener(FundsActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

}
