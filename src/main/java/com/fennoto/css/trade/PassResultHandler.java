/*
 * Reports a password change result once a message arrives. It dismisses the progress dialog and
 * branches on activity.result. 0 saves the new password to trade_userinfo, toasts success and
 * finishes. -1 toasts a connection error. 2, 3, 4 and 5 each toast their own message. Any other
 * value only dismisses the dialog.
 */
package com.fennoto.css.trade;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.market.service.GlobalUtil;

final class PassResultHandler extends Handler {
    final PassActivity activity;

    PassResultHandler(PassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        this.activity.progressDialog.dismiss();
        String msg;
        Toast toast;
        // The outcome is read from the activity, not from the Message, so the activity must set
        // result before posting.
        if (this.activity.result == 0) {
            msg = this.activity.res.getString(GlobalUtil.getResourcesID(
                    this.activity.res, "pass_success", "string"));
            // quotes are doubled so the password stays a single SQL literal
            String sql = "update trade_userinfo set password='"
                    + String.valueOf(this.activity.newPwd).replace("'", "''")
                    + "' where password<>''";
            // The update runs before finish on the same thread, so the row is written before the
            // screen closes.
            this.activity.db.execSQL(sql);
            toast = Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            this.activity.finish();
        } else if (this.activity.result == -1) {
            // This branch hands the resource id straight to makeText. The other branches resolve
            // the string through res first, but both give the same centered short toast.
            toast = Toast.makeText(this.activity, GlobalUtil
                            .getResourcesID(this.activity.res, "conn_error", "string"),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (this.activity.result == 2) {
            msg = this.activity.res.getString(GlobalUtil.getResourcesID(
                    this.activity.res, "modify_pass_custom_not_exists",
                    "string"));
            toast = Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (this.activity.result == 5) {
            msg = this.activity.res.getString(GlobalUtil.getResourcesID(
                    this.activity.res, "modify_pass_new_pwd_length_overflow",
                    "string"));
            toast = Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (this.activity.result == 4) {
            msg = this.activity.res.getString(GlobalUtil.getResourcesID(
                    this.activity.res, "modify_pass_old_pwd_error", "string"));
            toast = Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (this.activity.result == 3) {
            msg = this.activity.res.getString(GlobalUtil.getResourcesID(
                    this.activity.res, "modify_pass_pwd_type_not_exists",
                    "string"));
            toast = Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
