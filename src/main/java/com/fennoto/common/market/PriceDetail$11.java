package com.fennoto.common.market;

import android.content.DialogInterface;

/**
 * Positive button of the search dialog: searches for the trimmed text, keeping the current ids.
 */
class PriceDetail$11
  implements DialogInterface.OnClickListener
{
  final PriceDetail priceDetail;
  
  PriceDetail$11(PriceDetail paramPriceDetail)
  {
    this.priceDetail = paramPriceDetail;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Trimming means input of only spaces is searched as an empty string.
    String str = this.priceDetail.dialogEditText.getText().toString().trim();
    new SearchPrice().search(this.priceDetail, str, this.priceDetail.ids);
  }
}
