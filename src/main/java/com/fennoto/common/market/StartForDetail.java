/*
 * Fetches a stock's price and then its timer graphics through DataService on a worker thread, and
 * opens the requested screen with both replies in its extras only when both succeed. A
 * ProgressDynDialog stays up for the whole chain and also acts as a cancel signal: each step
 * checks isShowing before going on. The shared dataService.model is a guard, so no query starts
 * while it is set, and finally clears it after each run.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

public class StartForDetail {

    StockPrice stockPrice;
    DataService dataService;
    ProgressDynDialog progressDialog;
    TimerGraphics timerGraphics;

    public void foward(Activity fromActivity, String str, String[] choices, Class<?> toActivityClass, boolean blNeedChoice) {
    	foward(fromActivity, str, choices, toActivityClass, blNeedChoice, false);
    }
    
    public void foward(Activity fromActivity, String str, String[] choices, Class<?> toActivityClass, boolean blNeedChoice, final boolean isSensorResume) {
        Resources res = null;

        if (fromActivity != null) {
            res = fromActivity.getResources();
        }

        // Only an empty code skips everything; a null code passes this test and becomes reqCode.
        if (!"".equals(str)) {
            //显示等待提示
            progressDialog = new ProgressDynDialog(fromActivity,res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
            progressDialog.show();

            stockPrice = new StockPrice();
            stockPrice.reqCode = str;
            stockPrice.reqType = 0;
            // state starts at 0 and only 1 after the wait counts as success; the later request for
            // the same code uses reqType 7 instead of 0.
            stockPrice.state = 0;

            Thread t = new Thread() {

                public void run() {
                    dataService = DataService.getInstance(0);
                    // When model is already set, nothing is queried and the dialog is just closed.
                    if (dataService.model == null) {
                        dataService.searchPrice(stockPrice);
                        try {
                            Tools.waittingForResponse(stockPrice);

                            // If the user has closed the dialog in the meantime, the chain stops
                            // here and no screen opens.
                            if (stockPrice.state == 1 && progressDialog.isShowing()) {
                                GlobalUtil.modelLock = false;
                                timerGraphics = new TimerGraphics();
                                // The second request reuses the code echoed in the price reply and
                                // takes its reqMax from GlobalUtil.max_items.
                                timerGraphics.reqCode = stockPrice.reqCode;
                                timerGraphics.reqType = 7;
                                timerGraphics.reqParam = 1;
                                timerGraphics.reqMax = GlobalUtil.max_items;
                                timerGraphics.state = 0;
                                dataService.searchTimerGraphics(timerGraphics);

                                Tools.waittingForResponse(timerGraphics);
                                if (timerGraphics.state == 1  && progressDialog.isShowing()) {

                                    Intent intent = new Intent();
                                    //详细报价
                                    if(toActivityClass == PriceDetail.class && GlobalUtil.usage == 1) {
                                        intent.setClass(fromActivity, TeletextActivity.class);
                                    } else {
                                        intent.setClass(fromActivity, toActivityClass);
                                    }

                                    Bundle bundle = new Bundle();
                                    // choices travels under the key "ids", and prevClass records
                                    // the caller's class for the target screen.
                                    bundle.putStringArray("ids", choices);
                                    bundle.putSerializable("stockprice", stockPrice);
                                    bundle.putSerializable("timergraphics", timerGraphics);
                                    bundle.putBoolean("isSensorResume", isSensorResume);

                                    bundle.putSerializable("prevClass", fromActivity.getClass());
                                    intent.putExtras(bundle);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    fromActivity.startActivity(intent);
                                }
                            }
                        } catch (QueryTimeoutException e) {
                            System.out.println("case in 查询分时："+stockPrice.reqCode);
                            e.printStackTrace();
                            // Timeout handling needs a BaseActivity; other callers get only the
                            // stack trace.
                            if(fromActivity != null && fromActivity instanceof BaseActivity) {
                                Tools.handleQueryTimeout((BaseActivity) fromActivity, e.getModel());
                            }
                        } finally {
                            // Runs on success, failure and timeout alike, clearing model so later
                            // queries are not blocked, and closing the dialog.
                            dataService.model = null;
                            progressDialog.dismiss();
                        }
                    } else {
                        progressDialog.dismiss();
                    }
                }
            };

            t.start();
        }

    }
}
