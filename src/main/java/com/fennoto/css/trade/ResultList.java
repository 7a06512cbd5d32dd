/*
 * Shows an order result page. onCreate reads the serializable "result" extra into orderResult.
 * Each onResume sets the locale, title and layout, binds the back button to
 * ResultListCloseListener and starts a TimerUtil thread that onPause stops.
 */
package com.fennoto.css.trade;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TableRow;

import com.fennoto.common.market.TimerUtil;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.SerializableRecord;

public class ResultList extends TradeBaseActivity {
    private SerializableRecord orderResult;
    private final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
    private TimerUtil timer;
    private Resources res;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws.
        orderResult = (SerializableRecord) getIntent().getExtras().getSerializable("result");
    }


    @Override
    protected void onPause() {
        timer.setLoop(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        res = this.getResources();
        GlobalUtil.setLocale(res);
        this.setTitle(GlobalUtil.getResourcesID(res, "trade_order_result", "string"));
        // The layout is set again on every resume, so views are rebuilt and the back listener is
        // rebound each time the page returns.
        setContentView(GlobalUtil.getResourcesID(res, "css_trade_result", "layout"));
        new MenuClickListener(this);
        findViewById(GlobalUtil.getResourcesID(res, "Menu_Back", "id")).setOnClickListener(new ResultListCloseListener(this));
        OrderFilledDialogHandler.getInstance(this);
        AlertDialogHandler.getInstance(this);
        timer = new TimerUtil();
        new Thread(timer).start();
        super.drawTradeTel(this);
    }


}
