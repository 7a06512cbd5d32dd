package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * OK button of the "connection closed" dialog; it opens the login screen.
 */
class PriceDetail$9$1
  implements DialogInterface.OnClickListener
{
  final PriceDetail$9 parent;
  
  PriceDetail$9$1(PriceDetail$9 param9)
  {
    this.parent = param9;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Intent localIntent = new Intent();
    localIntent.setClass(this.parent.priceDetail, LoginActivity.class);
    localIntent.addFlags(131072);
    this.parent.priceDetail.startActivity(localIntent);
  }
}
