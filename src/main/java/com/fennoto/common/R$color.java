/*
 * Holds int IDs for twenty-nine color resources, each value from 0x7f0a0000 to 0x7f0a001c used
 * once. A field is a resource reference, not an ARGB color: white holds 0x7f0a0000, which must be
 * resolved through the platform resources to get the color it names.
 */
package com.fennoto.common;

/**
 *控制颜色
 */
public final class R$color {
	public static final int c009900=0x7f0a0003;
    public static final int gray=0x7f0a0005;
    public static final int green=0x7f0a0002;
    public static final int label_color=0x7f0a0007;
    public static final int line_color=0x7f0a0006;
    public static final int red=0x7f0a0001;
    public static final int selected_color=0x7f0a0008;
    /**
     * All nineteen teletext_ colors fall in one unbroken run, 0x7f0a0009 through 0x7f0a001b, and
     * trade_downorder_dialog_color takes the highest ID, 0x7f0a001c.
     */
    public static final int teletext_brokers_gear=0x7f0a000c;
    public static final int teletext_brokers_name_fg=0x7f0a001b;
    public static final int teletext_brokers_text=0x7f0a000b;
    /**
     * teletext_buy and teletext_sell take adjacent IDs, 0x0f and 0x10, as do the buy and sell
     * brokers gear backgrounds at 0x0d and 0x0e.
     */
    public static final int teletext_buy=0x7f0a000f;
    public static final int teletext_buy_brokers_gear_bg=0x7f0a000d;
    public static final int teletext_buy_brokersview_bg=0x7f0a0009;
    public static final int teletext_buy_commissionratio_bg=0x7f0a0011;
    public static final int teletext_delay_tip_fg=0x7f0a001a;
    public static final int teletext_label_trade_records_bg=0x7f0a0015;
    public static final int teletext_label_trade_records_fg=0x7f0a0016;
    public static final int teletext_price_green_contrast_bg=0x7f0a0014;
    public static final int teletext_price_greenbg_fg=0x7f0a0019;
    public static final int teletext_price_red_contrast_bg=0x7f0a0013;
    public static final int teletext_price_redbg_fg=0x7f0a0018;
    public static final int teletext_price_unchanged=0x7f0a0017;
    public static final int teletext_sell=0x7f0a0010;
    public static final int teletext_sell_brokers_gear_bg=0x7f0a000e;
    public static final int teletext_sell_brokersview_bg=0x7f0a000a;
    public static final int teletext_sell_commissionratio_bg=0x7f0a0012;
    public static final int trade_downorder_dialog_color=0x7f0a001c;
    public static final int white=0x7f0a0000;
    public static final int yellow=0x7f0a0004;
}
