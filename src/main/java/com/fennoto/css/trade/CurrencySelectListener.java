/*
 * When a currency is picked in FundsActivity's spinner, this stores the currency code and a
 * matching exchange rate on the activity. It then redraws the funds view.
 */
package com.fennoto.css.trade;

import android.view.View;
import android.widget.AdapterView;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.css.trade.model.AccountBalance;
import com.fennoto.css.trade.model.ClientInfo;
import com.fennoto.css.trade.service.ErrorMessages;

import java.util.Iterator;

final class CurrencySelectListener implements AdapterView.OnItemSelectedListener
{

    final FundsActivity activity;

    CurrencySelectListener(FundsActivity activity)
    {
	this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
	// Nothing changes when there is no account info or the currency list is null or empty.
	if (activity.accountInfo == null || activity.accountInfo.currencies == null || activity.accountInfo.currencies.size() <= 0)
	    return;
	// The spinner position is used directly as an index into accountInfo.currencies, so the
	// spinner entries must follow that list's order.
	activity.currency = ((AccountBalance) activity.accountInfo.currencies.get(i)).currency;
	// Linear search for the first entry whose clientId equals the currency; its branch field is
	// parsed as the rate, defaulting to 1.0. With no match, exchangeRate keeps its previous value.
	Iterator iterator = ErrorMessages.items.iterator();
	do
	{
	    if (!iterator.hasNext())
		break;
	    ClientInfo info = (ClientInfo) iterator.next();
	    if (info.clientId.equals(activity.currency))
	    {
		activity.exchangeRate = NumberUtil.getDouble(info.branch, 1.0);
		break;
	    }
	} while (true);

	// postInvalidate() only schedules a redraw, so the view redraws later with the new currency
	// and rate.
	activity.fundsView.postInvalidate();
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {

    }

}
