package com.fennoto.common.common.component;

import java.io.Serializable;

/**
 * Used to save the row data, split into the parts of the first and the
 * second table.
 */
class DataTable$RowData implements Serializable {
	/**
	 * Needed because RowData is put into a Bundle as Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public CharSequence[] firstTableRowData;

	public int rowId;

	public CharSequence[] secondTableRowData;
	
	/**
	 * A reference back to the table that parsed this row.
	 */
	final DataTable dataTable;

	public DataTable$RowData(DataTable dataTable, int rowId) {
		this.dataTable = dataTable;
		this.rowId = rowId;
	}
}
