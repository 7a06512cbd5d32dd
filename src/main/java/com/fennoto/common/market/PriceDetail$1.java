package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that redraws the switch button menu whenever any message arrives; the message content is
 * ignored.
 */
class PriceDetail$1
  extends Handler
{
  final PriceDetail priceDetail;
  
  PriceDetail$1(PriceDetail paramPriceDetail)
  {
    this.priceDetail = paramPriceDetail;
  }
  
  public void handleMessage(Message paramMessage)
  {
    this.priceDetail.switchButtonMenu.postInvalidate();
  }
}
