/*
 * Has only the Context constructor, so it can be created in code but not inflated from XML.
 */
package com.fennoto.common.common.component;

import android.content.Context;
import android.widget.ViewFlipper;

/** The LED ticker's flipper (BaseActivity). */
public class MyViewFlipper extends ViewFlipper {

	public MyViewFlipper(Context context) {
		super(context);
	}
}
