package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Handles the system menu list; each index matches the position of an entry in the "systemlist"
 * array resource.
 */
class PriceDetail$7$1
  implements DialogInterface.OnClickListener
{
  final PriceDetail$7 parent;
  
  PriceDetail$7$1(PriceDetail$7 param7)
  {
    this.parent = param7;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Reordering "systemlist" changes which screen each entry opens, so the array and these cases
    // must change together.
    switch (paramInt)
    {
    case 0:
    {
      Intent localIntent2 = new Intent();
      localIntent2.setClass(this.parent.priceDetail, ParameterActivity.class);
      localIntent2.addFlags(131072);
      this.parent.priceDetail.startActivity(localIntent2);
      break;
    }
    case 1:
      new FlowDialog(this.parent.priceDetail).show();
      break;
    case 2:
      new VersionDialog(this.parent.priceDetail).show();
      break;
    case 3:
      new HelpDialog(this.parent.priceDetail).show();
      break;
    case 4:
    {
      Intent localIntent1 = new Intent();
      localIntent1.setClass(this.parent.priceDetail, ServiceActivity.class);
      localIntent1.addFlags(131072);
      this.parent.priceDetail.startActivity(localIntent1);
      break;
    }
    case 5:
    {
      Intent localIntent3 = new Intent();
      localIntent3.setClass(this.parent.priceDetail, DutyActivity.class);
      localIntent3.addFlags(131072);
      this.parent.priceDetail.startActivity(localIntent3);
      break;
    }
    case 6:
    {
      Intent localIntent4 = new Intent();
      localIntent4.setClass(this.parent.priceDetail, TradeTelActivity.class);
      localIntent4.addFlags(131072);
      this.parent.priceDetail.startActivity(localIntent4);
      break;
    }
    // Indexes past 6 do nothing.
    default:
      break;
    }
  }
}
