/*
 * Switches the price controls when the trade type spinner changes. For positions that isAoPosition
 * accepts, the price is cleared and the price edit, picker and +/- buttons are disabled. Max and
 * total then show "- -" and focus moves to the quantity field. Any other position re-enables the
 * price controls without restoring the cleared values.
 */
package com.fennoto.css.trade;

import android.view.View;
import android.widget.AdapterView;

final class OrderTypeSelectListener implements AdapterView.OnItemSelectedListener {

	final BuyOrSaleActivity activity;

	OrderTypeSelectListener(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		if (!BuyOrSaleActivity.isAoPosition(this.activity, pos)) {
			this.activity.stockPriceEdit.setEnabled(true);
			this.activity.priceButton.setEnabled(true);
			this.activity.addButton.setEnabled(true);
			this.activity.subtractButton.setEnabled(true);
		} else {
			this.activity.stockPriceEdit.setText("");
			this.activity.stockPriceEdit.setEnabled(false);
			this.activity.priceButton.setText("...");
			this.activity.priceButton.setEnabled(false);
			this.activity.addButton.setEnabled(false);
			this.activity.subtractButton.setEnabled(false);
			this.activity.maxView.setText("- -");
			this.activity.totalView.setText("- -");
			this.activity.stockNumberEdit.requestFocus();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {
	}

}
