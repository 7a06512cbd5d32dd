/*
 * Steps through the items of a ListRecord passed in the launching Intent, one item at a time.
 * Swiping left moves to the next item and swiping right to the previous one. Each step changes
 * index and calls reload; at either end a short toast appears and nothing reloads.
 */
package com.fennoto.css.trade;

import android.os.Bundle;
import android.widget.Toast;

import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.ListRecord;

/**
 * 这个Activity指向一条一条的数据
 */
public abstract class DetailTemplateActivity extends AbstractDetailTemplate {
	/**
	 * 取到的ListData
	 */
	protected ListRecord model;
	/**
	 * 数据在ListData中的序号
	 */
	protected int index;

	/**
	 * 返回当前序号对应的数据，越界时返回null
	 */
	@Override
	public final Object getCurrentItem() {
		// Out-of-range index gives null; e.g. with 3 items, index 3 or -1 gives null.
		if (model == null || model.getItems().size() <= index || index < 0)
			return null;
		return model.getItems().get(index);
	}

	/**
	 * 下页
	 */
	@Override
	protected final void showNext() {
		if (index < model.getItems().size() - 1) {
			index++;
			reload();
		} else {
			Toast.makeText(this, GlobalUtil.getResourcesID(res, "trade_no_next_msg", "string"), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 前页
	 */
	@Override
	protected final void showPrevious() {
		if (index > 0) {
			index--;
			reload();
		} else {
			Toast.makeText(this, GlobalUtil.getResourcesID(res, "trade_no_previous_msg", "string"), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected final void onSwipeLeft() {
		showNext();
	}

	@Override
	protected final void onSwipeRight() {
		showPrevious();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void onResume() {
		// Read before super.onResume so rows and the load use it; each resume resets index to the
		// Intent's value.
		model = (ListRecord) this.getIntent().getExtras().getSerializable("model");
		index = this.getIntent().getExtras().getInt("index");
		
		super.onResume();

	}

}
