package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.fennoto.common.common.component.ToolBarMember$OnTabClickListener;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * Tab listener for the menu: buy, sell, K-line, add to watch list, news, system menu, sections,
 * back and a price web view.
 */
class PriceDetail$7
  implements ToolBarMember$OnTabClickListener
{
  final PriceDetail priceDetail;
  
  PriceDetail$7(PriceDetail paramPriceDetail)
  {
    this.priceDetail = paramPriceDetail;
  }
  
  public void onTabClick(int paramInt)
  {
    if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "menu_buy", "string"))
    {
      // For the CTS broker with an expired session, the timeout dialog is shown and the trade
      // screen is not opened.
      if (("CTS".equals(GlobalUtil.currBrokerKey)) && (GlobalUtil.actionIsBooleanOutTime))
      {
        GlobalUtil.showScreenOutTimeDialog();
      }
      else
      {
        try
        {
          // The trade screen class is loaded by name from GlobalUtil; if the name is unknown, the
          // error is only printed and nothing opens.
          new Verification().varify(this.priceDetail, Class.forName(GlobalUtil.tradeBuyClassName), this.priceDetail.stockPrice.reqCode, "B");
        }
        catch (ClassNotFoundException localException4)
        {
          localException4.printStackTrace();
        }
      }
    }
    else if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "menu_sell", "string"))
    {
      if (("CTS".equals(GlobalUtil.currBrokerKey)) && (GlobalUtil.actionIsBooleanOutTime))
      {
        GlobalUtil.showScreenOutTimeDialog();
      }
      else
      {
        try
        {
          // Same as buy, but with the sale class and side "S".
          new Verification().varify(this.priceDetail, Class.forName(GlobalUtil.tradeSaleClassName), this.priceDetail.stockPrice.reqCode, "S");
        }
        catch (ClassNotFoundException localException3)
        {
          localException3.printStackTrace();
        }
      }
    }
    else if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "menu_kline", "string"))
    {
      // The dialog is shown before process() so the user sees progress while the K-line is
      // loading.
      this.priceDetail.progressDialog.show();
      this.priceDetail.setBackgroundDim(0.001F);
      this.priceDetail.process();
    }
    else if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "menu_add", "string"))
    {
      String str = this.priceDetail.stockPrice.reqCode;
      // Adds the code of the current price object, which can differ from what the title shows
      // until the price reply comes back.
      Tools.addChoice(this.priceDetail, str);
    }
    else if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "stock_news", "string"))
    {
      Intent localIntent5 = new Intent();
      localIntent5.setClass(this.priceDetail, NewsMinesActivity.class);
      Bundle localBundle = new Bundle();
      localBundle.putString("title", this.priceDetail.title);
      localBundle.putString("code", this.priceDetail.stockPrice.reqCode);
      localIntent5.putExtras(localBundle);
      localIntent5.addFlags(131072);
      this.priceDetail.startActivity(localIntent5);
    }
    else if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "system_label", "string"))
    {
      AlertDialog localAlertDialog = new AlertDialog.Builder(this.priceDetail).setItems(GlobalUtil.getResourcesID(this.priceDetail.res, "systemlist", "array"), new PriceDetail$7$1(this)).show();
      WindowManager.LayoutParams localLayoutParams = localAlertDialog.getWindow().getAttributes();
      // A near-zero dim, and flag 2 (FLAG_DIM_BEHIND), keep the screen behind the menu almost
      // fully visible.
      localLayoutParams.dimAmount = 0.001F;
      localAlertDialog.getWindow().setAttributes(localLayoutParams);
      localAlertDialog.getWindow().addFlags(2);
    }
    else if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "menu_stock", "string"))
    {
      Intent localIntent4 = new Intent();
      localIntent4.setClass(this.priceDetail, StockSectionActivity.class);
      Bundle localBundle3 = new Bundle();
      localBundle3.putString("code", this.priceDetail.stockPrice.reqCode);
      localBundle3.putString("name", this.priceDetail.stockName);
      localBundle3.putInt("accuracy", this.priceDetail.accuracy);
      localIntent4.putExtras(localBundle3);
      localIntent4.addFlags(131072);
      this.priceDetail.startActivity(localIntent4);
    }
    else if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "bottom_back", "string"))
    {
      this.priceDetail.backToPrevActivity(false);
    }
    else if (paramInt == GlobalUtil.getResourcesID(this.priceDetail.res, "menu_qq_price", "string"))
    {
      Intent localIntent3 = new Intent();
      localIntent3.setClass(this.priceDetail, QQPriceWebView.class);
      Bundle localBundle2 = new Bundle();
      localBundle2.putSerializable("stockprice", this.priceDetail.stockPrice);
      localBundle2.putSerializable("timergraphics", this.priceDetail.timerGraphics);
      localBundle2.putStringArray("ids", this.priceDetail.ids);
      localIntent3.putExtras(localBundle2);
      localIntent3.addFlags(131072);
      this.priceDetail.startActivity(localIntent3);
    }
  }
}
