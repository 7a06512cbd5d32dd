package com.fennoto.common.common.component;

import android.view.MotionEvent;
import android.view.View;

/**
 * When the rows make vertical slide motion, this listener can judge whether
 * the slide is end or not.
 */
class DataTable$VScrollOnTouchListener implements View.OnTouchListener {
	final DataTable dataTable;
	
	DataTable$VScrollOnTouchListener(DataTable dataTable){
		this.dataTable = dataTable;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dataTable.vScrollSlideListener != null) {
				// Only one checker runs at a time. Releases while it is alive are ignored.
				if (dataTable.vScrollChecher == null || !dataTable.vScrollChecher.isAlive()) {
					dataTable.vScrollChecher = new DataTable$VScrollChecher(dataTable, dataTable.v_scrollView);
					dataTable.vScrollChecher.start();
				}
			}
			break;
		default:
			break;
		}
		// Returns false so the ScrollView still handles the touch.
		return false;
	}
}
