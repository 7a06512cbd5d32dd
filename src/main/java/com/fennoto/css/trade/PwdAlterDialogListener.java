/*
 * OK handler for the password-change prompt that LoginHandler shows after login: it opens
 * PassActivity with a "type" extra of 0 and finishes the login activity reached through the
 * handler's owner.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

final class PwdAlterDialogListener implements DialogInterface.OnClickListener {
    final LoginHandler owner;

    PwdAlterDialogListener(LoginHandler handler) {
        owner = handler;
    }

    public final void onClick(DialogInterface dialog, int which) {
        final Intent intent =  new Intent();
        intent.setClass(owner.owner, PassActivity.class);
        final Bundle args =  new Bundle();
        args.putInt("type", 0);
        intent.putExtras(args);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        owner.owner.startActivity(intent);
        // Finishing the login activity means backing out of PassActivity does not return to login.
        owner.owner.finish();
    }
}
