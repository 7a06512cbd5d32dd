/*
 * Handles the password screen's toolbar. Only the inquiry_text tab acts: it starts InquiryActivity
 * with REORDER_TO_FRONT, so an instance already in the task is brought forward. Any other id is
 * ignored.
 */
package com.fennoto.css.trade;

import android.content.Intent;

import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.service.GlobalUtil;

final class PassInquiryTabListener implements OnTabClickListener {
    final PassActivity activity;

    PassInquiryTabListener(PassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabClick(int resourceId) {
        if (resourceId == GlobalUtil.getResourcesID(this.activity.res,
                "inquiry_text", "string")) {
            Intent intent = new Intent();
            intent.setClass(this.activity, InquiryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.activity.startActivity(intent);
        }
    }
}
