/*
 * Scroll listener that calls the static onAfterLoad hook while the slider moves and onBeforeLoad
 * when it stops, ignoring the reported index range and counts.
 */
package com.fennoto.css.trade;

import com.fennoto.common.common.component.DataTable;

final class DataTableScrollListener implements DataTable.OnVScrollSlideListener {
	final DataTableTemplateActivity activity;

	DataTableScrollListener(DataTableTemplateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSlideMoving() {
		DataTableTemplateActivity.onAfterLoad();
	}

	@Override
	public final void onSlideStopped(int firstIndex, int lastIndex, int visible, int maxCount) {
		DataTableTemplateActivity.onBeforeLoad();
	}

}
