/*
 * Fills a spinner from IconListItem entries, each pairing a title with either a drawable resource
 * ID or a decoded Bitmap. The two getIconList factories build those lists from parallel inputs and
 * return null when the inputs are null or differ in length. getView draws the closed spinner and
 * getDropDownView draws each list row; both use the market_icon_list_item layout. getDropDownView
 * also highlights the row at selectedIndex, which callers update through setSelectedIndex.
 */
package com.fennoto.common.market;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoto.common.market.service.GlobalUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for Spinner with icon
 * 
 */
public class IconAdapter extends ArrayAdapter {

	/**
	 * Class for each item in the adapter
	 * 
	 */
	public static class IconListItem {
		private final CharSequence mTitle;
		/**
		 * Stays 0 for items built from a Bitmap.
		 */
		private int mResource;
		/**
		 * Stays null for items built from a resource ID; when set, it takes precedence over
		 * mResource when drawing.
		 */
		private Bitmap mBitmap;

		public IconListItem(CharSequence title, int resource) {
			this.mResource = resource;
			this.mTitle = title;
		}
		
		public IconListItem(CharSequence title, Bitmap bitmap) {
			this.mBitmap = bitmap;
			this.mTitle = title;
		}
		
		public Bitmap getBitmap() {
			return mBitmap;
		}
		
		public int getResource() {
			return mResource;
		}

		public CharSequence getTitle() {
			return mTitle;
		}
	}

	/**
	 * The same list passed to super, read by position in both view methods.
	 */
	private List items;
	private LayoutInflater mInflater;
	/** Resources of this page */
	private Resources res;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedIndex is called.
	 */
	private int selectedIndex;

	public IconAdapter(final Context context, final List items) {
		super(context, GlobalUtil.getResourcesID(context.getResources(), "market_icon_list_item",
				"layout"), items);
		this.items = items;
		this.res = context.getResources();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 
	 * @param items  for display
	 * @param resources  such as R.drawable.icon
	 * @return List of IconAdapter.IconListItem
	 */
	@SuppressWarnings("unchecked")
	public static List getIconList(CharSequence[] items,
			int[] resources) {
		// Returns null, not an empty list, when either array is null or their lengths differ.
		List list = null;
		if (items == null || resources == null
				|| items.length != resources.length) {
			return list;
		}
		list = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			list.add(new IconListItem(items[i],resources[i]));
		}

		return list;
	}

	/**
	 * 
	 * @param items  for display
	 * @param images  encoded image data, one byte array per item
	 * @return List of IconAdapter.IconListItem
	 */
	@SuppressWarnings("unchecked")
	public static List getIconList(CharSequence[] items,
			List images) {
		List list = null;
		if (items == null || images == null
				|| items.length != images.size()) {
			return list;
		}
		list = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			// Each element must be a byte[]; any other type fails the cast with
			// ClassCastException.
			byte[] data = (byte[])images.get(i);
			// The bitmap is decoded here, once, when the list is built, not every time a view is
			// drawn.
			Bitmap bitmapImage = BitmapFactory.decodeStream(new ByteArrayInputStream(
					data));
			list.add(new IconListItem(items[i], bitmapImage));
		}

		return list;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(GlobalUtil.getResourcesID(res, "market_icon_list_item",
					"layout"), parent, false);
		}

		// highlight selected index
		if (position == selectedIndex) {
			convertView.setBackgroundResource(GlobalUtil.getResourcesID(res, "selectedbackground",
					"drawable"));
		} else {
			convertView.setBackgroundColor(Color.WHITE);
		}

		TextView title = (TextView) convertView.findViewById(GlobalUtil
				.getResourcesID(res, "Adapter_Label",
						"id"));
		title.setText(((IconListItem)items.get(position)).getTitle());

		ImageView image = (ImageView) convertView.findViewById(GlobalUtil
				.getResourcesID(res,
						"Adapter_Icon", "id"));
		IconListItem iconListItem = (IconListItem) items.get(position);
		// With no bitmap, the resource ID is used instead; for an item built from a Bitmap that ID
		// is 0.
		if (iconListItem.getBitmap() == null) {
			image.setImageResource(iconListItem.getResource());
		} else {
			image.setImageBitmap(iconListItem.getBitmap());
		}

		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(GlobalUtil.getResourcesID(res, "market_icon_list_item",
					"layout"), parent, false);
		}

		TextView title = (TextView) convertView.findViewById(GlobalUtil
				.getResourcesID(res, "Adapter_Label",
						"id"));
		title.setText(((IconListItem)items.get(position)).getTitle());

		ImageView image = (ImageView) convertView.findViewById(GlobalUtil
				.getResourcesID(res,
						"Adapter_Icon", "id"));
		IconListItem iconListItem = (IconListItem) items.get(position);
		if (iconListItem.getBitmap() == null) {
			image.setImageResource(iconListItem.getResource());
		} else {
			image.setImageBitmap(iconListItem.getBitmap());
		}

		return convertView;
	}
	
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
}
