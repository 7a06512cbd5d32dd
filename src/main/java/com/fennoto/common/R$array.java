/*
 * Holds int IDs for forty-three array resources, using each value from 0x7f070000 through
 * 0x7f07002a exactly once, though the fields are listed by name rather than by value. A field only
 * names an array; its items are read through the platform resources at run time. Java treats each
 * field as a compile-time constant and copies it into every class that reads it, so a changed
 * value reaches only classes recompiled after the change.
 */
package com.fennoto.common;

/**
 *控制资源数组
 */
public final class R$array {
	public static final int broker_keys=0x7f070008;
    public static final int broker_names=0x7f070009;
    public static final int buy_detail = 0x7f070023;
    public static final int global_index_stock_titles=0x7f07000a;
    /**
     * Each group type keys array sits one ID below its values array: group_type at 0x1b and 0x1c,
     * group1_type at 0x1d and 0x1e, group2_type at 0x1f and 0x20.
     */
    public static final int group1_type_keys = 0x7f07001d;
    public static final int group1_type_values = 0x7f07001e;
    public static final int group2_type_keys = 0x7f07001f;
    public static final int group2_type_values = 0x7f070020;
    public static final int group_type_keys = 0x7f07001b;
    public static final int group_type_values = 0x7f07001c;
    public static final int index_sort=0x7f070027;
    public static final int intervals = 0x7f070018;
    public static final int kline_notes = 0x7f070013;
    public static final int languages = 0x7f070015;
    public static final int led_stockcodenames=0x7f070028;
    public static final int market_adr_list = 0x7f070029;
    public static final int market_adr_stocks = 0x7f07002a;
    /**
     * market_code_keys and market_code_values follow the same keys-first pattern at 0x19 and 0x1a.
     */
    public static final int market_code_keys = 0x7f070019;
    public static final int market_code_values = 0x7f07001a;
    public static final int maxitems = 0x7f070017;
    /**
     * The seven rank_titles_ arrays fill 0x7f07000c through 0x7f070012, starting with
     * rank_titles_default at 0x0c.
     */
    public static final int rank_titles_amplitude = 0x7f070010;
    public static final int rank_titles_commission = 0x7f07000f;
    public static final int rank_titles_default = 0x7f07000c;
    public static final int rank_titles_downExtent = 0x7f07000e;
    public static final int rank_titles_totalValue = 0x7f070012;
    public static final int rank_titles_upExtent = 0x7f07000d;
    public static final int rank_titles_volumeRatio = 0x7f070011;
    public static final int sale_detail = 0x7f070022;
    public static final int search_list_header = 0x7f070005;
    public static final int server_values_all = 0x7f070007;
    public static final int shutdown_msg = 0x7f070024;
    public static final int sort_type_values=0x7f070021;
    public static final int stock_money=0x7f070006;
    public static final int stock_titles = 0x7f07000b;
    public static final int systemlist = 0x7f070014;
    public static final int trade_serverlist=0x7f070004;
    public static final int trade_serverlist_uat=0x7f070003;
    public static final int trade_tel_default_hk=0x7f070000;
    public static final int trade_tel_default_ml=0x7f070001;
    public static final int trade_tel_default_other=0x7f070002;
    public static final int update_client_service_mailto_handle=0x7f070026;
    public static final int update_client_service_tel_handle=0x7f070025;
    public static final int usages = 0x7f070016;
}
