package com.fennoto.common.market;

import android.content.DialogInterface;

/**
 * Cancel button listener; it does nothing, so the dialog just closes.
 */
class PriceDetail$12
  implements DialogInterface.OnClickListener
{
  final PriceDetail priceDetail;
  
  PriceDetail$12(PriceDetail paramPriceDetail)
  {
    this.priceDetail = paramPriceDetail;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
}
