package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

/**
 * Waits for the price reply, then asks for the item channel of lastCode, then notifies the UI
 * handler.
 */
class PriceDetail$4
  implements Runnable
{
  final PriceDetail priceDetail;
  private final String lastCode;
  
  PriceDetail$4(PriceDetail paramPriceDetail, String paramString)
  {
    this.priceDetail = paramPriceDetail;
    this.lastCode = paramString;
  }
  
  public void run()
  {
    try
    {
      Tools.waittingForResponse(this.priceDetail.stockPrice);
      // The channel request is sent only after the price reply is in, so the two requests never
      // overlap on the shared model.
      this.priceDetail.dataService.requestItemChannel(this.lastCode, 0, 3);
      this.priceDetail.handler.sendEmptyMessage(0);
    }
    catch (QueryTimeoutException localQueryTimeoutException)
    {
      this.priceDetail.handleQueryTimeout(localQueryTimeoutException.getModel());
      this.priceDetail.dataService.model = null;
      if (this.priceDetail.progressDialog != null) {
        this.priceDetail.progressDialog.dismiss();
      }
    }
  }
}
