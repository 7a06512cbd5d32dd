package com.fennoto.common.common.component;

import android.widget.ScrollView;

import java.util.concurrent.TimeUnit;

/**
 * When user slide the table vertically, I need to judge whether the motion
 * event has finished or not.
 * <p>
 * When it has, the registered OnVScrollSlideListener is notified.
 */
class DataTable$VScrollChecher extends Thread {
	final DataTable dataTable;
	
	private int lastY;

	private ScrollView scrollView;

	public DataTable$VScrollChecher(DataTable dataTable, ScrollView scrollView){
		super();
		this.dataTable = dataTable;
		this.scrollView = scrollView;
		// The starting position, taken when the finger lifts.
		lastY = scrollView.getScrollY();
	}
	@Override
	public void run() {
		while (true) {
			try {
				TimeUnit.MILLISECONDS.sleep(200);
			} catch (InterruptedException e) {
			}
			int currentScrollY = scrollView.getScrollY();
			// The slide counts as finished when the position is unchanged across one 200 ms poll.
			// The listener is then called on this worker thread, not the UI thread.
			if (lastY == currentScrollY) {
				if (dataTable.vScrollSlideListener != null) {
					int[] beginInfo = dataTable.calulateVisibleRow(dataTable.beginScrollY);

					currentScrollY = dataTable.v_scrollView.getScrollY();
					int[] currentInfo = dataTable.calulateVisibleRow(currentScrollY);
					// Reports the new first row and count, then the first row and count from the
					// start of the slide.
					dataTable.vScrollSlideListener.onSlideStopped(currentInfo[1], currentInfo[0], beginInfo[1], beginInfo[0]);
				}
				break;
			} else {
				lastY = currentScrollY;
			}
		}
	}
}
