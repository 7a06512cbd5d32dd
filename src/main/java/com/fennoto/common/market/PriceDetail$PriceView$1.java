package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * Two-step loader: first a price reply, then a time-graph reply, both through the shared model.
 */
class PriceDetail$PriceView$1
  extends Handler
{
  final PriceDetail$PriceView view;
  
  PriceDetail$PriceView$1(PriceDetail$PriceView paramPriceView)
  {
    this.view = paramPriceView;
  }
  
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    // Replies are dropped while a K-line request is pending or looping is off, so the K-line
    // result is not taken over.
    if ((this.view.priceDetail.dataService.model != null) && (this.view.priceDetail.dataService.model.state == 1) && (this.view.priceDetail.isLoop) && (this.view.priceDetail.klineHandler == null))
    {
      GlobalUtil.modelLock = true;
      if ((this.view.priceDetail.dataService.model instanceof StockPrice))
      {
        // Price arrived; request the time-sharing graph next
        this.view.priceDetail.stockPrice = ((StockPrice)this.view.priceDetail.dataService.model);
        this.view.priceDetail.initTitle();
        GlobalUtil.modelLock = false;
        this.view.priceDetail.timerGraphics.reqCode = this.view.priceDetail.stockPrice.reqCode;
        // Type 7 with param 1 requests the time graph, using up to GlobalUtil.max_items points.
        this.view.priceDetail.timerGraphics.reqType = 7;
        this.view.priceDetail.timerGraphics.reqParam = 1;
        this.view.priceDetail.timerGraphics.reqMax = GlobalUtil.max_items;
        this.view.priceDetail.timerGraphics.state = 0;
        this.view.priceDetail.dataService.searchTimerGraphics(this.view.priceDetail.timerGraphics);
        new Thread(new PriceDetail$PriceView$1$1(this)).start();
      }
      else if ((this.view.priceDetail.dataService.model instanceof TimerGraphics))
      {
        this.view.priceDetail.timerGraphics = ((TimerGraphics)this.view.priceDetail.dataService.model);
        this.view.priceDetail.dataService.model = null;
        GlobalUtil.modelLock = false;
        this.view.postInvalidate();
        Log.e("", ">>>>>>>>>>>>>>>>>>>>>>>");
        // Without a price, the ADR list cannot be keyed, so its image is hidden.
        if (this.view.priceDetail.stockPrice != null)
        {
          this.view.priceDetail.initADRList(this.view.priceDetail.stockPrice.reqCode);
        }
        else
        {
          ImageView localImageView = this.view.priceDetail.getADRImageView();
          if (localImageView != null) {
            localImageView.setVisibility(8);
          }
        }
        this.view.priceDetail.progressDialog.dismiss();
      }
      // The lock is always released, even when the model is of neither type.
      GlobalUtil.modelLock = false;
    }
  }
}
