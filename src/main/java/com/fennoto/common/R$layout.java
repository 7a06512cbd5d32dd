/*
 * Holds int IDs for forty-four layout resources, each value from 0x7f030014 through 0x7f03003f
 * used once and rising in the order the names are listed. A field only identifies a layout by
 * number; inflating or setting a layout passes this int to the platform, which finds the file in
 * the packaged resources. Every name except data_table and key starts with market_.
 */
package com.fennoto.common;

/**control layout,用于控制布局的时候<br>
 */
public final class R$layout {
    public static final int data_table=0x7f030014;
    public static final int key=0x7f030015;
    public static final int market_adr=0x7f030016;
    public static final int market_choice_input=0x7f030017;
    public static final int market_custom_title=0x7f030018;
    public static final int market_detaillist=0x7f030019;
    public static final int market_detailtrend=0x7f03001a;
    public static final int market_duty=0x7f03001b;
    /**
     * market_flow, market_help and market_version each sit one ID below their dialog form, for
     * example market_flow at 0x1c and market_flowdialog at 0x1d.
     */
    public static final int market_flow=0x7f03001c;
    public static final int market_flowdialog=0x7f03001d;
    public static final int market_general_table=0x7f03001e;
    public static final int market_help=0x7f03001f;
    public static final int market_helpdialog=0x7f030020;
    public static final int market_icon_list_item=0x7f030021;
    public static final int market_inquiry=0x7f030022;
    public static final int market_key_item=0x7f030023;
    public static final int market_key_letter=0x7f030024;
    public static final int market_kline=0x7f030025;
    public static final int market_login=0x7f030026;
    public static final int market_main=0x7f030027;
    /**
     * market_main_item (0x28) and market_main_item_big (0x29) are adjacent, as are
     * market_newsdetail (0x2b) and market_newsdetail_web (0x2c).
     */
    public static final int market_main_item=0x7f030028;
    public static final int market_main_item_big=0x7f030029;
    public static final int market_newscategory=0x7f03002a;
    public static final int market_newsdetail=0x7f03002b;
    public static final int market_newsdetail_web=0x7f03002c;
    public static final int market_newslist=0x7f03002d;
    public static final int market_parameter=0x7f03002e;
    public static final int market_pdf=0x7f03002f;
    public static final int market_pricedetail=0x7f030030;
    public static final int market_qqprice=0x7f030031;
    public static final int market_rank_spinner=0x7f030032;
    public static final int market_ranklist_title=0x7f030033;
    public static final int market_sectiondetail=0x7f030034;
    public static final int market_service=0x7f030035;
    public static final int market_start=0x7f030036;
    public static final int market_stocksection=0x7f030037;
    public static final int market_system=0x7f030038;
    public static final int market_teletext=0x7f030039;
    public static final int market_toolbar_gridview_menu=0x7f03003a;
    public static final int market_toolbar_item_menu=0x7f03003b;
    public static final int market_tradetel=0x7f03003c;
    public static final int market_trend=0x7f03003d;
    public static final int market_version=0x7f03003e;
    public static final int market_versiondialog=0x7f03003f;
}
