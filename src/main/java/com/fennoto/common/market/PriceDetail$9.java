package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * Receives the K-line result on the UI thread and opens the K-line screen.
 */
class PriceDetail$9
  extends Handler
{
  final PriceDetail priceDetail;
  
  PriceDetail$9(PriceDetail paramPriceDetail)
  {
    this.priceDetail = paramPriceDetail;
  }
  
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    Intent localIntent;
    Bundle localBundle;
    // State 1 marks a finished reply; any other state falls to the error branch.
    if ((this.priceDetail.dataService.model != null) && (this.priceDetail.dataService.model.state == 1))
    {
      // modelLock stops the failure path from clearing the model while it is being read.
      GlobalUtil.modelLock = true;
      if ((this.priceDetail.dataService.model instanceof KLine))
      {
        this.priceDetail.kline = ((KLine)this.priceDetail.dataService.model);
        // The model is cleared before the screen opens so the service can take new requests.
        this.priceDetail.dataService.model = null;
        GlobalUtil.modelLock = false;
        localIntent = new Intent();
        localIntent.setClass(this.priceDetail, KLineActivity.class);
        localBundle = new Bundle();
        localBundle.putStringArray("ids", this.priceDetail.ids);
        localBundle.putString("title", this.priceDetail.title);
        localBundle.putSerializable("kline", this.priceDetail.kline);
        localBundle.putInt("accuracy", this.priceDetail.accuracy);
        localIntent.putExtras(localBundle);
        localIntent.addFlags(131072);
        this.priceDetail.startActivity(localIntent);
        // Stopping the loop and clearing klineHandler lets price updates and refresh run again.
        this.priceDetail.isLoop = false;
        this.priceDetail.klineHandler = null;
        this.priceDetail.progressDialog.dismiss();
      }
    }
    else
    {
      this.priceDetail.progressDialog.dismiss();
      // A timer of 10000 or more is treated as a lost connection, and the user is offered a new
      // login.
      if (this.priceDetail.dataService.timer >= 10000) {
        new AlertDialog.Builder(this.priceDetail).setTitle(GlobalUtil.getResourcesID(this.priceDetail.res, "net_close", "string")).setPositiveButton(GlobalUtil.getResourcesID(this.priceDetail.res, "dialog_ok", "string"), new PriceDetail$9$1(this)).create().show();
      }
      // A finished reply is thrown away only when it is not locked, so it cannot block later
      // requests.
      if ((!GlobalUtil.modelLock) && (this.priceDetail.dataService.model != null) && (this.priceDetail.dataService.model.state == 1)) {
        this.priceDetail.dataService.model = null;
      }
      this.priceDetail.klineHandler = null;
    }
  }
}
