/*
 * Custom view that draws the trade account summary: a user and account header, a currency selector
 * row, and a two-column grid of labelled balances built from the activity's AccountBalance and
 * holdings. All metrics, colors, paint and data come from the owning FundsActivity, and the one
 * shared Paint has its color changed before each group of draws. onDraw places labels and saves
 * hit-test bounds in fields, drawAccountValues then writes the numbers on the same row spacing,
 * and onTouchEvent reads those saved bounds, so touch zones are only meaningful after a draw.
 * Nothing is drawn while the trade login state is -1.
 */
package com.fennoto.css.trade;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.fennoto.common.common.util.BizCalculator;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.AccountBalance;
import com.fennoto.css.trade.model.HoldingInfo;
import com.fennoto.css.trade.service.ErrorMessages;

final class FundsSummaryView extends View {
    final FundsActivity activity;
    /**
     * Left edge of the account-ID column as last drawn; the account hit zone in onTouchEvent
     * starts here.
     */
    int valueColumnX = 0;
    /**
     * Right edge of the account hit zone, set in onDraw to screen width minus the drawn (possibly
     * clipped) user-name width.
     */
    float firstColumnEnd = 0.0F;
    /**
     * Horizontal span of the currency text, set only when a currency is present; until then both
     * are 0 and the currency hit zone is empty.
     */
    float ccyValueStartX = 0.0F;
    float ccyValueEndX = 0.0F;
    /**
     * Row step of one and a half line heights; with lineHeight 20 it is 30, and onMeasure makes
     * the view seven steps, 210, tall.
     */
    int gap;
    /**
     * Vertical band of the currency row, from one line above its baseline to half a line below it,
     * used for touch testing.
     */
    float rowTop = 0.0F;
    float rowBottom = 0.0F;

    public FundsSummaryView(FundsActivity activity, Context context) {
        super(context);
        this.activity = activity;
        // The shift is integer halving, so an odd height rounds down: lineHeight 21 gives 21 + 10
        // = 31.
        gap = (activity.lineHeight + (activity.lineHeight >> 1));
    }

    /**
     * Returns the longest prefix of text whose measured width is at most maxWidth; null and empty
     * text yield "".
     */
    private String truncateToWidth(float maxWidth, String text) {
        if (text != null) {
            String mTestText = "";
            // The prefix grows one character at a time and the first one that overflows stops the
            // loop, returning the prefix before it; e.g. "Alexander" with room for four characters
            // gives "Alex". Each step remeasures the whole prefix.
            for (int i = 0; i < text.length(); i++) {
                mTestText = text.substring(0, i + 1);
                if (activity.paint.measureText(mTestText) > maxWidth) {
                    return text.substring(0, i);
                }
            }
            // The loop finished without overflow, so the whole text fits.
            return mTestText;
        } else {
            return "";
        }
    }

    /**
     * Writes each value right-aligned to its column: left values end at column1, right values end
     * at the screen edge. Balance fields are parsed, formatted to 3 decimals, and shown as 0 when
     * the balance is null.
     */
    private void drawAccountValues(Canvas canvas,
                                   AccountBalance accountBalance) {
        float column1 = (activity.screenWidth >> 1) - activity.digitWidth;
        // Baseline of the first value row, matching onDraw's line + baseline: with lineHeight 20
        // this is 20+10+20+10+10+30 = 100.
        float currentY = activity.lineHeight + (activity.lineHeight >> 1) + activity.lineHeight + (activity.lineHeight >> 1) + (activity.lineHeight >> 1) + (activity.lineHeight + (activity.lineHeight >> 1));
        activity.paint.setColor(activity.positiveColor);
        String valueText = accountBalance == null ? "0" : accountBalance.availableBalance;
        valueText = NumberUtil.decimalFormat(NumberUtil.getDouble(valueText, 0.0D), 3);
        // Right alignment comes from subtracting the measured text width from the column's right
        // edge.
        canvas.drawText(valueText, column1 - activity.paint.measureText(valueText), currentY, activity.paint);
        valueText = accountBalance == null ? "0" : accountBalance.totalCash;
        valueText = NumberUtil.decimalFormat(NumberUtil.getDouble(valueText, 0.0D), 3);
        canvas.drawText(valueText, activity.screenWidth - activity.paint.measureText(valueText), currentY, activity.paint);
        double marketValue = 0.0D;
        double profitLoss = 0.0D;
        try {
            // Sums market value and profit over the holdings, each scaled by the holding's remark
            // read as a number (1 if unreadable) and divided by the activity's exchange rate; e.g.
            // market value 1000, remark "7.8", rate 1 adds 7800. Any exception stops the loop and
            // keeps the partial sums, so a null selectedItem leaves both at 0.
            for (int i = 0; i < activity.selectedItem.items.size(); i++) {
                HoldingInfo stock = (HoldingInfo) activity.selectedItem.items.get(i);
                double tempMarket = stock.getMarketValue();
                tempMarket = tempMarket * NumberUtil.getDouble(stock.remark, 1.0D) / activity.exchangeRate;
                marketValue += tempMarket;
                double tempProfit = stock.getProfitLossAmount();
                profitLoss += tempProfit * NumberUtil.getDouble(stock.remark, 1.0D) / activity.exchangeRate;
            }
        } catch (Exception ignored) {
        }
        currentY += (activity.lineHeight + (activity.lineHeight >> 1));
        valueText = accountBalance == null ? "0" : accountBalance.cashOnWay;
        valueText = NumberUtil.decimalFormat(NumberUtil.getDouble(valueText, 0.0D), 3);
        canvas.drawText(valueText, column1 - activity.paint.measureText(valueText), currentY, activity.paint);
        double totalValue;
        // A null balance throws here and the catch falls back to 0.
        try {
            totalValue = NumberUtil.getDouble(accountBalance.availableBalance, 0.0D);
        } catch (Exception ignored) {
            totalValue = 0.0D;
        }
        // Total value is available balance plus converted market value, not total cash.
        totalValue += marketValue;
        valueText = NumberUtil.decimalFormat(totalValue, 3);

        canvas.drawText(valueText, activity.screenWidth - activity.paint.measureText(valueText), currentY, activity.paint);

        currentY += (activity.lineHeight + (activity.lineHeight >> 1));

        valueText = NumberUtil.decimalFormat(marketValue, 3);
        canvas.drawText(valueText, column1 - activity.paint.measureText(valueText),
                currentY, activity.paint);

        valueText = NumberUtil.decimalFormat(profitLoss, 3);
        canvas.drawText(valueText, activity.screenWidth
                        - activity.paint.measureText(valueText), currentY,
                activity.paint);

        // Position ratio of market value to total value goes one row further down, in the left
        // column only.
        valueText = BizCalculator.getPositionRatioString(marketValue,
                totalValue, 3);
        canvas.drawText(valueText, column1
                - activity.paint.measureText(valueText), currentY + (activity.lineHeight + (activity.lineHeight >> 1)), activity.paint);
    }

    /**
     * Draws the header with underlines and small triangle markers, the currency row, and seven
     * labels in two columns on rows one step apart, then calls drawAccountValues for the numbers.
     * Along the way it stores valueColumnX, firstColumnEnd, the currency span and the row band
     * that onTouchEvent tests against.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        if (GlobalUtil.tradeLoginState == -1) {
            return;
        }
        AccountBalance accountBalance = activity.resolveAccount(activity.accountInfo);
        // The columns sit one digit width either side of the screen centre: column1 is the right
        // edge of left-hand values, column2 the left edge of right-hand labels.
        float column2 = (activity.screenWidth >> 1) + activity.digitWidth;
        float column1 = (activity.screenWidth >> 1) - activity.digitWidth;
        float baseline = activity.lineHeight + (activity.lineHeight >> 1);
        float line = activity.lineHeight + (activity.lineHeight >> 1);
        String user = activity.res.getString(GlobalUtil.getResourcesID(activity.res, "trade_user", "string"));
        String account = activity.res.getString(GlobalUtil.getResourcesID(activity.res, "trade_acid", "string"));
        // Padding spaces widen the label so the underline and its marker reach past the text.
        String user2 = "   " + user + "    ";
        activity.paint.setColor(activity.labelColor);
        canvas.drawLine(0.0F, baseline + (activity.lineHeight >> 1), activity.paint.measureText(user2), baseline + (activity.lineHeight >> 1), activity.paint);
        // Closed triangle at the underline's right end: from the baseline down to the underline,
        // then half a line back to the left.
        Path userPath = new Path();
        userPath.moveTo(activity.paint.measureText(user2), baseline);
        userPath.lineTo(activity.paint.measureText(user2), baseline + (activity.lineHeight >> 1));
        userPath.lineTo(activity.paint.measureText(user2) - (activity.lineHeight >> 1), baseline + (activity.lineHeight >> 1));
        userPath.close();
        canvas.drawPath(userPath, activity.paint);
        String account2 = "   " + account + "    ";
        canvas.drawLine(column2, baseline + (activity.lineHeight >> 1),
                column2 + activity.paint.measureText(account2), baseline + (activity.lineHeight >> 1), activity.paint);

        Path accountPath = new Path();
        accountPath.moveTo(column2 + activity.paint.measureText(account2), baseline);
        accountPath.lineTo(column2 + activity.paint.measureText(account2), baseline + (activity.lineHeight >> 1));
        accountPath.lineTo(column2 + activity.paint.measureText(account2) - (activity.lineHeight >> 1), baseline + (activity.lineHeight >> 1));
        accountPath.close();
        canvas.drawPath(accountPath, activity.paint);
        activity.paint.setColor(activity.labelColor);
        canvas.drawText(user2, 0.0F, baseline, activity.paint);
        activity.paint.setColor(activity.positiveColor);
        // The user name is clipped to the room between the padded label and column1.
        String userName = truncateToWidth(column1 - activity.paint.measureText(user2), ErrorMessages.userInfo.userName);
        canvas.drawText(userName, activity.paint.measureText(user2), baseline,
                activity.paint);
        activity.paint.setColor(activity.labelColor);
        valueColumnX = (int) column2;
        canvas.drawText(account2, column2, baseline, activity.paint);
        // Measured from the clipped user name, not the account ID, so this bound moves with the
        // name length.
        firstColumnEnd = activity.screenWidth - activity.paint.measureText(userName);
        activity.paint.setColor(activity.positiveColor);
        canvas.drawText(ErrorMessages.userInfo.accountId, column2
                + activity.paint.measureText(account2), baseline, activity.paint);
        // Moves to the currency row: one step plus half a line, e.g. 30 + 30 + 10 = 70 with
        // lineHeight 20.
        baseline += (line + (activity.lineHeight >> 1));
        rowTop = baseline - activity.lineHeight;
        rowBottom = baseline + (activity.lineHeight >> 1);
        activity.paint.setColor(activity.labelColor);
        canvas.drawText(activity.res.getString(GlobalUtil.getResourcesID(
                activity.res, "css_trade_ccy_type_selection", "string")),
                0.0F, baseline, activity.paint);
        // With no currency, the text, underline and marker are skipped and the currency span keeps
        // its previous values.
        if (activity.currency != null) {
            String currencyText = "    " + activity.currency + "    ";
            ccyValueStartX = activity.paint.measureText(activity.res
                    .getString(GlobalUtil.getResourcesID(activity.res,
                            "css_trade_ccy_type_selection", "string")));
            canvas.drawText(currencyText, ccyValueStartX, baseline, activity.paint);
            ccyValueEndX = ccyValueStartX
                    + activity.paint.measureText(currencyText);
            canvas.drawLine(ccyValueStartX, baseline + (activity.lineHeight >> 1), ccyValueEndX, baseline + (activity.lineHeight >> 1), activity.paint);
            Path currencyPath = new Path();
            currencyPath.moveTo(ccyValueEndX, baseline);
            currencyPath.lineTo(ccyValueEndX, baseline + (activity.lineHeight >> 1));
            currencyPath.lineTo(ccyValueEndX - (activity.lineHeight >> 1),
                    baseline + (activity.lineHeight >> 1));
            currencyPath.close();
            canvas.drawPath(currencyPath, activity.paint);
        }
        activity.paint.setColor(activity.labelColor);
        // Label rows step down by one line from the currency row, from line + baseline to four
        // lines below it for the position ratio.
        canvas.drawText(activity.res.getString(GlobalUtil.getResourcesID(activity.res, "css_trade_available_balance_label", "string")), 0.0F, line + baseline, activity.paint);
        canvas.drawText(activity.res.getString(GlobalUtil.getResourcesID(activity.res, "css_trade_total_cash_label", "string")), column2, line + baseline, activity.paint);

        canvas.drawText(activity.res.getString(GlobalUtil.getResourcesID(activity.res, "css_trade_cash_onway_label", "string")), 0.0F, line + (line + baseline), activity.paint);
        canvas.drawText(activity.res.getString(GlobalUtil.getResourcesID(activity.res, "css_trade_total_value", "string")), column2, line + (line + baseline), activity.paint);

        canvas.drawText(activity.res.getString(GlobalUtil.getResourcesID(activity.res, "css_trade_market_value_label", "string")), 0.0F, line + (line + (line + baseline)), activity.paint);
        canvas.drawText(activity.res.getString(GlobalUtil.getResourcesID(activity.res, "css_trade_reference_profit_label", "string")), column2,
                line + (line + (line + baseline)), activity.paint);

        canvas.drawText(activity.res.getString(GlobalUtil.getResourcesID(activity.res, "css_trade_position_ratio_label", "string")), 0.0F,
                line + (line + (line + (line + baseline))), activity.paint);
        drawAccountValues(canvas, accountBalance);
    }

    /**
     * Width is the full display width whatever the spec asks; height is seven row steps.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        activity.getWindowManager().getDefaultDisplay().getHeight();
        setMeasuredDimension(w, gap * 7);
    }

    /**
     * Tests three zones against bounds saved by onDraw: the user-name area opens a dialog with the
     * full, unclipped name, the account area shows the account ID, and the currency span opens the
     * account spinner when it exists and is enabled. Returning false means the view does not take
     * the gesture, so later events of it are not delivered here and each action fires on the first
     * touch.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Header band is y between half a line and two lines, e.g. 10 to 40 for lineHeight 20.
        if (x > 0 && x < (activity.screenWidth >> 1) - activity.digitWidth
                && y > activity.lineHeight >> 1
                && y < activity.lineHeight << 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity);
            builder.setTitle(GlobalUtil.getResourcesID(activity.res,
                    "trade_user", "string"));
            builder.setMessage(ErrorMessages.userInfo.userName);
            builder.setPositiveButton(GlobalUtil.getResourcesID(
                    activity.res, "dialog_ok", "string"),
                    new BalanceInfoDialogListener(this));
            builder.create().show();
        } else if ((x > valueColumnX && x < firstColumnEnd)
                && y > activity.lineHeight >> 1
                && y < activity.lineHeight << 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity);
            builder.setTitle(GlobalUtil.getResourcesID(activity.res,
                    "trade_acid", "string"));
            builder.setMessage(ErrorMessages.userInfo.accountId);
            builder.setPositiveButton(GlobalUtil.getResourcesID(
                    activity.res, "dialog_ok", "string"),
                    new AccountInfoDialogListener(this));
            builder.create().show();
        } else if (x > ccyValueStartX && x < ccyValueEndX && y > rowTop && y < rowBottom &&
                activity.accountSpinner != null && activity.accountSpinner.isEnabled()) {
            activity.accountSpinner.performClick();
        }
        return false;
    }

}
