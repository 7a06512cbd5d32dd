package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

/**
 * Background wait for the K-line reply, run off the UI thread so the blocking wait does not freeze
 * the screen.
 */
class PriceDetail$10
  implements Runnable
{
  final PriceDetail priceDetail;
  
  PriceDetail$10(PriceDetail paramPriceDetail)
  {
    this.priceDetail = paramPriceDetail;
  }
  
  public void run()
  {
    try
    {
      Tools.waittingForResponse(this.priceDetail.kline);
      // Hands control back to the UI thread through klineHandler, which opens the K-line screen.
      this.priceDetail.klineHandler.sendEmptyMessage(0);
    }
    catch (QueryTimeoutException localQueryTimeoutException)
    {
      this.priceDetail.handleQueryTimeout(localQueryTimeoutException.getModel());
      // Clearing the shared model marks the data service idle, so refresh and other requests can
      // start again.
      this.priceDetail.dataService.model = null;
      if (this.priceDetail.progressDialog != null) {
        this.priceDetail.progressDialog.dismiss();
      }
    }
  }
}
