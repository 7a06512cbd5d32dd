/*
 * Defines the operations the trading screens use against the back end, such as login, balances,
 * order lists, positions and order placement, and hands out one shared implementation. getInstance
 * creates an RSADataServiceImpl on its first call and returns that same object afterwards, so
 * every caller shares its state.
 */
package com.fennoto.css.trade.service;

import com.fennoto.css.trade.model.AccountBalance;
import com.fennoto.css.trade.model.AccountRecord;
import com.fennoto.css.trade.model.OrderList;
import com.fennoto.css.trade.model.OrderRecord;
import com.fennoto.css.trade.model.PositionList;
import com.fennoto.css.trade.model.ReferenceRecord;
import com.fennoto.css.trade.model.TradeList;
import com.fennoto.css.trade.model.TradeSummary;
import com.fennoto.css.trade.rsaservice.NetStatusManager;
import com.fennoto.css.trade.rsaservice.RSADataServiceImpl;

/**
 * Base type for trade back-end calls. Instances get the shared connection status (NetStatusManager)
 * when they are constructed.
 */
public abstract class TradeDataService {
    protected NetStatusManager conn = null;
    /**
     * Taken from the index passed to the constructor.
     */
    public int index;
    public int timer;
    /**
     * Holds the shared instance; it stays null until the first getInstance call.
     */
    public static TradeDataService dataService;

    public TradeDataService(int index) {
        this.index = index;
        conn = NetStatusManager.getInstance();
    }

    /**
     * The index is used only when no instance exists yet. For example, getInstance(0) followed by
     * getInstance(2) returns the object built with index 0.
     */
    public static TradeDataService getInstance(int index) {
        if (dataService == null) {
            dataService = new RSADataServiceImpl(index);
        }
        return dataService;
    }

    /**
     * MarketTradeLoginImpl passes its full id as the first argument and reads code, accountNo,
     * orderNote and statusCode from the returned record.
     */
    public abstract OrderRecord login(String accountType, String password);

    public abstract AccountBalance getFundsInfo();

    public abstract OrderList getOrderList();

    public abstract PositionList getTradeHistory(String exchangeCode, String startDate);

    public abstract OrderList getOrderHistory(String exchangeCode, String startDate);

    public abstract void getMulExChangeRate();

    public abstract OrderList getTodayOsOrder();

    public abstract String handleOrder(String direction, String stockcode, String price, String orderQty, String orderType,
                                       String exchangeCode, String codeType, String valueDate);

    public abstract TradeSummary sellMax(String orderPrice);

    public abstract TradeSummary buyMax(String vcount,
                                        String orderPrice, String orderType);

    public abstract int modPass(String cusId, String oldpass, int type);

    public abstract void logout();

    public abstract void ExChangeRage(String mulorder);

    public abstract TradeSummary calMax(String vcount,
                                        String price);

    public abstract TradeList getStockInfo();

    public abstract Object[] getStockInfoAndFunds();

    public abstract String GetREJReason(String strErrorCode);

    public abstract AccountRecord getChargeInfo(String qty, String orderPrice, String orderType,
                                                String exchangeCode, String codeType, String valueDate, String stockcode, String strPrice12, String count1);

    public abstract ReferenceRecord getBuyingPower(String orderPrice,
                          String exchangeCode);
}
