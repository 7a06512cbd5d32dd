/*
 * Shows a small dialog for a filled order, building its layout and views from resource names
 * resolved at runtime. The OrderDetail passed in is held while the dialog is open. Both the OK
 * button and the back key drop it and cancel. onCreate must run before any click, because it sets
 * the resources and view fields that onClick uses.
 */
package com.fennoto.css.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.OrderDetail;

public final class OrderFilledDialog extends Dialog implements
        View.OnClickListener {
    private Activity activity;
    private TextView orderIdView;
    private TextView orderTimeView;
    private TextView stockCodeView;
    private TextView stockNameView;
    private TextView tradePriceView;
    private TextView tradeNumView;
    private Button okButton;
    private Resources resources;

    /**
     * Holds the OrderDetail only while the dialog is open. Each close path here sets it to null
     * before cancelling.
     */
    private OrderDetail callback;

    public OrderFilledDialog(Activity activity, OrderDetail detail) {
        super(activity);
        this.activity = activity;
        this.callback = detail;
    }

    @Override
    public void onClick(View view) {
        // resources stays null if the dialog was built with a null activity, because onCreate sets
        // it only for a non-null activity. This lookup then receives null.
        if (view.getId() == GlobalUtil.getResourcesID(resources, "ButtonOk",
                "id")) {
            this.callback = null;
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.activity != null) {
            this.resources = this.activity.getResources();
            // setLocale runs before any lookup below, so anything it changes on resources already
            // applies to the title, layout and views.
            GlobalUtil.setLocale(resources);
        }
        this.setTitle(GlobalUtil.getResourcesID(resources,
                "trade_order_filled_title", "string"));
        this.setContentView(GlobalUtil.getResourcesID(resources,
                "css_trade_order_alertdialog", "layout"));
        this.orderIdView = (TextView) this.findViewById(GlobalUtil
                .getResourcesID(resources, "OrderId", "id"));
        this.orderTimeView = (TextView) this.findViewById(GlobalUtil
                .getResourcesID(resources, "OrderTime", "id"));
        this.stockCodeView = (TextView) this.findViewById(GlobalUtil
                .getResourcesID(resources, "StockCode", "id"));
        this.stockNameView = (TextView) this.findViewById(GlobalUtil
                .getResourcesID(resources, "StockName", "id"));
        this.tradePriceView = (TextView) this.findViewById(GlobalUtil
                .getResourcesID(resources, "TradePrice", "id"));
        this.tradeNumView = (TextView) this.findViewById(GlobalUtil
                .getResourcesID(resources, "TradeNum", "id"));
        this.okButton = (Button) this.findViewById(GlobalUtil.getResourcesID(
                resources, "ButtonOk", "id"));
        // The dialog is its own click listener. onClick checks the ButtonOk id again before
        // cancelling.
        this.okButton.setOnClickListener(this);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // FLAG_DIM_BEHIND is set, but with a dim amount of 0.001. The activity behind is darkened
        // by a thousandth and stays essentially fully visible.
        params.dimAmount = 0.001f;
        this.getWindow().setAttributes(params);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.callback = null;
            this.cancel();
        }
        // Back cancels here and still passes the event to Dialog, so the default key handling runs
        // as well.
        return super.onKeyDown(keyCode, event);
    }
}
