package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * Applies a finished K-line response on the handler's thread and resets scrolling to show the
 * latest bars.
 */
class KLineActivity$11 extends Handler {

	final  KLineActivity activity;

	KLineActivity$11(KLineActivity activity) {
		this.activity = activity;
	}
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Acts only once the pending model reports state 1; otherwise the dialog stays open.
		if (activity.dataService.model != null
				&& activity.dataService.model.state == 1) {
			// The global lock is held while the shared model is taken and cleared, so no other
			// reader sees it half-handled.
			GlobalUtil.modelLock = true;
			if (activity.dataService.model instanceof KLine) {
				activity.kline = (KLine) activity.dataService.model;
				activity.dataService.model = null;
				GlobalUtil.modelLock = false;
				// Clearing the handler marks the request as done; the refresh tab only starts a
				// new one when this is null.
				activity.klineHandler = null;

				activity.periodType = activity.kline.reqType;
				// Period 3 is labelled day and 4 week; any other value leaves the label empty.
				String periodStr = "";
				if (activity.periodType == 3) {
					periodStr = activity.res.getString(GlobalUtil
							.getResourcesID(activity.res, "bottom_day", "string"));
				} else if (activity.periodType == 4) {
					periodStr = activity.res.getString(GlobalUtil
							.getResourcesID(activity.res, "bottom_week", "string"));
				}
				LinearLayout layout = (LinearLayout) activity.findViewById(GlobalUtil
						.getResourcesID(activity.res, "topLinearLayout", "id"));
				ToolBar titleToolBar = (ToolBar) layout.getChildAt(0);
				titleToolBar.setTitleText(activity.title
						+ "-"
						+ periodStr
						+ activity.res.getString(GlobalUtil.getResourcesID(
								activity.res, "kline_title", "string")));
				titleToolBar.postInvalidate();
				activity.isDrawLine = false;
				activity.linePosition = 0;

				activity.screenIndex = 0;
				// At most 200 bars are used. With frameWidth 485, lastSpan 0 and lineSpan 6,
				// lastSpanLength is 80, so maxStartIndex is 120.
				activity.dataLength = activity.kline.subList.size() > 200 ? 200 : activity.kline.subList.size();
				activity.lastSpanLength = (int) ((activity.frameWidth - 5.0f - activity.lastSpan) / activity.lineSpan);
				activity.maxStartIndex = activity.dataLength - activity.lastSpanLength;
				// Keeps the start index within 0 to dataLength-1, including when fewer bars than
				// fit on screen.
				activity.maxStartIndex = activity.maxStartIndex >= activity.dataLength ? activity.dataLength - 1 : activity.maxStartIndex;
				activity.maxStartIndex = activity.maxStartIndex > 0 ? activity.maxStartIndex : 0;
				activity.startIndex = activity.maxStartIndex;

				activity.resetArgs();
				activity.initialData();
				activity.klineView.postInvalidate();

			}
			// The dialog closes for any completed model, even one that is not a K-line.
			activity.progressDialog.dismiss();
		}

	}
}
