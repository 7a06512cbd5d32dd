/*
 * A dialog with two DatePickers for a begin and an end date. The constructor fixes the initial
 * dates, and onCreate loads the layout by resource name, fills the pickers and wires the OK and
 * Cancel buttons. Those listeners read this dialog's package-private fields when clicked.
 */
package com.fennoto.css.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.fennoto.common.market.service.GlobalUtil;

import java.util.Calendar;

/**
 * 选择日期范围的对话框。显示一个时间范围开始时间和结束时间在一个时间窗口上。
 * 
 */
public final class DateRangeDialog extends Dialog
{

    /**
     * These fields are package-private so BeginEndOkListener can read the pickers, the activity,
     * the source and the resources.
     */
    Activity     activity; //父窗口
    DatePicker   beginPicker; //开始日期选择器
    DatePicker   endPicker; // 结束日期

    private Calendar beginDate; // 开始日期
    private Calendar endDate; // 结束日期

    /**
     * source selects where OK navigates. resources stays null until onCreate runs.
     */
    String       source;
    Resources    resources;

    public DateRangeDialog(Activity a, String source, Calendar begin, Calendar end)
    {
        super(a);
        this.activity = a;
        this.source = source;
        // Given dates are used only when both are non-null. Otherwise the default range is the
        // last seven days ending now; for example, opened on the 20th it shows the 13th to the
        // 20th.
        if (begin != null && end != null)
        {
            this.beginDate = begin;
            this.endDate = end;
        }
        else
        {
            Calendar beginDefault = Calendar.getInstance();
            beginDefault.add(Calendar.DAY_OF_MONTH, -7);
            this.beginDate = beginDefault;
            this.endDate = Calendar.getInstance();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The locale is set on the activity's resources before the title, layout and ids are
        // looked up by name.
        resources = this.activity.getResources();
        GlobalUtil.setLocale(resources);
        this.setTitle(GlobalUtil.getResourcesID(resources,
                "trade_date_picker_title", "string"));
        this.setContentView(GlobalUtil.getResourcesID(resources,
                "css_trade_datedialog", "layout"));

        beginPicker = (DatePicker) findViewById(GlobalUtil.getResourcesID(
                resources, "BeginDate", "id"));
        // DatePicker months are zero-based like Calendar.MONTH, so the values pass straight
        // through. The null listener means picker changes trigger no callback.
        beginPicker.init(beginDate.get(Calendar.YEAR),
                beginDate.get(Calendar.MONTH), beginDate
                        .get(Calendar.DAY_OF_MONTH), null);
        endPicker = (DatePicker) findViewById(GlobalUtil.getResourcesID(
                resources, "EndDate", "id"));
        endPicker.init(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH),
                endDate.get(Calendar.DAY_OF_MONTH), null);

        // Each listener holds this dialog and reads the pickers only when clicked.
        findViewById(
                GlobalUtil.getResourcesID(resources, "ButtonOk", "id"))
                .setOnClickListener(new BeginEndOkListener(this));
        findViewById(
                GlobalUtil.getResourcesID(resources, "ButtonCancel",
                        "id")).setOnClickListener(new CancelClickListener(this));

        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        // A dim amount just above zero leaves the content behind the dialog almost undimmed.
        layoutparams.dimAmount = 0.001F;
        getWindow().setAttributes(layoutparams);
        // The dim-behind flag makes the dim amount above take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

}
