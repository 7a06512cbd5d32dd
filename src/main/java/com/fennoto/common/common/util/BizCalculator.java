/*
 * Static helpers for quote figures: buy and sell shares of order-book volume, a holding's share of
 * a total, the price step above or below a price, profit or loss rate, and signed change values
 * and strings. Invalid input gives -1 from the ratio and profit methods and 0 from the change
 * methods. String forms are formatted through NumberUtil.decimalFormat.
 */
package com.fennoto.common.common.util;

import com.fennoto.common.market.model.StockPriceChildren;

public class BizCalculator {

	public BizCalculator() {
	}

	/**
	 * Divides one side by the combined volume, so buy 300 and sell 100 with returnBuy true gives
	 * 0.75. Returns -1 if either side is negative or both are zero.
	 */
	public static double getCommissionRatio(final double buyVolume,
			final double sellVolume, boolean returnBuy) {
		double ret = -1;
		double volumes = buyVolume + sellVolume;
		if (buyVolume < 0 || sellVolume < 0 || volumes == 0) {
			return ret;
		} else {
			if (returnBuy) {
				ret = buyVolume / volumes;
			} else {
				ret = sellVolume / volumes;
			}
		}
		return ret;
	}

	public static double getCommissionRatio_10(StockPriceChildren bidAsk,
			boolean getBuyRatio) {
		// Starting the sum at 0.0 makes every addition in the chain run in double arithmetic,
		// whatever numeric type the fields have.
		final double buyVolume =
				0.0 + bidAsk.buyVolume + bidAsk.buyVolume2 + bidAsk.buyVolume3
						+ bidAsk.buyVolume4 + bidAsk.buyVolume5
						+ bidAsk.buyVolume6 + bidAsk.buyVolume7
						+ bidAsk.buyVolume8 + bidAsk.buyVolume9
						+ bidAsk.buyVolume10;
		final double sellVolume = 0.0 + bidAsk.sellVolume + bidAsk.sellVolume2
				+ bidAsk.sellVolume3 + bidAsk.sellVolume4 + bidAsk.sellVolume5
				+ bidAsk.sellVolume6 + bidAsk.sellVolume7 + bidAsk.sellVolume8
				+ bidAsk.sellVolume9 + bidAsk.sellVolume10;

		return getCommissionRatio(buyVolume, sellVolume, getBuyRatio);
	}

	public static double getCommissionRatio_5(StockPriceChildren bidAsk,
			boolean getBuyRatio) {
		// Same as the ten-level version but only sums the first five levels on each side.
		final double buyVolume = 0.0 + bidAsk.buyVolume + bidAsk.buyVolume2
				+ bidAsk.buyVolume3 + bidAsk.buyVolume4 + bidAsk.buyVolume5;
		final double sellVolume = 0.0 + bidAsk.sellVolume + bidAsk.sellVolume2
				+ bidAsk.sellVolume3 + bidAsk.sellVolume4 + bidAsk.sellVolume5;

		return getCommissionRatio(buyVolume, sellVolume, getBuyRatio);
	}

	public static double getPositionRatio(final double partValue,
			final double totalValue) {
		// 25 of 200 gives 0.125. A total of zero or less, or a negative part, gives -1.
		return !(totalValue <= 0) && !(partValue < 0) ? partValue / totalValue
				: -1;
	}

	public static String getPositionRatioString(final double partValue,
			final double totalValue, int precision) {
		double positionRatio = getPositionRatio(partValue, totalValue);
		// The -1 marker is compared exactly. For 25 of 200, 12.5 is formatted to the given
		// precision and "%" is appended; invalid input gives an empty string.
		if (positionRatio != -1) {
			String precisionPositionRatio = NumberUtil.decimalFormat(
					positionRatio * 100, precision);
			return precisionPositionRatio + "%";
		}
		return "";
	}

	/**
	 * Upper bounds are inclusive, so a price of exactly 10.0 steps down by 0.01 but up by 0.02 in
	 * getPriceUpDiff. Negative prices fall in the first band. Only NaN fails every test and
	 * reaches the 0.0 branch.
	 */
	public static double getPriceDownDiff(double price) {
		if (price <= 0.25) {
			return 0.001;
		} else if (price > 0.25 && price <= 0.5) {
			return 0.005;
		} else if (price > 0.5 && price <= 10.0) {
			return 0.01;
		} else if (price > 10.0 && price <= 20.0) {
			return 0.02;
		} else if (price > 20.0 && price <= 100.0) {
			return 0.05;
		} else if (price > 100.0 && price <= 200.0) {
			return 0.1;
		} else if (price > 200.0 && price <= 500.0) {
			return 0.2;
		} else if (price > 500.0 && price <= 1000.0) {
			return 0.5;
		} else if (price > 1000.0 && price <= 2000.0) {
			return 1.0;
		} else if (price > 2000.0 && price <= 5000.0) {
			return 2.0;
		} else if (price > 5000.0) {
			return 5.0;
		} else {
			return 0.0;
		}
	}

	public static double getPriceUpDiff(double price) {
		// Lower bounds are inclusive here, so 0.25 steps up by 0.005 while getPriceDownDiff gives
		// 0.001 at the same price.
		if (price < 0.25) {
			return 0.001;
		} else if (price >= 0.25 && price < 0.5) {
			return 0.005;
		} else if (price >= 0.5 && price < 10.0) {
			return 0.01;
		} else if (price >= 10.0 && price < 20.0) {
			return 0.02;
		} else if (price >= 20.0 && price < 100.0) {
			return 0.05;
		} else if (price >= 100.0 && price < 200.0) {
			return 0.1;
		} else if (price >= 200.0 && price < 500.0) {
			return 0.2;
		} else if (price >= 500.0 && price < 1000.0) {
			return 0.5;
		} else if (price >= 1000.0 && price < 2000.0) {
			return 1.0;
		} else if (price >= 2000.0 && price < 5000.0) {
			return 2.0;
		} else if (price >= 5000.0) {
			return 5.0;
		} else {
			return 0.0;
		}
	}

	public static double getProfitLossRate(final double newPrice,
			final double oldPrice) {
		double ret = -1;
		// New 11 against old 10 gives 0.1. Because newPrice must be positive, any valid result is
		// above -1, so -1 only ever marks bad input.
		if ((newPrice > 0) && (oldPrice > 0)) {
			ret = (newPrice - oldPrice) / oldPrice;
		}
		return ret;
	}

	public static double getUpDown(double currentValue, double lastValue) {
		double v = 0;
		// If either value is zero, the result stays 0 rather than a difference.
		if ((currentValue != 0) && (lastValue != 0)) {
			v = currentValue - lastValue;
		}
		return v;
	}

	public static double getUpDownExtent(double currentValue, double lastValue) {
		double v = 0;
		if ((currentValue != 0) && (lastValue != 0)) {
			// Relative to lastValue: 105 against 100 gives 0.05, which the string form shows as 5
			// at the requested precision.
			v = (currentValue - lastValue) / lastValue;
		}
		return v;
	}

	public static String getUpDownExtentString(final double currentValue,
			final double lastValue, final int precision) {
		double upDownExtentRatio = getUpDownExtent(currentValue, lastValue);
		String precisionUpdownExtentRatio = NumberUtil.decimalFormat(
				upDownExtentRatio * 100, precision);
		// Only positive values get a "+" prefix; zero and negative results are left as the
		// formatter returns them.
		if (upDownExtentRatio > 0) {
			precisionUpdownExtentRatio = "+" + precisionUpdownExtentRatio;
		} else {
			precisionUpdownExtentRatio = "" + precisionUpdownExtentRatio;
		}
		return precisionUpdownExtentRatio + "%";
	}

	public static String getUpDownString(double currentValue, double lastValue,
			int precision) {
		double updown = getUpDown(currentValue, lastValue);
		String precisionUpdown = NumberUtil.decimalFormat(updown, precision);
		// Same sign rule as the percentage form, but the plain difference is formatted and no "%"
		// is added.
		if (updown > 0) {
			precisionUpdown = "+" + precisionUpdown;
		} else {
			precisionUpdown = "" + precisionUpdown;
		}
		return precisionUpdown;
	}

}
