/*
 * Main-thread handler that drives the table screen's load cycle. Message 2, sent once the data
 * query ends, starts a DataTableFetchTask thread. That task builds the rows and sends message 1.
 * Message 1 applies row colours and cell values to the table, then shows an error alert or an
 * empty-result message. Message 0 opens a K-line chart for a KLine model held by the shared
 * DataService. Cases 0 and 1 dismiss the progress dialog when one exists. The handler reads
 * activity fields that the worker threads set.
 */
package com.fennoto.css.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.KLineActivity;
import com.fennoto.common.market.MarketDataTableUITemplate;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

final class DataTableTemplateHandler extends Handler {

	final DataTableTemplateActivity activity;

    DataTableTemplateHandler(DataTableTemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            default:
                break;
            case 0:
                DataService service = DataService.getInstance(0);
                // Proceeds only when the shared model exists, has state 1 and is a KLine.
                // Otherwise case 0 just dismisses the progress dialog.
                if (service.model != null && service.model.state == 1 &&
                        (service.model instanceof KLine)) {
                    String[] fields = this.activity.getFieldNames();
                    String[] idArray = this.activity.getExtraFieldNames();
                    // Falls back to the default stock when the field names are missing or have
                    // fewer than two entries (index 0 is the code, index 1 the name), or when
                    // there are no extra ids. The ids then hold only that stock code.
                    if (fields == null || fields.length < 2
                            || idArray == null || idArray.length <= 0) {
                        fields = MarketDataTableUITemplate.getDefaultStock();
                        idArray = new String[1];
                        idArray[0] = fields[0];
                    }
                    // For example, fields {code, name} give the title "name[" + display form of
                    // code + "]".
                    String title = fields[1] + "[" +
                            Tools.getStockCodeDisplayString(fields[0]) +
                            "]";
                    KLine kl = (KLine) service.model;
                    // The model is taken out of the shared service and modelLock is cleared, so a
                    // repeated message 0 finds no model and opens nothing.
                    service.model = null;
                    GlobalUtil.modelLock = false;
                    Intent it = new Intent();
                    it.setClass(this.activity, KLineActivity.class);
                    Bundle bl = new Bundle();
                    bl.putStringArray("ids", idArray);
                    bl.putString("title", title);
                    bl.putSerializable("kline", kl);
                    bl.putInt("accuracy", 3);
                    it.putExtras(bl);
                    it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    this.activity.startActivity(it);
                    // When the activity's loading flag is set, it finishes itself after starting
                    // the chart.
                    if (this.activity.loading) {
                    	this.activity.finish();
                    }
                }
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.dismiss();
                }
                break;
            case 1:
                try {
                    // Colours are computed before the table is touched. Any failure here goes to
                    // the catch, which resets the table to no rows.
                    int[] colorArray2 = DataTableTemplateActivity.buildItemColors(this.activity, this.
                            activity.dataModel);
                    int[] colorArray = DataTableTemplateActivity.buildDefaultColors(this.
                            activity.dataModel);
                    if (this.activity.dataTable != null) {
                        this.activity.dataTable.setSecondTableRowColorArray(colorArray2);
                        this.activity.dataTable.setFirstTableRowColorArray(colorArray);
                        this.activity.dataTable.setCellValues(this.activity.rows);
                        this.activity.dataTable.initUI(false);
                    }
                    // A non-null result code is shown with showAlert. Otherwise, a null model or
                    // one with no items shows message "-32".
                    if (this.activity.dataModel != null &&
                            this.activity.dataModel.code != null) {
                        MessageUtil.showAlert(this.activity, this.activity.dataModel);
                    } else if (this.activity.dataModel == null ||
                            this.activity.dataModel.getItems().size() == 0) {
                        MessageUtil.showMessage(this.activity, "-32");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.activity.dataTable.setCellValues(null);
                    this.activity.dataTable.initUI(false);
                } finally {
                    // The dialog is dismissed in finally, so it closes on both success and
                    // failure.
                    if (this.activity.progressDialog != null) {
                        this.activity.progressDialog.dismiss();
                    }
                }
                break;
            // Row building runs on a new thread; the task reports back with message 1.
            case 2:
                (new Thread(new DataTableFetchTask(this))).start();
        }
    }
}
