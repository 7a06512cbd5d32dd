package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.ToolBarMember$OnTabClickListener;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * Tab listener for the top toolbar: inquiry, previous item and next item.
 */
class PriceDetail$3
  implements ToolBarMember$OnTabClickListener
{
  final PriceDetail priceDetail;
  
  PriceDetail$3(PriceDetail paramPriceDetail)
  {
    this.priceDetail = paramPriceDetail;
  }
  
  public void onTabClick(int paramInt)
  {
    // Tabs are told apart by resource ID, so renaming these string resources breaks the matching.
    if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "inquiry_text", "string"))
    {
      Intent localIntent = new Intent();
      localIntent.setClass(this.priceDetail, InquiryActivity.class);
      // 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing instance forward
      // instead of stacking a new one.
      localIntent.addFlags(131072);
      this.priceDetail.startActivity(localIntent);
    }
    else if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "menu_prev", "string"))
    {
      this.priceDetail.prev();
    }
    else if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "menu_next", "string"))
    {
      this.priceDetail.next();
    }
  }
}
