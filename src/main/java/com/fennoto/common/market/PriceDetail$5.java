package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

/**
 * Same sequence as PriceDetail$4: wait for the price, request the lastCode item channel, notify
 * the handler.
 */
class PriceDetail$5
  implements Runnable
{
  final PriceDetail priceDetail;
  private final String lastCode;
  
  PriceDetail$5(PriceDetail paramPriceDetail, String paramString)
  {
    this.priceDetail = paramPriceDetail;
    this.lastCode = paramString;
  }
  
  public void run()
  {
    try
    {
      Tools.waittingForResponse(this.priceDetail.stockPrice);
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
