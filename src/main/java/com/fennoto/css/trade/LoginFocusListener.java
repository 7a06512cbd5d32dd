/*
 * Focus-change listener tied to a login activity; every focus change is received and ignored.
 */
package com.fennoto.css.trade;

import android.view.View;

final class LoginFocusListener implements View.OnFocusChangeListener {
    
    final LoginActivity owner;

    LoginFocusListener(LoginActivity activity) {
        owner = activity;
    }

    public final void onFocusChange(View view, boolean hasFocus) {
    }
}
