package com.fennoto.common.market;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;

/**
 * Background wait for the price requested by the refresh tab; on success the UI handler processes
 * the reply.
 */
class PriceDetail$6$1
  implements Runnable
{
  final PriceDetail$6 parent;
  
  PriceDetail$6$1(PriceDetail$6 param6)
  {
    this.parent = param6;
  }
  
  public void run()
  {
    try
    {
      Tools.waittingForResponse(this.parent.priceDetail.stockPrice);
      this.parent.priceDetail.handler.sendEmptyMessage(0);
    }
    catch (QueryTimeoutException localQueryTimeoutException)
    {
      this.parent.priceDetail.handleQueryTimeout(localQueryTimeoutException.getModel());
      // A timeout leaves dataService.model null, so a later refresh is not blocked.
      this.parent.priceDetail.dataService.model = null;
      if (this.parent.priceDetail.progressDialog != null) {
        this.parent.priceDetail.progressDialog.dismiss();
      }
    }
  }
}
