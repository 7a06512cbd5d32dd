package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

/**
 * Waits for the price reply, then lets the UI handler start the time-graph request.
 */
class PriceDetail$PriceView$2
  implements Runnable
{
  final PriceDetail$PriceView view;
  
  PriceDetail$PriceView$2(PriceDetail$PriceView paramPriceView)
  {
    this.view = paramPriceView;
  }
  
  public void run()
  {
    try
    {
      Tools.waittingForResponse(this.view.priceDetail.stockPrice);
      this.view.priceDetail.handler.sendEmptyMessage(0);
    }
    catch (QueryTimeoutException localQueryTimeoutException)
    {
      this.view.priceDetail.handleQueryTimeout(localQueryTimeoutException.getModel());
      this.view.priceDetail.dataService.model = null;
      if (this.view.priceDetail.progressDialog != null) {
        this.view.priceDetail.progressDialog.dismiss();
      }
    }
  }
}
