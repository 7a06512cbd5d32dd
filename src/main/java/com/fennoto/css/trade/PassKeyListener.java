/*
 * Dismisses the password screen's progress dialog on the back key. It returns false so the key is
 * not consumed and the dialog's own handling still runs.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PassKeyListener implements DialogInterface.OnKeyListener {
    final PassActivity activity;

    PassKeyListener(PassActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.activity.progressDialog.dismiss();
        }
        return false;
    }
}
