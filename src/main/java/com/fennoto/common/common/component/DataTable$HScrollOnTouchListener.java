package com.fennoto.common.common.component;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Keeps the horizontal scroll views of the header and of the data in sync
 * while the user slides horizontally.
 */
class DataTable$HScrollOnTouchListener implements View.OnTouchListener {
	final DataTable dataTable;
	/** The scroll view this listener is attached to. */
	private HorizontalScrollView scrollView;

	public DataTable$HScrollOnTouchListener(DataTable dataTable, HorizontalScrollView scrollView) {
		this.dataTable = dataTable;
		this.scrollView = scrollView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The checker thread is started or refreshed only when the finger lifts, because a fling
		// keeps scrolling after that.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dataTable.scrollPointChecker == null) {
				dataTable.scrollPointChecker = new DataTable$ScrollPointChecker(dataTable, scrollView);
				dataTable.scrollPointChecker.start();
			} else {
				// A live checker has its timer refreshed instead of a second thread being started.
				if (dataTable.scrollPointChecker.isAlive()) {
					dataTable.scrollPointChecker.setScrollView(scrollView);
				} else {
					dataTable.scrollPointChecker = new DataTable$ScrollPointChecker(dataTable, scrollView);
					dataTable.scrollPointChecker.start();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Keeps the other view aligned during the drag itself.
			dataTable.synchronizeHScrollViews(scrollView);
			break;
		default:
			break;
		}
		// Returns false so the scroll view still scrolls.
		return false;
	}
}
