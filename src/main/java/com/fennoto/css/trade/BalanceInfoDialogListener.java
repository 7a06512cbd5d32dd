/*
 * Click handler for the user-name dialog's OK button in the funds summary view; the click does
 * nothing beyond the dialog's own dismissal.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;

final class BalanceInfoDialogListener implements DialogInterface.OnClickListener {
    final FundsSummaryView owner;

    BalanceInfoDialogListener(FundsSummaryView view) {
        owner = view;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
