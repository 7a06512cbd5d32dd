/*
 * Wires the four menu items of any activity to one click handler and routes each to its screen:
 * funds, buy or sell order entry, or the main market screen. Menu views the layout lacks are
 * skipped, so activities with a partial menu still work. Buy and sell share BuyOrSaleActivity and
 * are told apart by the "type" extra, "B" or "S".
 */
package com.fennoto.css.trade;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.GlobalUtil;

public final class MenuClickListener implements View.OnClickListener {
    private Activity activity;
    private Resources resources;

    /**
     * Views are looked up at once, so this must be built after the activity's content view is set;
     * views not found then are skipped without a listener.
     */
    public MenuClickListener(Activity activity) {
        this.activity = activity;
        resources = activity.getResources();
        View menuView = activity.findViewById(GlobalUtil.getResourcesID(resources, "Menu_Funds", "id"));
        if (menuView != null) {
            menuView.setOnClickListener(this);
        }
        menuView = activity.findViewById(GlobalUtil.getResourcesID(resources, "Menu_Buy", "id"));
        if (menuView != null) {
            menuView.setOnClickListener(this);
        }
        menuView = activity.findViewById(GlobalUtil.getResourcesID(resources, "Menu_Sell", "id"));
        if (menuView != null) {
            menuView.setOnClickListener(this);
        }
        menuView = activity.findViewById(GlobalUtil.getResourcesID(resources, "Menu_Back", "id"));
        if (menuView != null) {
            menuView.setOnClickListener(this);
        }
    }

    /**
     * IDs are resolved by resource name on each click, the same way as in the constructor.
     */
    public final void onClick(View view) {
        int id = view.getId();
        Intent intent = new Intent();
        if (id == GlobalUtil.getResourcesID(resources, "Menu_Funds", "id")) {
            intent.setClass(activity, FundsActivity.class);
        } else if (id == GlobalUtil.getResourcesID(resources, "Menu_Buy", "id")) {
            intent.putExtra("type", "B");
            intent.setClass(activity, BuyOrSaleActivity.class);
        } else if (id == GlobalUtil.getResourcesID(resources, "Menu_Sell", "id")) {
            intent.putExtra("type", "S");
            intent.setClass(activity, BuyOrSaleActivity.class);
        } else if (id == GlobalUtil.getResourcesID(resources, "Menu_Back", "id")) {
            intent.setClass(activity, MainActivity.class);
        }
        // Brings an open instance forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }
}
