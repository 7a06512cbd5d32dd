/*
 * Confirm handler that refreshes the trade server list: the stored servers are updated through the
 * activity's database first, then refreshServerList reloads from that same database, and a long
 * toast is shown. The refresh must follow the update so the list reads the new data.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;
import android.widget.Toast;

final class UpdateServerDialogListener implements DialogInterface.OnClickListener {
    final LoginActivity owner;

    UpdateServerDialogListener(LoginActivity activity) {
        owner = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.initInfo.updateTradeServers(owner.db, owner.resources);
        owner.refreshServerList(owner.db, owner.resources, owner.getApplicationContext());
        Toast.makeText(owner, "更新服务器成功!", Toast.LENGTH_LONG).show();
    }
}
