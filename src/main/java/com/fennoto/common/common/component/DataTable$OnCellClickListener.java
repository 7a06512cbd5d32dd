package com.fennoto.common.common.component;

import android.widget.TextView;

/**
 * The interface is designed to response the data cell's click event.
 * Through the "setClickableCells(List)" method, you can appoint which cells
 * you want to response the "onClick" event, and register this interface to
 * receive it.
 */
public interface DataTable$OnCellClickListener {
	/**
	 * This method will be called when any of cells registered will be
	 * clicked by user after you call the method "setOnCellClickListener()".
	 */
	void onClick(TextView cellView, DataTable$Cell cell);
}
