/*
 * Static string helpers with no shared state: removing spaces and tabs, reformatting eight-digit
 * dates, looking up a display value by key in parallel arrays, hex MD5 digests, checking codes of
 * the form E plus digits, trimming numeric strings to a display width, and clamped substrings.
 */
package com.fennoto.common.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {
	
	/**
	 * 去除字符串中空格和制表符
	 * @param str
	 */
	public static String delBlank(String str){
		StringBuffer buffer = new StringBuffer(); 
		// Only the ASCII space and tab are removed; newlines and other whitespace stay, and a null
		// str throws.
		for(int i=0 ; i < str.length(); i++){
			String s = str.substring(i, i+1);
			if( !s.equals(" ") && !s.equals("\t")){
				buffer.append(s); 
			}
		}
		return buffer.toString();
	}
	
	/**
	 * 格式化日期
	 * @param date yyyyMMdd
	 * @param showYear
	 * @return yyyy/MM/dd 或 MM/dd
	 */
	public static String formatDate(String date, boolean showYear){
		try{
			// The trim applies only to this check; null or "0" means no date and yields an empty
			// string.
			if(date==null||"0".equals(date.trim())){
				return "";
			}
			if(showYear){
				// Input shorter than eight characters throws in substring and the catch returns an
				// empty string; "12345678" gives "1234/56/78".
				return date.substring(0, 4)+"/"+date.substring(4, 6)+"/"+date.substring(6, 8);
			}
			return date.substring(4, 6)+"/"+date.substring(6, 8);
		}catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}


	/**
	 * 获取键值对的值
	 * @param selectKeys 键值对的键数组
	 * @param selectValues 键值对的值的数组
	 * @param key 要查询的键
	 */
	public static String getDisplayValue(CharSequence[] selectKeys, CharSequence[] selectValues, String key) {
		// The key itself is returned when an array is null, the lengths differ, or nothing
		// matches; with duplicate keys the first match wins.
		String displayValue = key;
		if (selectKeys != null && selectValues != null && selectKeys.length == selectValues.length 
				&& key != null) {
			for (int i = 0; i < selectKeys.length; i++) {
				if (key.equals(selectKeys[i].toString())) {
					displayValue = selectValues[i].toString();
					break;
				}
			}
		}
		return displayValue;
	}
	
	/**
	 * 获取字符串的MD5码
	 * @param info
	 */
	public static String getMD5Str(String info) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(info.getBytes());
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		}catch (Exception e) {
			// Any other failure, such as a null info, is only printed, so the digest below is of
			// empty input.
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// Each byte is masked to 0..255 and zero-padded to two hex digits, giving 32 lowercase
			// characters; byte 0x0A becomes "0a".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.toString();
	}
	
	/**
	 * True for "E" followed by zero or more ASCII digits, so "E" alone passes while "e1" and "E1A"
	 * fail.
	 */
	public static boolean isTradeStock(String code) {
		if(code==null||code.length()==0||!code.startsWith("E")){
			return false;
		}
		for(int i=1;i<code.length();i++){
			char ch=code.charAt(i);
			if(ch<'0'||ch>'9'){
				return false;
			}
		}
		return true;
	}
	
	
	// 截小数位数, 数字不显示小数点
	/**
	 * 获取需要显示的数字串
	 * @param str
	 * @param start 显示长度
	 */
	public static String subNumber(String str, int start) {
		if (str == null || str.length() == 0) {
			str = "";
		} else {
			char chLast = str.charAt(str.length() - 1);
			String strLast = "";
			int lastLen = 0;
			// A trailing non-numeric unit is set aside and appended again after trimming; it costs
			// one position, or two when its code is above 128.
			if (chLast == '.' || (chLast >= '0' && chLast <= '9')) {

			} else {
				strLast = strLast + chLast;
				if (chLast > 128) {// 不是数字的字符, 长度为2
					lastLen = 1;
					start--;
				} else {
					lastLen = 1;
				}
			}
			// Strings no longer than start come back unchanged, unit included.
			if (str.length() > start) {
				start = start - lastLen;
				StringBuffer strTemp = new StringBuffer();

				int iStop = 0;
				for (int i = 0; i < str.length(); i++) {
					// Cutting at or past position start happens only after a decimal point has been
					// seen, so digits before the point are never dropped; "123.456" with start 5
					// gives "123.4".
					if (iStop != 0 && i >= start) {
						break;
					}
					char ch = str.charAt(i);

					// Digits and signs are copied; characters other than these and '.' are
					// dropped.
					if ((ch >= '0') && (ch <= '9') || (ch == '-') || (ch == '+')) {
						strTemp.append(ch);
					} else if (ch == '.') {
						// The point is dropped when it would fall at the last kept position, so
						// "12.34" with start 3 gives "12".
						if (i < start - 1) {
							strTemp.append(ch);
						}
						iStop = 1;
					}

				}
				str = strTemp.append(strLast).toString();
			}
		}
		return str;
	}
	
	
	/**
	 * Copies from start to end, clamping end to the length; a start past the length returns str
	 * whole, and null becomes empty.
	 */
	public static String subString(String str, int start, int end) {
		if (str == null) {
			str = "";
		} else {
			if (str.length() >= start) {
				if (str.length() <= end) {
					str = str.substring(start, str.length());
				}else{
					str = str.substring(start, end);
				}
			}
		}
		return str;
	}
}
