/*
 * Decodes a tabular reply into column names plus a flat, row-major list of cell strings. parse
 * reads the message in order: a 4-byte length, a gbk type ended by a zero byte, a mark byte, a
 * 4-byte column count, the zero-terminated column names, a 4-byte field that is skipped, then
 * zero-terminated cell values. getRow cuts colCount cells out of that list and returns them as a
 * TradeMessage carrying this table's type and mark. Each parse call resets all state first, so one
 * instance can be reused.
 */
package com.fennoto.css.trade.rsaservice;

import com.fennoto.common.common.util.NumberUtil;

import java.util.Vector;

public final class ResultTable {
    private int colCount = 0;
    /**
     * Increased once per cell value, so it holds the total cell count rather than a row count.
     * toString divides it by colCount to get rows.
     */
    private int rowCount = 0;
    /**
     * Fixed at 50 slots; each parse reallocates it through reset.
     */
    private String[] colNames;
    private Vector values;
    private final String charset = "gbk";
    private String type;
    private byte mark;
    private int pageNum;

    public ResultTable() {
        reset();
    }

    private void reset() {
        type = "";
        mark = 0;
        this.colNames = new String[50];
        this.values = new Vector();
        this.colCount = 0;
        this.rowCount = 0;
    }

    public final ResultTable parse(byte[] msg) {
        reset();

        // State is already cleared, so a null result leaves the table empty.
        if (msg == null || msg.length <= 4) {
            return null;
        }
        // The length prefix is read and discarded; parsing relies on msg.length instead.
        NumberUtil.byteArrayToInt(msg, 0, 4);
        int offset = 4;
        int offset2 = 0;
        while (offset < msg.length) {
            if (msg[offset] == 0) {
                break;
            }
            offset++;
        }
        // a missing terminator resets the position to 0
        if (offset >= msg.length) {
            offset = 0;
        }
        offset2 = offset;
        this.type = NumberUtil.byteToString(msg, 4, offset2, charset);
        offset2++;

        this.mark = TradeMessage.subBytes(msg, offset2, 1)[0];
        offset2 += 1;
        
        int countCol = NumberUtil.byteArrayToInt(msg, offset2, 4);
        offset2 += 4;
        // Drops the final byte of the message, matching the trailing mark byte that
        // TradeMessage.toBytes appends.
        byte[] colMsg = TradeMessage.subBytes(msg, offset2, msg.length - offset2 - 1);
        offset = 0;
        // Stops early when the bytes run out. A name with no zero terminator stays "" and is not
        // added.
        for (int i = 0; i < countCol; i++) {
            if (offset >= colMsg.length) {
                break;
            }
            String colname = "";
            int end = offset;
            while (end < colMsg.length) {
                if (colMsg[end] == 0) {
                    colname = NumberUtil.byteToString(colMsg, offset, end, charset);
                    offset = end + 1;
                    break;
                }
                end++;
            }
            // Empty names are skipped because addColoumn throws on them.
            if (!"".equals(colname)) {
                this.addColoumn(colname);
            }
        }

        // Reads a 4-byte field right after the column names (msg offset offset2 + offset equals
        // colMsg offset) and discards it; offset then moves past it.
        NumberUtil.byteArrayToInt(msg, offset2 + offset, 4);
        offset += 4;
        int start = offset;
        // Each zero byte ends one cell. For example, bytes a,0,0,b,0 yield "a", "null", "b".
        // Trailing bytes without a terminator are ignored.
        for (int i = offset; i < colMsg.length; i++) {
            if (colMsg[i] == 0) {

                String value = NumberUtil.byteToString(colMsg, start, i, charset);
                if (value == null || "".equals(value)) {
                    value = "null";
                }
                start = i + 1;
                this.addRowElement(value);
            }
        }
        return this;
    }

    private Boolean addColoumn(String colname) {
        if (colname == null || "".equals(colname)) {
            throw new NullPointerException("colname is not null!");
        }

        this.colNames[this.colCount] = colname;
        this.colCount++;
        return true;
    }

    private Boolean addRowElement(String value) {
        this.values.add(this.rowCount, value == null ? "" : value);
        this.rowCount++;
        return true;
    }

    public final String getType() {
        return this.type;
    }

    public final void setPageNum(int pagenum) {
        this.pageNum = pagenum;
    }

    public final int getColCount() {
        return this.colCount;
    }

    /**
     * Cells start at colCount * index. With 3 columns, index 2 reads cells 6 to 8. An index past
     * the data yields a row with fewer or no properties instead of an error.
     */
    public final TradeMessage getRow(int index) {
        if (index < 0) {
            throw new NullPointerException("index < 0 ! ");
        }
        TradeMessage row = new TradeMessage();
        row.reset();
        row.setType(this.type);
        row.setMark(this.mark);

        for (int i = 0; i < this.colCount && (this.colCount * index + i) < this.values.size(); i++) {
            row.addProperty(this.colNames[i], (String) this.values.get(this.colCount * index + i));
        }

        return row;
    }

    public final int getRowCount() {
        return this.rowCount;
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("pagenum:" + pageNum + "\n");
        sb.append("type:" + type + "\n");
        sb.append("mark:" + mark + "\n");

        sb.append("cols:");

        for (int i = 0; i < colCount; i++) {
            sb.append(this.colNames[i] + "\t");
        }
        sb.append("\n");
        sb.append("vals:");

        // The colCount > 0 check avoids dividing by zero, and only complete rows are printed.
        for (int i = 0; this.colCount > 0 && i < this.rowCount / this.colCount; i++) {
            for (int j = 0; j < this.colCount; j++) {
                sb.append(this.values.get(this.colCount * i + j) + "\t");
            }
            sb.append("\n");
        }

        return sb.toString();
    }

}
