/*
 * Handles the message sent after a login attempt, branching on owner.loginResult. A null result
 * shows the network-disconnect dialog; a code other than "1" shows that code as a message; code
 * "1" either starts a stock lookup or completes login and opens the next screen. The lookup is
 * given owner.loginHandler, so a later message, with owner.stockInfo now set, takes the completion
 * path and can attach the found stock. Each completing path dismisses the login progress dialog.
 */
package com.fennoto.css.trade;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.rsaservice.NetStatusManager;
import com.fennoto.css.trade.service.ErrorMessages;

import java.util.List;

final class LoginHandler extends Handler {
    final LoginActivity owner;

    LoginHandler(LoginActivity activity) {
        owner = activity;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (owner.loginResult != null) {
            if (owner.loginResult.code.equals("1")) {
                // With several brokers, each trade screen class name is used as a string resource
                // name and replaced by that resource's value, so later navigation resolves to this
                // broker's screens.
                if (GlobalUtil.isMoreBroker) {
                    GlobalUtil.setAllValue("css_");
                    GlobalUtil.tradeLoginClassName = owner.resources.getString(GlobalUtil.getResourcesID(owner.resources, GlobalUtil.tradeLoginClassName, "string"));
                    GlobalUtil.tradeMainClassName = owner.resources.getString(GlobalUtil.getResourcesID(owner.resources, GlobalUtil.tradeMainClassName, "string"));
                    GlobalUtil.tradeBuyClassName = owner.resources.getString(GlobalUtil.getResourcesID(owner.resources, GlobalUtil.tradeBuyClassName, "string"));
                    GlobalUtil.tradeSaleClassName = owner.resources.getString(GlobalUtil.getResourcesID(owner.resources, GlobalUtil.tradeSaleClassName, "string"));
                    GlobalUtil.tradeChangeOrderClassName = owner.resources.getString(GlobalUtil.getResourcesID(owner.resources, GlobalUtil.tradeChangeOrderClassName, "string"));
                }
                // A requested stock code with no stock info yet starts the lookup instead of
                // completing login; the second pass skips this because stockInfo is then set.
                if ((owner.code != null) && (!"".equals(owner.code)) && (owner.stockInfo == null)) {
                    owner.stockInfo = new StockInfo();
                    owner.stockInfo.reqCode = owner.code;
                    owner.stockInfo.reqType = 0;
                    owner.stockInfo.state = 0;
                    // The data service reports back through the login handler and runs on its own
                    // thread.
                    owner.dataService.setHandler(owner.loginHandler);
                    owner.dataService.searchStockInfo(owner.stockInfo);
                    new Thread(owner.dataService).start();
                } else {
                    // Removes the top entry of the shared activity stack list; an empty list would
                    // throw here.
                    List activityStack = BaseActivity.getActivityStackList();
                    activityStack.remove(activityStack.size() - 1);
                    NetStatusManager.getInstance().startCheckTimer(30000L);
                    // The account number takes the logged-in account ID only when nothing is set
                    // yet.
                    if (ErrorMessages.accountNo == null) {
                        ErrorMessages.accountNo = ErrorMessages.userInfo.accountId;
                    }
                    owner.saveUserInfo();
                    if ("0".equals(owner.loginResult.code)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
                        builder.setTitle(GlobalUtil.getResourcesID(owner.resources, "alert_info", "string"));
                        builder.setMessage(GlobalUtil.getResourcesID(owner.resources, "trade_alter_pwd", "string"));
                        builder.setPositiveButton(GlobalUtil.getResourcesID(owner.resources, "dialog_ok", "string"), new PwdAlterDialogListener(this));
                        builder.show();
                    } else {
                        // FundsActivity is the destination when no next screen was requested.
                        if (owner.nextActivity == null) {
                            owner.nextActivity = FundsActivity.class;
                        }
                        Intent intent = new Intent();
                        // Forwards the code and type extras this login screen was started with.
                        intent.putExtra("code", owner.getIntent().getStringExtra("code"));
                        intent.putExtra("type", owner.getIntent().getStringExtra("type"));
                        intent.setClass(owner, owner.nextActivity);
                        // The looked-up stock is attached only when the lookup finished with state
                        // 1 and produced a StockInfo; GlobalUtil.modelLock is set around the read.
                        if ((owner.dataService != null) && (owner.dataService.model != null) && (owner.dataService.model.state == 1) && ((owner.dataService.model instanceof StockInfo))) {
                            GlobalUtil.modelLock = true;
                            owner.stockInfo = ((StockInfo) owner.dataService.model);
                            GlobalUtil.modelLock = false;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("stockinfo", owner.stockInfo);
                            intent.putExtras(bundle);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        owner.startActivity(intent);
                        // Finishing the login screen keeps it out of the back stack once logged
                        // in.
                        owner.finish();
                    }
                    owner.loginProgress.dismiss();
                }
            } else {
                owner.loginProgress.dismiss();
                MessageUtil.showMessage(owner, owner.loginResult.code
                );
            }
        } else {
            GlobalUtil.getResourcesID(owner.resources,
                    "net_disconnect_new_server", "string");
            owner.showNetDisconnectDialog();
            owner.loginProgress.dismiss();
        }
    }
}
