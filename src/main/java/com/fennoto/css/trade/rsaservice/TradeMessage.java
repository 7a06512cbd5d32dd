/*
 * A typed message made of string key/value properties, plus its binary wire form. toBytes writes a
 * 4-byte total length, then the gbk type plus a zero byte, the gbk name plus a zero byte, the mark
 * byte, and a 4-byte property count. Each key and value follows, each ended by a zero byte, and a
 * final copy of the mark closes the message. parse reads that layout back into a reused instance,
 * decoding the value of key "CN" as UTF-8 and every other value as gbk. Properties sit in two
 * parallel 100-slot arrays filled in insertion order, and reset replaces them.
 */
package com.fennoto.css.trade.rsaservice;

import com.fennoto.common.common.util.NumberUtil;

import java.nio.charset.Charset;

public final class TradeMessage {

    private String type;
    private String name;
    private byte mark;
    /**
     * Number of filled slots; keys[i] and values[i] belong together. Duplicate keys are kept, and
     * getProperty returns the first.
     */
    private int count = 0;
    private final String charset = "gbk";
    private String[] keys;
    private String[] values;
    private int pageNum;

    public TradeMessage() {
        this.reset();
    }

    /**
     * Unlike reset, this sets a name; pageNum keeps its default of 0.
     */
    public TradeMessage(String type, String name) {
        this.type = type;
        this.name = name;
        this.mark = 0;
        this.keys = new String[100];
        this.values = new String[100];
        this.count = 0;
    }

    /**
     * Copies length bytes starting at start; subBytes(b, 2, 3) gives b[2], b[3], b[4]. A negative
     * or out-of-range span throws.
     */
    public static final byte[] subBytes(byte[] source, int start, int length) {
        byte[] result = new byte[length];
        System.arraycopy(source, start, result, 0, length);
        return result;
    }

    public final TradeMessage parse(byte[] msg) {
        this.reset();
        // State is already cleared when null is returned.
        if (msg == null || msg.length <= 4) {
            return null;
        }
        // The length prefix is read and discarded; parsing relies on msg.length.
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
        int offset3 = offset2;
        while (offset2 < msg.length) {
            if (msg[offset2] == 0) {
                break;
            }
            offset2++;
        }
        if (offset2 >= msg.length) {
            offset2 = 0;
        }
        // A zero byte right after the type terminator means an empty name, and the increment skips
        // that terminator. For example, type "Q" at bytes 4 to 5 with byte 6 zero gives name "".
        if (offset2 == offset3) {
            this.name = "";
            offset2++;
        } else {
            this.name = NumberUtil.byteToString(msg, offset3, offset2, charset);
            offset2++;
        }
        this.mark = TradeMessage.subBytes(msg, offset2, 1)[0];
        offset2 += 1;
        int countProp = NumberUtil.byteArrayToInt(msg, offset2, 4);
        offset2 += 4;
        // Drops the final byte, which toBytes writes as the trailing copy of the mark.
        byte[] propMsg = TradeMessage.subBytes(msg, offset2, msg.length - offset2 - 1);
        offset = 0;
        // Each property is a zero-terminated key followed by a zero-terminated value. The loop
        // stops early when the bytes run out.
        for (int i = 0; i < countProp; i++) {
            if (offset >= propMsg.length) {
                break;
            }
            String key = "";
            offset3 = offset;
            while (offset3 < propMsg.length) {
                if (propMsg[offset3] == 0) {
                    key = NumberUtil.byteToString(propMsg, offset, offset3, charset);
                    offset = offset3 + 1;
                    break;
                }
                offset3++;
            }
            String value = "";
            offset2 = offset;
            while (offset2 < propMsg.length) {
                if (propMsg[offset2] == 0) {
                    // toBytes writes every value in gbk, so the UTF-8 reading for "CN" applies
                    // only on the parse side.
                    if ("CN".equals(key)) {
                        value = NumberUtil.byteToString(propMsg, offset, offset2, "utf-8");
                    } else {
                        value = NumberUtil.byteToString(propMsg, offset, offset2, charset);
                    }
                    offset = offset2 + 1;
                    break;
                }
                offset2++;
            }
            // An entry with an empty key is dropped together with its value.
            if (!"".equals(key)) {
                this.addProperty(key, value);
            }
        }
        return this;
    }

    /**
     * Blank or null keys are refused with false. There is no capacity check, so a 101st property
     * throws ArrayIndexOutOfBoundsException.
     */
    public final Boolean addProperty(String key, int value) {
        if (key != null && !"".equals(key.trim())) {
            keys[count] = key;
            values[count] = String.valueOf(value);
            count++;
            return true;
        }
        return false;
    }

    /**
     * A null value is stored as "", so toBytes never meets a null value.
     */
    public final Boolean addProperty(String key, String value) {
        if (key != null && !"".equals(key.trim())) {
            keys[count] = key;
            values[count] = value == null ? "" : value;
            count++;
            return true;
        }
        return false;
    }

    public final String getType() {
        return this.type;
    }

    public final void setMark(byte mark) {
        this.mark = mark;
    }

    public final void setPageNum(int pagenum) {
        pageNum = pagenum;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final int getPageNum() {
        return this.pageNum;
    }

    /**
     * The value never depends on input: 1.0/100 gives "0.01". The part from the dot, ".01", has
     * length 3 > 2, so it is cut to two decimals, "0." + "01", which gives "0.01" again.
     */
    public final Boolean addPriceProperty(String key) {
        if (key != null && !"".equals(key.trim())) {
            keys[count] = key;
            String value = String.valueOf(1.0d / 100d);
            if (value.lastIndexOf(".") != -1
                    && value.substring(value.lastIndexOf(".")).length() > 2) {
                value = value
                        .substring(0, value.lastIndexOf(".") + 1)
                        + value.substring(value.lastIndexOf(".") + 1,
                                value.lastIndexOf(".") + 1 + 2);
            }
            values[count] = value;
            count++;
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null or empty key or when there are no properties, "" when the key is
     * absent, and the first match when a key repeats.
     */
    public final String getProperty(String key) {
        if (key == null || "".equals(key) || count == 0)
            return null;
        for (int i = 0; i < count; i++) {
            if (keys[i].equals(key))
                return values[i];
        }
        return "";
    }

    /**
     * Returns the internal array itself, including null slots past count.
     */
    public final String[] getKeys() {
        return keys;
    }

    public final void reset() {
        this.type = "";
        this.name = "";
        this.mark = 0;
        this.keys = new String[100];
        this.values = new String[100];
        this.count = 0;
    }

    /**
     * The type must be set; an empty name is written as just its zero terminator.
     */
    public final byte[] toBytes() {
        if (type == null || "".equals(type)) {
            throw new NullPointerException("type or name  is null!");
        }
        byte[] typeByte = type.getBytes(Charset.forName(charset));
        byte[] nameByte = {};
        if (name != null && !"".equals(name)) {
            nameByte = name.getBytes(Charset.forName(charset));
        }
        byte mark = this.mark;
        int countProp = this.count;
        byte[] propByte = null;
        byte[] zeroByte = new byte[1];
        // Each property becomes key, 0, value, 0; key "A" with value "1" gives 4 bytes, appended
        // to what was built before.
        for (int i = 0; i < countProp; i++) {
            byte[] keyByte = keys[i].getBytes(Charset.forName(charset));
            byte[] valueByte = values[i].getBytes(Charset.forName(charset));
            byte[] temp = new byte[keyByte.length + valueByte.length + 2];
            NumberUtil.arrayCopy(keyByte, temp, 0);
            NumberUtil.arrayCopy(zeroByte, temp, keyByte.length);
            NumberUtil.arrayCopy(valueByte, temp, keyByte.length + 1);
            NumberUtil.arrayCopy(zeroByte, temp, keyByte.length + 1 + valueByte.length);
            if (propByte == null) {
                propByte = new byte[temp.length];
                NumberUtil.arrayCopy(temp, propByte, 0);
            } else {
                byte[] byte2 = new byte[propByte.length + temp.length];
                NumberUtil.arrayCopy(propByte, byte2, 0);
                NumberUtil.arrayCopy(temp, byte2, propByte.length);
                propByte = byte2;
            }
        }
        if (propByte == null) {
            propByte = new byte[0];
        }

        // For type "T1" with no name and no properties: 2+4+1+0+1+1+4+0+1 = 14. The receiver
        // subtracts the 4 header bytes, because the length counts itself.
        int totalLen = typeByte.length + 4 + 1 + nameByte.length + 1 + 1 + 4 + propByte.length + 1;
        byte[] totalByte = new byte[totalLen];

        NumberUtil.arrayCopy(NumberUtil.intToByteArray(totalLen, 4), totalByte, 0);

        // The extra byte after the type and after the name is the zero terminator that parse
        // searches for.
        NumberUtil.arrayCopy(NumberUtil.fillBytesByZero(typeByte, typeByte.length + 1), totalByte, 4);
        NumberUtil.arrayCopy(NumberUtil.fillBytesByZero(nameByte, nameByte.length + 1), totalByte, 4 + typeByte.length + 1);
        NumberUtil.arrayCopy(NumberUtil.fillBytesByZero(new byte[]{mark}, 1), totalByte, 4 + typeByte.length + 1 + (nameByte.length + 1) );
        NumberUtil.arrayCopy(NumberUtil.intToByteArray(countProp, 4), totalByte, 4 + typeByte.length + 1 + (nameByte.length + 1) + 1);
        if (countProp != 0) {
            NumberUtil.arrayCopy(propByte, totalByte, 4 + typeByte.length + 1 + (nameByte.length + 1) + 1 + 4);
        }
        // Trailing copy of the mark as the last byte; parse drops it.
        NumberUtil.arrayCopy(NumberUtil.fillBytesByZero(new byte[]{mark}, 1), totalByte, 4 + typeByte.length + 1 + nameByte.length + 1 + 1 + 4 + propByte.length);
        return totalByte;
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("pagenum:" + pageNum + "\n");
        sb.append("type:" + type + "\n");
        sb.append("name:" + name + "\n");
        sb.append("mark:" + mark + "\n");

        sb.append("props:" + "\n");
        for (int i = 0; i < count; i++) {
            sb.append("key:" + keys[i] + "    val:" + values[i] + "\n");
        }

        return sb.toString();
    }
}
