package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener on the progress dialog.
 */
class PriceDetail$8
  implements DialogInterface.OnKeyListener
{
  final PriceDetail priceDetail;
  
  PriceDetail$8(PriceDetail paramPriceDetail)
  {
    this.priceDetail = paramPriceDetail;
  }
  
  public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    // 4 is the back key
    if (paramInt == 4) {
      this.priceDetail.progressDialog.dismiss();
    }
    // Returning false lets the back key also run its default handling.
    return false;
  }
}
