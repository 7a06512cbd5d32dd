package com.fennoto.common.common.component;

/**
 * The interface is designed to response the row click event. The method
 * "onRowClick(int)" will be triggered after the row selected change. So you
 * can get the current selected row id through the method.
 * 
 * @see DataTable$OnCellClickListener
 */
public interface DataTable$OnRowClickListener {
	/**
	 * Called after the touched row has been selected.
	 */
	void onRowClick(int rowId);
}
