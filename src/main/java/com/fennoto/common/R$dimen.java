/*
 * Holds int IDs for fifteen dimension resources, each value from 0x7f090000 to 0x7f09000e used
 * once. A field is only an ID, not a size: sp12 holds 0x7f090005, and the actual measurement comes
 * from resolving that ID through the platform resources.
 */
package com.fennoto.common;

/**
 * dimen控制尺寸
 * 主要用于布局，控件有关尺寸
 */
public final class R$dimen {
    public static final int height25=0x7f090002;
    public static final int height30=0x7f090001;
    public static final int padding_left=0x7f090000;
    public static final int sp1=0x7f09000c;
    public static final int sp10=0x7f090004;
    public static final int sp12=0x7f090005;
    public static final int sp13=0x7f090006;
    public static final int sp14=0x7f090007;
    public static final int sp15=0x7f090008;
    public static final int sp16=0x7f090009;
    public static final int sp17=0x7f09000a;
    public static final int sp18=0x7f09000b;
    public static final int sp7=0x7f090003;
    public static final int teletext_brokersview_default=0x7f09000e;
    public static final int teletext_brokersview_zoomin=0x7f09000d;

}
