/*
 * Reads the begin and end dates from the two pickers of a DateRangeDialog, checks the range, and
 * closes the dialog. It then either shows a date-limit message or opens OrderList with the range
 * in the intent's extras. The target and the extras it sends depend on the dialog's source string.
 */
package com.fennoto.css.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennoto.common.market.service.GlobalUtil;

import java.util.Calendar;

final class BeginEndOkListener implements View.OnClickListener
{

    final DateRangeDialog dialog;

    BeginEndOkListener(DateRangeDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        // Calendar.getInstance() starts at the current moment, and only year, month and day are
        // replaced. Both calendars therefore keep roughly the current time of day.
        Calendar tempBegin = Calendar.getInstance();
        int year = dialog.beginPicker.getYear();
        int month = dialog.beginPicker.getMonth();
        int day = dialog.beginPicker.getDayOfMonth();
        tempBegin.set(Calendar.YEAR, year);
        tempBegin.set(Calendar.MONTH, month);
        tempBegin.set(Calendar.DAY_OF_MONTH, day);
        Calendar tempEnd = Calendar.getInstance();

        year = dialog.endPicker.getYear();
        month = dialog.endPicker.getMonth();
        day = dialog.endPicker.getDayOfMonth();
        tempEnd.set(Calendar.YEAR, year);
        tempEnd.set(Calendar.MONTH, month);
        tempEnd.set(Calendar.DAY_OF_MONTH, day);
        boolean invalid = false;
        // A range is rejected when begin is not before end. For example, a begin on the 10th and
        // an end on the 3rd is invalid.
        if (tempBegin.compareTo(tempEnd) >= 0)
        {
            invalid = true;
        }
        else
        {
            // End keeps the time of day from when tempEnd was created, which is just before this
            // new getInstance(). So an end date of today passes, and tomorrow's date is rejected.
            if (tempEnd.compareTo(Calendar.getInstance()) > 0)
            {
                invalid = true;
            }
        }
        // The dialog is dismissed before either outcome, so an invalid range also closes it rather
        // than letting the user correct the dates.
        dialog.dismiss();
        if (invalid)
        {
            MessageUtil.showMessage(
                    dialog.activity,
                    dialog.activity.getResources().getString(
                            GlobalUtil.getResourcesID(dialog.resources,
                                    "trade_date_limit_alert", "string")));
        }
        else
        {
            // The "tradelist" source sends type 7, and "orderlist" sends type 4 plus an empty
            // "nextactivity". Both send the two calendars as Serializable extras under "begin" and
            // "end".
            if ("tradelist".equals(dialog.source))
            {
                Intent intent = new Intent();
                intent.setClass(dialog.activity, OrderList.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("type", 7);
                mBundle.putSerializable("begin", tempBegin);
                mBundle.putSerializable("end", tempEnd);
                intent.putExtras(mBundle);
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing OrderList forward instead of
                // stacking a new one.
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
                dialog.activity.startActivity(intent);
            }
            else if ("orderlist".equals(dialog.source))
            {
                Intent intent = new Intent();
                intent.setClass(dialog.activity, OrderList.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("nextactivity", "");
                mBundle.putInt("type", 4);
                mBundle.putSerializable("begin", tempBegin);
                mBundle.putSerializable("end", tempEnd);
                intent.putExtras(mBundle);
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                dialog.activity.startActivity(intent);               
            }
            else if ("fundshistory".equals(dialog.source))
            {

            }
            else if ("stockhistory".equals(dialog.source))
            {
            }
        }

    }

}
