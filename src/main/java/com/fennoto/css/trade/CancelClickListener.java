/*
 * Cancel button handler for DateRangeDialog; it cancels the dialog without reading the pickers or
 * starting any activity.
 */
package com.fennoto.css.trade;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{

    final DateRangeDialog dialog;

    CancelClickListener(DateRangeDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.cancel();
    }

}
