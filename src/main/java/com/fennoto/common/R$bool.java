/*
 * Int IDs for seven boolean resources, 0x7f080000 to 0x7f080006; a field holds only the ID, and
 * the true or false value is read from the resources.
 */
package com.fennoto.common;

/**
 * bool用于控制Boolean标记
 */
public final class R$bool {
	public static final int is_more_broker = 0x7f080005;
	public static final int isshowadv=0x7f080002;
	public static final int isshowothermarket = 0x7f080000;
	public static final int isshowqqprice=0x7f080003;
	public static final int isshowusstockmarket = 0x7f080001;
	public static final int istrade=0x7f080004;
	public static final int marketortradelogin=0x7f080006;
	
	
}
