/*
 * Holds shared constants: WeChat app credentials and three groups of integer status codes. The
 * groups reuse the same numbers, so a status value only has meaning together with its group.
 */
package com.talvefen.p_10bf_0.constans;

public class Constans {
    public static final String WEICHAT_APPID = "YOUR_WECHAT_APP_ID";
    public static final String WEICHAT_SECRET = "YOUR_WECHAT_APP_SECRET";

    /**
     * Payment and setup progress codes run from 1 to 4 in sequence.
     */
    public static final int STATUS_PAY_WAIT = 1;
    public static final int STATUS_PAY_WAIT_SETUP = 2;
    public static final int STATUS_PAY_SETUPING = 3;
    public static final int STATUS_HAS_COMPELETE = 4;

    /**
     * These codes start at 0 and skip from 2 to 7. A timeout is 7, not 3.
     */
    public static final int STATUS_XIAOFEI_ING = 0;
    public static final int STATUS_XIAOFEI_SUCCESS = 1;
    public static final int STATUS_XIAOFEI_FIAL = 2;
    public static final int STATUS_TIME_OUT = 7;

    /**
     * Share status codes from 0 to 2, overlapping the values of the other groups.
     */
    public static final int STATUS_RED_NO_SHARE = 0;
    public static final int STATUS_RED_HAS_SHARE = 1;
    public static final int STATUS_RED_HAS_TIMEOUT = 2;
}
