/*
 * Named int IDs for three animation resources, 0x7f040000 through 0x7f040002.
 */
package com.fennoto.common;

public final class R$anim {
    public static final int popout=0x7f040000;
    public static final int push_up_in=0x7f040001;
    public static final int push_up_out=0x7f040002;
}
