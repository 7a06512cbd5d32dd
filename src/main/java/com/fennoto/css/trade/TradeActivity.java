/*
 * Trade page. onCreate reads the serializable "trade" extra and caches the order-side key and
 * value arrays. Each onResume measures text with a throwaway TextView's Paint, passes stockInfo to
 * DataService.searchStockInfo and runs that service on its own thread, binds the back button and
 * starts a TimerUtil thread that onPause stops.
 */
package com.fennoto.css.trade;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.fennoto.common.market.TimerUtil;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.TradeInfo;

public class TradeActivity extends TradeBaseActivity {
    private TradeInfo tradeInfo;
    private DataService dataService;
    private Resources res;
    private int textHeight;
    private Paint paint;
    private StockInfo stockInfo;
    private int digitWidth;
    private int screenWidth;
    private int rowHeight;
    private CharSequence[] orderSideKeys = null;
    private CharSequence[] orderSideValues = null;
    private TimerUtil timer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // The launching intent must carry extras holding a serializable "trade" entry.
        tradeInfo = (TradeInfo) getIntent().getExtras().getSerializable("trade");

        // The width in pixels of the default display, read once when the activity is created.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        res = this.getResources();
        orderSideKeys = res.getTextArray(GlobalUtil.getResourcesID(res, "trade_orderside_keys", "array"));
        orderSideValues = res.getTextArray(GlobalUtil.getResourcesID(res, "trade_orderside_values", "array"));
    }


    @Override
    protected void onPause() {
        timer.setLoop(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalUtil.setLocale(res);
        findViewById(GlobalUtil.getResourcesID(res, "title_left", "id"));
        TextView dummy = new TextView(this);
        paint = dummy.getPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The text height is descent minus top, where top is negative, rounded up. For example,
        // top -20.5 and descent 5.2 give ceil(25.7) = 26.
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);

        // The width of the digit "2" is truncated to an int and used as the digit width.
        digitWidth = (int) paint.measureText("2");

        paint.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));


        dataService = DataService.getInstance(0);
        dataService.searchStockInfo(stockInfo);
        new Thread(dataService).start();
        // The row height is one and a half text heights in integer math: 26 gives 26 + 13 = 39,
        // and 25 gives 25 + 12 = 37.
        rowHeight = textHeight + (textHeight >> 1);
        new MenuClickListener(this);
        findViewById(GlobalUtil.getResourcesID(res, "Menu_Back", "id")).setOnClickListener(new TradeActivityBackListener(this));
        OrderFilledDialogHandler.getInstance(this);
        AlertDialogHandler.getInstance(this);
        timer = new TimerUtil();
        new Thread(timer).start();
        super.drawTradeTel(this);
    }

}
