package com.fennoto.common.market;

import java.util.TimerTask;

/**
 * Timer task that forwards each tick to taskHandler, because a TimerTask runs on its own thread,
 * not the UI thread.
 */
class PriceDetail$2
  extends TimerTask
{
  final PriceDetail priceDetail;
  
  PriceDetail$2(PriceDetail paramPriceDetail)
  {
    this.priceDetail = paramPriceDetail;
  }
  
  public void run()
  {
    this.priceDetail.taskHandler.sendEmptyMessage(0);
  }
}
