/*
 * Drives an order-entry screen for buying, selling and changing an existing order, plus an
 * UPDATEDATA mode with its own layout, using an on-screen keypad instead of the system keyboard.
 * onResume picks the mode from intent extras or from a row chosen in loadSelectedOrder, fills the
 * form and starts a stock lookup through the shared DataService. Focus changes then fill tick and
 * lot readouts and a maximum volume taken from TradeDataService. The main button runs
 * validateAndSubmit, which checks volume, tick size and a price window, then submitOrder caches
 * price, volume and trade type and hands off to worker threads whose results return through
 * Handler subclasses; run() sends the final request. orderType, orderInfo, orderAction, market and
 * stockInfo are shared state that most methods branch on, so they must be set before the
 * listeners, handlers and dialogs that read them fire.
 */
package com.fennoto.css.trade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.labels.TradeLabels;
import com.fennoto.css.trade.model.AccountRecord;
import com.fennoto.css.trade.model.OrderDetail;
import com.fennoto.css.trade.model.OrderList;
import com.fennoto.css.trade.model.ListRecord;
import com.fennoto.css.trade.model.ReferenceRecord;
import com.fennoto.css.trade.model.TradeInfo;
import com.fennoto.css.trade.model.TradeSummary;
import com.fennoto.css.trade.service.ErrorMessages;
import com.fennoto.css.trade.service.TradeDataService;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

/**
 * Acts as its own TextWatcher for the price and volume fields, its own click and focus listener
 * for the keypad-driven inputs, and its own Runnable for the final order request started by
 * submitOrder stage 2.
 */
public class BuyOrSaleActivity extends TradeBaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, Runnable {
    TradeDataService tradeService;
    StockPrice stockPrice;
    StockPriceChildren priceDepth;
    TextView buyFirstView;
    TextView saleFirstView;
    private TextView diffView;
    private TextView lotView;
    String stockCode;
    /**
     * Order being changed in UPDATE mode; read for its side, id, quantities, order type and
     * remarks. It is left null in buy and sale mode, so code reading it must first check
     * orderType.
     */
    OrderDetail orderInfo;
    /**
     * Row picked in loadSelectedOrder, held only until the next onResume moves it into orderInfo
     * and clears it.
     */
    private OrderDetail selectedOrder;
    Spinner tradeTypeSpinner;
    Button addButton;
    Button subtractButton;
    TextView maxMoneyView;
    /**
     * Charge record last fetched by getMaxVolumeText; its status field is parsed as the charge
     * amount, and showConfirmDialog hands it to the dialog, clearing it first for action 3.
     */
    AccountRecord chargeInfo;
    OrderConfirmDialog confirmDialog;
    /**
     * Values cached from the form by submitOrder, and by getMaxVolumeText when the volume is whole
     * lots; run() sends these cached values rather than the live fields, so the request matches
     * what passed validation.
     */
    String price;
    String tradeType;
    String volume;
    Handler stockInfoHandler;
    protected int width9Digits;
    Handler submitHandler;
    ProgressDialog progressDialog;
    /**
     * Written by run() on the worker thread before it messages orderHandler.
     */
    String orderResult;
    double amountValue;
    String pendingMessage;
    /**
     * Length of the volume text before the latest edit, recorded in beforeTextChanged;
     * afterTextChanged compares the new length with it to tell an insertion from a deletion.
     */
    private int lastTextLength;
    private LinearLayout orderSideLayout;
    private TextView orderSideView;
    String[] marketCodes;
    String[] marketNames;
    TextView marketView;
    OrderList orderListSource;
    DataTable orderTable;
    ProgressDynDialog dynDialog;
    protected int width10Digits;
    protected int width12Digits;
    protected int width14Digits;
    protected int width4Chars;
    protected int width5Chars;
    /**
     * Input the keypad writes into; onFocusChange switches it, and it starts as the stock-code
     * field.
     */
    private EditText keypadTarget;
    EditText stockCodeEdit;
    EditText stockPriceEdit;
    EditText stockNumberEdit;
    TextView stockNameView;
    TextView maxView;
    TextView totalView;
    Button priceButton;
    Resources resources;
    private ToolBar modeToolBar;
    /**
     * Set to UPDATE by loadSelectedOrder so the following onResume overrides the intent's type;
     * onResume clears it after use.
     */
    String pendingType;
    String orderType;
    /**
     * Action code sent with the order: onClick sets 1 or 2 for the main button and 3 for the clear
     * button in UPDATE mode, and the checks, caching and confirm dialog branch on it.
     */
    String orderAction;
    StockInfo stockInfo;
    DataService dataService;
    /**
     * Mode codes compared with orderType; B and S also match OrderDetail.side and TradeInfo.side.
     */
    String buyType = "B";
    String saleType = "S";
    String updateType = "UPDATE";
    String updateDataType = "UPDATEDATA";
    /**
     * Rise and fall colours; onResume swaps the pair when GlobalUtil.usage is not 0.
     */
    String upColor = "#66ff00";
    String downColor = "#ff232d";
    private Handler refreshHandler;
    private Handler orderHandler;
    Handler quoteHandler;
    private LinearLayout.LayoutParams weightParams;
    Handler priceSearchHandler;
    Handler progressHandler;
    /**
     * Labels for the price picker, rebuilt by updatePriceOptions from the depth data; null until
     * that first runs with depth present.
     */
    CharSequence[] priceOptions;
    /**
     * Parallel arrays filled by initTradeTypes: index i of the codes matches spinner position i,
     * so isAoMarket, submitOrder and getMaxVolumeText look codes up by the spinner's selected
     * position.
     */
    private CharSequence[] tradeTypeCodes;
    private CharSequence[] tradeTypeLabels;
    Handler backKeyHandler;
    String purchasingPowerKey;
    /**
     * Default-locale formatter; onCreate turns grouping off so getMaxVolumeText can cut its output
     * at the first dot.
     */
    private NumberFormat amountFormat;
    /**
     * marketIndex selects from marketCodes and marketNames; market starts as HKG and is
     * overwritten in onCreate with marketCodes[marketIndex].
     */
    int marketIndex;
    String market;

    /**
     * Creates each Handler subclass once per instance, each holding this activity, so later code
     * only sends messages to them; the services themselves are fetched later in onResume.
     */
    public BuyOrSaleActivity() {
        this.priceOptions = null;
        this.tradeTypeCodes = null;
        this.tradeTypeLabels = null;
        this.backKeyHandler = new BuyOrSaleResetHandler(this);
        this.purchasingPowerKey = "purchasingPower";
        this.amountFormat = NumberFormat.getInstance();
        this.marketIndex = 0;
        this.market = "HKG";
        this.refreshHandler = new TradeTypeSelectHandler(this);
        this.orderHandler = new OrderResultHandler(this);
        this.quoteHandler = new MaxAmountHandler(this);
        this.weightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.priceSearchHandler = new PriceRefreshHandler(this);
        this.progressHandler = new BuyOrSaleHandler(this);
    }

    // 显示下单确认对话框
    static void showConfirmDialog(BuyOrSaleActivity activity) {
        // Static entry point for helper classes: picks the dialog title and OK text by orderType,
        // and in UPDATE mode by orderAction, then builds and shows an OrderConfirmDialog from the
        // current form. An unmatched mode leaves both resource ids at 0. The account shown comes
        // from ErrorMessages.userInfo, and the name falls back to the typed code when no stock has
        // been looked up.
        String orderId = null;
        String code = activity.stockCodeEdit.getText().toString().trim();
        String name;
        if (activity.stockInfo != null) {
            name = activity.stockInfo.name;
        } else {
            name = code;
        }
        int okTextId;
        int titleId;
        if (activity.buyType.equals(activity.orderType)) {
            okTextId = GlobalUtil.getResourcesID(activity.resources, "trade_buy_alert_ok", "string");
            titleId = GlobalUtil.getResourcesID(activity.resources, "trade_buy_alert_title", "string");
        } else if (activity.saleType.equals(activity.orderType)) {
            okTextId = GlobalUtil.getResourcesID(activity.resources, "trade_sale_alert_ok", "string");
            titleId = GlobalUtil.getResourcesID(activity.resources, "trade_sale_alert_title", "string");
        } else if (activity.updateType.equals(activity.orderType)) {
            // Only UPDATE mode passes an order id; new orders leave it null.
            orderId = activity.orderInfo.orderId;
            if ("2".equals(activity.orderAction)) {
                okTextId = GlobalUtil.getResourcesID(activity.resources, "trade_modorder_alert_tok", "string");
                titleId = GlobalUtil.getResourcesID(activity.resources, "trade_modorder_alert_title", "string");
            } else if ("3".equals(activity.orderAction)) {
                okTextId = GlobalUtil.getResourcesID(activity.resources, "trade_cancelorder_alert_ok", "string");
                titleId = GlobalUtil.getResourcesID(activity.resources, "trade_cancelorder_alert_title", "string");
                // For action 3 the charge record is dropped before the dialog receives it, so that
                // dialog gets null charge info.
                activity.chargeInfo = null;
            } else {
                okTextId = 0;
                titleId = 0;
            }
        } else {
            okTextId = 0;
            titleId = 0;
        }
        String side;
        // In UPDATE mode the side comes from the existing order, because orderType then holds
        // UPDATE rather than B or S.
        if (activity.updateType.equals(activity.orderType)) {
            side = activity.orderInfo.side;
        } else {
            side = activity.orderType;
        }
        // Priced orders show the estimated amount; AO orders get a localized market-price label in
        // place of the price and --- as the amount.
        if (!activity.isAoMarket(activity.tradeTypeSpinner.getSelectedItemPosition())) {
            String price = activity.stockPriceEdit.getText().toString().trim();
            String volume = activity.stockNumberEdit.getText().toString().replaceAll(",", "").trim();
            double priceValue = NumberUtil.getDouble(price, 0.0d);
            // Amount is the whole-number volume times the price, rounded to two places: price 2.5
            // with volume 4,000 (commas stripped first) gives 10000.00.
            String amount = NumberUtil.decimalFormat(NumberUtil.getInt(volume, 0, 10) * priceValue, 2);
            activity.confirmDialog = new OrderConfirmDialog(activity, titleId, "" + ErrorMessages.userInfo.accountId, orderId, code, name, price, volume, amount, okTextId, activity.chargeInfo,
                    activity.progressDialog, side);
            activity.confirmDialog.show();
        } else {
            String volume = activity.stockNumberEdit.getText().toString().replaceAll(",", "").trim();
            activity.confirmDialog = new OrderConfirmDialog(activity, titleId, "" + ErrorMessages.userInfo.accountId, orderId, code, name,
                    activity.resources.getString(GlobalUtil.getResourcesID(activity.resources, "trade_market_price", "string")), volume,
                    "---", okTextId, activity.chargeInfo, activity.progressDialog, side);
            activity.confirmDialog.show();
        }
    }

    /**
     * Returns the upward price step for price. When the current stockCode starts with 042 the step
     * is 0.05, in market CNY it is 0.01, and otherwise it grows by band with each lower bound
     * included: 9.99 gives 0.01, 10.0 gives 0.02, 150 gives 0.1. Negative prices land in the first
     * band; only NaN reaches the final else and yields 0, which validateAndSubmit rejects.
     */
    private double getUpTick(double price) {
        double upTick = 0.01d;
        if (this.stockCode != null && this.stockCode.startsWith("042")) {
            upTick = 0.05d;
        } else if (this.market.equals("CNY")) {
            upTick = 0.01d;
        } else if (price < 0.25d) {
            upTick = 0.001d;
        } else if (price >= 0.25d && price < 0.5d) {
            upTick = 0.005d;
        } else if (price >= 0.5d && price < 10.0d) {
            upTick = 0.01d;
        } else if (price >= 10.0d && price < 20.0d) {
            upTick = 0.02d;
        } else if (price >= 20.0d && price < 100.0d) {
            upTick = 0.05d;
        } else if (price >= 100.0d && price < 200.0d) {
            upTick = 0.1d;
        } else if (price >= 200.0d && price < 500.0d) {
            upTick = 0.2d;
        } else if (price >= 500.0d && price < 1000.0d) {
            upTick = 0.5d;
        } else if (price >= 1000.0d && price < 2000.0d) {
            upTick = 1.0d;
        } else if (price >= 2000.0d && price < 5000.0d) {
            upTick = 2.0d;
        } else if (price >= 5000.0d) {
            upTick = 5.0d;
        } else {
            upTick = 0.0d;
        }
        return upTick;
    }

    /**
     * Compares two doubles, treating any gap of at most 0.00001 as equal so ladders built by
     * repeated step additions still match typed prices; 10.019999999 against 10.02 returns 0,
     * while 10.0 against 10.02 returns -1.
     */
    private static int compareWithTolerance(double d1, double d2) {
        if (Math.abs(d1 - d2) <= 1.0E-5d) {
            return 0;
        }
        if (d1 < d2) {
            return -1;
        }
        if (d1 > d2) {
            return 1;
        }
        return 0;
    }

    /**
     * Maps a market code to the currency passed to getChargeInfo; markets other than HKG and CNY
     * give an empty string.
     */
    protected static String currencyOfMarket(String market) {
        String currencyCode = "";
        if (market.equals("HKG")) {
            currencyCode = "HKD";
        } else if (market.equals("CNY")) {
            currencyCode = "CNY";
        }
        return currencyCode;
    }

    /**
     * Computes the text for the max-volume field and, as side effects, refreshes the cached price,
     * volume and tradeType and the chargeInfo record. The service maximum (buyMax for buying,
     * sellMax for selling) is truncated to a whole number, then divided by multiplier, or divided
     * and rounded down to whole lots. For buying it then removes one lot at a time until volume
     * times price plus charge fits the buying-power reference. Expects stockInfo, orderType and
     * the spinner to be set.
     */
    final String getMaxVolumeText(String code, double price, int multiplier, boolean convertToLots) {
        String tmp = "0";
        TradeSummary summary = null;
        // A zero or negative price skips the service query and leaves the result at 0, but the
        // caching and buying-power steps below still run.
        if (price > 0.0d) {
            if (this.buyType.equals(this.orderType)) {
                summary = this.tradeService.buyMax(code, String.valueOf(price), this.market);
            } else if (this.saleType.equals(this.orderType)) {
                summary = this.tradeService.sellMax(code);
                // sellMax's figure arrives in summaryValue; copying it into summaryType lets the
                // shared formatting below read one field for both sides.
                summary.summaryType = summary.summaryValue;
            } else if (this.updateType.equals(this.orderType)) {
                if (this.buyType.equals(this.orderInfo.side)) {
                    summary = this.tradeService.buyMax(code, String.valueOf(price), this.market);
                } else if (this.saleType.equals(this.orderInfo.side)) {
                    summary = this.tradeService.sellMax(code);
                    summary.summaryType = summary.summaryValue;
                }
                // In UPDATE mode the unfilled part of the order, orderQty minus filledQty, is
                // added back since it is already held by the order being changed: a maximum of
                // 3000 plus 2000 ordered minus 500 filled gives 4500.
                if (this.orderInfo != null) {
                    summary.summaryType = String.valueOf(NumberUtil.getDouble(summary.summaryType, 0.0d) + NumberUtil.getDouble(this.orderInfo.orderQty, 0.0d) - NumberUtil.getDouble(this.orderInfo.filledQty, 0.0d));
                }
            }
            if (summary != null) {
                // With grouping off the formatted value holds plain digits plus any fraction, and
                // cutting at the first dot truncates instead of rounding, so 1234.9 becomes 1234.
                String formatted = this.amountFormat.format(NumberUtil.getDouble(summary.summaryType, 0.0d));
                summary.summaryType = formatted.indexOf(".") != -1 ? formatted.substring(0, formatted.indexOf(".")) : formatted;
                summary.summaryType = summary.summaryType.replaceAll(",", "");
                // With convertToLots the count is only divided by multiplier; otherwise the
                // divided count is rounded down to a multiple of lotSize, so 4500 with lot 1000
                // becomes 4000, and a missing stockInfo leaves the result at 0.
                if (convertToLots) {
                    tmp = NumberUtil.volumeFormat(NumberUtil.getDouble(summary.summaryType, 0.0d) / multiplier, GlobalUtil.language, false);
                } else if (this.stockInfo != null) {
                    int count = NumberUtil.getInt(summary.summaryType, 0, 10) / multiplier;
                    tmp = NumberUtil.volumeFormat(this.stockInfo.lotSize > 0 ? (count / this.stockInfo.lotSize) * this.stockInfo.lotSize : count, GlobalUtil.language, false);
                }
            } else {
                // Reached only when summary is null, so the toast always carries the generic
                // unknown-error string.
                String errorMessage;
                if (summary == null || summary.code == null) {
                    errorMessage = this.resources.getString(GlobalUtil.getResourcesID(this.resources, "unknown_error", "string"));
                } else {
                    errorMessage = summary.code;
                }
                Toast toast2 = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
                toast2.setGravity(Gravity.CENTER, 0, 0);
                toast2.show();
            }
        }
        this.stockCode = this.stockCodeEdit.getText().toString().trim();
        String price2 = "0";
        String volume2 = this.stockNumberEdit.getText().toString().replaceAll(",", "").trim();
        int num = NumberUtil.getInt(volume2, 0, 10);
        if (!isAoMarket(this.tradeTypeSpinner.getSelectedItemPosition())) {
            price2 = this.stockPriceEdit.getText().toString().replaceAll(",", "").trim();
        }
        // Caches the form values only when the volume is whole lots or the action is 3; otherwise
        // the previously cached values stay in place.
        if ((this.stockInfo.lotSize > 0 && num % this.stockInfo.lotSize == 0) || "3".equals(this.orderAction)) {
            this.price = price2;
            this.volume = volume2;
            this.tradeType = this.tradeTypeCodes[this.tradeTypeSpinner.getSelectedItemPosition()].toString();
        }
        // The buying-power reference is used both to recompute the cached volume and as the budget
        // for the trimming loop below.
        String reference = this.tradeService.getBuyingPower(this.stockCode, this.market).reference;
        if (NumberUtil.getDouble(this.price, 0.0d) != 0.0d && this.stockInfo.lotSize > 0) {
            // Replaces the cached volume with the most whole lots the reference buys at the cached
            // price: reference 10000, price 2.5 and lot 1000 give 4000 / 1000 * 1000 = 4000.
            this.volume = String.valueOf((((int) (NumberUtil.getDouble(reference, 0.0d) / NumberUtil.getDouble(this.price, 0.0d))) / this.stockInfo.lotSize) * this.stockInfo.lotSize);
        }
        // The charge is requested for the cached volume just computed, and its status field is
        // then read as the charge amount.
        this.chargeInfo = this.tradeService.getChargeInfo("", "1", "1", this.stockCode, this.price, this.tradeType, this.volume, this.market, currencyOfMarket(this.market));
        double charge = NumberUtil.getDouble(this.chargeInfo.status, 0.0d);
        double ref = NumberUtil.getDouble(reference, 0.0d);
        // Only buy orders, including changes to a buy order, are trimmed to the budget; sell
        // results are returned as computed.
        if (this.buyType.equals(this.orderType) || (this.updateType.equals(this.orderType) && this.buyType.equals(this.orderInfo.side))) {
            // Example: tmp 5000, price 2.5, charge 20, reference 10000: 12520 is too much, 4000
            // gives 10020 and is still too much, 3000 gives 7520 and the loop stops at 3000.
            while (NumberUtil.getDouble(tmp.replaceAll(",", ""), 0.0d) * price + charge > ref) {
                tmp = String.valueOf(NumberUtil.getInt(tmp.replaceAll(",", ""), 0, 10) - this.stockInfo.lotSize);
            }
        }
        return tmp;
    }

    /**
     * Static wrapper that lets helper classes refresh the price-level label as if the price field
     * had focus.
     */
    static void markPriceLevel(BuyOrSaleActivity activity, double price) {
        activity.updatePriceButton(true, price);
    }

    /**
     * Labels the price button with the depth level the price sits on. At or above the best ask it
     * climbs the ask ladder by getUpTick for up to 20 steps; equal to the nominal price it shows
     * the nominal label; at or below the best bid it descends by getDownTick. A match within the
     * first 10 levels yields the side text plus the level; anything else keeps the placeholder.
     * Nothing happens unless priceFocused is true and depth data is present.
     */
    private void updatePriceButton(boolean priceFocused, double price) {
        if (priceFocused && this.priceDepth != null) {
            String label = "...";
            // Example: best ask 10.00 and price 10.04: level 1 is 10.00, adding 0.02 gives 10.02
            // at level 2 and 10.04 at level 3, so the label ends in 3. A price between two steps
            // stops the walk as soon as the ladder passes it.
            if (compareWithTolerance(price, this.priceDepth.sellPrice) != -1) {
                double askLevelPrice = this.priceDepth.sellPrice;
                for (int level = 1; level <= 20; level++) {
                    int mode = compareWithTolerance(askLevelPrice, price);
                    if (mode == 0) {
                        if (level < 11) {
                            label = new StringBuilder(this.resources.getString(GlobalUtil.getResourcesID(this.resources, "trade_sale_text", "string"))).append(level).toString();
                        }
                        break;
                    } else if (mode == 1) {
                        break;
                    } else {
                        askLevelPrice += getUpTick(askLevelPrice);
                    }
                }
            } else if (compareWithTolerance(price, this.priceDepth.nominalPrice) == 0) {
                label = this.resources.getString(GlobalUtil.getResourcesID(this.resources, "trade_nominal_text", "string"));
            } else if (compareWithTolerance(price, this.priceDepth.buyPrice) != 1) {
                // The bid walk mirrors the ask walk, stepping down with getDownTick and stopping
                // once the ladder drops below the price.
                double bidLevelPrice = this.priceDepth.buyPrice;
                for (int i = 1; i <= 20; i++) {
                    int comparisonResult = compareWithTolerance(bidLevelPrice, price);
                    if (comparisonResult == 0) {
                        if (i < 11) {
                            label = new StringBuilder(this.resources.getString(GlobalUtil.getResourcesID(this.resources, "trade_buy_text", "string"))).append(i).toString();
                        }
                        break;
                    } else if (comparisonResult == -1) {
                        break;
                    } else {
                        bidLevelPrice -= getDownTick(bidLevelPrice);
                    }
                }
            }
            // Keeps only the first character of the label as its prefix and runs the rest through
            // toChineseNumeral, which turns levels 1 to 10 into numeral characters.
            String sidePrefix = label.substring(0, 1);
            label = new StringBuilder(sidePrefix).append(toChineseNumeral(label.substring(1, label.length()))).toString();
            this.priceButton.setText(label);
        }
    }

    /**
     * True when the selected spinner position maps to the trade-type code AO; such orders carry no
     * price, so callers skip price parsing and checks. Needs initTradeTypes to have filled
     * tradeTypeCodes and a position inside it.
     */
    private boolean isAoMarket(int selectedPosition) {
        return "AO".equals(this.tradeTypeCodes[selectedPosition]);
    }

    /**
     * Static wrapper so helper classes can run the same AO check.
     */
    static boolean isAoPosition(BuyOrSaleActivity activity, int selectedPosition) {
        return activity.isAoMarket(selectedPosition);
    }

    // 按买卖方向取每行的颜色
    static int[] getSideColors(BuyOrSaleActivity activity, ListRecord records) {
        // Builds one text colour per row: OrderDetail and TradeInfo rows take GlobalUtil's stock
        // colour for side B (index 0), S (index 1) or any other side (index 2) under the current
        // usage, and other rows are white. A result equal to the app's green resource is replaced
        // by #00cc00. Null records give null.
        if (records != null) {
            int size = records.getItems().size();
            int[] colors = new int[size];
            for (int index = 0; index < size; index++) {
                Object item = records.getItems().get(index);
                int stockColor;
                if (item != null && item instanceof OrderDetail) {
                    OrderDetail detail = (OrderDetail) item;
                    if ("B".equals(detail.side)) {
                        stockColor = GlobalUtil.getStockColor(activity.resources, GlobalUtil.usage, 0);
                    } else if ("S".equals(detail.side)) {
                        stockColor = GlobalUtil.getStockColor(activity.resources, GlobalUtil.usage, 1);
                    } else {
                        stockColor = GlobalUtil.getStockColor(activity.resources, GlobalUtil.usage, 2);
                    }
                } else if (item != null && item instanceof TradeInfo) {
                    TradeInfo record = (TradeInfo) item;
                    if ("B".equals(record.side)) {
                        stockColor = GlobalUtil.getStockColor(activity.resources, GlobalUtil.usage, 0);
                    } else if ("S".equals(record.side)) {
                        stockColor = GlobalUtil.getStockColor(activity.resources, GlobalUtil.usage, 1);
                    } else {
                        stockColor = GlobalUtil.getStockColor(activity.resources, GlobalUtil.usage, 2);
                    }
                } else {
                    stockColor = Color.WHITE;
                }
                if (stockColor == activity.resources.getColor(GlobalUtil.getResourcesID(activity.resources, "green", "color"))) {
                    stockColor = Color.parseColor("#00cc00");
                }
                colors[index] = stockColor;
            }
            return colors;
        }
        return null;
    }

    /**
     * Gives every row the same fixed colour, one entry per item, or null when records is null.
     */
    static int[] getRowColors(ListRecord records) {
        int[] colors;
        if (records == null) {
            colors = null;
        } else {
            int size = records.getItems().size();
            colors = new int[size];
            for (int index = 0; index < size; index++) {
                records.getItems().get(index);
                colors[index] = Color.parseColor("#ff7262");
            }
        }
        return colors;
    }

    /**
     * Starts MaxAmountTask on a fresh thread and returns at once, so callers cannot read its
     * outcome from this call.
     */
    static void startOrderQuery(BuyOrSaleActivity activity) {
        new Thread(new MaxAmountTask(activity)).start();
    }

    /**
     * Mirror of getUpTick for stepping down, but each band includes its upper bound instead:
     * getDownTick(10.0) is 0.01 while getUpTick(10.0) is 0.02, so 10.00 steps down to 9.99 and up
     * to 10.02. Only NaN reaches the final else and yields 0.
     */
    private double getDownTick(double price) {
        double downTick = 0.01d;
        if (this.stockCode != null && this.stockCode.startsWith("042")) {
            downTick = 0.05d;
        } else if (this.market.equals("CNY")) {
            downTick = 0.01d;
        } else if (price <= 0.25d) {
            downTick = 0.001d;
        } else if (price > 0.25d && price <= 0.5d) {
            downTick = 0.005d;
        } else if (price > 0.5d && price <= 10.0d) {
            downTick = 0.01d;
        } else if (price > 10.0d && price <= 20.0d) {
            downTick = 0.02d;
        } else if (price > 20.0d && price <= 100.0d) {
            downTick = 0.05d;
        } else if (price > 100.0d && price <= 200.0d) {
            downTick = 0.1d;
        } else if (price > 200.0d && price <= 500.0d) {
            downTick = 0.2d;
        } else if (price > 500.0d && price <= 1000.0d) {
            downTick = 0.5d;
        } else if (price > 1000.0d && price <= 2000.0d) {
            downTick = 1.0d;
        } else if (price > 2000.0d && price <= 5000.0d) {
            downTick = 2.0d;
        } else if (price > 5000.0d) {
            downTick = 5.0d;
        } else {
            downTick = 0.0d;
        }
        return downTick;
    }

    /**
     * Rebuilds priceOptions by appending /price(volume) from priceDepth to each base label. The
     * delayed service fills two entries, best ask then best bid; otherwise twenty, asks from level
     * 10 down to 1 and then bids from level 1 to 10, so index 9 is the best ask and index 10 the
     * best bid. CNY forces three decimals. Without stockInfo or priceDepth the array is left as it
     * was, and the resource arrays must hold at least 2 or 20 entries.
     */
    final void updatePriceOptions() {
        if (this.stockInfo != null) {
            int accuracy = this.stockInfo.accuracy;
            if (this.market.equals("CNY")) {
                accuracy = 3;
            }
            if (GlobalUtil.isDelayedService) {
                if (this.priceDepth != null) {
                    this.priceOptions = this.resources.getStringArray(GlobalUtil.getResourcesID(this.resources, "trade_price_selection_delay", "array"));
                    this.priceOptions[0] = this.priceOptions[0] + "/" + NumberUtil.decimalFormat(this.priceDepth.sellPrice, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.sellVolume, 0, true) + ")";
                    this.priceOptions[1] = this.priceOptions[1] + "/" + NumberUtil.decimalFormat(this.priceDepth.buyPrice, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.buyVolume, 0, true) + ")";
                    return;
                }
                return;
            } else if (this.priceDepth != null) {
                this.priceOptions = this.resources.getStringArray(GlobalUtil.getResourcesID(this.resources, "trade_price_selection", "array"));
                this.priceOptions[0] = this.priceOptions[0] + "/" + NumberUtil.decimalFormat(this.priceDepth.sellPrice10, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.sellVolume10, 0, true) + ")";
                this.priceOptions[1] = this.priceOptions[1] + "/" + NumberUtil.decimalFormat(this.priceDepth.sellPrice9, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.sellVolume9, 0, true) + ")";
                this.priceOptions[2] = this.priceOptions[2] + "/" + NumberUtil.decimalFormat(this.priceDepth.sellPrice8, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.sellVolume8, 0, true) + ")";
                this.priceOptions[3] = this.priceOptions[3] + "/" + NumberUtil.decimalFormat(this.priceDepth.sellPrice7, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.sellVolume7, 0, true) + ")";
                this.priceOptions[4] = this.priceOptions[4] + "/" + NumberUtil.decimalFormat(this.priceDepth.sellPrice6, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.sellVolume6, 0, true) + ")";
                this.priceOptions[5] = this.priceOptions[5] + "/" + NumberUtil.decimalFormat(this.priceDepth.sellPrice5, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.sellVolume5, 0, true) + ")";
                this.priceOptions[6] = this.priceOptions[6] + "/" + NumberUtil.decimalFormat(this.priceDepth.sellPrice4, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.sellVolume4, 0, true) + ")";
                this.priceOptions[7] = this.priceOptions[7] + "/" + NumberUtil.decimalFormat(this.priceDepth.sellPrice3, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.sellVolume3, 0, true) + ")";
                this.priceOptions[8] = this.priceOptions[8] + "/" + NumberUtil.decimalFormat(this.priceDepth.sellPrice2, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.sellVolume2, 0, true) + ")";
                this.priceOptions[9] = this.priceOptions[9] + "/" + NumberUtil.decimalFormat(this.priceDepth.sellPrice, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.sellVolume, 0, true) + ")";
                this.priceOptions[10] = this.priceOptions[10] + "/" + NumberUtil.decimalFormat(this.priceDepth.buyPrice, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.buyVolume, 0, true) + ")";
                this.priceOptions[11] = this.priceOptions[11] + "/" + NumberUtil.decimalFormat(this.priceDepth.buyPrice2, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.buyVolume2, 0, true) + ")";
                this.priceOptions[12] = this.priceOptions[12] + "/" + NumberUtil.decimalFormat(this.priceDepth.buyPrice3, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.buyVolume3, 0, true) + ")";
                this.priceOptions[13] = this.priceOptions[13] + "/" + NumberUtil.decimalFormat(this.priceDepth.buyPrice4, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.buyVolume4, 0, true) + ")";
                this.priceOptions[14] = this.priceOptions[14] + "/" + NumberUtil.decimalFormat(this.priceDepth.buyPrice5, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.buyVolume5, 0, true) + ")";
                this.priceOptions[15] = this.priceOptions[15] + "/" + NumberUtil.decimalFormat(this.priceDepth.buyPrice6, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.buyVolume6, 0, true) + ")";
                this.priceOptions[16] = this.priceOptions[16] + "/" + NumberUtil.decimalFormat(this.priceDepth.buyPrice7, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.buyVolume7, 0, true) + ")";
                this.priceOptions[17] = this.priceOptions[17] + "/" + NumberUtil.decimalFormat(this.priceDepth.buyPrice8, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.buyVolume8, 0, true) + ")";
                this.priceOptions[18] = this.priceOptions[18] + "/" + NumberUtil.decimalFormat(this.priceDepth.buyPrice9, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.buyVolume9, 0, true) + ")";
                this.priceOptions[19] = this.priceOptions[19] + "/" + NumberUtil.decimalFormat(this.priceDepth.buyPrice10, accuracy) + "(" + NumberUtil.volumeFormat(this.priceDepth.buyVolume10, 0, true) + ")";
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Loads the trade-type list for the market and side into the spinner. Each resource entry has
     * the form CODE:label and is split at its first colon into tradeTypeCodes and tradeTypeLabels,
     * so an entry AO:label gives code AO. CNY uses its own list for both sides; other markets
     * choose the buy or sale list from orderType, or from orderInfo.side in UPDATE mode. One
     * branch must match, since names stays null otherwise, and every entry must contain a colon.
     */
    final void initTradeTypes() {
        String[] names = null;
        this.tradeTypeSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(this.resources, "PriceTypeList", "id"));
        if ("CNY".equals(this.market)) {
            names = this.resources.getStringArray(GlobalUtil.getResourcesID(this.resources, "usa_trade_downorder_tradetypelist", "array"));
        } else if (this.buyType.equals(this.orderType)) {
            names = this.resources.getStringArray(GlobalUtil.getResourcesID(this.resources, "trade_buy_tradetypelist", "array"));
        } else if (this.saleType.equals(this.orderType)) {
            names = this.resources.getStringArray(GlobalUtil.getResourcesID(this.resources, "trade_sale_tradetypelist", "array"));
        } else if (this.updateType.equals(this.orderType)) {
            if (this.buyType.equals(this.orderInfo.side)) {
                names = this.resources.getStringArray(GlobalUtil.getResourcesID(this.resources, "trade_buy_tradetypelist", "array"));
            } else if (this.saleType.equals(this.orderInfo.side)) {
                names = this.resources.getStringArray(GlobalUtil.getResourcesID(this.resources, "trade_sale_tradetypelist", "array"));
            }
        }
        this.tradeTypeCodes = new CharSequence[names.length];
        this.tradeTypeLabels = new CharSequence[names.length];
        for (int i = 0; i < names.length; i++) {
            String temp = "" + names[i];
            this.tradeTypeCodes[i] = temp.subSequence(0, temp.indexOf(":"));
            this.tradeTypeLabels[i] = temp.subSequence(temp.indexOf(":") + 1, temp.length());
        }
        ArrayAdapter<CharSequence> tradeTypeAdapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, tradeTypeLabels);
        tradeTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.tradeTypeSpinner.setAdapter(tradeTypeAdapter);
        // Replaces any earlier adapter and listener; onResume calls this twice, the second time
        // after the market may have changed.
        this.tradeTypeSpinner.setOnItemSelectedListener(new OrderTypeSelectListener(this));
    }

    // 提交订单
    private void submitOrder(int stage) {
        // Second gate before sending: the volume is accepted only if it is whole lots, the action
        // is 3, or it is a CNY sale, and then price, volume and trade type are cached. Stage 1
        // starts ChargeInfoTask with ChargeInfoHandler as submitHandler; stage 2 runs this
        // activity's run() on a new thread; both show the progress dialog first. A rejected volume
        // closes any confirm dialog and shows an invalid-volume toast: lot 500 accepts 1500 but
        // rejects 1200.
        this.stockCode = this.stockCodeEdit.getText().toString().trim();
        String price = "0";
        String volume = this.stockNumberEdit.getText().toString().replaceAll(",", "").trim();
        int num = NumberUtil.getInt(volume, 0, 10);
        // AO orders keep price 0 because they carry no price.
        if (!isAoMarket(this.tradeTypeSpinner.getSelectedItemPosition())) {
            price = this.stockPriceEdit.getText().toString().replaceAll(",", "").trim();
        }
        if ((this.stockInfo.lotSize > 0 && num % this.stockInfo.lotSize == 0) || "3".equals(this.orderAction) ||
                ("CNY".equals(this.market) && this.orderType.equals(this.saleType))) {
            this.price = price;
            this.volume = volume;
            this.tradeType = this.tradeTypeCodes[this.tradeTypeSpinner.getSelectedItemPosition()].toString();
            if (stage == 1) {
                // Assigned before the thread starts; Thread.start makes this write and the cached
                // fields visible to the new thread.
                this.submitHandler = new ChargeInfoHandler(this);
                this.progressDialog.show();
                new Thread(new ChargeInfoTask(this)).start();
            } else if (stage == 2) {
                this.progressDialog.show();
                new Thread(this).start(); //提交定单
            }
        } else {
            dismissConfirm();
            Toast toast3 = Toast.makeText(this, GlobalUtil.getResourcesID(this.resources, "trade_invalid_volumn", "string"),
                    Toast.LENGTH_SHORT);
            toast3.setGravity(Gravity.CENTER, 0, 0);
            toast3.show();
        }
    }

    static void requestSubmit(BuyOrSaleActivity activity, int stage) {
        activity.submitOrder(stage);
    }

    /**
     * Starts an asynchronous stock lookup: a fresh StockInfo carrying the request code replaces
     * the current one, StockQueryHandler is installed on the shared DataService, the progress
     * dialog is shown and the service runs on a new thread. Because stockInfo is replaced at once,
     * code running before the reply sees the new object with its initial values.
     */
    private void searchStock(String str) {
        this.stockInfo = new StockInfo();
        this.stockInfo.reqCode = str;
        this.stockInfo.reqType = 0;
        this.stockInfo.state = 0;
        this.stockInfoHandler = new StockQueryHandler(this);
        this.progressDialog.show();
        // The handler is set before the service thread starts, so the service sees this handler
        // from its first step.
        this.dataService.setHandler(this.stockInfoHandler);
        this.dataService.searchStockInfo(this.stockInfo);
        new Thread(this.dataService).start();
    }

    /**
     * Resets the best-bid, best-ask, step and lot readouts to placeholders.
     */
    final void clearPriceDisplay() {
        this.buyFirstView.setText("--");
        this.saleFirstView.setText("--");
        this.diffView.setText("-.---/-.---");
        this.lotView.setText("--");
    }

    /**
     * Shows a two-button alert with the given text and returns at once; DefaultOptionListener and
     * IgnoreClickListener handle the answer.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(GlobalUtil.getResourcesID(this.resources, "alert_info", "string"));
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(GlobalUtil.getResourcesID(this.resources, "dialog_ok", "string"), new DefaultOptionListener(this)).setNegativeButton(
                GlobalUtil.getResourcesID(this.resources, "dialog_cancel", "string"), new IgnoreClickListener(this));
        alertDialog.create().show();
    }

    /**
     * Maps an integer string from 1 to 10 to its numeral character; any other value returns the
     * input unchanged, and exceptions are swallowed.
     */
    private static String toChineseNumeral(String value) {
        try {
            switch (NumberUtil.getInt(value, 0, 10)) {
                case 1:
                    value = "一";
                    break;
                case 2:
                    value = "二";
                    break;
                case 3:
                    value = "三";
                    break;
                case 4:
                    value = "四";
                    break;
                case 5:
                    value = "五";
                    break;
                case 6:
                    value = "六";
                    break;
                case 7:
                    value = "七";
                    break;
                case 8:
                    value = "八";
                    break;
                case 9:
                    value = "九";
                    break;
                case 10:
                    value = "十";
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return value;
    }

    // 点击买入/卖出/改单按钮时
    private void validateAndSubmit() {
        // First gate for the main order button: checks that a change is a real change, that all
        // inputs and the looked-up stock are present and usable, and, for priced orders, that the
        // price is on a step and inside a window around the quoted bid and ask. Each failure shows
        // a toast or dialog and stops; only a full pass reaches submitOrder(1).
        this.stockCode = this.stockCodeEdit.getText().toString().trim();
        String price = "0";
        String volume = this.stockNumberEdit.getText().toString().replaceAll(",", "").trim();
        int num = NumberUtil.getInt(volume, 0, 10);
        if (!isAoMarket(this.tradeTypeSpinner.getSelectedItemPosition())) {
            price = this.stockPriceEdit.getText().toString().replaceAll(",", "").trim();
        }
        if (this.orderAction != null && "2".equals(this.orderAction) && this.orderInfo != null) {
            // 2 = 改单；
            // 1 = 买入/卖出
            double p = NumberUtil.getDouble(price, 0.0d);
            double v = NumberUtil.getDouble(volume, 0.0d);
            // The no-change test compares with the remaining quantity: order 2000 with 500 filled
            // leaves 1500, so the same price with 1500 is rejected, while any volume above the
            // full 2000 gets the volume error.
            if (p == NumberUtil.getDouble(this.orderInfo.orderPrice, 0.0d) && v == NumberUtil.getDouble(this.orderInfo.orderQty, 0.0d) - NumberUtil.getDouble(this.orderInfo.filledQty, 0.0d)) {
                Toast toast = Toast.makeText(this, GlobalUtil.getResourcesID(this.resources, "trade_nochangeorder_alter", "string"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else if (v > NumberUtil.getDouble(this.orderInfo.orderQty, 0.0d)) {
                Toast toast2 = Toast.makeText(this, GlobalUtil.getResourcesID(this.resources, "trade_changestock_number_errorinfo", "string"), Toast.LENGTH_SHORT);
                toast2.setGravity(Gravity.CENTER, 0, 0);
                toast2.show();
                return;
            }
        }
        // Empty code, price or volume, a zero volume or no looked-up stock all give the same input
        // prompt.
        if (this.stockInfo == null || "".equals(this.stockCode) || "".equals(price) || "".equals(volume) || num <= 0) {
            dismissConfirm();
            Toast toast = Toast.makeText(this, GlobalUtil.getResourcesID(this.resources, "trade_input_alert", "string"), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (this.stockInfo == null) {
            dismissConfirm();
            Toast toast = Toast.makeText(this, GlobalUtil.getResourcesID(this.resources, "trade_no_volumn", "string"), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (this.stockInfo.state == -1 || this.stockInfo.lotSize <= 0) {
            dismissConfirm();
            Toast toast = Toast.makeText(this, GlobalUtil.getResourcesID(this.resources, "trade_input_code_err", "string"), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            double minUnit;
            double maxLimit;
            double minLimit;
            if (!isAoMarket(this.tradeTypeSpinner.getSelectedItemPosition())) {
                double p = NumberUtil.getDouble(price, 0.0d);
                if (this.buyType.equals(this.orderType)) {
                    minUnit = getDownTick(p);  // 价格最小单位
                    // Buy prices must be multiples of the downward step for their band. Scaling by
                    // 1000 through BigDecimal keeps the product exact: 10.04 gives 10040, which
                    // divides by 20 for the 0.02 step, while 10.05 gives 10050 and fails. A zero
                    // step always fails.
                    if (minUnit == 0.0d || new BigDecimal(Double.toString(p)).multiply(new BigDecimal(Double.toString(1000.0d))).doubleValue() % (minUnit * 1000.0d) != 0.0d) {
                        showErrorDialog(new StringBuilder(this.resources.getString(GlobalUtil.getResourcesID(this.resources, "trade_price_diff_error", "string"))).append("，").append(this.resources.getString(GlobalUtil.getResourcesID(this.resources, "trade_continue_order", "string"))).toString());
                        return;
                    }
                    // The buy window runs from 20 down-steps below the quoted buyPrice to 10
                    // up-steps above sellPrice, both exclusive with 0.00001 slack; prices outside
                    // get the tips dialog. The loops reuse num, whose volume value is not read
                    // again.
                    maxLimit = this.stockInfo.sellPrice;
                    for (num = 0; num < 10; num++) {
                        maxLimit += getUpTick(maxLimit);
                    }
                    minLimit = this.stockInfo.buyPrice;
                    for (num = 0; num < 20; num++) {
                        minLimit -= getDownTick(minLimit);
                    }
                    if (!(p < maxLimit - 1.0E-5d) || !(p > minLimit + 1.0E-5d)) {
                        showTipsDialog();
                        return;
                    }
                } else {
                    // Sell prices are checked against the upward step with plain double
                    // arithmetic, and the window is reversed: 20 up-steps above sellPrice and 10
                    // down-steps below buyPrice.
                    minUnit = getUpTick(p);
                    if (minUnit == 0.0d || (p * 1000.0d) % (1000.0d * minUnit) != 0.0d) {
                        showErrorDialog(new StringBuilder(this.resources.getString(GlobalUtil.getResourcesID(this.resources, "trade_price_diff_error", "string"))).append("，").append(this.resources.getString(GlobalUtil.getResourcesID(this.resources, "trade_continue_order", "string"))).toString());
                        return;
                    }
                    maxLimit = this.stockInfo.sellPrice;
                    for (num = 0; num < 20; num++) {
                        maxLimit += getUpTick(maxLimit);
                    }
                    minLimit = this.stockInfo.buyPrice;
                    for (num = 0; num < 10; num++) {
                        minLimit -= getDownTick(minLimit);
                    }
                    if (!(p < maxLimit - 1.0E-5d) || !(p > minLimit + 1.0E-5d)) {
                        showTipsDialog();
                        return;
                    }
                }
            }
            submitOrder(1);
        }
    }

    /**
     * Returns the buying-power reference for code in the current market, or 0 when the service
     * returns nothing or fills in its code field.
     */
    final double getPurchasingPower(String code) {
        double purchasingPower = 0.0d;
        ReferenceRecord reference = this.tradeService.getBuyingPower(code, this.market);
        if (reference != null && reference.code == null) {
            purchasingPower = NumberUtil.getDouble(reference.reference, 0.0d);
        }
        return purchasingPower;
    }

    /**
     * Empties the form and readouts. If a stock is attached to the data service, it first calls
     * requestItemChannel with 0 for its request code (onResume uses 1 in the same call) and drops
     * currActivity and stockInfo, so the next resume takes the full rebuild path.
     */
    final void clearInputs() {
        if (this.dataService != null && this.dataService.currActivity != null && this.stockInfo != null) {
            this.dataService.requestItemChannel(this.stockInfo.reqCode, 0, 3);
            this.dataService.currActivity = null;
            this.stockInfo = null;
        }
        this.stockPriceEdit.setText("");
        this.stockCodeEdit.setText("");
        this.stockNumberEdit.setText("");
        this.stockNameView.setText("--");
        this.maxView.setText("--");
        this.totalView.setText("--");
        this.priceButton.setText(">");
        this.maxMoneyView.setText("");
        clearPriceDisplay();
    }

    /**
     * Closes the confirm dialog if one was ever created; does nothing otherwise.
     */
    final void dismissConfirm() {
        if (this.confirmDialog != null) {
            this.confirmDialog.cancel();
        }
    }

    /**
     * Updates the step readout as down-step/up-step for the typed price, plus the lot readout.
     * Accuracy is the stock's unless the market is CNY, which uses 3 and always shows a lot of
     * 100. AO orders or a zero price show the placeholder; price 10.0 shows the steps 0.01 and
     * 0.02 at that accuracy.
     */
    final void refreshPriceInfo() {
        String str = "";
        String diff = "";
        int accuracy = 3;
        if (this.stockInfo != null) {
            str = String.valueOf(this.stockInfo.lotSize);
            if (!this.market.equals("CNY")) {
                accuracy = this.stockInfo.accuracy;
            }
        }
        double price = NumberUtil.getDouble(this.stockPriceEdit.getText().toString().replaceAll(",", "").trim(), 0.0d);
        if (isAoMarket(this.tradeTypeSpinner.getSelectedItemPosition()) || price == 0.0d) {
            diff = new StringBuilder(diff).append("-.---/-.---").toString();
        } else {
            StringBuilder sb = new StringBuilder(diff);
            sb = sb.append(NumberUtil.decimalFormat(getDownTick(price), accuracy)).append("/");
            diff = sb.append(NumberUtil.decimalFormat(getUpTick(price), accuracy)).toString();
        }
        this.diffView.setText(diff);
        // The lot string is only empty when no stock is loaded, and then the readout shows --.
        if (str == null || str.trim().equals("")) {
            str = new StringBuilder(str).append("--").toString();
        }
        if (this.market.equals("CNY")) {
            this.lotView.setText("100");
        } else {
            this.lotView.setText(str);
        }
    }

    /**
     * Shows the out-of-range price warning: the sale text in sale mode and the buy text otherwise,
     * UPDATE included; OptionOneListener handles OK and NoOpClickListener handles Cancel.
     */
    private void showTipsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(GlobalUtil.getResourcesID(this.resources, "alert_info", "string"));
        int id = GlobalUtil.getResourcesID(this.resources, "trade_buy_tips", "string");
        if (this.saleType.equals(this.orderType)) {
            id = GlobalUtil.getResourcesID(this.resources, "trade_sale_tips", "string");
        }
        alertDialog.setMessage(id);
        alertDialog.setPositiveButton(GlobalUtil.getResourcesID(this.resources, "dialog_ok", "string"), new OptionOneListener(this)).setNegativeButton(GlobalUtil.getResourcesID(this.resources, "dialog_cancel", "string"), new NoOpClickListener(this));
        alertDialog.create().show();
    }

    /**
     * Creates the dynamic progress dialog on first use, shows it with the progress text and sends
     * an empty message 0 to progressHandler.
     */
    final void showProgress() {
        if (this.dynDialog == null) {
            this.dynDialog = new ProgressDynDialog(this);
        }
        this.dynDialog.setMessage(this.resources.getString(GlobalUtil.getResourcesID(this.resources, "progress_msg", "string")));
        this.dynDialog.show();
        this.progressHandler.sendEmptyMessage(0);
    }

    /**
     * Turns the row selected in orderTable into a change: it stores the OrderDetail in
     * selectedOrder, sets pendingType to UPDATE, switches market by the order's remarks and clears
     * stockCode, then calls onResume directly so the screen is rebuilt in UPDATE mode, where
     * pendingType is applied and selectedOrder moves into orderInfo. Non-order rows or no
     * selection do nothing; remarks must be non-null, and values other than HKG or CNY keep the
     * current market.
     */
    protected final void loadSelectedOrder() {
        Object data = null;
        if (this.orderTable != null && this.orderListSource != null) {
            int selectedId = this.orderTable.getSelectedRowId();
            List items = this.orderListSource.getItems();
            if (!(items == null || selectedId < 0)) {
                data = items.get(selectedId);
            }
        }
        if (data != null && (data instanceof OrderDetail)) {
            this.pendingType = this.updateType;
            this.selectedOrder = (OrderDetail) data;
            if (this.selectedOrder.remarks.equals("HKG")) {
                this.marketIndex = 0;
            } else if (this.selectedOrder.remarks.equals("CNY")) {
                this.marketIndex = 1;
            }
            this.market = this.marketCodes[this.marketIndex];
            this.marketView.setText(this.marketNames[this.marketIndex]);
            this.stockCode = "";
            onResume();
        }
    }

    /**
     * Runs for both the price and volume fields. When the volume field has focus it filters the
     * character just typed: digits stay, comma, k or K expand to 000 and m or M to 000000 before
     * the number is reformatted, and anything else is removed; a lone first character must be a
     * digit. It then recomputes the total, the price-level label and the step readout from both
     * fields.
     */
    public void afterTextChanged(Editable editable) {
        if (this.stockNumberEdit.isFocused()) {
            int start = this.stockNumberEdit.getSelectionStart();
            int end = this.stockNumberEdit.getSelectionEnd();
            // Acts only with the caret after at least one character; start is then moved back to
            // the character just before the caret.
            if (start > 0 && end >= start) {
                int count = editable.length();
                --start;
                if (start >= 0 && start < count) {
                    char ch = editable.charAt(start);
                    if (((ch >= 48 && ch <= 57) || (ch == 44) || (ch == 107) || (ch == 75) || (ch == 109) || (ch == 77)) && (editable.length() != 1 || (ch >= 48 && ch <= 57))) {
                        if (ch == 44 || ch == 107 || ch == 75) {
                            // A longer text than lastTextLength means a character was added: 12
                            // followed by k becomes 12000 and is reformatted. A shorter text
                            // instead deletes the selected range.
                            if (count > this.lastTextLength) {
                                editable.delete(start, end);
                                editable.insert(start, "000");
                                int value = NumberUtil.getInt(editable.toString().replaceAll(",", ""), 0, 10);
                                // Edits to editable here call the watcher again, so the same
                                // filter also runs on the text it produces.
                                editable.delete(0, editable.length());
                                editable.append(NumberUtil.volumeFormat(value, GlobalUtil.language, false));
                            } else if (count < this.lastTextLength && start > 0) {
                                editable.delete(start, end);
                            }
                        } else if (ch == 109 || ch == 77) {
                            if (count > this.lastTextLength) {
                                editable.delete(start, end);
                                editable.insert(start, "000000");
                                int value = NumberUtil.getInt(editable.toString().replaceAll(",", ""), 0, 10);
                                editable.delete(0, editable.length());
                                editable.append(NumberUtil.volumeFormat(value, GlobalUtil.language, false));
                            } else if (count < this.lastTextLength && start > 0) {
                                editable.delete(start - 1, start);
                            }
                        }
                    } else {
                        editable.delete(start, end);
                    }
                }
            }
        }
        String priceText = this.stockPriceEdit.getText().toString().replaceAll(",", "").trim();
        String volumeText = this.stockNumberEdit.getText().toString().replaceAll(",", "").trim();
        // With either field empty or an AO order the total shows a placeholder.
        if ("".equals(priceText) || "".equals(volumeText) || this.isAoMarket(this.tradeTypeSpinner.getSelectedItemPosition())) {
            this.totalView.setText("- -");
            this.refreshPriceInfo();
        } else {
            double price = NumberUtil.getDouble(priceText, 0.0d);
            int volume = NumberUtil.getInt(volumeText, 0, 10);
            // The total is the price times the whole-number volume at two decimals: 2.5 and 4,000
            // give 10000.00.
            this.totalView.setText(NumberUtil.decimalFormat(price * ((double) volume), 2));
            this.updatePriceButton(this.stockPriceEdit.isFocused(), price);
            this.refreshPriceInfo();
        }
    }

    /**
     * Records the volume text's length before each edit while that field has focus, for the
     * insertion test in afterTextChanged.
     */
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        if (this.stockNumberEdit.isFocused()) {
            this.lastTextLength = sequence.length();
        }
    }

    /**
     * Handles the on-screen keypad, which edits keypadTarget directly. Clear-all empties it; clear
     * deletes the selection or acts as backspace; OK hides the keypad and moves focus from code to
     * price or from price to volume; hide only hides it; any other Button inserts its caption at
     * the caret, replacing a selection.
     */
    public void keyOnClick(View view) {
        String text;
        int selBegin;
        int selEnd;
        int beginPosition;
        StringBuffer msg;
        if (view.getId() == GlobalUtil.getResourcesID(this.resources, "keyClearAll", "id")) {
            this.keypadTarget.setText("");
        } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "keyClear", "id")) {
            selBegin = this.keypadTarget.getSelectionStart();
            selEnd = this.keypadTarget.getSelectionEnd();
            // Selection ends can come in either order, so they are swapped to give begin <= end
            // before slicing.
            if (selBegin > selEnd) {
                beginPosition = selEnd;
                selEnd = selBegin;
                selBegin = beginPosition;
            }
            StringBuffer sb = new StringBuffer(this.keypadTarget.getText());
            if (selEnd > selBegin) {
                sb.delete(selBegin, selEnd);
                this.keypadTarget.setText(sb);
                this.keypadTarget.setSelection(selBegin);
            } else if (selBegin > 0) {
                sb.delete(selBegin - 1, selEnd);
                this.keypadTarget.setText(sb);
                this.keypadTarget.setSelection(selBegin - 1);
            }
        } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "keyOK", "id")) {
            this.findViewById(GlobalUtil.getResourcesID(this.resources, "keyTableLayout", "id")).setVisibility(View.GONE);
            if (this.keypadTarget.getId() == GlobalUtil.getResourcesID(this.resources, "stockCodeEditText", "id")) {
                this.stockPriceEdit.requestFocus();
            } else if (this.keypadTarget.getId() == GlobalUtil.getResourcesID(this.resources, "stockPriceEditText", "id")) {
                this.stockNumberEdit.requestFocus();
            }
        } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "keyGone", "id")) {
            this.findViewById(GlobalUtil.getResourcesID(this.resources, "keyTableLayout", "id")).setVisibility(View.GONE);
        } else if (view instanceof Button) {
            text = ((Button) view).getText().toString();
            selBegin = this.keypadTarget.getSelectionStart();
            selEnd = this.keypadTarget.getSelectionEnd();
            if (selBegin > selEnd) {
                beginPosition = selEnd;
                selEnd = selBegin;
                selBegin = beginPosition;
            }
            // Example: text 123 with 2 selected (1..2) and key 0 gives 13, then 103, with the
            // caret at 2.
            msg = new StringBuffer(this.keypadTarget.getText());
            if (selEnd > selBegin) {
                msg.delete(selBegin, selEnd);
            }
            if (selBegin < msg.length()) {
                msg.insert(selBegin, text);
            } else {
                msg.append(text);
            }
            // The caret goes after the inserted caption, so a 000 key moves it by three.
            selEnd = selBegin + text.length();
            this.keypadTarget.setText(msg);
            this.keypadTarget.setSelection(selEnd);
        }
    }

    // 买入、卖出、加、减数量
    public void onClick(View view) {
        // Dispatches clicks in two passes. The first shows the keypad for the three inputs or
        // opens the market chooser. The second handles the buying-power refresh and the main order
        // button, and, only once a stock is looked up, the price and volume steppers, the price
        // and volume pickers, the clear button and the web quote button.
        int amountKeyId;
        double p = 0.0;
        TableLayout keyLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(this.resources, "keyTableLayout", "id"));

        double purchasing;
        if (view.getId() == GlobalUtil.getResourcesID(this.resources, "stockCodeEditText", "id")) {
            if (keyLayout.getVisibility() == View.GONE) {
                keyLayout.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "stockPriceEditText", "id")) {
            if (keyLayout.getVisibility() == View.GONE) {
                keyLayout.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "stockNumberEditText", "id")) {
            if (keyLayout.getVisibility() == View.GONE) {
                keyLayout.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "MarketList", "id")) {
            new AlertDialog.Builder(this).setTitle(GlobalUtil.getResourcesID(this.resources, "select_market", "string"))
                    .setSingleChoiceItems(this.marketNames, this.marketIndex, new CurrencyChoiceListener(this)).show();
        }
        // Buying power is fetched for stockCode as last stored, which can differ from the field
        // while it still has focus.
        if (view.getId() == GlobalUtil.getResourcesID(this.resources, "refPurchasingPower", "id")) {
            purchasing = getPurchasingPower(this.stockCode);
            this.maxMoneyView.setText(NumberUtil.decimalFormat(purchasing, 3));
        } else {
            if (view.getId() == GlobalUtil.getResourcesID(this.resources, "buyButton", "id")) {
                // In UPDATE mode the main button means action 2, with CNY refused by a fixed
                // toast; otherwise it means action 1. validateAndSubmit then runs the checks.
                if (this.updateType.equals(this.orderType)) {
                    if (this.market.equals("CNY")) {
                        Toast.makeText(this, "沪股通不支持改单", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    this.orderAction = "2";
                } else {
                    this.orderAction = "1";
                }
                validateAndSubmit();
            }
            if (this.stockInfo != null) {
                String priceText;
                if (view.getId() == GlobalUtil.getResourcesID(this.resources, "ButtonPrice", "id")) {
                    if (this.stockInfo != null && this.priceDepth != null) {
                        new AlertDialog.Builder(this).setItems(this.priceOptions, new PriceChoiceListener(this)).show();
                    }
                } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "ButtonAdd", "id")) {
                    p = NumberUtil.getDouble(this.stockPriceEdit.getText().toString().replaceAll(",", "").trim(), 0.0d); // 获得当前填写的价格
                    // Steps by the band of the current price: 9.99 becomes 10.00, while 10.00
                    // becomes 10.02 because the upward step at 10 is already 0.02.
                    p = getUpTick(p) + p;
                    int accuracy = this.stockInfo.accuracy;
                    if (this.market.equals("CNY")) {
                        accuracy = 3;
                    }
                    priceText = NumberUtil.decimalFormat(p, accuracy);
                    this.stockPriceEdit.setText(priceText);
                    this.stockPriceEdit.requestFocus();
                } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "ButtonSubtract", "id")) {
                    p = NumberUtil.getDouble(this.stockPriceEdit.getText().toString().replaceAll(",", "").trim(), 0.0d);
                    // Steps down using the band that includes its upper bound: 10.00 becomes 9.99
                    // and 10.02 becomes 10.00; results below zero clamp to 0.
                    p = p - getDownTick(p);
                    if (p < 0.0d) {
                        p = 0.0d;
                    }
                    int accuracy = 3;
                    if (!this.market.equals("CNY")) {
                        accuracy = this.stockInfo.accuracy;
                    }
                    priceText = NumberUtil.decimalFormat(p, accuracy);
                    this.stockPriceEdit.setText(priceText);
                    this.stockPriceEdit.requestFocus();
                } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "ButtonMore", "id")) {
                    // The preset volume list follows the side, taken from orderInfo in UPDATE
                    // mode; an unmatched side leaves the resource id at 0.
                    if (this.buyType.equals(this.orderType)) {
                        amountKeyId = GlobalUtil.getResourcesID(this.resources, "trade_buy_volumes", "array");
                    } else if (this.saleType.equals(this.orderType)) {
                        amountKeyId = GlobalUtil.getResourcesID(this.resources, "trade_sell_volumes", "array");
                    } else if (this.updateType.equals(this.orderType)) {
                        if (this.buyType.equals(this.orderInfo.side)) {
                            amountKeyId = GlobalUtil.getResourcesID(this.resources, "trade_buy_volumes", "array");
                        } else if (this.saleType.equals(this.orderInfo.side)) {
                            amountKeyId = GlobalUtil.getResourcesID(this.resources, "trade_sell_volumes", "array");
                        } else {
                            amountKeyId = 0;
                        }
                    } else {
                        amountKeyId = 0;
                    }
                    new AlertDialog.Builder(this).setItems(amountKeyId, new VolumeChoiceListener(this)).show();
                } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "ButtonVolumnAdd", "id")) {
                    if (this.stockInfo != null) {
                        int qty = NumberUtil.getInt(this.stockNumberEdit.getText().toString().replaceAll(",", "").trim(), 0, 10);
                        // Volume steps by 100 in CNY and by lotSize elsewhere; the subtract branch
                        // below clamps the result at 0.
                        if (market.equals("CNY")) {
                            qty += 100;
                        } else {
                            qty += stockInfo.lotSize;
                        }
                        this.stockNumberEdit.setText(NumberUtil.volumeFormat(qty, GlobalUtil.language, false));
                        this.stockNumberEdit.requestFocus();
                    }
                } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "ButtonVolumnSubtract", "id")) {
                    if (this.stockInfo != null) {
                        int qty = NumberUtil.getInt(this.stockNumberEdit.getText().toString().replaceAll(",", "").trim(), 0, 10);
                        if (market.equals("CNY")) {
                            qty -= 100;
                        } else {
                            qty -= stockInfo.lotSize;
                        }
                        int tmpQty = qty;
                        if (tmpQty < 0) tmpQty = 0;
                        this.stockNumberEdit.setText(NumberUtil.volumeFormat(tmpQty, GlobalUtil.language, false));
                        this.stockNumberEdit.requestFocus();
                    }
                } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "clearButton", "id")) {
                    // In UPDATE mode the clear button sends action 3 through submitOrder, which
                    // accepts any volume for that action; otherwise it only clears the form.
                    if (this.updateType.equals(this.orderType)) {
                        this.orderAction = "3";
                        submitOrder(1);
                    } else {
                        clearInputs();
                    }
                } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "webPriceButton", "id")) {
                    // Only HKG opens an external quote page; other markets get a fixed toast.
                    // isExitApp is set so onResume can take its short path when the user returns,
                    // and an empty code falls back to 00001.
                    if (!this.market.equals("HKG")) {
                        Toast.makeText(this, "该市场不支持点击报价", Toast.LENGTH_SHORT).show();
                    } else {
                        GlobalUtil.isExitApp = true;
                        this.stockCode = this.stockCodeEdit.getText().toString().trim();
                        if ("".equals(this.stockCode)) {
                            this.stockCode = "00001";
                        }
                        String url = "http://m.finance.qq.com/hk/q?s=" + this.stockCode;
                        Intent myIntent = new Intent("android.intent.action.VIEW");
                        myIntent.setData(Uri.parse(url));
                        startActivity(myIntent);
                    }
                }
            }
        }
    }

    /**
     * Builds the fixed parts of the screen once: text widths, the non-cancelable, lightly dimmed
     * progress dialog, the market list at marketIndex, view references, suppression of the system
     * keyboard for the three inputs, focus and click listeners, and the three-entry mode toolbar.
     * Mode-dependent setup is left to onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Paint paint = new TextView(this).getPaint();
        // Widths of digit and character runs measured with a default TextView paint and stored in
        // protected fields.
        this.width9Digits = (int) paint.measureText("123456789");
        this.width10Digits = (int) paint.measureText("1234567890");
        this.width12Digits = (int) paint.measureText("123456789000");
        this.width14Digits = (int) paint.measureText("12345678900000");
        this.width4Chars = (int) paint.measureText("股票股票股票股票");
        this.width5Chars = (int) paint.measureText("股票股票股票股票股票");
        // Grouping off lets getMaxVolumeText cut formatted numbers at the first dot without
        // separators in the way.
        this.amountFormat.setGroupingUsed(false);
        this.resources = this.getResources();
        GlobalUtil.setLocale(this.resources);
        this.setContentView(GlobalUtil.getResourcesID(resources, "css_trade_buyorsale", "layout"));  // 加载 layout xml
        Resources resources = this.getResources();
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(resources.getString(GlobalUtil.getResourcesID(resources, "progress_msg", "string")));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMax(100);
        this.progressDialog.incrementProgressBy(30);
        this.progressDialog.incrementSecondaryProgressBy(70);
        this.progressDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = this.progressDialog.getWindow().getAttributes();
        // A near-zero dim amount together with FLAG_DIM_BEHIND keeps the screen visible behind the
        // dialog.
        layoutParams.dimAmount = 0.001f;
        this.progressDialog.getWindow().setAttributes(layoutParams);
        this.progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.progressDialog.setOnKeyListener(new DismissProgressOnBackListener(this));

        this.marketCodes = TradeLabels.getMarketCodes(this.resources);
        this.marketNames = TradeLabels.getMarketNames(this.resources);

        this.marketView = (TextView) findViewById(GlobalUtil.getResourcesID(this.resources, "MarketList", "id"));
        this.marketView.setOnClickListener(this);

        this.market = this.marketCodes[this.marketIndex];
        this.marketView.setText(this.marketNames[this.marketIndex]);

        this.stockCodeEdit = (EditText) this.findViewById(GlobalUtil.getResourcesID(this.resources, "stockCodeEditText", "id"));
        this.stockPriceEdit = (EditText) this.findViewById(GlobalUtil.getResourcesID(this.resources, "stockPriceEditText", "id"));
        this.stockNumberEdit = (EditText) this.findViewById(GlobalUtil.getResourcesID(this.resources, "stockNumberEditText", "id"));
        this.stockNameView = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "stockNameTextView", "id"));
        this.maxView = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "maxTextView", "id"));
        this.totalView = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "totalTextView", "id"));
        this.priceButton = (Button) this.findViewById(GlobalUtil.getResourcesID(this.resources, "ButtonPrice", "id"));
        this.buyFirstView = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "buyfristTextView", "id"));
        this.saleFirstView = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "salefristTextView", "id"));
        this.diffView = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "diffTextView", "id"));
        this.lotView = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "lotTextView", "id"));
        this.orderSideLayout = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(this.resources, "orderSideLinearLayout", "id"));
        this.orderSideView = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "orderSideTextView", "id"));
        this.findViewById(GlobalUtil.getResourcesID(this.resources, "refPurchasingPower", "id")).setOnClickListener(this);

        // 禁用系統自帶鍵盤
        boolean flag = false;
        try {
            // Looks for either method name among TextView's declared methods, TextView being
            // EditText's superclass; when one exists it hides the window's soft input and calls
            // that method with false on each input. Any exception is swallowed.
            Method[] methods = EditText.class.getSuperclass().getDeclaredMethods();
            for (Method method : methods) {
                String name = method.getName();
                if ("setShowSoftInputOnFocus".equalsIgnoreCase(name) || "setSoftInputShownOnFocus".equalsIgnoreCase(name)) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    Method setSoftInputOnFocus = EditText.class.getMethod(name, Boolean.TYPE);
                    setSoftInputOnFocus.setAccessible(true);
                    setSoftInputOnFocus.invoke(this.stockCodeEdit, Boolean.valueOf(false));
                    setSoftInputOnFocus.invoke(this.stockPriceEdit, Boolean.valueOf(false));
                    setSoftInputOnFocus.invoke(this.stockNumberEdit, Boolean.valueOf(false));
                    flag = true;
                }
            }
        } catch (Exception e) {
        }
        // If no method was found, or the search failed before the flag was set, the inputs fall
        // back to InputType.TYPE_NULL so only the keypad edits them.
        if (!flag) {
            this.stockCodeEdit.setInputType(InputType.TYPE_NULL);
            this.stockPriceEdit.setInputType(InputType.TYPE_NULL);
            this.stockNumberEdit.setInputType(InputType.TYPE_NULL);
        }

        this.stockCodeEdit.setOnFocusChangeListener(this);
        this.stockPriceEdit.setOnFocusChangeListener(this);
        this.stockNumberEdit.setOnFocusChangeListener(this);
        this.stockCodeEdit.setOnClickListener(this);
        this.stockPriceEdit.setOnClickListener(this);
        this.stockNumberEdit.setOnClickListener(this);
        // The keypad writes into the code field until a focus change picks another input.
        this.keypadTarget = this.stockCodeEdit;
        LinearLayout switchMenu = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(this.resources, "switchmenu", "id"));
        // Toolbar with buy, sale and change entries, starting on buy; onResume reselects the entry
        // for the actual mode.
        this.modeToolBar = new ToolBar(this, 2, new BuyOrSaleTabClickListener(this));
        this.modeToolBar.setBackgroundColor(Color.parseColor("#DCDCDC"));
        switchMenu.addView(this.modeToolBar);
        this.modeToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.resources, "trade_buy_alert_ok", "string"), 0, 0));
        this.modeToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.resources, "trade_sale_alert_ok", "string"), 0, 0));
        this.modeToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.resources, "trade_bottom_change", "string"), 0, 0));
        this.modeToolBar.setSelectResourceID(GlobalUtil.getResourcesID(this.resources, "trade_buy_alert_ok", "string"));

    }

    /**
     * On focus gain, points the keypad at the focused input and sets the extra key caption to suit
     * it: 00 for the code, . for the price, 000 for the volume. On focus loss from the code field
     * it clears dependent fields and starts a lookup for the padded code; on loss from the price
     * field it fills the step readout, a default volume, the maximum and the total.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        String stockCode;
        int i;
        double price;
        int volume;
        if (hasFocus) {
            Button keyType = (Button) this.findViewById(GlobalUtil.getResourcesID(this.resources, "keyType", "id"));
            String keyTypeCaption = "00";
            if (view.getId() == GlobalUtil.getResourcesID(this.resources, "stockCodeEditText", "id")) {
                keyTypeCaption = "00";
            } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "stockPriceEditText", "id")) {
                keyTypeCaption = ".";
            } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "stockNumberEditText", "id")) {
                keyTypeCaption = "000";
            }
            keyType.setText(keyTypeCaption);
            this.keypadTarget = (EditText) view;
            TableLayout keyTableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(this.resources, "keyTableLayout", "id"));
            if (keyTableLayout.getVisibility() == View.GONE) {
                keyTableLayout.setVisibility(View.VISIBLE);
            }
        }
        if (!hasFocus) {
            if (view.getId() == GlobalUtil.getResourcesID(this.resources, "stockCodeEditText", "id")) {
                // 输入完代码后查询
                this.stockPriceEdit.setText("");
                this.stockNumberEdit.setText("");
                this.stockNameView.setText("--");
                this.totalView.setText("--");
                this.priceButton.setText(">");
                clearPriceDisplay();

                stockCode = this.stockCodeEdit.getText().toString().trim();
                if (!"".equals(stockCode.trim())) {
                    this.stockCode = stockCode;
                    if (this.market.equals("HKG")) {
                        // HKG codes are left-padded to five digits, so 5 becomes 00005.
                        int padding = 5 - stockCode.length();
                        for (i = 0; i < padding; i++) {
                            stockCode = "0" + stockCode;
                        }
                    } else if (this.market.equals("CNY")) {
                        // CNY codes are padded to six digits; the count is fixed first, and a 6 is
                        // added once the code has reached five digits, so 1234 becomes 01234 and
                        // then 601234.
                        int padding = 6 - stockCode.length();
                        for (i = 0; i < padding; i++) {
                            if (stockCode.length() == 5) {
                                stockCode = "6" + stockCode;
                            } else {
                                stockCode = "0" + stockCode;
                            }
                        }
                    }
                    // The previous stock gets requestItemChannel with 0 before the new lookup
                    // replaces stockInfo.
                    if (this.stockInfo != null) {
                        this.dataService.requestItemChannel(this.stockInfo.reqCode, 0, 3);
                    }
                    // The lookup code is getCurrencyCode(market) followed by the padded code,
                    // while stockCode keeps the unpadded input.
                    searchStock(new StringBuilder(getCurrencyCode(this.market)).append(stockCode).toString());
                } else {
                    if (this.stockInfo != null) {
                        this.dataService.requestItemChannel(this.stockInfo.reqCode, 0, 3);
                    }
                    this.stockInfo = null;
                }
            } else if (view.getId() == GlobalUtil.getResourcesID(this.resources, "stockPriceEditText", "id")) {
                this.stockCode = this.stockCodeEdit.getText().toString().trim();
                String priceText = this.stockPriceEdit.getText().toString().replaceAll(",", "").trim();
                // With no code or price, priced orders reset the readouts, and AO orders also
                // clear the price field.
                if ("".equals(this.stockCode) || "".equals(priceText)) {
                    if (!isAoMarket(this.tradeTypeSpinner.getSelectedItemPosition())) {
                        this.stockNameView.setText("--");
                        this.totalView.setText("--");
                        this.priceButton.setText(">");
                        clearPriceDisplay();
                    } else {
                        this.stockPriceEdit.setText("");
                        this.totalView.setText("--");
                        this.priceButton.setText(">");
                        this.diffView.setText("-.---/-.---");
                    }
                    return;
                }
                price = NumberUtil.getDouble(priceText, 0.0d);
                refreshPriceInfo();
                // An empty volume is prefilled with 100 in CNY, one lot elsewhere, or 0 before any
                // lookup.
                if ("".equals(this.stockNumberEdit.getText().toString().replaceAll(",", "").trim())) {
                    if (this.market.equals("CNY")) {
                        this.stockNumberEdit.setText("100");
                    } else if (this.stockInfo != null) {
                        stockNumberEdit.setText(NumberUtil.volumeFormat(stockInfo.lotSize, GlobalUtil.language, false));
                    } else {
                        this.stockNumberEdit.setText("0");
                    }
                }
                if (!this.isAoMarket(this.tradeTypeSpinner.getSelectedItemPosition())) {
                    // getMaxVolumeText runs with multiplier 1 and convertToLots true, which also
                    // refreshes the cached order values and charge record.
                    maxView.setText(getMaxVolumeText(this.stockCode, price, 1, true));
                    volume = NumberUtil.getInt(stockNumberEdit.getText().toString().replaceAll(",", "").trim(), 0, 10);
                    totalView.setText(NumberUtil.decimalFormat(price * ((double) volume), 2));
                }
            }
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TableLayout keyTableLayout;
        // Back first closes the keypad if it is open. In amend mode it goes through
        // backKeyHandler instead of finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyTableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(this.resources, "keyTableLayout", "id"));
            if (keyTableLayout.getVisibility() == View.VISIBLE) {
                keyTableLayout.setVisibility(View.GONE);
                // Returning true consumes the key, so the activity does not finish while the
                // keypad closes.
                return true;
            } else if (this.updateType.equals(this.orderType)) {
                this.backKeyHandler.sendEmptyMessage(0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter moves focus to the next field. For at-market orders, which have no
        // price, it skips from the code field straight to the volume field.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (this.stockCodeEdit.isFocused()) {
                if (!this.isAoMarket(this.tradeTypeSpinner.getSelectedItemPosition())) {
                    this.stockPriceEdit.requestFocus();
                } else {
                    this.stockNumberEdit.requestFocus();
                }
            } else if (this.stockPriceEdit.isFocused()) {
                this.stockNumberEdit.requestFocus();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Calls requestItemChannel with 0 for the current stock while it is attached to the data
     * service, before the platform pause.
     */
    protected void onPause() {
        if (this.dataService != null && this.dataService.currActivity != null && this.stockInfo != null) {
            this.dataService.requestItemChannel(this.stockInfo.reqCode, 0, 3);
        }
        super.onPause();
    }

    /**
     * Either rebuilds the whole screen for the current mode or, when the data service, stock and
     * price objects all exist and GlobalUtil.isExitApp is set, only reattaches the price handler.
     * The full path reads type and orderInfo from the intent, lets pendingType and selectedOrder
     * override them, sets up layouts, buttons and toolbars, and starts a lookup for any code. The
     * short path registers this activity and priceSearchHandler, searches stockPrice, calls
     * requestItemChannel with 1 and clears isExitApp. Intent extras must be present.
     */
    public void onResume() {
        int i;
        TableLayout keyTableLayout;
        super.onResume();
        Bundle extras = getIntent().getExtras();
        // The intent may carry the code as stockCode or code; without either the typed code is
        // used, and a non-empty typed code sets isExitApp.
        this.stockCode = extras.getString("stockCode");
        if (this.stockCode == null) {
            this.stockCode = extras.getString("code");
        }
        if (this.stockCode == null || "".equals(this.stockCode.trim())) {
            this.stockCode = this.stockCodeEdit.getText().toString();
            if (!"".equals(this.stockCode.trim())) {
                GlobalUtil.isExitApp = true;
            }
        }
        if (this.dataService == null || this.stockInfo == null || this.stockPrice == null || !GlobalUtil.isExitApp) {
            this.orderType = extras.getString("type");
            this.orderInfo = (OrderDetail) extras.get("orderInfo");
            // A pending UPDATE from loadSelectedOrder overrides the intent and discards its code
            // and orderInfo, so the selected order takes their place just below.
            if (this.pendingType != null) {
                this.orderType = this.pendingType;
                this.stockCode = null;
                this.orderInfo = null;
                this.pendingType = null;
            }
            if (this.orderInfo == null && this.selectedOrder != null) {
                this.orderInfo = this.selectedOrder;
                this.selectedOrder = null;
            }
            if (this.buyType.equals(this.orderType)) {
                this.modeToolBar.setSelectResourceID(GlobalUtil.getResourcesID(this.resources, "trade_buy_alert_ok", "string"));
            } else if (this.saleType.equals(this.orderType)) {
                this.modeToolBar.setSelectResourceID(GlobalUtil.getResourcesID(this.resources, "trade_sale_alert_ok", "string"));
            } else if (this.updateType.equals(this.orderType) || this.updateDataType.equals(this.orderType)) {
                this.modeToolBar.setSelectResourceID(GlobalUtil.getResourcesID(this.resources, "trade_bottom_change", "string"));
            }
            String title = "";
            RelativeLayout downOrderLayout = (RelativeLayout) findViewById(GlobalUtil.getResourcesID(this.resources, "downOrderRelativeLayout", "id"));
            LinearLayout updateDataLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(this.resources, "updateDataLinearLayout", "id"));
            // UPDATEDATA mode swaps in its own layout and starts the progress dialog instead of
            // building the order form.
            if (this.orderType != null && this.orderType.equals(this.updateDataType)) {
                updateDataLayout.setVisibility(View.VISIBLE);
                downOrderLayout.setVisibility(View.GONE);
                title = this.resources.getString(GlobalUtil.getResourcesID(this.resources, "trade_bottom_change", "string"));
                ToolBar toolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(this.resources, "topToolBar", "id"));
                toolBar.setTitleText(new StringBuilder(title).append("[").append(ErrorMessages.userInfo.accountId).append("]").toString());
                toolBar.setButtonText(GlobalUtil.getResourcesID(this.resources, "inquiry_text", "string"));
                toolBar.setmOnTabClickListener(new BuyOrSaleInquiryTabListener(this));
                showProgress();
            } else {
                updateDataLayout.setVisibility(View.GONE);
                downOrderLayout.setVisibility(View.VISIBLE);
                this.orderSideLayout.setVisibility(View.GONE);
                // Trade types are loaded here so the spinner has entries before the mode branches
                // and focus handlers read its selected position.
                initTradeTypes();
                this.tradeTypeSpinner.setSelection(0);
                TextView maxBuyOrSale = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "maxBuyOrSale", "id"));
                TextView buyMoneyTextView = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "BuyMoneyTextView", "id"));
                if (this.buyType.equals(this.orderType) || this.saleType.equals(this.orderType)) {
                    this.stockCodeEdit.setEnabled(true);
                    this.tradeTypeSpinner.setEnabled(true);
                }
                if (this.stockCode == null || "".equals(this.stockCode.trim())) {
                    this.stockCodeEdit.requestFocus();
                } else {
                    this.stockPriceEdit.requestFocus();
                }
                if (this.buyType.equals(this.orderType)) {
                    title = this.resources.getString(GlobalUtil.getResourcesID(this.resources, "trade_buy", "string"));
                    maxBuyOrSale.setText(GlobalUtil.getResourcesID(this.resources, "trade_buy_max", "string"));
                    buyMoneyTextView.setText(GlobalUtil.getResourcesID(this.resources, "trade_buy_money", "string"));
                    this.refreshHandler.sendEmptyMessage(0);
                } else if (this.saleType.equals(this.orderType)) {
                    title = this.resources.getString(GlobalUtil.getResourcesID(this.resources, "trade_sale", "string"));
                    maxBuyOrSale.setText(GlobalUtil.getResourcesID(this.resources, "trade_sale_max", "string"));
                    buyMoneyTextView.setText(GlobalUtil.getResourcesID(this.resources, "trade_sale_getmoney", "string"));
                    this.refreshHandler.sendEmptyMessage(0);
                } else if ("UPDATE".equals(this.orderType)) {
                    this.stockPriceEdit.requestFocus();
                    this.orderSideLayout.setVisibility(View.VISIBLE);
                    this.stockPriceEdit.requestFocus();
                    title = this.resources.getString(GlobalUtil.getResourcesID(this.resources, "trade_bottom_change", "string"));
                    // Changes show the side in red for buy or green for sale and prefill the
                    // price, the full order quantity and the code, with the code field and
                    // trade-type spinner locked.
                    if (this.buyType.equals(this.orderInfo.side)) {
                        maxBuyOrSale.setText(GlobalUtil.getResourcesID(this.resources, "trade_buy_max", "string"));
                        buyMoneyTextView.setText(GlobalUtil.getResourcesID(this.resources, "trade_buy_money", "string"));
                        this.orderSideView.setText(GlobalUtil.getResourcesID(this.resources, "trade_buy", "string"));
                        this.orderSideView.setTextColor(Color.RED);
                    } else if (this.saleType.equals(this.orderInfo.side)) {
                        maxBuyOrSale.setText(GlobalUtil.getResourcesID(this.resources, "trade_sale_max", "string"));
                        buyMoneyTextView.setText(GlobalUtil.getResourcesID(this.resources, "trade_sale_getmoney", "string"));
                        this.orderSideView.setText(GlobalUtil.getResourcesID(this.resources, "trade_sale", "string"));
                        this.orderSideView.setTextColor(Color.GREEN);
                    }
                    this.stockPriceEdit.setText(this.orderInfo.orderPrice);
                    double vol = NumberUtil.getDouble(this.orderInfo.orderQty, 0.0d);
                    stockNumberEdit.setText(NumberUtil.volumeFormat(vol, GlobalUtil.language, false));
                    this.stockCodeEdit.setText(this.orderInfo.stockCode);
                    this.stockCode = this.orderInfo.stockCode;
                    this.stockCodeEdit.setEnabled(false);
                    this.tradeTypeSpinner.setEnabled(false);
                    // The order's trade type is looked up by code in the CNY list or, for other
                    // markets, the sale list, and its index goes to refreshHandler; buy and sale
                    // modes send 0.
                    String[] tradeTypes = null;
                    if (this.market.equals("CNY")) {
                        tradeTypes = this.resources.getStringArray(GlobalUtil.getResourcesID(this.resources, "usa_trade_downorder_tradetypelist", "array"));
                    } else {
                        tradeTypes = this.resources.getStringArray(GlobalUtil.getResourcesID(this.resources, "trade_sale_tradetypelist", "array"));
                    }
                    i = 0;
                    while (i < tradeTypes.length) {
                        String tradeType = "" + tradeTypes[i];
                        if (tradeType.substring(0, tradeType.indexOf(":")).equals(this.orderInfo.orderType)) {
                            this.refreshHandler.sendEmptyMessage(i);
                            break;
                        }
                        i += 1;
                    }
                }
                ToolBar tool = (ToolBar) findViewById(GlobalUtil.getResourcesID(this.resources, "topToolBar", "id"));
                tool.setTitleText(new StringBuilder(title).append("[").append(ErrorMessages.userInfo.accountId).append("]").toString());
                tool.setButtonText(GlobalUtil.getResourcesID(this.resources, "inquiry_text", "string"));
                tool.setmOnTabClickListener(new BuyOrSaleInquiryClickListener(this));
                ToolBar bottomToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(this.resources, "bottomToolBar", "id"));
                // The bottom toolbar is filled only while empty, because onResume runs on every
                // return to the screen.
                if (bottomToolBar.getmTabMembers().size() == 0) {
                    bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.resources, "bottom_menu_position", "string"), GlobalUtil.getResourcesID(this.resources, "menu_chicang1", "drawable"), GlobalUtil.getResourcesID(this.resources, "menu_chicang2", "drawable")));
                    bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.resources, "bottom_menu_order", "string"), GlobalUtil.getResourcesID(this.resources, "menu_xiadan2", "drawable"), GlobalUtil.getResourcesID(this.resources, "menu_xiadan2", "drawable")));
                    bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.resources, "bottom_menu_query", "string"), GlobalUtil.getResourcesID(this.resources, "menu_chaxun1", "drawable"), GlobalUtil.getResourcesID(this.resources, "menu_chaxun2", "drawable")));
                    bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.resources, "bottom_menu_setting", "string"), GlobalUtil.getResourcesID(this.resources, "menu_shezhi1", "drawable"), GlobalUtil.getResourcesID(this.resources, "menu_shezhi2", "drawable")));
                    bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.resources, "bottom_menu_refresh", "string"), GlobalUtil.getResourcesID(this.resources, "menu_shuanxin1", "drawable"), GlobalUtil.getResourcesID(this.resources, "menu_shuanxin2", "drawable")));
                    bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.resources, "bottom_menu_back", "string"), GlobalUtil.getResourcesID(this.resources, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(this.resources, "menu_fanhui2", "drawable")));
                    bottomToolBar.setmOnTabClickListener(new BuyOrSaleMenuTabListener(this));
                }
                this.weightParams.weight = 1.0f;
                // usage 0 keeps the default pairing; any other value swaps the rise and fall
                // colours.
                if (GlobalUtil.usage == 0) {
                    this.upColor = "#66ff00";
                    this.downColor = "#ff232d";
                } else {
                    this.upColor = "#ff232d";
                    this.downColor = "#66ff00";
                }
                this.stockPriceEdit.addTextChangedListener(this);
                this.addButton = (Button) this.findViewById(GlobalUtil.getResourcesID(this.resources, "ButtonAdd", "id"));
                this.addButton.setOnClickListener(this);
                this.subtractButton = (Button) this.findViewById(GlobalUtil.getResourcesID(this.resources, "ButtonSubtract", "id"));
                this.subtractButton.setOnClickListener(this);
                this.priceButton = (Button) this.findViewById(GlobalUtil.getResourcesID(this.resources, "ButtonPrice", "id"));
                this.priceButton.setOnClickListener(this);
                ((Button) this.findViewById(GlobalUtil.getResourcesID(this.resources, "ButtonVolumnAdd", "id"))).setOnClickListener(this);
                ((Button) this.findViewById(GlobalUtil.getResourcesID(this.resources, "ButtonVolumnSubtract", "id"))).setOnClickListener(this);
                this.findViewById(GlobalUtil.getResourcesID(this.resources, "ButtonMore", "id")).setOnClickListener(this);
                this.dataService = DataService.getInstance(0);
                this.tradeService = TradeDataService.getInstance(0);
                this.stockNumberEdit.addTextChangedListener(this);
                this.maxView = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "maxTextView", "id"));
                this.totalView = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "totalTextView", "id"));
                this.maxMoneyView = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "BuyMaxMoney", "id"));
                this.diffView = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "diffTextView", "id"));
                this.lotView = (TextView) this.findViewById(GlobalUtil.getResourcesID(this.resources, "lotTextView", "id"));
                Paint.FontMetrics fm = priceButton.getPaint().getFontMetrics();
                Math.ceil((double) (fm.descent - fm.top));
                // Both service modes show the main and clear buttons with mode-specific text; only
                // the delayed service shows the web quote button, and otherwise it is hidden.
                if (GlobalUtil.isDelayedService) {
                    Button buyButton = (Button) this.findViewById(GlobalUtil.getResourcesID(this.resources, "buyButton", "id"));
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setTextColor(Color.parseColor("#FF0000"));
                    if (this.buyType.equals(this.orderType)) {
                        buyButton.setText(GlobalUtil.getResourcesID(this.resources, "trade_buy", "string"));
                    } else if (this.saleType.equals(this.orderType)) {
                        buyButton.setText(GlobalUtil.getResourcesID(this.resources, "trade_sale", "string"));
                    } else if (this.updateType.equals(this.orderType)) {
                        // In CNY the change button is greyed, matching the toast onClick shows
                        // when it is pressed in that market.
                        if (this.market.equals("CNY")) {
                            buyButton.setTextColor(Color.parseColor("#9C999C"));
                        }
                        buyButton.setText(GlobalUtil.getResourcesID(this.resources, "trade_changeorcancel_order_handle_changeorder", "string"));
                    }
                    buyButton.setOnClickListener(this);
                    Button clearButton = (Button) this.findViewById(GlobalUtil.getResourcesID(this.resources, "clearButton", "id"));
                    if (this.updateType.equals(this.orderType)) {
                        clearButton.setText(GlobalUtil.getResourcesID(this.resources, "trade_cancelorder_alert_ok", "string"));
                    } else {
                        clearButton.setText(GlobalUtil.getResourcesID(this.resources, "clear_input", "string"));
                    }
                    clearButton.setOnClickListener(this);
                    Button button3 = (Button) this.findViewById(GlobalUtil.getResourcesID(this.resources, "webPriceButton", "id"));
                    button3.setVisibility(View.VISIBLE);
                    button3.setText(GlobalUtil.getResourcesID(this.resources, "trade_web_price", "string"));
                    button3.setOnClickListener(this);
                } else {
                    Button buyButton = (Button) this.findViewById(GlobalUtil.getResourcesID(this.resources, "buyButton", "id"));
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setTextColor(Color.parseColor("#FF0000"));
                    if (this.buyType.equals(this.orderType)) {
                        buyButton.setText(GlobalUtil.getResourcesID(this.resources, "trade_buy", "string"));
                    } else if (this.saleType.equals(this.orderType)) {
                        buyButton.setText(GlobalUtil.getResourcesID(this.resources, "trade_sale", "string"));
                    } else if (this.updateType.equals(this.orderType)) {
                        if (this.market.equals("CNY")) {
                            buyButton.setTextColor(Color.parseColor("#9C999C"));
                        }
                        buyButton.setText(GlobalUtil.getResourcesID(this.resources, "trade_changeorcancel_order_handle_changeorder", "string"));
                    }
                    buyButton.setOnClickListener(this);
                    Button clearButton = (Button) this.findViewById(GlobalUtil.getResourcesID(this.resources, "clearButton", "id"));
                    if (this.updateType.equals(this.orderType)) {
                        clearButton.setText(GlobalUtil.getResourcesID(this.resources, "trade_cancelorder_alert_ok", "string"));
                    } else {
                        clearButton.setText(GlobalUtil.getResourcesID(this.resources, "clear_input", "string"));
                    }
                    clearButton.setOnClickListener(this);
                    this.findViewById(GlobalUtil.getResourcesID(this.resources, "webPriceButton", "id")).setVisibility(View.GONE);
                }
                updatePriceOptions();
                OrderFilledDialogHandler.getInstance(this);
                AlertDialogHandler.getInstance(this);
                // A code from the intent or field picks the market by length: up to five
                // characters is zero-padded to five and prefixed E with market index 0, so 700
                // becomes E00700; anything longer is prefixed B with index 1.
                if (!(this.stockCode == null || this.stockCode.trim().equals(""))) {
                    int padding = 5 - this.stockCode.length();
                    i = 0;
                    if (this.stockCode.length() <= 5) {
                        for (int n = 0; n < padding; n++) {
                            this.stockCode = "0" + this.stockCode;
                        }
                        this.stockCode = "E" + this.stockCode;
                    } else {
                        this.stockCode = "B" + this.stockCode;
                        i = 1;
                    }
                    this.marketIndex = i;
                    this.market = this.marketCodes[this.marketIndex];
                    this.marketView.setText(this.marketNames[this.marketIndex]);
                    searchStock(this.stockCode);
                }
                // Trade types are reloaded because the block above may have changed the market.
                initTradeTypes();
                clearPriceDisplay();
                super.drawTradeTel(this);
                super.getTradeImageView().setVisibility(View.GONE);
                keyTableLayout = (TableLayout) this.findViewById(GlobalUtil.getResourcesID(this.resources, "keyTableLayout", "id"));
                if (keyTableLayout.getVisibility() == View.VISIBLE) {
                    keyTableLayout.setVisibility(View.GONE);
                }
            }
            return;
        }
        // Short path: the screen keeps its state and only the price feed is reattached for the
        // existing stockPrice.
        this.dataService.currActivity = this;
        this.dataService.setHandler(this.priceSearchHandler);
        this.dataService.searchPrice(this.stockPrice);
        this.dataService.requestItemChannel(this.stockPrice.reqCode, 1, 3);
        // With the flag cleared, the next resume rebuilds fully unless something sets it again.
        GlobalUtil.isExitApp = false;
    }

    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }

    /**
     * Sends the order from the worker thread started by submitOrder stage 2. Side B maps to 1 and
     * S to 2, otherwise empty. Changes send the existing order's id, code, order type and remarks
     * as market; new orders send an empty id with the cached trade type and current market. Price
     * and volume come from the cached fields, and the result is stored in orderResult before
     * message 0 goes to orderHandler.
     */
    public void run() {
        String side = "";
        if (this.updateType.equals(this.orderType)) {
            if (this.buyType.equals(this.orderInfo.side)) {
                side = "1";
            } else if (this.saleType.equals(this.orderInfo.side)) {
                side = "2";
            }
            this.orderResult = this.tradeService.handleOrder(this.orderInfo.orderId, this.orderAction, side, this.orderInfo.stockCode, this.price, this.orderInfo.orderType, this.volume, this.orderInfo.remarks);
        } else {
            if (this.buyType.equals(this.orderType)) {
                side = "1";
            } else if (this.saleType.equals(this.orderType)) {
                side = "2";
            }
            this.orderResult = this.tradeService.handleOrder("", this.orderAction, side, this.stockCode, this.price, this.tradeType, this.volume, this.market);
        }
        this.orderHandler.sendEmptyMessage(0);
    }
}
