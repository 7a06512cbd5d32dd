package com.fennoto.common.common.component;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableRow;

/**
 * Selects the touched row and reports a row click when the finger is lifted,
 * unless the finger has moved more than 20 pixels vertically.
 */
class DataTable$OnRowTouchListener implements View.OnTouchListener {
	final DataTable dataTable;
	private Point touchedPoint;

	private boolean isMoved;

	DataTable$OnRowTouchListener(DataTable dataTable) {
		this.dataTable = dataTable;
		touchedPoint = new Point();
		isMoved = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		TableRow row = (TableRow) v;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Records the scroll start for the slide report made by the vertical checker.
			dataTable.beginScrollY = dataTable.v_scrollView.getScrollY();
			touchedPoint.x = x;
			touchedPoint.y = y;
			int newSelectedRow = row.getId();
			// Selection happens on finger down, before any move, so a slide also selects the row
			// under the finger.
			if (dataTable.selectedRowId != newSelectedRow) {
				dataTable.setSelectedRow(newSelectedRow);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isMoved) {
				// After a move, a release within 20 pixels of the start still counts as a click.
				if (y - touchedPoint.y <= 20 && touchedPoint.y - y <= 20) {
					dataTable.onRowClick(row.getId());
				}
				isMoved = false;
			} else {
				dataTable.onRowClick(row.getId());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			isMoved = true;
			if (dataTable.vScrollSlideListener != null) {
				dataTable.vScrollSlideListener.onSlideMoving();
			}
			break;
		default:
			break;
		}
		// Returns true so the row receives the rest of the gesture.
		return true;
	}

}
