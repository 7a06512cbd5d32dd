/*
 * Builds a popup dialog that shows menu entries in a grid, built from a list of ToolBarMember
 * objects. The constructor copies each member's string and icon resource IDs into two parallel
 * arrays. createMenuDailog looks up the layout, style and view IDs by name through GlobalUtil,
 * fills the grid through getMenuAdapter, and sends taps back to the caller's OnTabClickListener.
 * getMenuAdapter adds one extra cancel cell after the members, so the grid always has one more
 * cell than the arrays. The built dialog is also stored in GlobalUtil.currDialog.
 */
package com.fennoto.common.common.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomizeMenu
{
	private View menuView;
	private GridView menuGrid;
	private Context context;
	Dialog menuDialog;
	private Resources res;
	/**
	 * Both arrays are filled from the same ToolBarMember at the same index, in list order, so a
	 * grid position maps straight back to a member.
	 */
	int[] menu_name_array;
	int[] menu_image_array;
	ToolBarMember.OnTabClickListener mOnTabClickListener = null;
	public CustomizeMenu(Context context, List<ToolBarMember> toolBarMembers, ToolBarMember.OnTabClickListener tabClickListener)
	{
		this.context = context;
		res = context.getResources();
		int size = toolBarMembers.size();
		menu_name_array = new int[size];
		menu_image_array = new int[size];
		for (int i=0; i<size; i++)
		{
			ToolBarMember tBM = toolBarMembers.get(i);
			menu_name_array[i] = tBM.getStringResourceID();
			menu_image_array[i] = tBM.getIconResourceId();
		}
		this.mOnTabClickListener = tabClickListener;
	}

	/**
	 * Each cell is a map with the icon resource ID under "itemImage" and the resolved text under
	 * "itemText", bound to the item_image and item_text views. menuImageArray must be at least as
	 * long as menuNameArray, or the loop throws.
	 */
	private SimpleAdapter getMenuAdapter(int[] menuNameArray, int[] menuImageArray)
	{
		ArrayList data = new ArrayList();
		for (int i = 0; i < menuNameArray.length; i++)
		{
			HashMap map = new HashMap();
			map.put("itemImage", menuImageArray[i]);
			map.put("itemText", res.getString(menuNameArray[i]));
			data.add(map);
		}
		// The cancel cell is added after the loop, so its position equals the member count (with
		// two members it is position 2). onItemClick relies on this position.
		HashMap map = new HashMap();
		map.put("itemImage", GlobalUtil.getResourcesID(res, "menu_quit", "drawable"));
		map.put("itemText", res.getString(GlobalUtil.getResourcesID(res, "key_cancel", "string")));
		data.add(map);
		SimpleAdapter simperAdapter = new SimpleAdapter(context, data, GlobalUtil.getResourcesID(res, "market_toolbar_item_menu", "layout"), new String[]
				{ "itemImage", "itemText" }, new int[]
				{ GlobalUtil.getResourcesID(res, "item_image", "id"), GlobalUtil.getResourcesID(res, "item_text", "id") });
		return simperAdapter;
	}
	
	public Dialog createMenuDailog()
	{
		LayoutInflater.from(context);
		menuView = View.inflate(context, GlobalUtil.getResourcesID(res, "market_toolbar_gridview_menu", "layout"), null);
		menuDialog = new Dialog(context,
				GlobalUtil.getResourcesID(res, "selectorDialog", "style"));
		menuDialog.setContentView(menuView);
		menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{
				// Pressing the menu key while the menu is open closes it; returning false leaves
				// the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_MENU)
				{
					dialog.dismiss();
				}
				return false;
			}
		});

		menuGrid = (GridView) menuView.findViewById(GlobalUtil
				.getResourcesID(res, "gridview", "id"));
		menuGrid.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The dialog is cancelled before dispatch for every tap, including the cancel
				// cell, so the listener runs with the menu already closing.
				menuDialog.cancel();
				// With two members, position 2 is the cancel cell and only closes the menu. Any
				// other position passes the member's string resource ID, not its index, to the
				// listener.
				if (menu_name_array.length == position)
				{
					// 最后一项是取消按钮，只关闭菜单
				}
				else
				{
					if(mOnTabClickListener != null) {
						mOnTabClickListener.onTabClick(menu_name_array[position]);
					}
				}
			}

		});
		// Storing the dialog globally lets code outside this class reach the menu currently shown.
		GlobalUtil.currDialog = menuDialog;
		return menuDialog;
	}
}
