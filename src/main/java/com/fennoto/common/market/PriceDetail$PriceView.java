package com.fennoto.common.market;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.service.GlobalUtil;

class PriceDetail$PriceView extends View
  implements Runnable
{
  final PriceDetail priceDetail;

  /**
   * isLoop is set before refresh() so that a polling thread started there enters its loop at once.
   */
  public PriceDetail$PriceView(PriceDetail detail, Context context)
  {
    super(context);
    priceDetail = detail;
    setFocusable(true);
    setLongClickable(true);
    detail.isLoop = true;
    refresh();
  }

  private void drawIndexPriceDetail(Canvas canvas)
  {
    // Scroll limit for the index layout: the rows that fit, minus seven fixed rows. Example:
    // height 160, rowHeight 30 gives 150 - 210 = -60. Integer division drops a partial last row
    // first.
    priceDetail.maxDiffY = priceDetail.height / priceDetail.rowHeight * priceDetail.rowHeight - priceDetail.rowHeight * 7;
    int color = priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "white", "color"));
    int stockColor;
    if (priceDetail.current_price > priceDetail.prvClose)
    {
      stockColor = GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0);
    }
    else if (priceDetail.current_price < priceDetail.prvClose)
    {
      stockColor = GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1);
    }
    else
    {
      stockColor = GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 2);
    }
    int halfWidth = priceDetail.width >> 1;
    int row1Y = priceDetail.diffY + priceDetail.rowHeight;
    priceDetail.p.setColor(color);
    priceDetail.p.setAntiAlias(true);
    canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "open_price", "string")), priceDetail.adjust_slight, row1Y, priceDetail.p);
    String openText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.open_price, priceDetail.accuracy), 7);
    priceDetail.p.setColor(stockColor);
    canvas.drawText(openText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(openText), row1Y, priceDetail.p);
    priceDetail.p.setColor(color);
    canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "prv_close", "string")), priceDetail.adjust_slight + halfWidth, row1Y, priceDetail.p);
    String prvCloseText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.prvClose, priceDetail.accuracy), 7);
    priceDetail.p.setColor(-256);
    canvas.drawText(prvCloseText, priceDetail.width - priceDetail.p.measureText(prvCloseText), row1Y, priceDetail.p);
    int row2Y = priceDetail.rowHeight + row1Y;
    // Each further index row is drawn only while it still fits within the height, so short views
    // cut off the lower rows.
    if (row2Y <= priceDetail.height)
    {
      priceDetail.p.setColor(color);
      canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "volume_ratio", "string")), priceDetail.adjust_slight, row2Y, priceDetail.p);
      String volumeRatioText;
      // A zero volume ratio is taken as having no value and is shown as "-".
      if (priceDetail.volumeRatio == 0.0D)
      {
        volumeRatioText = "-";
      }
      else
      {
        volumeRatioText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.volumeRatio, 2), 7);
      }
      priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
      canvas.drawText(volumeRatioText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(volumeRatioText), row2Y, priceDetail.p);
      priceDetail.p.setColor(color);
      canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "average_price", "string")), priceDetail.adjust_slight + halfWidth, row2Y, priceDetail.p);
      // When no average price exists, the volume ratio text is drawn again in the average slot.
      if (priceDetail.average_price.length > 0)
      {
        String averageText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.average_price[priceDetail.average_price.length - 1], priceDetail.accuracy), 7);
        priceDetail.p.setColor(stockColor);
        canvas.drawText(averageText, priceDetail.width - priceDetail.p.measureText(averageText), row2Y, priceDetail.p);
      }
      else
      {
        priceDetail.p.setColor(color);
        canvas.drawText(volumeRatioText, priceDetail.width - priceDetail.p.measureText(volumeRatioText), row2Y, priceDetail.p);
      }
      int row3Y = priceDetail.rowHeight + row2Y;
      if (row3Y <= priceDetail.height)
      {
        priceDetail.p.setColor(color);
        canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "high_price", "string")), priceDetail.adjust_slight, row3Y, priceDetail.p);
        String highText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.actual_max_price, priceDetail.accuracy), 7);
        priceDetail.p.setColor(stockColor);
        canvas.drawText(highText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(highText), row3Y, priceDetail.p);
        priceDetail.p.setColor(color);
        canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "low_price", "string")), priceDetail.adjust_slight + halfWidth, row3Y, priceDetail.p);
        String lowText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.actual_min_price, priceDetail.accuracy), 7);
        priceDetail.p.setColor(stockColor);
        canvas.drawText(lowText, priceDetail.width - priceDetail.p.measureText(lowText), row3Y, priceDetail.p);
        int row4Y = row3Y + priceDetail.rowHeight;
        if (row4Y <= priceDetail.height)
        {
          priceDetail.p.setColor(color);
          // For 'E' codes, a label array is drawn as stacked lines in a 3/4 font, ending on row4Y.
          // The full font size is set back afterwards for the following text.
          if (priceDetail.stockPrice.reqCode.charAt(0) == 'E')
          {
            // multi-line label drawn in a smaller font
            CharSequence[] textArray = priceDetail.res.getTextArray(GlobalUtil.getResourcesID(priceDetail.res, "stock_money", "array"));
            priceDetail.p.setTextSize(priceDetail.fontSize * 3.0F / 4.0F);
            Paint.FontMetrics fontMetrics = priceDetail.p.getFontMetrics();
            int lineHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.top) - 3;
            for (int index = 0; index < textArray.length; index++)
            {
              // Line index counts from the top. The last entry sits on row4Y and each earlier one
              // is one lineHeight higher.
              canvas.drawText(textArray[index].toString(), priceDetail.adjust_slight, row4Y - (textArray.length - index - 1) * lineHeight + 3, priceDetail.p);
            }
            priceDetail.p.setTextSize(priceDetail.fontSize);
          }
          else
          {
            canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "total_share", "string")), priceDetail.adjust_slight, row4Y, priceDetail.p);
          }
          String totalShareText = NumberUtil.volumeFormat(priceDetail.total_share, GlobalUtil.language, true);
          priceDetail.p.setColor(-256);
          canvas.drawText(totalShareText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(totalShareText), row4Y, priceDetail.p);
          priceDetail.p.setColor(color);
          canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "total_money", "string")), priceDetail.adjust_slight + halfWidth, row4Y, priceDetail.p);
          String totalMoneyText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.total_money, GlobalUtil.language, true), 7);
          priceDetail.p.setColor(-256);
          canvas.drawText(totalMoneyText, priceDetail.width - priceDetail.p.measureText(totalMoneyText), row4Y, priceDetail.p);
          int row5Y = row4Y + priceDetail.rowHeight;
          if (row5Y <= priceDetail.height)
          {
            priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "line_color", "color")));
            canvas.drawLine(0.0F, row5Y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.width, row5Y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.p);
            priceDetail.p.setColor(color);
            canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "rise_text", "string")), priceDetail.adjust_slight, row5Y, priceDetail.p);
            String riseText = NumberUtil.decimalFormat(priceDetail.rise, 0);
            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
            canvas.drawText(riseText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(riseText), row5Y, priceDetail.p);
            priceDetail.p.setColor(color);
            canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "down_text", "string")), priceDetail.adjust_slight + halfWidth, row5Y, priceDetail.p);
            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
            String downText = NumberUtil.decimalFormat(priceDetail.down, 0);
            canvas.drawText(downText, priceDetail.width - priceDetail.p.measureText(downText), row5Y, priceDetail.p);
            int row6Y = priceDetail.rowHeight + row5Y;
            if (row6Y <= priceDetail.height)
            {
              priceDetail.p.setColor(color);
              canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "unchg_text", "string")), priceDetail.adjust_slight, row6Y, priceDetail.p);
              String unchgText = NumberUtil.decimalFormat(priceDetail.unchg, 0);
              priceDetail.p.setColor(-256);
              canvas.drawText(unchgText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(unchgText), row6Y, priceDetail.p);
              priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "line_color", "color")));
              canvas.drawLine(0.0F, priceDetail.adjust_slight + row6Y, priceDetail.width, row6Y + priceDetail.adjust_slight, priceDetail.p);
            }
          }
        }
      }
    }
  }

  private void drawStockPriceDetail(Canvas canvas)
  {
    // Scroll limit: the rows that fit on screen, minus one row per book level plus nine fixed
    // rows. Example: height 500, rowHeight 25, 10 sell and 10 buy levels gives 500 - 25*29 = -225.
    // diffY may go down to this value but no lower.
    priceDetail.maxDiffY = priceDetail.height / priceDetail.rowHeight * priceDetail.rowHeight - priceDetail.rowHeight * (priceDetail.sell_price.length + priceDetail.buy_price.length + 9);
    int color = priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "white", "color"));
    int stockColor;
    if (priceDetail.current_price > priceDetail.prvClose)
    {
      stockColor = GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0);
    }
    else if (priceDetail.current_price < priceDetail.prvClose)
    {
      stockColor = GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1);
    }
    else
    {
      stockColor = color;
    }
    int halfWidth = priceDetail.width >> 1;
    int topY = priceDetail.diffY + priceDetail.rowHeight;
    // A negative diffY means rows are hidden above the view, so an arrow is drawn at the top as a
    // hint.
    if (priceDetail.diffY < 0)
    {
      priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
      priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
      canvas.drawText("\ufe3d", priceDetail.width >> 1, priceDetail.fontHeight >> 1, priceDetail.p);
      priceDetail.p.setTextSize(priceDetail.fontSize);
    }
    double sellTotal = 0.0D;
    // Book rows begin seven rows below the top. The summary block at row1Y is drawn into that
    // space afterwards.
    int y = priceDetail.rowHeight * 7 + topY;
    double buyTotal;
    if (priceDetail.stockPrice.reqCode.charAt(0) == 'E')
    {
      // 'E' codes also show the broker count next to each volume
      int priceOffset;
      // Item type 70 has no broker column, so prices are centered. Otherwise prices move left by
      // 2*w1 to make room for the volume and broker pair.
      if (priceDetail.itemType != 70)
      {
        priceOffset = priceDetail.w1 << 1;
      }
      else
      {
        priceOffset = 0;
      }
      // The sell side is drawn from the worst level to the best. With five levels, the index
      // starts at 5, which limits it to levels 4 down to 0, assuming a ten-entry array.
      for (int index = priceDetail.isTenPrice ? 0 : 5; index < priceDetail.sell_price.length; index++)
      {
        int level = priceDetail.sell_price.length - 1 - index;
        priceDetail.p.setColor(color);
        canvas.drawText(priceDetail.sell_label[level].toString(), priceDetail.adjust_slight, y, priceDetail.p);
        // With item type 70 or delayed service, only the best sell level shows a price. The other
        // rows show only their labels and do not add to sellTotal.
        if (priceDetail.itemType != 70 && !GlobalUtil.isDelayedService || index == priceDetail.sell_price.length - 1)
        {
          sellTotal = priceDetail.sell_volume[level] + sellTotal;
          String priceText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.sell_price[level], priceDetail.accuracy), 7);
          String volumeText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.sell_volume[level], GlobalUtil.language, true), 7);
          if (priceDetail.sell_price[level] > priceDetail.prvClose)
          {
            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
          }
          else if (priceDetail.sell_price[level] < priceDetail.prvClose)
          {
            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
          }
          else
          {
            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 2));
          }
          // The last index is level 0, the best sell price, and it is drawn in a 1.1x font. The
          // size is set back at once because the paint is shared.
          if (index == priceDetail.sell_price.length - 1)
          {
            priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
            canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1) - priceOffset, y, priceDetail.p);
            priceDetail.p.setTextSize(priceDetail.fontSize);
          }
          else
          {
            canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1) - priceOffset, y, priceDetail.p);
          }
          priceDetail.p.setColor(-256);
          if (!GlobalUtil.isDelayedService)
          {
            if (priceDetail.itemType != 70)
            {
              String brokersText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.sell_brokers[level], GlobalUtil.language, true), 7);
              String volumeLabel = volumeText + " (";
              String brokersLabel = brokersText + ")";
              canvas.drawText(volumeLabel, priceDetail.width - priceDetail.p.measureText(volumeLabel) - priceDetail.adjust_slight - (priceDetail.w1 << 2), y, priceDetail.p);
              canvas.drawText(brokersLabel, priceDetail.width - priceDetail.p.measureText(brokersLabel), y, priceDetail.p);
            }
            else
            {
              canvas.drawText(volumeText, priceDetail.width - priceDetail.p.measureText(volumeText), y, priceDetail.p);
            }
          }
        }
        y = priceDetail.rowHeight + y;
        // Once a row falls past the bottom, a down arrow shows that more content lies below.
        // Drawing still goes on off screen.
        if (y > priceDetail.height)
        {
          priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
          priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
          canvas.drawText("\ufe3e", priceDetail.width >> 1, y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
          priceDetail.p.setTextSize(priceDetail.fontSize);
        }
      }
      priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "line_color", "color")));
      canvas.drawLine(0.0F, y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.width, y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.p);
      int buyLevels = 5;
      if (priceDetail.isTenPrice)
      {
        buyLevels = 10;
      }
      buyTotal = 0.0D;
      for (int level = 0; level < buyLevels; level++)
      {
        priceDetail.p.setColor(color);
        canvas.drawText(priceDetail.buy_label[level].toString(), priceDetail.adjust_slight, y, priceDetail.p);
        // Same rule on the buy side: with type 70 or delayed service, only the best buy level,
        // level 0, is filled and counted in buyTotal.
        if (priceDetail.itemType != 70 && !GlobalUtil.isDelayedService || level == 0)
        {
          buyTotal += priceDetail.buy_volume[level];
          String priceText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.buy_price[level], priceDetail.accuracy), 7);
          String volumeText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.buy_volume[level], GlobalUtil.language, true), 7);
          if (priceDetail.buy_price[level] > priceDetail.prvClose)
          {
            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
          }
          else if (priceDetail.buy_price[level] < priceDetail.prvClose)
          {
            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
          }
          else
          {
            priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 2));
          }
          if (level == 0)
          {
            priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
            canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1) - priceOffset, y, priceDetail.p);
            priceDetail.p.setTextSize(priceDetail.fontSize);
          }
          else
          {
            canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1) - priceOffset, y, priceDetail.p);
          }
          priceDetail.p.setColor(-256);
          if (!GlobalUtil.isDelayedService)
          {
            if (priceDetail.itemType != 70)
            {
              String brokersText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.buy_brokers[level], GlobalUtil.language, true), 7);
              String volumeLabel = volumeText + " (";
              String brokersLabel = brokersText + ")";
              canvas.drawText(volumeLabel, priceDetail.width - priceDetail.p.measureText(volumeLabel) - priceDetail.adjust_slight - (priceDetail.w1 << 2), y, priceDetail.p);
              canvas.drawText(brokersLabel, priceDetail.width - priceDetail.p.measureText(brokersLabel), y, priceDetail.p);
            }
            else
            {
              canvas.drawText(volumeText, priceDetail.width - priceDetail.p.measureText(volumeText), y, priceDetail.p);
            }
          }
        }
        y += priceDetail.rowHeight;
        if (y > priceDetail.height)
        {
          priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
          priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
          canvas.drawText("\ufe3e", priceDetail.width >> 1, y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
          priceDetail.p.setTextSize(priceDetail.fontSize);
        }
      }
    }
    else
    {
      // 'N' codes only show the best sell and buy level
      boolean singleLevel = 'N' == priceDetail.stockPrice.reqCode.charAt(0) || 'n' == priceDetail.stockPrice.reqCode.charAt(0);
      int index = 5;
      if (priceDetail.isTenPrice)
      {
        index = 0;
      }
      if (singleLevel)
      {
        index = 9;
      }
      for (; index < priceDetail.sell_price.length; index++)
      {
        int level = priceDetail.sell_price.length - 1 - index;
        sellTotal += priceDetail.sell_volume[level];
        String priceText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.sell_price[level], priceDetail.accuracy), 7);
        String volumeText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.sell_volume[level], GlobalUtil.language, true), 7);
        priceDetail.p.setColor(color);
        canvas.drawText(priceDetail.sell_label[level].toString(), priceDetail.adjust_slight, y, priceDetail.p);
        if (priceDetail.sell_price[level] > priceDetail.prvClose)
        {
          priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
        }
        else if (priceDetail.sell_price[level] < priceDetail.prvClose)
        {
          priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
        }
        else
        {
          priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 2));
        }
        if (index == priceDetail.sell_price.length - 1)
        {
          priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
          canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1), y, priceDetail.p);
          priceDetail.p.setTextSize(priceDetail.fontSize);
        }
        else
        {
          canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1), y, priceDetail.p);
        }
        priceDetail.p.setColor(-256);
        canvas.drawText(volumeText, priceDetail.width - priceDetail.p.measureText(volumeText), y, priceDetail.p);
        y = priceDetail.rowHeight + y;
        if (y > priceDetail.height)
        {
          priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
          priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
          canvas.drawText("\ufe3e", priceDetail.width >> 1, y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
          priceDetail.p.setTextSize(priceDetail.fontSize);
        }
      }
      priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "line_color", "color")));
      canvas.drawLine(0.0F, y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.width, y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.p);
      int buyLevels = 5;
      if (priceDetail.isTenPrice)
      {
        buyLevels = 10;
      }
      if (singleLevel)
      {
        buyLevels = 1;
      }
      buyTotal = 0.0D;
      for (int level = 0; level < buyLevels; level++)
      {
        buyTotal = priceDetail.buy_volume[level] + buyTotal;
        String priceText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.buy_price[level], priceDetail.accuracy), 7);
        String volumeText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.buy_volume[level], GlobalUtil.language, true), 7);
        priceDetail.p.setColor(color);
        canvas.drawText(priceDetail.buy_label[level].toString(), priceDetail.adjust_slight, y, priceDetail.p);
        if (priceDetail.buy_price[level] > priceDetail.prvClose)
        {
          priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
        }
        else if (priceDetail.buy_price[level] < priceDetail.prvClose)
        {
          priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
        }
        else
        {
          priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 2));
        }
        if (level == 0)
        {
          priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
          canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1), y, priceDetail.p);
          priceDetail.p.setTextSize(priceDetail.fontSize);
        }
        else
        {
          canvas.drawText(priceText, halfWidth - ((int)priceDetail.p.measureText(priceText) >> 1), y, priceDetail.p);
        }
        priceDetail.p.setColor(-256);
        canvas.drawText(volumeText, priceDetail.width - priceDetail.p.measureText(volumeText), y, priceDetail.p);
        y += priceDetail.rowHeight;
        if (y > priceDetail.height)
        {
          priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
          priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
          canvas.drawText("\ufe3e", priceDetail.width >> 1, y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
          priceDetail.p.setTextSize(priceDetail.fontSize);
        }
      }
    }
    priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "line_color", "color")));
    canvas.drawLine(0.0F, y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.width, y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.p);
    int row1Y = priceDetail.diffY + priceDetail.rowHeight;
    // The top arrow is drawn again after the book, so it stays on top of any rows drawn at the
    // top.
    if (priceDetail.diffY < 0)
    {
      priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
      priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
      canvas.drawText("\ufe3d", priceDetail.width >> 1, priceDetail.fontHeight >> 1, priceDetail.p);
      priceDetail.p.setTextSize(priceDetail.fontSize);
    }
    priceDetail.p.setColor(color);
    canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "open_price", "string")), priceDetail.adjust_slight, row1Y, priceDetail.p);
    String openText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.open_price, priceDetail.accuracy), 7);
    priceDetail.p.setColor(stockColor);
    canvas.drawText(openText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(openText), row1Y, priceDetail.p);
    priceDetail.p.setColor(color);
    canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "prv_close", "string")), priceDetail.adjust_slight + halfWidth, row1Y, priceDetail.p);
    String prvCloseText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.prvClose, priceDetail.accuracy), 7);
    priceDetail.p.setColor(-256);
    canvas.drawText(prvCloseText, priceDetail.width - priceDetail.p.measureText(prvCloseText), row1Y, priceDetail.p);
    int row2Y = row1Y + priceDetail.rowHeight;
    if (row2Y > priceDetail.height)
    {
      priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
      priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
      canvas.drawText("\ufe3e", priceDetail.width >> 1, row2Y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
      priceDetail.p.setTextSize(priceDetail.fontSize);
    }
    else
    {
      priceDetail.p.setColor(color);
      canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "commission_diff", "string")), priceDetail.adjust_slight, row2Y, priceDetail.p);
      // The commission difference is the total buy volume shown minus the total sell volume shown,
      // so levels that are skipped do not count.
      String commissionDiffText = StringUtil.subNumber(NumberUtil.volumeFormat(buyTotal - sellTotal, GlobalUtil.language, true), 7);
      if (buyTotal > sellTotal)
      {
        priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
      }
      else if (buyTotal < sellTotal)
      {
        priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
      }
      else
      {
        priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 2));
      }
      canvas.drawText(commissionDiffText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(commissionDiffText), row2Y, priceDetail.p);
      priceDetail.p.setColor(color);
      canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "average_price", "string")), priceDetail.adjust_slight + halfWidth, row2Y, priceDetail.p);
      // When no average price exists, the commission difference text is drawn again in the average
      // slot.
      if (priceDetail.average_price.length > 0)
      {
        String averageText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.average_price[priceDetail.average_price.length - 1], priceDetail.accuracy), 7);
        priceDetail.p.setColor(stockColor);
        canvas.drawText(averageText, priceDetail.width - priceDetail.p.measureText(averageText), row2Y, priceDetail.p);
      }
      else
      {
        priceDetail.p.setColor(color);
        canvas.drawText(commissionDiffText, priceDetail.width - priceDetail.p.measureText(commissionDiffText), row2Y, priceDetail.p);
      }
      int row3Y = row2Y + priceDetail.rowHeight;
      if (row3Y > priceDetail.height)
      {
        priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
        priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
        canvas.drawText("\ufe3e", priceDetail.width >> 1, row3Y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
        priceDetail.p.setTextSize(priceDetail.fontSize);
      }
      else
      {
        priceDetail.p.setColor(color);
        canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "high_price", "string")), priceDetail.adjust_slight, row3Y, priceDetail.p);
        String highText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.actual_max_price, priceDetail.accuracy), 7);
        priceDetail.p.setColor(stockColor);
        canvas.drawText(highText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(highText), row3Y, priceDetail.p);
        priceDetail.p.setColor(color);
        canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "low_price", "string")), priceDetail.adjust_slight + halfWidth, row3Y, priceDetail.p);
        String lowText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.actual_min_price, priceDetail.accuracy), 7);
        priceDetail.p.setColor(stockColor);
        canvas.drawText(lowText, priceDetail.width - priceDetail.p.measureText(lowText), row3Y, priceDetail.p);
        int row4Y = row3Y + priceDetail.rowHeight;
        if (row4Y > priceDetail.height)
        {
          priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
          priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
          canvas.drawText("\ufe3e", priceDetail.width >> 1, row4Y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
          priceDetail.p.setTextSize(priceDetail.fontSize);
        }
        else
        {
          priceDetail.p.setColor(color);
          canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "total_share", "string")), priceDetail.adjust_slight, row4Y, priceDetail.p);
          String totalShareText = NumberUtil.volumeFormat(priceDetail.total_share, GlobalUtil.language, true);
          priceDetail.p.setColor(-256);
          canvas.drawText(totalShareText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(totalShareText), row4Y, priceDetail.p);
          priceDetail.p.setColor(color);
          canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "total_money", "string")), priceDetail.adjust_slight + halfWidth, row4Y, priceDetail.p);
          String totalMoneyText = StringUtil.subNumber(NumberUtil.volumeFormat(priceDetail.total_money, GlobalUtil.language, true), 7);
          priceDetail.p.setColor(-256);
          canvas.drawText(totalMoneyText, priceDetail.width - priceDetail.p.measureText(totalMoneyText), row4Y, priceDetail.p);
          int row5Y = priceDetail.rowHeight + row4Y;
          if (row5Y > priceDetail.height)
          {
            priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
            priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
            canvas.drawText("\ufe3e", priceDetail.width >> 1, row5Y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
            priceDetail.p.setTextSize(priceDetail.fontSize);
          }
          else
          {
            priceDetail.p.setColor(color);
            canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "volume_ratio", "string")), priceDetail.adjust_slight, row5Y, priceDetail.p);
            String volumeRatioText;
            if (priceDetail.volumeRatio == 0.0D)
            {
              volumeRatioText = "-";
            }
            else
            {
              volumeRatioText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.volumeRatio, 2), 7);
            }
            priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
            canvas.drawText(volumeRatioText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(volumeRatioText), row5Y, priceDetail.p);
            priceDetail.p.setColor(color);
            canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "price_earning", "string")), priceDetail.adjust_slight + halfWidth, row5Y, priceDetail.p);
            String priceEarningText;
            if (priceDetail.priceEarning == 0.0D)
            {
              priceEarningText = "-";
            }
            else
            {
              priceEarningText = StringUtil.subNumber(NumberUtil.decimalFormat(priceDetail.priceEarning, 2), 7);
            }
            priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
            canvas.drawText(priceEarningText, priceDetail.width - priceDetail.p.measureText(priceEarningText), row5Y, priceDetail.p);
            int row6Y = row5Y + priceDetail.rowHeight;
            if (row6Y > priceDetail.height)
            {
              priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
              priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
              canvas.drawText("\ufe3e", priceDetail.width >> 1, row6Y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
              priceDetail.p.setTextSize(priceDetail.fontSize);
            }
            else
            {
              priceDetail.p.setColor(color);
              canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "commission_ratio", "string")), priceDetail.adjust_slight, row6Y, priceDetail.p);
              double commissionTotal = sellTotal + buyTotal;
              String commissionRatioText;
              if (!GlobalUtil.isDelayedService)
              {
                // A zero total would divide by zero, so "-" is shown. Example: buy 300, sell 100
                // gives (200/400)*100 = 50.00%.
                if (commissionTotal == 0.0D)
                {
                  commissionRatioText = "-";
                }
                else
                {
                  commissionRatioText = StringUtil.subNumber(NumberUtil.decimalFormat((buyTotal - sellTotal) / commissionTotal * 100.0D, 2) + "%", 8);
                }
              }
              else
              {
                // Delayed service shows no ratio. A tip string appears in the bar slot instead.
                commissionRatioText = "";
              }
              if (buyTotal > sellTotal)
              {
                priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
              }
              else if (buyTotal < sellTotal)
              {
                priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
              }
              else
              {
                priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 2));
              }
              canvas.drawText(commissionRatioText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(commissionRatioText), row6Y, priceDetail.p);
              if (!GlobalUtil.isDelayedService)
              {
                // bar split between buy and sell share of the commission volume
                int barWidth = priceDetail.width - halfWidth;
                if (commissionTotal > 0.0D)
                {
                  double buyRatio = buyTotal / commissionTotal;
                  float buyWidth = (float)(barWidth * buyRatio);
                  priceDetail.p.setColor(-13447217);
                  canvas.drawRect(halfWidth, row6Y - priceDetail.fontHeight, halfWidth + buyWidth, row6Y - priceDetail.fontHeight + priceDetail.rowHeight, priceDetail.p);
                  String buyPercentText = StringUtil.subNumber(NumberUtil.decimalFormat(100.0D * buyRatio, 2) + "%", 8);
                  priceDetail.p.setColor(-16777216);
                  canvas.drawText(buyPercentText, halfWidth + 2, row6Y, priceDetail.p);
                  priceDetail.p.setColor(-1810286);
                  // The sell segment runs from the end of the buy segment to the full bar width,
                  // so the two segments always fill the bar.
                  canvas.drawRect(halfWidth + buyWidth, row6Y - priceDetail.fontHeight, halfWidth + buyWidth + (barWidth - buyWidth), row6Y - priceDetail.fontHeight + priceDetail.rowHeight, priceDetail.p);
                  String sellPercentText = StringUtil.subNumber(NumberUtil.decimalFormat((1.0D - buyRatio) * 100.0D, 2) + "%", 8);
                  priceDetail.p.setColor(-16777216);
                  canvas.drawText(sellPercentText, priceDetail.width - priceDetail.p.measureText(sellPercentText), row6Y, priceDetail.p);
                }
              }
              else
              {
                priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "yellow", "color")));
                String tips = priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "commission_tips", "string"));
                canvas.drawText(tips, priceDetail.width - priceDetail.p.measureText(tips), row6Y, priceDetail.p);
              }
              int row7Y = row6Y + priceDetail.rowHeight;
              if (row7Y > priceDetail.height)
              {
                priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "red", "color")));
                priceDetail.p.setTextSize(priceDetail.fontSize * 1.1F);
                canvas.drawText("\ufe3e", priceDetail.width >> 1, row7Y - (priceDetail.fontHeight >> 1) + priceDetail.adjust_slight, priceDetail.p);
                priceDetail.p.setTextSize(priceDetail.fontSize);
              }
              else
              {
                priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "line_color", "color")));
                canvas.drawLine(0.0F, row7Y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.width, row7Y - priceDetail.fontHeight + priceDetail.adjust_slight, priceDetail.p);
                priceDetail.p.setColor(color);
                canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "nei_pan", "string")), priceDetail.adjust_slight, row7Y, priceDetail.p);
                String neiPanText = NumberUtil.volumeFormat(priceDetail.nei_pan, GlobalUtil.language, true);
                priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 1));
                canvas.drawText(neiPanText, halfWidth - priceDetail.adjust_slight - priceDetail.p.measureText(neiPanText), row7Y, priceDetail.p);
                priceDetail.p.setColor(color);
                canvas.drawText(priceDetail.res.getString(GlobalUtil.getResourcesID(priceDetail.res, "wai_pan", "string")), priceDetail.adjust_slight + halfWidth, row7Y, priceDetail.p);
                priceDetail.p.setColor(GlobalUtil.getStockColor(priceDetail.res, GlobalUtil.usage, 0));
                String waiPanText = NumberUtil.volumeFormat(priceDetail.wai_pan, GlobalUtil.language, true);
                canvas.drawText(waiPanText, priceDetail.width - priceDetail.p.measureText(waiPanText), row7Y, priceDetail.p);
                priceDetail.p.setColor(priceDetail.res.getColor(GlobalUtil.getResourcesID(priceDetail.res, "line_color", "color")));
                canvas.drawLine(0.0F, priceDetail.adjust_slight + row7Y, priceDetail.width, priceDetail.adjust_slight + row7Y, priceDetail.p);
              }
            }
          }
        }
      }
    }
  }

  private void move(int touchPosition)
  {
    if (!GlobalUtil.modelLock)
    {
      // Scrolling moves in whole rows only. Drags shorter than rowHeight give 0 rows and leave
      // diffY unchanged, while the view still redraws.
      int rows = Math.abs(touchPosition - priceDetail.touchY) / priceDetail.rowHeight;
      if (rows > 0)
      {
        if (touchPosition > priceDetail.touchY)
        {
          // A drag downward moves the content down, but diffY is clamped to 0 so the top row never
          // leaves its starting place.
          priceDetail.diffY = rows * priceDetail.rowHeight + priceDetail.diffY;
          if (priceDetail.diffY > 0)
            priceDetail.diffY = 0;
        }
        else if (priceDetail.maxDiffY < 0)
        {
          priceDetail.diffY = priceDetail.diffY - rows * priceDetail.rowHeight;
          if (priceDetail.diffY < priceDetail.maxDiffY)
            priceDetail.diffY = priceDetail.maxDiffY;
        }
      }
      postInvalidate();
    }
  }

  /**
   * The handler is installed before any data source starts, so replies can always be delivered.
   * When push is on, the view subscribes to the item channel. Otherwise it polls on its own
   * thread, and only when interval_time is above 0. If neither holds, the view never refreshes.
   */
  private void refresh()
  {
    priceDetail.handler = new PriceDetail$PriceView$1(this);
    if (GlobalUtil.pushFlag == 1)
    {
      priceDetail.dataService.currActivity = priceDetail;
      priceDetail.dataService.requestItemChannel(priceDetail.stockPrice.reqCode, 1, 3);
    }
    else if (GlobalUtil.interval_time > 0)
    {
      new Thread(this).start();
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    // The height is read from the layout on every draw, so the row cut-offs and scroll limits
    // follow the current layout size.
    priceDetail.height = priceDetail.layout.getHeight();
    priceDetail.initTimerPrice();
    // Protocols 15007 and 15064 draw the stock layout. 15008 draws the index layout. Any other
    // protocol draws nothing.
    if ((priceDetail.stockPrice.resProtocal == 15007) || (priceDetail.stockPrice.resProtocal == 15064))
    {
      if (('E' == priceDetail.stockPrice.reqCode.charAt(0)) || ('e' == priceDetail.stockPrice.reqCode.charAt(0)))
        priceDetail.switchButtonMenu.setIsShow(true);
      else
        priceDetail.switchButtonMenu.setIsShow(false);
      // The switch menu is added only once. The child count check stops it from being added again
      // on later draws.
      if (priceDetail.switchMenulayout.getChildCount() == 0)
        priceDetail.switchMenulayout.addView(priceDetail.switchButtonMenu);
      priceDetail.initStockPrice();
      drawStockPriceDetail(canvas);
      priceDetail.switchButtonMenu.postInvalidate();
    }
    else if (priceDetail.stockPrice.resProtocal == 15008)
    {
      priceDetail.switchButtonMenu.setIsShow(false);
      if (priceDetail.switchMenulayout.getChildCount() == 0)
        priceDetail.switchMenulayout.addView(priceDetail.switchButtonMenu);
      priceDetail.initIndexPrice();
      drawIndexPriceDetail(canvas);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean handled = false;
    if (!GlobalUtil.modelLock)
    {
      // Keys are only processed when the model lock is off. The return value comes from the
      // superclass, even for the two scroll keys.
      handled = super.onKeyDown(keyCode, event);
      switch (keyCode)
      {
      // Key code 19 (DPAD_UP) scrolls content up by one row, clamped at maxDiffY. Key code 20
      // (DPAD_DOWN) scrolls it down, clamped at 0.
      case 19:
        priceDetail.diffY = priceDetail.diffY - priceDetail.rowHeight;
        if (priceDetail.diffY < priceDetail.maxDiffY)
          priceDetail.diffY = priceDetail.maxDiffY;
        postInvalidate();
        break;
      case 20:
        priceDetail.diffY = priceDetail.diffY + priceDetail.rowHeight;
        if (priceDetail.diffY > 0)
          priceDetail.diffY = 0;
        postInvalidate();
        break;
      default:
        break;
      }
    }
    return handled;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean handled = false;
    if (!GlobalUtil.modelLock)
    {
      int action = event.getAction();
      event.getX();
      int touchPosition = (int)event.getY();
      // Touches below the current height are ignored and reported as not handled.
      if (touchPosition <= priceDetail.height)
      {
        switch (action)
        {
        // Action 0 (ACTION_DOWN) stores the anchor Y position. Action 2 (ACTION_MOVE) scrolls
        // relative to that anchor, and the anchor is not updated after each move.
        case 0:
          priceDetail.touchY = touchPosition;
          break;
        case 2:
          move(touchPosition);
          break;
        default:
          break;
        }
        super.onTouchEvent(event);
        handled = true;
      }
    }
    return handled;
  }

  @Override
  public void run()
  {
    try
    {
      // interval_time is in seconds, so 3 gives a 3000 ms sleep. refresh only starts this thread
      // when the value is positive.
      int interval = GlobalUtil.interval_time * 1000;
      // The polling loop runs until isLoop is cleared from outside. isLoop is checked again after
      // the sleep so that no request goes out after the view has been stopped.
      while (priceDetail.isLoop)
      {
        Thread.sleep(interval);
        if (!priceDetail.isLoop)
          break;
        // A search is only issued when no model and no kline handler are active, which keeps this
        // poll from overlapping other requests on dataService.
        if ((priceDetail.dataService.model == null) && (priceDetail.klineHandler == null))
        {
          priceDetail.stockPrice.reqLan = GlobalUtil.language;
          priceDetail.stockPrice.reqType = 0;
          priceDetail.stockPrice.state = 0;
          priceDetail.dataService.searchPrice(priceDetail.stockPrice);
          new Thread(new PriceDetail$PriceView$2(this)).start();
        }
      }
      // dataService.model is only reset when the model lock is off. Under the lock, the model is
      // left for whoever holds it.
      if (!GlobalUtil.modelLock)
        priceDetail.dataService.model = null;
    }
    catch (Exception exception)
    {
      Log.e("DetailTrend", "e:" + exception);
    }
  }
}
