package com.fennoto.common.common.component;

import android.graphics.drawable.Drawable;

/** This class to applicant to modify the cell style in this table. */
public class DataTable$CellStyle {
	/** Marks that no background resource is set. */
	public static final int NONE_BG_RES_ID = -1;

	/**
	 * Set by the constructors: true only for those that take foreground colors.
	 */
	private boolean isSupportFgColorChange = false;

	private int unselectedBgResId = -1;

	private int selectedBgResId = -1;

	/**
	 * The default -1 is opaque white as an ARGB int. It is used only when isSupportFgColorChange
	 * is true.
	 */
	private int unselectedFgColor = -1;

	private int selectedFgColor = -1;
	
	/**
	 * When set, a drawable takes precedence over the resource id for the same state.
	 */
	private Drawable unselectedBgDrawable;
	
	private Drawable selectedBgDrawable;

	/**
	 * Set the cell's background style.
	 * 
	 * @param unselectedBgResId
	 *            Ensure that the value is legal after using
	 *            "R.drawable.xxx" to construct this instance.
	 * @param selectedBgResId
	 *            Ensure that the value is legal after using
	 *            "R.drawable.xxx" to construct this instance.
	 */
	public DataTable$CellStyle(int unselectedBgResId, int selectedBgResId) {
		this.unselectedBgResId = unselectedBgResId;
		this.selectedBgResId = selectedBgResId;
		this.isSupportFgColorChange = false;
	}

	/**
	 * Construct a table style.
	 * 
	 * @param unselectedBgResId
	 *            Ensure that the value is legal after using
	 *            "R.drawable.xxx" to construct this instance.
	 * @param selectedBgResId
	 *            Ensure that the value is legal after using
	 *            "R.drawable.xxx" to construct this instance.
	 * @param unselectedFgColor
	 *            The unselected cell's foreground color.
	 * @param selectedFgColor
	 *            The selected cell's foreground color.
	 */
	public DataTable$CellStyle(int unselectedBgResId, int selectedBgResId,
			int unselectedFgColor, int selectedFgColor) {
		this.unselectedBgResId = unselectedBgResId;
		this.selectedBgResId = selectedBgResId;
		this.unselectedFgColor = unselectedFgColor;
		this.selectedFgColor = selectedFgColor;
		this.isSupportFgColorChange = true;
	}

	/**
	 * Set the cell's background style.
	 * 
	 * @param unselectedBgDrawable
	 *            The customized drawable which you want to apply to the table cells.
	 * @param selectedBgDrawable
	 *            The customized drawable which you want to apply to the table cells.
	 */
	public DataTable$CellStyle(Drawable unselectedBgDrawable, Drawable selectedBgDrawable) {
		this.unselectedBgDrawable = unselectedBgDrawable;
		this.selectedBgDrawable = selectedBgDrawable;
		this.isSupportFgColorChange = false;
	}

	/**
	 * Construct a table style.
	 * 
	 * @param unselectedBgDrawable
	 *            The unselected cell's background drawable.
	 * @param selectedBgDrawable
	 *            The selected cell's background drawable.
	 * @param unselectedFgColor
	 *            The unselected cell's foreground color.
	 * @param selectedFgColor
	 *            The selected cell's foreground color.
	 */
	public DataTable$CellStyle(Drawable unselectedBgDrawable, Drawable selectedBgDrawable,
			int unselectedFgColor, int selectedFgColor) {
		this.unselectedBgDrawable = unselectedBgDrawable;
		this.selectedBgDrawable = selectedBgDrawable;
		this.unselectedFgColor = unselectedFgColor;
		this.selectedFgColor = selectedFgColor;
		this.isSupportFgColorChange = true;
	}
	
	public Drawable getSelectedBgDrawable() {
		return selectedBgDrawable;
	}

	public int getSelectedBgResId() {
		return selectedBgResId;
	}

	public int getSelectedFgColor() {
		return selectedFgColor;
	}

	public Drawable getUnselectedBgDrawable() {
		return unselectedBgDrawable;
	}

	public int getUnselectedBgResId() {
		return unselectedBgResId;
	}

	public int getUnselectedFgColor() {
		return unselectedFgColor;
	}

	public boolean isSupportFgColorChange() {
		return isSupportFgColorChange;
	}

	public void setSelectedBgDrawable(Drawable selectedBgDrawable) {
		this.selectedBgDrawable = selectedBgDrawable;
	}
	
	public void setSelectedBgResId(int selectedBgResId) {
		this.selectedBgResId = selectedBgResId;
	}

	public void setSelectedFgColor(int selectedFgColor) {
		this.selectedFgColor = selectedFgColor;
	}

	public void setSupportFgColorChange(boolean isSupportFgColorChange) {
		this.isSupportFgColorChange = isSupportFgColorChange;
	}

	public void setUnselectedBgDrawable(Drawable unselectedBgDrawable) {
		this.unselectedBgDrawable = unselectedBgDrawable;
	}
	
	public void setUnselectedBgResId(int unselectedBgResId) {
		this.unselectedBgResId = unselectedBgResId;
	}

	public void setUnselectedFgColor(int unselectedFgColor) {
		this.unselectedFgColor = unselectedFgColor;
	}
}
