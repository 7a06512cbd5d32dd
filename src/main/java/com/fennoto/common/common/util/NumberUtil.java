/*
 * Static helpers with no shared state: text formatting of prices, volumes, changes and times,
 * parsing that falls back to a default, and byte-array copying and big-endian decoding for the
 * wire frames. The percent and unit-volume helpers go through decimalFormat, so they round half up
 * and print "-" for values that are not finite.
 */
package com.fennoto.common.common.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import android.content.res.Resources;

import com.fennoto.common.market.service.GlobalUtil;

/**
 * Number, text and byte helpers shared by the quote and trade code. Both wire formats (SocketConn
 * and css/trade/rsaservice) write integers big-endian through intToByteArray/byteArrayToInt.
 */
public class NumberUtil {

	/** Rounds half up to accuracy decimals, no grouping: 1.005 with 2 gives "1.01". */
	public static String decimalFormat(double value, int accuracy) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return "-";
		}
		// BigDecimal.valueOf works from the double's shortest decimal text, so 1.005 rounds as the
		// decimal 1.005 and not as its slightly smaller binary value. toPlainString keeps very
		// large or very small values out of exponent notation.
		return BigDecimal.valueOf(value).setScale(accuracy, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * With unit, large volumes are scaled to 2 decimals with the language's unit (English K/M/B,
	 * simplified 万/亿, traditional 萬/億); without unit, a whole number with thousands commas.
	 */
	public static String volumeFormat(double value, int language, boolean unit) {
		if (!unit) {
			// Locale.US symbols fix the grouping separator to a comma whatever the device locale.
			// DecimalFormat's default rounding is half-even here, so 2.5 gives "2".
			return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
		}
		// The threshold is tested on the absolute value, so negatives get the same unit: -2500000
		// in English gives "-2.50M".
		double abs = Math.abs(value);
		if (language == GlobalUtil.ENGLISH) {
			if (abs >= 1e9) {
				return decimalFormat(value / 1e9, 2) + "B";
			} else if (abs >= 1e6) {
				return decimalFormat(value / 1e6, 2) + "M";
			} else if (abs >= 1e3) {
				return decimalFormat(value / 1e3, 2) + "K";
			}
		} else {
			boolean simple = language == GlobalUtil.SIMPLE_CHINESE;
			// The Chinese units step by 10^4 and 10^8. 123456789 gives "1.23" plus 亿/億, and 56789
			// gives "5.68" plus 万/萬.
			if (abs >= 1e8) {
				return decimalFormat(value / 1e8, 2) + (simple ? "亿" : "億");
			} else if (abs >= 1e4) {
				return decimalFormat(value / 1e4, 2) + (simple ? "万" : "萬");
			}
		}
		// Below the smallest unit, the value is rounded half up to a whole number: 999.5 in
		// English gives "1000", not "1.00K".
		return decimalFormat(value, 0);
	}

	public static String volumeFormat(String value, int language, boolean unit) {
		return volumeFormat(getDouble(value, 0), language, unit);
	}

	public static double getDouble(String value, double defaultValue) {
		try {
			// A null value throws on trim and a bad number throws on parse, and both are caught,
			// so any unparseable input yields defaultValue.
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int getInt(String value, int defaultValue, int radix) {
		try {
			return Integer.parseInt(value.trim(), radix);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** Drops trailing zeros after the point, and the point, keeping any unit: "1.50万" gives "1.5万". */
	public static String backPointZero(String value) {
		if (value == null) {
			return value;
		}
		int end = value.length();
		// Walks back over trailing characters that are neither digits nor a point, to split off
		// the unit before zeros are dropped. With "1.50万", end stops at 4, giving the number
		// "1.50" and the suffix "万".
		while (end > 0 && !Character.isDigit(value.charAt(end - 1)) && value.charAt(end - 1) != '.') {
			end--;
		}
		String number = value.substring(0, end);
		// Without a point the zeros are significant ("100" stays "100"), so the text is returned
		// unchanged.
		if (number.indexOf('.') < 0) {
			return value;
		}
		while (number.endsWith("0")) {
			number = number.substring(0, number.length() - 1);
		}
		// "2.00" loses both zeros and then the point, giving "2".
		if (number.endsWith(".")) {
			number = number.substring(0, number.length() - 1);
		}
		return number + value.substring(end);
	}

	/** Copies all of src into dest from destOffset. */
	public static void arrayCopy(byte[] src, byte[] dest, int destOffset) {
		System.arraycopy(src, 0, dest, destOffset, src.length);
	}

	/** Fills dest from src starting at srcOffset. */
	public static void subArray(byte[] src, byte[] dest, int srcOffset) {
		// At most dest.length bytes are copied, fewer when src ends first, and the rest of dest
		// keeps its old contents.
		System.arraycopy(src, srcOffset, dest, 0, Math.min(dest.length, src.length - srcOffset));
	}

	/** Big-endian: len bytes from offset, high byte first (2 bytes give 0..65535). */
	public static int byteArrayToInt(byte[] bytes, int offset, int len) {
		int value = 0;
		for (int i = 0; i < len; i++) {
			// Masking with 0xff stops a negative byte from sign-extending over the higher bytes,
			// so {0x01, 0xF4} gives 500. With len 4 the top bit becomes the sign bit.
			value = (value << 8) | (bytes[offset + i] & 0xff);
		}
		return value;
	}

	/** Big-endian: the low len bytes of value, high byte first. */
	public static byte[] intToByteArray(int value, int len) {
		byte[] bytes = new byte[len];
		for (int i = len - 1; i >= 0; i--) {
			// The cast keeps the low byte, so 500 with len 2 gives {0x01, 0xF4}. Bytes above len
			// are dropped: 70000 with len 2 keeps only 0x1170, which reads back as 4464.
			bytes[i] = (byte) value;
			value >>= 8;
		}
		return bytes;
	}

	/** An 8-byte big-endian IEEE 754 double at offset. */
	public static double byteToDouble(byte[] bytes, int offset) {
		long bits = 0;
		for (int i = 0; i < 8; i++) {
			bits = (bits << 8) | (bytes[offset + i] & 0xff);
		}
		return Double.longBitsToDouble(bits);
	}

	/** The text of bytes[start..end) in charset; empty when end is not after start. */
	public static String byteToString(byte[] bytes, int start, int end, String charset) {
		if (end <= start) {
			return "";
		}
		try {
			return new String(bytes, start, end - start, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform's default charset instead of
			// failing.
			return new String(bytes, start, end - start);
		}
	}

	/** bytes padded with zeros (or cut) to len. */
	public static byte[] fillBytesByZero(byte[] bytes, int len) {
		byte[] result = new byte[len];
		System.arraycopy(bytes, 0, result, 0, Math.min(bytes.length, len));
		return result;
	}

	/** The change, "+" when up: 10.5 against 10 with accuracy 2 gives "+0.50". */
	public static String getUpDown(double currentValue, double lastValue, int accuracy) {
		return BizCalculator.getUpDownString(currentValue, lastValue, accuracy);
	}

	/** The change rate in percent, "+" when up: 10.5 against 10 gives "+5.00%"; "-" without a last value. */
	public static String getDataExtent(double currentValue, double lastValue, int precision) {
		if (lastValue == 0) {
			return "-";
		}
		return BizCalculator.getUpDownExtentString(currentValue, lastValue, precision);
	}

	/** A ratio as a percent with 2 decimals, "+" when positive: 0.05 gives "+5.00%". */
	public static String getPercentString(double ratio) {
		if (Double.isNaN(ratio) || Double.isInfinite(ratio)) {
			return "-";
		}
		// Zero and negative ratios get no "+", and a negative keeps its own sign from the number:
		// -0.05 gives "-5.00%".
		return (ratio > 0 ? "+" : "") + decimalFormat(ratio * 100, 2) + "%";
	}

	/** HHMMSS as "HH:mm" (93000 gives "09:30"). */
	public static String timeFormat(int time) {
		return String.format("%02d:%02d", time / 10000, time / 100 % 100);
	}

	/** HHMMSS as "HH:mm:ss" (93005 gives "09:30:05"). */
	public static String getTimeFromStr(int time) {
		return String.format("%02d:%02d:%02d", time / 10000, time / 100 % 100, time % 100);
	}

	/**
	 * The US market state from the US Eastern time HHMMSS the quote carries: before 09:30 not
	 * yet open, to 16:00 trading, after that closed. Returns a string resource id.
	 */
	public static int getUSMarketStats(Resources res, double time) {
		String name;
		// The time is compared as an HHMMSS number, where 93000 is 09:30:00 and 160000 is
		// 16:00:00. Exactly 16:00:00 already counts as closed.
		if (time < 93000) {
			name = "maket_open_market";
		} else if (time < 160000) {
			name = "maket_trading_market";
		} else {
			name = "maket_over_market";
		}
		return GlobalUtil.getResourcesID(res, name, "string");
	}

	/** array without the entries at the comma-separated indexes (e.g. "3,2,1"). */
	public static String[] removeStringArrayIndex(String[] array, String indexes) {
		// removed marks each index once, and out-of-range or non-numeric entries are skipped, so
		// "1,1,x" on four entries leaves three.
		boolean[] removed = new boolean[array.length];
		int count = array.length;
		for (String index : indexes.split(",")) {
			int i = getInt(index, -1, 10);
			if (i >= 0 && i < array.length && !removed[i]) {
				removed[i] = true;
				count--;
			}
		}
		String[] result = new String[count];
		int n = 0;
		for (int i = 0; i < array.length; i++) {
			if (!removed[i]) {
				result[n++] = array[i];
			}
		}
		return result;
	}
}
