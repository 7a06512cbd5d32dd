package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

/**
 * Waits for the time-graph reply, then lets the UI handler draw it.
 */
class PriceDetail$PriceView$1$1
  implements Runnable
{
  final PriceDetail$PriceView$1 handler;
  
  PriceDetail$PriceView$1$1(PriceDetail$PriceView$1 param1)
  {
    this.handler = param1;
  }
  
  public void run()
  {
    try
    {
      Tools.waittingForResponse(this.handler.view.priceDetail.timerGraphics);
      this.handler.view.priceDetail.handler.sendEmptyMessage(0);
    }
    catch (QueryTimeoutException localQueryTimeoutException)
    {
      this.handler.view.priceDetail.handleQueryTimeout(localQueryTimeoutException.getModel());
      this.handler.view.priceDetail.dataService.model = null;
      if (this.handler.view.priceDetail.progressDialog != null) {
        this.handler.view.priceDetail.progressDialog.dismiss();
      }
    }
  }
}
