/*
 * Holds int IDs for the drawable resources, one constant per name, so layouts and code can refer
 * to each image or shape by name. The values share the prefix 0x7f02 and rise in the order the
 * fields are listed, from add at 0x7f020000 to zx at 0x7f0200b9. A field is only a reference; the
 * drawable itself is loaded from the resources when the ID is resolved. Java copies each of these
 * compile-time constants into every class that reads it, so a changed value reaches only classes
 * recompiled afterwards.
 */
package com.fennoto.common;

public final class R$drawable {
    public static final int add=0x7f020000;
    public static final int adr=0x7f020001;
    public static final int bci=0x7f020002;
    public static final int bg=0x7f020003;
    public static final int blueground=0x7f020004;
    public static final int boc=0x7f020005;
    public static final int bss=0x7f020006;
    public static final int buttonground=0x7f020007;
    public static final int bz=0x7f020008;
    public static final int ces=0x7f020009;
    public static final int cfs=0x7f02000a;
    public static final int changeground=0x7f02000b;
    public static final int chf=0x7f02000c;
    public static final int cis=0x7f02000d;
    public static final int cjs=0x7f02000e;
    public static final int cms=0x7f02000f;
    public static final int control_up_expand=0x7f020010;
    public static final int csc=0x7f020011;
    public static final int css=0x7f020012;
    public static final int cts=0x7f020013;
    public static final int cx=0x7f020014;
    /**
     * down at 0x15 and up at 0xb4 are far apart because values follow the listing order of the
     * names, not any pairing between them.
     */
    public static final int down=0x7f020015;
    public static final int downorder_btn_bg=0x7f020016;
    public static final int ebs=0x7f020017;
    public static final int ecg=0x7f020018;
    /**
     * edittext, edittextselect and edittextstyle hold consecutive values, 0x19 to 0x1b.
     */
    public static final int edittext=0x7f020019;
    public static final int edittextselect=0x7f02001a;
    public static final int edittextstyle=0x7f02001b;
    public static final int expand=0x7f02001c;
    public static final int fbs=0x7f02001d;
    public static final int fpi=0x7f02001e;
    public static final int fss=0x7f02001f;
    public static final int fw=0x7f020020;
    public static final int gds=0x7f020021;
    public static final int gfs=0x7f020022;
    public static final int gks=0x7f020023;
    /**
     * greenbutton, greenbutton1 and greenground take 0x24 to 0x26, the same pattern that
     * redbutton, redbutton1 and redground follow at 0xa1 to 0xa3.
     */
    public static final int greenbutton=0x7f020024;
    public static final int greenbutton1=0x7f020025;
    public static final int greenground=0x7f020026;
    public static final int gsl=0x7f020027;
    public static final int gtj=0x7f020028;
    public static final int hbf=0x7f020029;
    public static final int hts=0x7f02002a;
    public static final int icb=0x7f02002b;
    public static final int icon=0x7f02002c;
    public static final int ind=0x7f02002d;
    public static final int jy=0x7f02002e;
    /**
     * The key_ drawables form one run from key_bg at 0x2f to key_selector at 0x35, with the four
     * key_btn_ images and key_btn_select_bg between them.
     */
    public static final int key_bg=0x7f02002f;
    public static final int key_btn_bg=0x7f020030;
    public static final int key_btn_clear=0x7f020031;
    public static final int key_btn_gone=0x7f020032;
    public static final int key_btn_ok=0x7f020033;
    public static final int key_btn_select_bg=0x7f020034;
    public static final int key_selector=0x7f020035;
    public static final int loading=0x7f020036;
    public static final int ls=0x7f020037;
    /**
     * market_key_clear and market_key_up each have a _select form at the next value (0x38 to 0x39,
     * 0x3b to 0x3c), while market_key_query at 0x3a has none.
     */
    public static final int market_key_clear=0x7f020038;
    public static final int market_key_clear_select=0x7f020039;
    public static final int market_key_query=0x7f02003a;
    public static final int market_key_up=0x7f02003b;
    public static final int market_key_up_select=0x7f02003c;
    /**
     * The four market_keyboard_ entries follow directly at 0x3d to 0x40.
     */
    public static final int market_keyboard_bg=0x7f02003d;
    public static final int market_keyboard_bg_img=0x7f02003e;
    public static final int market_keyboard_btn_bg=0x7f02003f;
    public static final int market_keyboard_img=0x7f020040;
    public static final int markettableheaderbg=0x7f020041;
    /**
     * The menu_ drawables fill 0x7f020042 through 0x7f020093. Most come as a base name plus a 1
     * and a 2 form on consecutive values, for example menu_fenshi, menu_fenshi1 and menu_fenshi2
     * at 0x54, 0x55 and 0x56.
     */
    public static final int menu_baojia=0x7f020042;
    public static final int menu_baojia1=0x7f020043;
    /**
     * A _bak form sits directly after its plain name: menu_baojia1 is 0x43, menu_baojia1_bak 0x44,
     * menu_baojia2 0x45 and menu_baojia2_bak 0x46.
     */
    public static final int menu_baojia1_bak=0x7f020044;
    public static final int menu_baojia2=0x7f020045;
    public static final int menu_baojia2_bak=0x7f020046;
    public static final int menu_caidan=0x7f020047;
    public static final int menu_caidan1=0x7f020048;
    public static final int menu_caidan2=0x7f020049;
    /**
     * Not every base has all three forms: menu_chaxun, menu_chicang and menu_xiadan appear only
     * with 1 and 2, while menu_jiaoyi, menu_maichu, menu_mairu, menu_qq_price and menu_quit appear
     * only without a number.
     */
    public static final int menu_chaxun1=0x7f02004a;
    public static final int menu_chaxun2=0x7f02004b;
    public static final int menu_chicang1=0x7f02004c;
    public static final int menu_chicang2=0x7f02004d;
    public static final int menu_fanhui=0x7f02004e;
    public static final int menu_fanhui1=0x7f02004f;
    public static final int menu_fanhui2=0x7f020050;
    public static final int menu_fengge=0x7f020051;
    public static final int menu_fengge1=0x7f020052;
    public static final int menu_fengge2=0x7f020053;
    public static final int menu_fenshi=0x7f020054;
    public static final int menu_fenshi1=0x7f020055;
    public static final int menu_fenshi2=0x7f020056;
    public static final int menu_geguziliao=0x7f020057;
    public static final int menu_geguziliao1=0x7f020058;
    public static final int menu_geguziliao2=0x7f020059;
    public static final int menu_jiaoyi=0x7f02005a;
    public static final int menu_kxian=0x7f02005b;
    public static final int menu_kxian1=0x7f02005c;
    public static final int menu_kxian2=0x7f02005d;
    public static final int menu_maichu=0x7f02005e;
    public static final int menu_mairu=0x7f02005f;
    public static final int menu_mingxi=0x7f020060;
    public static final int menu_mingxi1=0x7f020061;
    public static final int menu_mingxi2=0x7f020062;
    public static final int menu_paihangbang=0x7f020063;
    public static final int menu_paihangbang1=0x7f020064;
    public static final int menu_paihangbang2=0x7f020065;
    public static final int menu_qq_price=0x7f020066;
    public static final int menu_quit=0x7f020067;
    public static final int menu_quxiao=0x7f020068;
    public static final int menu_quxiao1=0x7f020069;
    public static final int menu_quxiao2=0x7f02006a;
    public static final int menu_rixian=0x7f02006b;
    public static final int menu_rixian1=0x7f02006c;
    public static final int menu_rixian2=0x7f02006d;
    public static final int menu_shanchu=0x7f02006e;
    public static final int menu_shanchu1=0x7f02006f;
    public static final int menu_shanchu2=0x7f020070;
    public static final int menu_shangyi=0x7f020071;
    public static final int menu_shangyi1=0x7f020072;
    public static final int menu_shangyi2=0x7f020073;
    public static final int menu_shezhi=0x7f020074;
    public static final int menu_shezhi1=0x7f020075;
    public static final int menu_shezhi2=0x7f020076;
    public static final int menu_shuanxin1=0x7f020077;
    public static final int menu_shuanxin2=0x7f020078;
    public static final int menu_shuaxin=0x7f020079;
    public static final int menu_tianjia=0x7f02007a;
    public static final int menu_tianjia1=0x7f02007b;
    public static final int menu_tianjia2=0x7f02007c;
    public static final int menu_xiadan1=0x7f02007d;
    public static final int menu_xiadan2=0x7f02007e;
    public static final int menu_xiayi=0x7f02007f;
    public static final int menu_xiayi1=0x7f020080;
    public static final int menu_xiayi2=0x7f020081;
    public static final int menu_xinxidilei=0x7f020082;
    public static final int menu_xinxidilei1=0x7f020083;
    public static final int menu_xinxidilei2=0x7f020084;
    public static final int menu_xitong=0x7f020085;
    public static final int menu_xitong1=0x7f020086;
    public static final int menu_xitong2=0x7f020087;
    public static final int menu_zhishu=0x7f020088;
    public static final int menu_zhishu1=0x7f020089;
    public static final int menu_zhishu2=0x7f02008a;
    public static final int menu_zhouxian=0x7f02008b;
    public static final int menu_zhouxian1=0x7f02008c;
    public static final int menu_zhouxian2=0x7f02008d;
    public static final int menu_zhuye=0x7f02008e;
    public static final int menu_zhuye1=0x7f02008f;
    public static final int menu_zhuye2=0x7f020090;
    public static final int menu_zixuan=0x7f020091;
    public static final int menu_zixuan1=0x7f020092;
    public static final int menu_zixuan2=0x7f020093;
    public static final int mrs=0x7f020094;
    /**
     * newground and its three _select variants are consecutive, 0x95 to 0x98, with
     * newground_select_bottom before newground_select_top.
     */
    public static final int newground=0x7f020095;
    public static final int newground_select=0x7f020096;
    public static final int newground_select_bottom=0x7f020097;
    public static final int newground_select_top=0x7f020098;
    public static final int nex=0x7f020099;
    public static final int pas=0x7f02009a;
    public static final int ph=0x7f02009b;
    public static final int pre=0x7f02009c;
    public static final int pru=0x7f02009d;
    public static final int psl=0x7f02009e;
    public static final int qli=0x7f02009f;
    public static final int quanshang=0x7f0200a0;
    public static final int redbutton=0x7f0200a1;
    public static final int redbutton1=0x7f0200a2;
    public static final int redground=0x7f0200a3;
    public static final int search_select_bg=0x7f0200a4;
    public static final int selectedbackground=0x7f0200a5;
    public static final int shape=0x7f0200a6;
    public static final int spinner_bg=0x7f0200a7;
    public static final int sz=0x7f0200a9;
    public static final int tc=0x7f0200aa;
    public static final int textground=0x7f0200ab;
    public static final int tfs=0x7f0200ac;
    public static final int titlebackground=0x7f0200ad;
    public static final int titlebarbgimg=0x7f0200ae;
    /**
     * toolbar_shape, toolbar_shape_selected and toolbaritemselector take 0xaf, 0xb0 and 0xb1.
     */
    public static final int toolbar_shape=0x7f0200af;
    public static final int toolbar_shape_selected=0x7f0200b0;
    public static final int toolbaritemselector=0x7f0200b1;
    public static final int tradetableheaderbg=0x7f0200b2;
    public static final int tsci=0x7f0200b3;
    public static final int up=0x7f0200b4;
    public static final int wttel=0x7f0200b5;
    public static final int xw=0x7f0200b6;
    public static final int yxs=0x7f0200b7;
    public static final int zs=0x7f0200b8;
    public static final int zx=0x7f0200b9;
}
