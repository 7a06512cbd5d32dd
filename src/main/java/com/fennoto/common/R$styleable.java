/*
 * Pairs attribute ID arrays with index constants: each DataTable_* int is a position in DataTable,
 * not an attribute ID. For example DataTable_colWidthArray is 4, and element 4 of DataTable is
 * 0x7f010004, the value of R$attr.colWidthArray.
 */
package com.fennoto.common;

/**
 * 自定义属性配置数组，res/values/attrs.xml中控制attrs值
 */
public final class R$styleable {
    /**
     * Holds fifteen R$attr IDs, 0x7f010000 to 0x7f01000e, in ascending order; reordering it would
     * make the index constants below point at other attributes.
     */
    public static final int[] DataTable={0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
        0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e};

    public static final int DataTable_baseColIndexArray=5;
    public static final int DataTable_colWidthArray=4;
    public static final int DataTable_dataFontSize=8;
    public static final int DataTable_firstTableDataGravity=13;
    public static final int DataTable_headerBackgroud=9;
    public static final int DataTable_headerFgColor=6;
    public static final int DataTable_headerFontSize = 7;
    public static final int DataTable_headerTitles = 3;
    public static final int DataTable_isAutoSelectedFirstRow = 0;
    public static final int DataTable_isRowCompact=2;
    public static final int DataTable_secondTableDataGravity=14;
    public static final int DataTable_selectedRowBgColor=10;
    public static final int DataTable_showRowSeparator=1;
    public static final int DataTable_unselectedEvenRowBgColor=12;
    public static final int DataTable_unselectedOddRowBgColor=11;

    /**
     * Holds only 0x7f01000f, the value of R$attr.type, read at index toolbarstyle_type 0.
     */
    public static final int[] toolbarstyle={0x7f01000f};
    public static final int toolbarstyle_type=0;
}
