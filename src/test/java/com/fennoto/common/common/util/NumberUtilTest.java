/*
 * Checks NumberUtil's byte conversions and display formatting, plus StringUtil.subNumber, by
 * comparing exact outputs for known inputs. The byte tests write values with intToByteArray and
 * arrayCopy, then read them back with byteArrayToInt at the same offset and width, so both
 * directions must agree on the byte order. The formatting tests pin the unit suffix chosen for
 * each GlobalUtil language constant, the rounding mode, and how signs and a zero base are shown.
 */
package com.fennoto.common.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

import com.fennoto.common.market.service.GlobalUtil;

public class NumberUtilTest {

	@Test
	public void intsAndDoublesAreBigEndianBothWays() {
		// protocol number 31303 as written by RsaPacketBuilder, read back as RSADataServiceImpl does
		byte[] two = NumberUtil.intToByteArray(31303, 2);
		// The high byte comes first, so index 0 holds the larger half of 31303.
		assertArrayEquals(new byte[] { 0x7a, 0x47 }, two);
		assertEquals(31303, NumberUtil.byteArrayToInt(two, 0, 2));
		// 50000 is above the signed short maximum of 32767, so getting 50000 back shows that
		// two-byte reads are unsigned.
		assertEquals(50000, NumberUtil.byteArrayToInt(NumberUtil.intToByteArray(50000, 2), 0, 2));
		// a frame length and a negative login result, at an offset
		byte[] frame = new byte[50];
		NumberUtil.arrayCopy(NumberUtil.intToByteArray(0x12345678, 4), frame, 0);
		NumberUtil.arrayCopy(NumberUtil.intToByteArray(-7, 4), frame, 42);
		// Index 0 holds 0x12, the most significant byte of 0x12345678, which confirms big-endian
		// writes.
		assertEquals(0x12, frame[0]);
		assertEquals(0x12345678, NumberUtil.byteArrayToInt(frame, 0, 4));
		// Offset 42 with width 4 reads bytes 42 to 45, and -7 comes back negative, so four-byte
		// reads keep the sign.
		assertEquals(-7, NumberUtil.byteArrayToInt(frame, 42, 4));
		// Two zero bytes put the double at offset 2, laid out as ByteBuffer's default big-endian
		// order writes it.
		byte[] d = ByteBuffer.allocate(10).putShort((short) 0).putDouble(1234.5).array();
		assertEquals(1234.5, NumberUtil.byteToDouble(d, 2), 0);
		// zero-terminated text as TradeMessage writes and reads it
		byte[] field = NumberUtil.fillBytesByZero("ab".getBytes(), 3);
		assertArrayEquals(new byte[] { 'a', 'b', 0 }, field);
		assertEquals("ab", NumberUtil.byteToString(field, 0, 2, "GBK"));
	}

	@Test
	public void volumeUnitsFollowTheLanguage() {
		assertEquals("12.35万", NumberUtil.volumeFormat(123456, GlobalUtil.SIMPLE_CHINESE, true));
		assertEquals("2.50億", NumberUtil.volumeFormat(2.5e8, GlobalUtil.TRADITIONAL_CHINESE, true));
		assertEquals("123.46K", NumberUtil.volumeFormat(123456, GlobalUtil.ENGLISH, true));
		// 9999 gets no unit and no decimals, while 123456 becomes 12.35 in the ten-thousand unit.
		assertEquals("9999", NumberUtil.volumeFormat(9999, GlobalUtil.SIMPLE_CHINESE, true));
		assertEquals("1,234,567", NumberUtil.volumeFormat(1234567, GlobalUtil.SIMPLE_CHINESE, false));
		assertEquals("2.5亿", NumberUtil.backPointZero(NumberUtil.volumeFormat(2.5e8, GlobalUtil.SIMPLE_CHINESE, true)));
		assertEquals("3", NumberUtil.backPointZero("3.00"));
		assertEquals("100", NumberUtil.backPointZero("100"));
		// the price screens cut a figure to its display width; a point at the cut goes, no digit moves
		assertEquals("65401億", StringUtil.subNumber(NumberUtil.volumeFormat(6540191e6, GlobalUtil.TRADITIONAL_CHINESE, true), 7));
		// This is truncation: rounding 123.456 to one decimal would give 123.5.
		assertEquals("123.4", StringUtil.subNumber("123.456", 5));
		assertEquals("", StringUtil.subNumber("", 7));
	}

	@Test
	public void pricesRoundHalfUpAndChangesCarryTheirSign() {
		// The double nearest 1.005 lies just below it, yet the result is 1.01, so the rounding
		// sees the value as written.
		assertEquals("1.01", NumberUtil.decimalFormat(1.005, 2));
		assertEquals("0.000", NumberUtil.decimalFormat(-0.0001, 3));
		// Half-up gives 3 here, where half-even would give 2.
		assertEquals("3", NumberUtil.decimalFormat(2.5, 0));
		assertEquals("+0.50", NumberUtil.getUpDown(10.5, 10, 2));
		assertEquals("-0.50", NumberUtil.getUpDown(9.5, 10, 2));
		// (10.5 - 10) / 10 = 0.05, shown as a signed percentage.
		assertEquals("+5.00%", NumberUtil.getDataExtent(10.5, 10, 2));
		assertEquals("-5.00%", NumberUtil.getDataExtent(9.5, 10, 2));
		// A zero base price gives "-" instead of a division by zero.
		assertEquals("-", NumberUtil.getDataExtent(9.5, 0, 2));
		assertEquals("-5.00%", NumberUtil.getPercentString(-0.05));
	}

	@Test
	public void timesAndArrayTrims() {
		assertEquals("09:30:05", NumberUtil.getTimeFromStr(93005));
		assertEquals("16:00", NumberUtil.timeFormat(160000));
		assertArrayEquals(new String[] { "E", "N" },
				NumberUtil.removeStringArrayIndex(new String[] { "E", "A", "B", "C", "N" }, "3,2,1"));
		assertEquals(7709, NumberUtil.getInt(" 7709", 0, 10));
		// Text that cannot be parsed yields the default; a leading space does not prevent parsing.
		assertEquals(-1, NumberUtil.getInt("x", -1, 10));
	}
}
