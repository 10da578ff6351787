/*
 * Integer request codes 1, 12, 15 and 16, each distinct, plus one string key.
 */
package com.talvefen.p_10bf_0.constans;

public class ResultKey {

    public static final int REQUEST_CODE_REGISTER = 1;

    public static final String SCAN_QRCODE_CODE = "SCAN_QRCODE_CODE";

    public static final int CHOOSE_COUNTRY_AREA_CODE = 12;

    public static final int WEIBO_AUTH_LOGIN = 15;

    public static final int QQ_LOGIN = 16;

}
