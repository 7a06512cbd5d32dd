/*
 * Holds int IDs for view IDs and the other id resources, all sharing the prefix 0x7f05 and lying
 * between 0x7f050000 and 0x7f050146. Fields are listed by name, so neighbouring lines seldom hold
 * neighbouring values; the runs that do sit together are pointed out below. A layout and the code
 * that looks a view up refer to it through the same number, so using the wrong constant finds
 * another view or none. Java copies each compile-time constant into every class that reads it, so
 * a changed value reaches only classes recompiled afterwards.
 */
package com.fennoto.common;

/**
 * id当前控件的ID值
 */
public final class R$id {
	/**
	 * Adapter_Icon and Adapter_Label take consecutive IDs, 0x7f0500be and 0x7f0500bf, just after
	 * Help_Text at 0xbd.
	 */
	public static final int Adapter_Icon=0x7f0500be;
    public static final int Adapter_Label=0x7f0500bf;
    public static final int Add_TableLayout=0x7f05009b;
    public static final int Bottom_LinearLayout=0x7f05000b;
    public static final int BrokerListLayout=0x7f0500f4;
    public static final int BrokerView=0x7f0500f2;
    /**
     * ButtonBack and ButtonClear sit far from ButtonOk (0x0d) and ButtonCancel (0x0e), at 0xbb and
     * 0xba, next to Clear_Time at 0xb9.
     */
    public static final int ButtonBack=0x7f0500bb;
    public static final int ButtonCancel=0x7f05000e;
    public static final int ButtonClear=0x7f0500ba;
    public static final int ButtonOk=0x7f05000d;
    public static final int Category_TableLayout=0x7f050103;
    public static final int Center_LinearLayout=0x7f05005f;
    public static final int Clear_Time=0x7f0500b9;
    public static final int Code_Spinner=0x7f050119;
    /**
     * Content_Top_LinearLayout (0x127) and topleft (0x128) come right before the teletext_ run,
     * and Content_TopRight_LinearLayout (0x13a) and Content_bottom_LinearLayout (0x13b) right
     * after it.
     */
    public static final int Content_TopRight_LinearLayout=0x7f05013a;
    public static final int Content_Top_LinearLayout=0x7f050127;
    public static final int Content_bottom_LinearLayout=0x7f05013b;
    public static final int DataTable_LinearLayout=0x7f050087;
    public static final int DelayRadio=0x7f0500f1;
    /**
     * DetailTrend_LinearLayout, Inquiry_LinearLayout, StockCodeView, Lst_LinearLayout,
     * Key_LinearLayout, Add_TableLayout and Key_TableLayout run 0x96 to 0x9c in that order, just
     * before the n-prefixed ids.
     */
    public static final int DetailTrend_LinearLayout=0x7f050096;
    public static final int Detail_LinearLayout=0x7f0500b4;
    /**
     * Detail_LinearLayout, Duty_Text, Flow_Send, Flow_Receive, Online_Time and Clear_Time run 0xb4
     * to 0xb9 in that order, with Flow_Send one below Flow_Receive.
     */
    public static final int Duty_Text=0x7f0500b5;
    public static final int Flipper_LinearLayout=0x7f05001a;
    public static final int Flow_Receive=0x7f0500b7;
    public static final int Flow_Send=0x7f0500b6;
    public static final int GridView=0x7f0500fd;
    public static final int GroupSpinnerView=0x7f05011a;
    public static final int Group_Spinner=0x7f05011b;
    public static final int Help_Text=0x7f0500bd;
    public static final int Inquiry_LinearLayout=0x7f050097;
    public static final int Inquiry_TableLayout=0x7f0500c3;
    public static final int InstantRadio=0x7f0500f0;
    public static final int KLine_LinearLayout=0x7f0500eb;
    public static final int KeepPwd=0x7f0500f8;
    public static final int Key_LinearLayout=0x7f05009a;
    public static final int Key_TableLayout=0x7f05009c;
    /**
     * The first login group runs 0x61 to 0x67: LoginServerView, ServerList, LoginIdText,
     * LoginPwdText, LoginOk, RefreshServer, LoginCancel. A second group, LoginIdView,
     * LoginIdViewTip, LoginPwdView and KeepPwd, runs 0xf5 to 0xf8.
     */
    public static final int LoginCancel=0x7f050067;
    public static final int LoginIdText=0x7f050063;
    public static final int LoginIdView=0x7f0500f5;
    public static final int LoginIdViewTip=0x7f0500f6;
    public static final int LoginOk=0x7f050065;
    public static final int LoginPwdText=0x7f050064;
    public static final int LoginPwdView=0x7f0500f7;
    public static final int LoginServerView=0x7f050061;
    public static final int Login_LinearLayout=0x7f0500ee;
    public static final int Lst_LinearLayout=0x7f050099;
    public static final int MainItemImage=0x7f050101;
    public static final int MainItemText=0x7f050102;
    public static final int MainVertical_LinearLayout=0x7f0500bc;
    public static final int MarketCodeView=0x7f050118;
    /**
     * Menu_Rank, Menu_Choice, Menu_Inquiry and Menu_Index run 0x142 to 0x145 in that order, and
     * the lower-case menu_exit at 0x146 holds the highest value in this class.
     */
    public static final int Menu_Choice=0x7f050143;
    public static final int Menu_Index=0x7f050145;
    public static final int Menu_Inquiry=0x7f050144;
    public static final int Menu_Rank=0x7f050142;
    public static final int Menu_TableRow=0x7f0500ad;
    /**
     * News_Title, News_Text, webview and News_TableLayout run 0x104 to 0x107, just after
     * Category_TableLayout at 0x103.
     */
    public static final int News_TableLayout=0x7f050107;
    public static final int News_Text=0x7f050105;
    public static final int News_Title=0x7f050104;
    public static final int Online_Time=0x7f0500b8;
    public static final int Price_LinearLayout=0x7f050116;
    public static final int ProgressBar=0x7f050124;
    public static final int ProgressBarLabel=0x7f050123;
    public static final int PushBox=0x7f050110;
    public static final int RelativeLayout_Item=0x7f05013d;
    public static final int Rank_Dialog_Tablelayout=0x7f050117;
    public static final int RefreshServer=0x7f050066;
    public static final int Section_Text=0x7f050120;
    public static final int ServerList=0x7f050062;
    public static final int ServicesLinearLayout=0x7f050121;
    public static final int SortSpinnerView=0x7f05011c;
    public static final int Sort_Spinner=0x7f05011d;
    public static final int StockCode=0x7f05002c;
    public static final int StockCodeView=0x7f050098;
    /**
     * The System ids alternate from 0x108 to 0x10f: SystemStock, System_Spinner1, SystemUsage,
     * System_Spinner2, SystemMax, System_Spinner3, SystemInterval, System_Spinner4, so each System
     * name is followed by a spinner id one above it.
     */
    public static final int SystemInterval=0x7f05010e;
    public static final int SystemList=0x7f050125;
    public static final int SystemMax=0x7f05010c;
    public static final int SystemStock=0x7f050108;
    public static final int SystemUsage=0x7f05010a;
    public static final int System_Spinner1=0x7f050109;
    public static final int System_Spinner2=0x7f05010b;
    public static final int System_Spinner3=0x7f05010d;
    public static final int System_Spinner4=0x7f05010f;
    public static final int Top_LinearLayout=0x7f05005a;
    public static final int TradeServerList=0x7f0500fb;
    public static final int TradeServerView=0x7f0500fa;
    public static final int Trend_RelativeLayout=0x7f050141;
    /**
     * The single-letter names a to z take consecutive values in alphabetical order, from
     * 0x7f0500ce for a to 0x7f0500e7 for z, followed by caps at 0xe8 and s123 at 0xe9.
     */
    public static final int a=0x7f0500ce;
    public static final int abc=0x7f0500ae;
    public static final int abc_keyboard_TableLayout=0x7f0500c8;
    public static final int b=0x7f0500cf;
    public static final int bodyLinearLayout=0x7f050095;
    public static final int bodyRelativeLayout=0x7f0500ea;
    /**
     * top, bottom, left, right, center_vertical, fill_vertical, center_horizontal,
     * fill_horizontal, center, clip_vertical and clip_horizontal hold the eleven lowest values,
     * 0x7f050000 to 0x7f05000a, in that order.
     */
    public static final int bottom=0x7f050001;
    public static final int bottomLinearLayout=0x7f05007f;
    /**
     * PushBox, imageView1, btn1, text, btn2 and switchMenu run 0x110 to 0x115 in that order.
     */
    public static final int btn1=0x7f050112;
    public static final int btn2=0x7f050114;
    public static final int c=0x7f0500d0;
    public static final int cancel=0x7f0500b1;
    public static final int caps=0x7f0500e8;
    public static final int center=0x7f050008;
    public static final int center_horizontal=0x7f050006;
    public static final int center_vertical=0x7f050004;
    public static final int clip_horizontal=0x7f05000a;
    public static final int clip_vertical=0x7f050009;
    public static final int d=0x7f0500d1;
    public static final int del=0x7f0500ac;
    public static final int display=0x7f0500af;
    public static final int e=0x7f0500d2;
    public static final int f=0x7f0500d3;
    public static final int fill_horizontal=0x7f050007;
    public static final int fill_vertical=0x7f050005;
    public static final int g=0x7f0500d4;
    public static final int gridview=0x7f05013c;
    public static final int h=0x7f0500d5;
    public static final int h_scrollview=0x7f05008d;
    public static final int header_hscrollview=0x7f050089;
    public static final int i=0x7f0500d6;
    public static final int imageView1=0x7f050111;
    public static final int inquiry_edittext=0x7f0500c0;
    public static final int inquiry_ok=0x7f0500c1;
    public static final int item_image=0x7f05013e;
    public static final int item_text=0x7f05013f;
    public static final int j=0x7f0500d7;
    public static final int k=0x7f0500d8;
    /**
     * keyTableLayout, keyGone, keyClear, keyClearAll, keyType and keyOK run 0x8f to 0x94 in that
     * order, followed by bodyLinearLayout at 0x95.
     */
    public static final int keyClear=0x7f050091;
    public static final int keyClearAll=0x7f050092;
    public static final int keyGone=0x7f050090;
    public static final int keyOK=0x7f050094;
    public static final int keyTableLayout=0x7f05008f;
    public static final int keyType=0x7f050093;
    /**
     * From key_linearlayout at 0xc4 to keyborad_state at 0xcd the lower-case key and keyboard ids
     * form one run: key_linearlayout, keyboard_linearlayout, number_keyboard_TableLayout,
     * key_numberclear, abc_keyboard_TableLayout, key_changetype, key_abcclear,
     * keyborad_type_switch, keyborad_clearall, keyborad_state.
     */
    public static final int key_abcclear=0x7f0500ca;
    public static final int key_changetype=0x7f0500c9;
    public static final int key_linearlayout=0x7f0500c4;
    public static final int key_numberclear=0x7f0500c7;
    public static final int keyboard_linearlayout=0x7f0500c5;
    public static final int keyborad_clearall=0x7f0500cc;
    public static final int keyborad_state=0x7f0500cd;
    public static final int keyborad_type_switch=0x7f0500cb;
    public static final int l=0x7f0500d9;
    public static final int left=0x7f050002;
    public static final int m=0x7f0500da;
    public static final int mainLinearLayout=0x7f0500fc;
    public static final int mainlayout=0x7f050126;
    public static final int marketStatusTextView=0x7f0500ed;
    public static final int marketType=0x7f0500c2;
    public static final int marketUSTimeTextView=0x7f0500ec;
    public static final int menu_exit=0x7f050146;
    public static final int n=0x7f0500db;
    /**
     * The n-prefixed ids fill 0x9d to 0xab in an order that is not numeric by name: n600, n1, n2,
     * n3, n601, n4, n5, n6, n000, n7, n8, n9, n300, n002, n0. del, Menu_TableRow, abc, display,
     * ok, cancel, title_left and title_right continue the run to 0xb3.
     */
    public static final int n0=0x7f0500ab;
    public static final int n000=0x7f0500a5;
    public static final int n002=0x7f0500aa;
    public static final int n1=0x7f05009e;
    public static final int n2=0x7f05009f;
    public static final int n3=0x7f0500a0;
    public static final int n300=0x7f0500a9;
    public static final int n4=0x7f0500a2;
    public static final int n5=0x7f0500a3;
    public static final int n6=0x7f0500a4;
    public static final int n600=0x7f05009d;
    public static final int n601=0x7f0500a1;
    public static final int n7=0x7f0500a6;
    public static final int n8=0x7f0500a7;
    public static final int n9=0x7f0500a8;
    public static final int number_keyboard_TableLayout=0x7f0500c6;
    public static final int o=0x7f0500dc;
    public static final int ok=0x7f0500b0;
    public static final int p=0x7f0500dd;
    public static final int q=0x7f0500de;
    public static final int quanShangTitle=0x7f0500ef;
    public static final int quanshangTextView=0x7f0500f3;
    public static final int r=0x7f0500df;
    public static final int rank_title_left=0x7f05011e;
    public static final int rank_title_right=0x7f05011f;
    public static final int right=0x7f050003;
    public static final int s=0x7f0500e0;
    public static final int s123=0x7f0500e9;
    public static final int startRelativeLayout=0x7f050122;
    public static final int switchMenu=0x7f050115;
    public static final int t=0x7f0500e1;
    /**
     * DataTable_LinearLayout, table_header1, header_hscrollview, table_header2, v_scrollview,
     * table1, h_scrollview and table2 run 0x87 to 0x8e in that order.
     */
    public static final int table1=0x7f05008c;
    public static final int table2=0x7f05008e;
    public static final int table_header1=0x7f050088;
    public static final int table_header2=0x7f05008a;
    /**
     * The teletext_ ids fill 0x129 through 0x139, and each teletext_label_ id sits one below the
     * id paired with it, for example teletext_label_pe at 0x135 and teletext_pe at 0x136, or
     * teletext_label_spread at 0x133 and teletext_bid_ask_spread at 0x134.
     */
    public static final int teletext_bid_ask_spread=0x7f050134;
    public static final int teletext_business_volume=0x7f050132;
    public static final int teletext_closing_price=0x7f05012c;
    public static final int teletext_current_price=0x7f05012d;
    public static final int teletext_high_price=0x7f05012a;
    public static final int teletext_label_business_volume=0x7f050131;
    public static final int teletext_label_null=0x7f050138;
    public static final int teletext_label_pe=0x7f050135;
    public static final int teletext_label_spread=0x7f050133;
    public static final int teletext_label_volume=0x7f05012f;
    public static final int teletext_low_price=0x7f05012b;
    public static final int teletext_null=0x7f050139;
    public static final int teletext_opening_price=0x7f050129;
    public static final int teletext_pe=0x7f050136;
    public static final int teletext_row_fill=0x7f050137;
    public static final int teletext_updown=0x7f05012e;
    public static final int teletext_volume=0x7f050130;
    public static final int text=0x7f050113;
    public static final int title_left=0x7f0500b2;
    public static final int title_right=0x7f0500b3;
    public static final int top=0x7f050000;
    public static final int topLinearLayout=0x7f05007b;
    public static final int topleft=0x7f050128;
    public static final int tradeServerTableRow=0x7f0500f9;
    public static final int tradetellinearLayout=0x7f050140;
    public static final int u=0x7f0500e2;
    public static final int v=0x7f0500e3;
    public static final int v_scrollview=0x7f05008b;
    public static final int w=0x7f0500e4;
    /**
     * webRlt, webClose and webMsg are consecutive, 0xfe to 0x100, just after GridView at 0xfd.
     */
    public static final int webClose=0x7f0500ff;
    public static final int webMsg=0x7f050100;
    public static final int webRlt=0x7f0500fe;
    public static final int webview=0x7f050106;
    public static final int x=0x7f0500e5;
    public static final int y=0x7f0500e6;
    public static final int z=0x7f0500e7;
}
