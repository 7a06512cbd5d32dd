/*
 * Holds int IDs for sixteen custom attributes, each value from 0x7f010000 to 0x7f01000f used once.
 * The first fifteen, taken in value order, are the same numbers stored in R$styleable.DataTable,
 * and type is the single entry of R$styleable.toolbarstyle, so a renumbered ID here has to be
 * matched there.
 */
package com.fennoto.common;

/**
 * attr用于自定义属性
 */
public final class R$attr {
	public static final int baseColIndexArray=0x7f010005;
    public static final int colWidthArray=0x7f010004;
    public static final int dataFontSize=0x7f010008;
    public static final int firstTableDataGravity=0x7f01000d;
    public static final int headerBackgroud=0x7f010009;
    public static final int headerFgColor=0x7f010006;
    public static final int headerFontSize=0x7f010007;
    public static final int headerTitles=0x7f010003;
    public static final int isAutoSelectedFirstRow=0x7f010000;
    public static final int isRowCompact=0x7f010002;
    public static final int secondTableDataGravity=0x7f01000e;
    public static final int selectedRowBgColor=0x7f01000a;
    public static final int showRowSeparator=0x7f010001;
    public static final int type=0x7f01000f;
    public static final int unselectedEvenRowBgColor=0x7f01000c;
    public static final int unselectedOddRowBgColor=0x7f01000b;

}
