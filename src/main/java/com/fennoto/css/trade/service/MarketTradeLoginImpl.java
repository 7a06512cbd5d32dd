/*
 * Runs a trade login against the shared TradeDataService and turns the result into UI steps on the
 * LoginActivity. execLogin stores the back-end record and signals the handler, and
 * execHandleMessage then branches on the record's code.
 */
package com.fennoto.css.trade.service;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fennoto.common.market.LoginActivity;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.common.market.service.MarketTradeLogin;
import com.fennoto.css.trade.MessageUtil;
import com.fennoto.css.trade.model.OrderRecord;

public class MarketTradeLoginImpl implements MarketTradeLogin {

    private LoginActivity loginActivity;
    private OrderRecord userInfo = new OrderRecord();
    private int tradeServersSelectIndex;
    private Handler handler;
    private Resources res;

    /**
     * Leaves loginActivity, handler and res null, but both exec methods dereference them, so those
     * methods need the three-argument constructor.
     */
    public MarketTradeLoginImpl() {
        super();
    }

    public MarketTradeLoginImpl(final LoginActivity loginActivity, int tradeServersSelectIndex, Handler handler) {
        super();
        this.loginActivity = loginActivity;
        this.tradeServersSelectIndex = tradeServersSelectIndex;
        this.handler = handler;
        this.res = loginActivity.getResources();
    }

    @Override
    public void execLogin(String fullId, String password) {
        // The index only matters if the shared service does not exist yet. userInfo must be set
        // before the message below is sent, since execHandleMessage reads it.
        userInfo = TradeDataService.getInstance(tradeServersSelectIndex).login(fullId, password);
        ErrorMessages.loginStatus = userInfo.code;
        handler.sendEmptyMessage(0);
    }

    @Override
    public void execHandleMessage(Message msg) {
        // Codes "0" and "1" both count as success. The activity gets the account number, the
        // orderNote value as pwd and the statusCode value as mdf_type, then runs on a new thread
        // with what set to 1.
        if (userInfo.code != null && ("0".equals(userInfo.code) || "1".equals(userInfo.code))) {
            // Start to show main, execute Thread method
            loginActivity.what = 1;
            loginActivity.fullId = userInfo.accountNo;
            loginActivity.pwd = userInfo.orderNote;
            loginActivity.mdf_type = userInfo.statusCode;

            new Thread(loginActivity).start();
        } else if (userInfo.code != null) {
            loginActivity.progressDialog.dismiss();
            MessageUtil.showAlert(loginActivity, userInfo);
            loginActivity.step = 0;
        } else {
            loginActivity.progressDialog.dismiss();
            Toast.makeText(loginActivity, res.getString(GlobalUtil.getResourcesID(res, "conn_error", "string")), Toast.LENGTH_SHORT).show();
            loginActivity.step = 0;
        }
    }

}
