package com.fennoto.common.common.component;

import android.os.Message;
import android.widget.HorizontalScrollView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Polls every 200 ms and posts a sync while the two horizontal views differ. It stops 5 seconds
 * after the last touch release.
 */
class DataTable$ScrollPointChecker extends Thread{
	final DataTable dataTable;
	private HorizontalScrollView scrollView;

	private long lastActiveTime;

	public DataTable$ScrollPointChecker(DataTable dataTable, HorizontalScrollView scrollView){
		super();
		this.dataTable = dataTable;
		// Initialize the scroll view and latest acitve time.
		setScrollView(scrollView);
	}
	@Override
	public void run() {
		while (true) {
			// setScrollView resets this timer, extending the thread's life.
			if ((new Date().getTime() - lastActiveTime) < 5000) {
				if (dataTable.h_scrollView.getScrollX() != dataTable.header_hscrollView.getScrollX()) {
					Message m = new Message();
					m.obj = scrollView;
					// Synchronize the horizontal scroll views.
					m.what = 5;
					dataTable.uiHandler.sendMessage(m);
				}
			} else {
				break;
			}
			try {
				TimeUnit.MILLISECONDS.sleep(200);
			} catch (InterruptedException e) {
			}
		}
	}
	public void setScrollView(HorizontalScrollView scrollView){
		lastActiveTime = new Date().getTime();
		this.scrollView = scrollView;
	}
}
