package com.fennoto.common.common.component;

/**
 * Provide outer programs a cell info instance of which can expose the row id
 * and the column index. Used as a key in the maps and lists of the table.
 */
public class DataTable$Cell {
	private int colIndex;
	/**
	 * Package-visible, so the table code can read rowId directly.
	 */
	int rowId;

	public DataTable$Cell() {
	}

	public DataTable$Cell(int rowId, int colIndex) {
		this.rowId = rowId;
		this.colIndex = colIndex;
	}

	/**
	 * Equality uses row and column only. Cells built separately therefore match as map keys and in
	 * list lookups.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean flag = true;
		if (this == obj) {
			flag = true;
		} else if (obj == null) {
			flag = false;
		} else if (getClass() != obj.getClass()) {
			flag = false;
		} else {
			DataTable$Cell other = (DataTable$Cell) obj;
			if (colIndex != other.colIndex) {
				flag = false;
			} else if (rowId != other.rowId) {
				flag = false;
			}
		}
		return flag;
	}

	public int getColIndex() {
		return colIndex;
	}

	public int getRowId() {
		return rowId;
	}

	/**
	 * Kept consistent with equals so Cell works as a HashMap key.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + colIndex;
		result = prime * result + rowId;
		return result;
	}

	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
}
