/*
 * Click handler for the account-ID dialog's OK button in the funds summary view; it keeps its
 * owning view and the click itself does nothing.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;

final class AccountInfoDialogListener implements DialogInterface.OnClickListener {
    final FundsSummaryView owner;

    AccountInfoDialogListener(FundsSummaryView view) {
        owner = view;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
