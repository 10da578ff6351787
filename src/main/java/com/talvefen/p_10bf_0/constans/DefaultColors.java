/*
 * Color constants in Android's ARGB int form, each with alpha FF, which makes them fully opaque.
 */
package com.talvefen.p_10bf_0.constans;

public class DefaultColors {
    /**
     * TEXT and GERY hold the same value, 0xFF696969.
     */
    public static final int TEXT = 0xFF696969;//深灰色
    public static final int BLUE = 0xFF10A4E8;
    public static final int RED = 0xFFFF0A0A;
    public static final int GREEN = 0xFF66CDAA;
    public static final int GERY = 0xFF696969;//深灰色
    public static final int GERY_DARK = 0xFF333333;
    public static final int GERY_LIGHT = 0xFFC8C8C8;
    public static final int ORANGE = 0xFFEF8936;

}
