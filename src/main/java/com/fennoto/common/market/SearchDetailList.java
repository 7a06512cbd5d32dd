/*
 * Looks up a stock by keyword and leads the user to its detail screen in up to two network rounds
 * driven by one Handler. search sends a code query through the shared DataService, and a
 * background thread waits for it and then messages the handler. With exactly one match the handler
 * sends a trade query for that code and starts a second waiting thread, and the next message
 * carries the trade into DetailList. Zero matches show a toast and several open SearchList.
 * Results arrive in dataService.model, which other readers share, so reads and clears are
 * bracketed by GlobalUtil.modelLock.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.model.StockCodeChildren;
import com.fennoto.common.market.model.Trade;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 证券查询
 * 
 */
public class SearchDetailList implements DialogInterface.OnKeyListener {

    DataService dataService;

    Handler handler;

    StockCode stockCode;

    /**
     * Also marks the phase: null while the code lookup is pending, and set once a single match
     * triggers the trade query, so the handler can tell which response it is handling.
     */
    Trade trade;

    ProgressDialog progressDialog;

    /**
     * title and accuracy come from the single matched code and are passed to DetailList together
     * with the trade.
     */
    String title;

    int accuracy;

    Resources res = null;

    /**
     * 搜索股票
     * 
     * @param activity
     * @param reqKey
     *            查询关键字
     * @param ids
     * @param isFinish
     */
    public void search(final BaseActivity activity, String reqKey,
            final String[] ids, boolean isFinish) {
        res = activity.getResources();
        // An empty keyword stops here with a toast, and no request is sent.
        if ("".equals(reqKey)) {
            Toast toast = Toast.makeText(activity, GlobalUtil
                    .getResourcesID(res, "inquiry_alert", "string"),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        Resources resources = activity.getResources();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setOnKeyListener(this);
        progressDialog.setMessage(resources.getString(GlobalUtil.getResourcesID(resources,
                "progress_msg", "string")));
        progressDialog.setIndeterminate(true);

        progressDialog.setMax(100);
        progressDialog.incrementSecondaryProgressBy(70);
        progressDialog.incrementProgressBy(30);
        progressDialog.setCancelable(false);
        progressDialog.show();

        android.view.WindowManager.LayoutParams params = progressDialog
                .getWindow().getAttributes();
        // A dim amount this close to zero keeps FLAG_DIM_BEHIND set while leaving the screen
        // behind the dialog almost undimmed.
        params.dimAmount = 0.001f; // set 0.0f ~ 1.0f
        progressDialog.getWindow().setAttributes(params);
        progressDialog.getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // trade is reset so the first handler message is treated as the code lookup result, and
        // the request starts with state 0.
        trade = null;
        stockCode = new StockCode();
        stockCode.reqKey = reqKey;
        stockCode.reqMax = GlobalUtil.max_items;
        stockCode.state = 0;
        dataService = DataService.getInstance(0);

        // A no-argument Handler binds to the calling thread's looper, so handleMessage runs there.
        // The waiting threads only post an empty message, and the handler reads the outcome from
        // dataService.model.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // State 1 is the only outcome treated as success. A null model or any other state
                // ends the search here, and a timer of 10000 or more also shows an alert whose
                // button opens LoginActivity.
                if (dataService.model == null
                        || dataService.model.state != 1) {
                    progressDialog.dismiss();
                    if (dataService.timer >= 10000) {
                        new AlertDialog.Builder(activity)
                                .setTitle(
                                        GlobalUtil.getResourcesID(res,
                                                "net_close", "string"))
                                .setPositiveButton(
                                        GlobalUtil.getResourcesID(res,
                                                "dialog_ok", "string"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                Intent i = new Intent();
                                                i.setClass(activity,
                                                        LoginActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                activity.startActivity(i);
                                            }
                                        }).create().show();
                    }
                    // This clears a finished shared model only when no other reader holds
                    // modelLock.
                    if (GlobalUtil.modelLock == false
                            && dataService.model != null
                            && dataService.model.state != 0) {
                        dataService.model = null;
                    }
                    return;
                }

                if (trade != null) {
                    GlobalUtil.modelLock = true;
                    // 首先做类型判断，否则获取数据后会有异常
                    if (dataService.model instanceof Trade) {
                        trade = (Trade) dataService.model;
                        dataService.model = null;
                        GlobalUtil.modelLock = false;
                        // If the user closed the dialog with back while waiting, the trade is
                        // still taken from the model, but DetailList is not opened.
                        if (progressDialog.isShowing()) {
                            Intent intent = new Intent();
                            intent.setClass(activity, DetailList.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("ids", ids);
                            bundle.putString("title", title);
                            bundle.putSerializable("trade", trade);
                            // 增加精度
                            bundle.putInt("accuracy", accuracy);
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            activity.startActivity(intent);
                        }
                        progressDialog.dismiss();
                    }
                    GlobalUtil.modelLock = false;
                } else {
                    GlobalUtil.modelLock = true;
                    // In this branch the result is read as a StockCode, and the size of its
                    // subList picks one of three outcomes.
                    stockCode = (StockCode) dataService.model;
                    GlobalUtil.modelLock = false;
                    if (stockCode.subList.size() == 0) {
                        progressDialog.dismiss();
                        Toast toast = Toast.makeText(activity, GlobalUtil
                                .getResourcesID(res, "inquiry_empty", "string"),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (stockCode.subList.size() == 1) {
                        // With exactly one match the search goes on without user input. A name N
                        // with display code C gives the title "N[C]", and a trade request is sent
                        // for the raw code.
                        StockCodeChildren code = stockCode.subList
                                .get(0);
                        String outCode = Tools.getStockCodeDisplayString(code.code);
                        title = code.name + "[" + outCode + "]";
                        accuracy = code.accuracy;
                        trade = new Trade();
                        trade.reqKey = code.code;
                        trade.reqMax = GlobalUtil.trade_items;
                        trade.reqLan = GlobalUtil.language;
                        trade.state = 0;
                        // trade is non-null from here on, so the message posted by the thread
                        // below lands in the trade branch.
                        dataService.searchTrade(trade);
                        (new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Tools.waittingForResponse(trade);
                                    handler.sendEmptyMessage(0);
                                } catch (QueryTimeoutException e) {
                                    Tools.handleQueryTimeout(activity, e
                                            .getModel());
                                    dataService.model = null;
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        })).start();
                    } else {
                        // With several matches the whole StockCode goes to SearchList, with
                        // "DetailList" passed as nextactivity, unless the user already dismissed
                        // the dialog.
                        if (progressDialog.isShowing()) {
                            Intent intent = new Intent();
                            intent.setClass(activity, SearchList.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("stockcode", stockCode);
                            bundle.putString("nextactivity", "DetailList");
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            activity.startActivity(intent);
                        }
                        progressDialog.dismiss();
                        // The shared result is cleared only when no reader holds the lock and it
                        // is a completed one with state 1; stockCode already holds its own
                        // reference for the bundle.
                        if (GlobalUtil.modelLock == false
                                && dataService.model != null
                                && dataService.model.state == 1) {
                            dataService.model = null;
                        }
                    }
                }
            }
        };

        // The waiting thread keeps Tools.waittingForResponse off the calling thread and turns its
        // return into a handler message.
        dataService.searchCode(stockCode);

        (new Thread(new Runnable() {
            public void run() {
                try {
                    Tools.waittingForResponse(stockCode);
                    handler.sendEmptyMessage(0);
                } catch (QueryTimeoutException e) {
                    Tools.handleQueryTimeout(activity, e.getModel());
                    dataService.model = null;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        })).start();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back must be handled here because setCancelable(false) stops the dialog from closing
        // itself. Once dismissed, the isShowing checks in the handler skip navigation. Returning
        // false leaves the key event unconsumed.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            progressDialog.dismiss();
        }
        return false;
    }

}
