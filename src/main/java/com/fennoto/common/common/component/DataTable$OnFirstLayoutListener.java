package com.fennoto.common.common.component;

/**
 * The interface is registered to listen to the first appearance on showing
 * this table view.
 */
public interface DataTable$OnFirstLayoutListener {
	/**
	 * This method is called after the first layout.
	 */
	void onFirstLayout(int visibleRows, int firstRow, int lastRow);
}
