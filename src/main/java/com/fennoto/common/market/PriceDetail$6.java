package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.component.ToolBarMember$OnTabClickListener;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * Tab listener for the bottom toolbar: watch list, trend, detail list, teletext, refresh and back.
 */
class PriceDetail$6
  implements ToolBarMember$OnTabClickListener
{
  final PriceDetail priceDetail;
  
  PriceDetail$6(PriceDetail paramPriceDetail)
  {
    this.priceDetail = paramPriceDetail;
  }
  
  public void onTabClick(int paramInt)
  {
    if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "bottom_choice", "string"))
    {
      Intent localIntent = new Intent();
      localIntent.setClass(this.priceDetail, ChoiceList.class);
      localIntent.addFlags(131072);
      this.priceDetail.startActivity(localIntent);
      return;
    }
    if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "bottom_trend", "string"))
    {
      // The trend screen is keyed by the time-graph request code, not the price code.
      new StartForDetail().foward(this.priceDetail, this.priceDetail.timerGraphics.reqCode, this.priceDetail.ids, DetailTrend.class, true);
      return;
    }
    if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "bottom_detail", "string"))
    {
      new EnterDetailList().search(this.priceDetail, this.priceDetail.stockPrice.reqCode, this.priceDetail.title, this.priceDetail.accuracy, this.priceDetail.ids, true);
      return;
    }
    if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "teletext_price_style", "string"))
    {
      Intent localIntent = new Intent();
      localIntent.setClass(this.priceDetail, TeletextActivity.class);
      Bundle localBundle = new Bundle();
      // The price and time-graph objects are passed whole, so they must stay Serializable.
      localBundle.putSerializable("stockprice", this.priceDetail.stockPrice);
      localBundle.putSerializable("timergraphics", this.priceDetail.timerGraphics);
      localBundle.putStringArray("ids", this.priceDetail.ids);
      localIntent.putExtras(localBundle);
      localIntent.addFlags(131072);
      this.priceDetail.startActivity(localIntent);
      return;
    }
    if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "bottom_refresh", "string"))
    {
      // Only refresh when no other query or K-line request is pending
      if ((this.priceDetail.dataService.model == null) && (this.priceDetail.klineHandler == null))
      {
        this.priceDetail.progressDialog.show();
        // A near-zero dim keeps the screen almost fully visible while the progress dialog is
        // shown.
        this.priceDetail.setBackgroundDim(0.001F);
        this.priceDetail.stockPrice.reqLan = GlobalUtil.language;
        // The price object is reset to type 0 with state 0 so the wait loop can see when a new
        // reply arrives.
        this.priceDetail.stockPrice.reqType = 0;
        this.priceDetail.stockPrice.state = 0;
        this.priceDetail.dataService.searchPrice(this.priceDetail.stockPrice);
        new Thread(new PriceDetail$6$1(this)).start();
      }
    }
    else if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "bottom_back", "string")) {
      this.priceDetail.backToPrevActivity(false);
    }
  }
}
