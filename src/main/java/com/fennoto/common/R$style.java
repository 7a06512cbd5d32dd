/*
 * Int IDs for four style resources, 0x7f0b0000 to 0x7f0b0003, listed by name rather than value.
 */
package com.fennoto.common;

/**
 * style样式<br>
 */
public final class R$style {
	public static final int keyStyle=0x7f0b0003;
    public static final int marketKeyBoardButton=0x7f0b0001;
    public static final int selectorDialog=0x7f0b0000;
    public static final int tradeDownOrderDialog=0x7f0b0002;
}
