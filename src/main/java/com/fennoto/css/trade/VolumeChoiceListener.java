/*
 * Sets the quantity field from the quick-volume dialog. The choice is one lot, or a quarter, a
 * third, half or all of the maximum volume that getMaxVolumeText reports for the current code and
 * price.
 */
package com.fennoto.css.trade;

import android.content.DialogInterface;

import com.fennoto.common.common.util.NumberUtil;

final class VolumeChoiceListener implements DialogInterface.OnClickListener {

	final BuyOrSaleActivity activity;

	VolumeChoiceListener(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, final int which) {

		// The code is re-read from the edit and stored on the activity before it is used below.
		activity.stockCode = activity.stockCodeEdit.getText().toString().trim();

		String stockPriceStr = activity.stockPriceEdit.getText().toString();
		stockPriceStr = stockPriceStr.replaceAll(",", "").trim();

		// Nothing happens with an empty code or price, or when the price parses to 0. Commas are
		// stripped first, so "1,234.5" reads as 1234.5.
		if (!("".equals(activity.stockCode) || "".equals(stockPriceStr))) {
			double stockPrice = NumberUtil.getDouble(stockPriceStr, 0);
			if (stockPrice == 0)
				return;
			// Indexes outside 0 to 4 leave the field unchanged.
			switch (which) {
			case 0:// 1/1手
				// One lot is 100 for CNY, otherwise stockInfo.lotSize, or 0 when no stock is
				// loaded.
				if (activity.market.equals("CNY"))
					activity.stockNumberEdit.setText("100");
				else {
					if (activity.stockInfo != null)
						activity.stockNumberEdit.setText(String
								.valueOf(activity.stockInfo.lotSize));
					else
						activity.stockNumberEdit.setText("0");
				}
				break;
			// Cases 1 to 4 pass fractions 4, 3, 2 and 1 to getMaxVolumeText. When its comma-free
			// value is positive, the returned text is shown as it is, commas included; otherwise
			// the field shows 0.
			case 1:// 1/4可用
				if (NumberUtil.getDouble(
						activity.getMaxVolumeText(
								activity.stockCode, stockPrice,
								4, false)
								.replaceAll(",", ""), 0D) > 0)
					activity.stockNumberEdit.setText(activity.getMaxVolumeText(
							activity.stockCode, stockPrice,
							4, false));
				else
					activity.stockNumberEdit.setText("0");
				break;
			case 2:// 1/3可用
				if (NumberUtil.getDouble(
						activity.getMaxVolumeText(
								activity.stockCode, stockPrice,
								3, false)
								.replaceAll(",", ""), 0D) > 0)
					activity.stockNumberEdit.setText(activity.getMaxVolumeText(
							activity.stockCode, stockPrice,
							3, false));
				else
					activity.stockNumberEdit.setText("0");
				break;
			case 3:// 1/2可用
				if (NumberUtil.getDouble(
						activity.getMaxVolumeText(
								activity.stockCode, stockPrice,
								2, false)
								.replaceAll(",", ""), 0D) > 0)
					activity.stockNumberEdit.setText(activity.getMaxVolumeText(
							activity.stockCode, stockPrice,
							2, false));
				else
					activity.stockNumberEdit.setText("0");
				break;
			case 4:// 全部可用
				if (NumberUtil.getDouble(
						activity.getMaxVolumeText(
								activity.stockCode, stockPrice,
								1, false)
								.replaceAll(",", ""), 0D) > 0)
					activity.stockNumberEdit.setText(activity.getMaxVolumeText(
							activity.stockCode, stockPrice,
							1, false));
				else
					activity.stockNumberEdit.setText("0");
				break;
			}

		}

	}

}
