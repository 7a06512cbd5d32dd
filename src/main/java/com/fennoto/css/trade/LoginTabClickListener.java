/*
 * Toolbar listener for the login screen: its back tab brings the main market screen forward and
 * every other tab is ignored. Tab IDs are compared with string resource IDs, not view IDs.
 */
package com.fennoto.css.trade;

import android.content.Intent;

import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.GlobalUtil;

final class LoginTabClickListener implements ToolBarMember.OnTabClickListener {
    final LoginActivity owner;

    LoginTabClickListener(LoginActivity activity) {
        owner = activity;
    }

    public final void onTabClick(int tabViewId) {
        if (tabViewId == GlobalUtil.getResourcesID(owner.resources, "prev_back", "string")) {
            Intent intent = new Intent();
            intent.setClass(owner, MainActivity.class);
            // Reuses an existing main screen instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            owner.startActivity(intent);
        }
    }
}
