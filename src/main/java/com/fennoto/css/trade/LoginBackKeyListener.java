package com.fennoto.css.trade;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key closes the login progress dialog; returning false still lets default key
 * handling run.
 */
final class LoginBackKeyListener implements DialogInterface.OnKeyListener {
    final LoginActivity owner;

    LoginBackKeyListener(LoginActivity activity) {
        owner = activity;
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            owner.loginProgress.dismiss();
        }
        return false;
    }
}
