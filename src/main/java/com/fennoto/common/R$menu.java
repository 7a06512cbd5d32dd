/*
 * Holds one int ID, 0x7f0c0000, for the single menu resource.
 */
package com.fennoto.common;

public final class R$menu {
	public static final int menu=0x7f0c0000;
}
