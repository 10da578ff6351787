/*
 * Four distinct int constants with the values 0, 4, 8 and 16, compared by value.
 */
package com.talvefen.p_10bf_0.constans;

public interface Position
{
	public static final int LEFT = 0;
	public static final int RIGHT = 4;
	public static final int TOP = 8;
	public static final int BOTTOM = 16;
}
