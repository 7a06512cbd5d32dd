/*
 * Dialog button listener for the login activity whose click does nothing beyond the dialog's own
 * dismissal.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;

final class NoopDialogListener implements DialogInterface.OnClickListener {
    final LoginActivity owner;

    NoopDialogListener(LoginActivity activity) {
        owner = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
