package com.fennoto.common.common.component;

/**
 * Listener for the vertical sliding of the table rows.
 */
public interface DataTable$OnVScrollSlideListener {
	/**
	 * Execute the jobs which you want to do, when user slide the table
	 * stopped finger.
	 * @param newFirstVisibleRow
	 *            First row id of current page.
	 * @param newPageVisibleRows
	 *            Current page total row count.
	 * @param oldFirstVisibleRow
	 *            First row id of last page.
	 * @param oldPageVisibleRows
	 *            Last page total row count.
	 */
	void onSlideStopped(int newFirstVisibleRow, int newPageVisibleRows,
						int oldFirstVisibleRow, int oldPageVisibleRows);

	/**
	 * When the table is being slide vertically, execute the operations you
	 * recorded yourself.
	 */
	void onSlideMoving();
}
