/*
 * Holds the string, icon and selected-icon resource IDs for one toolbar or menu entry, plus a
 * listener interface for taps. CustomizeMenu reads the string and icon IDs to build its grid and
 * reports taps through OnTabClickListener.
 */
package com.fennoto.common.common.component;

import java.util.ArrayList;

public class ToolBarMember
{
	private int iconResourceId;
	private int stringResourceID;
	private int selectedIconResourceId;
	/**
	 * Starts empty; the setter replaces the list by reference rather than copying it.
	 */
	private ArrayList toolBarMembers = new ArrayList();

	/**
	 * The argument order is string, then icon, then selected icon, which differs from the field
	 * order.
	 */
	public ToolBarMember(int stringResourceID, int iconResourceId,
			int selectedIconResourceId)
	{
		this.iconResourceId = iconResourceId;
		this.stringResourceID = stringResourceID;
		this.selectedIconResourceId = selectedIconResourceId;
	}

	public int getIconResourceId()
	{
		return iconResourceId;
	}

	public int getStringResourceID()
	{
		return stringResourceID;
	}

	public ArrayList getToolBarMembers()
	{
		return toolBarMembers;
	}

	public int getmSelectedIconResourceId()
	{
		return selectedIconResourceId;
	}

	public void setIconResourceId(int iconResourceId)
	{
		this.iconResourceId = iconResourceId;
	}

	public void setStringResouceId(int stringResourceID)
	{
		this.stringResourceID = stringResourceID;
	}

	public void setToolBarMembers(ArrayList toolBarMembers)
	{
		this.toolBarMembers = toolBarMembers;
	}

	public void setmSelectedIconResourceId(int selectedIconResourceId)
	{
		this.selectedIconResourceId = selectedIconResourceId;
	}

	public interface OnTabClickListener
	{
		/**
		 * CustomizeMenu passes the tapped entry's string resource ID here, not a position or text.
		 */
		public abstract void onTabClick(int tabName);
	}
}
