/*
 * Touch listener for the login screen that consumes nothing, always returning false so normal
 * touch handling continues.
 */
package com.fennoto.css.trade;

import android.view.MotionEvent;
import android.view.View;

final class LoginTouchListener implements View.OnTouchListener {
    final LoginActivity owner;

    LoginTouchListener(LoginActivity activity) {
        owner = activity;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
