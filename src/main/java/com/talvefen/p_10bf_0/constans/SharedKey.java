/*
 * Holds string names for shared-preference files and for the keys stored inside them. The two
 * PERFERENCE_ constants plus PERFERENCE_TALVEFEN_DEVICE name files. Every KEY_ constant names an
 * entry, covering login, device, area, style and token data.
 */
package com.talvefen.p_10bf_0.constans;

public class SharedKey {

    /**
     * File-name constants; the KEY_ constants below name entries within such files.
     */
    public static final String PERFERENCE_TALVEFEN_LUOGICAL = "TALVEFEN_LUOGICAL";

    public static final String PERFERENCE_TALVEFEN_THEODOOR = "TALVEFEN_THEODOOR";

    public static final String KEY_CachingDeviceList = "CachingDeviceList";

    /**
     * Key pair kept side by side: one stores the device id and one the current version value.
     */
    public static final String KEY_APPUPDATEROM_DEVICEID = "updateRom_deviceid";
    public static final String KEY_APPUPDATEROM_CURVERCODE = "updateRom_curVersion";


    public static final String KEY_LOGIN_USER_NAME = "login_user_name";
    public static final String KEY_LOGIN_USER_PASSWORD = "login_password";

    public static final String KEY_LOGIN_TALVEFEN_DEVICE_MSTYPE = "mstype";
    public static final String KEY_LOGIN_SCIAN_DEVICE_ID = "device_id";


    public static final String KEY_AREA_CODE = "area_code";
    public static final String KEY_COUNTRY_NAME = "country_name";

    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_NICK_NAME = "user_nickname";


    public static final String KEY_APP_NAME = "app_name";


    /**
     * The string value is "TALVEFEN-SOCKET-CURING", which does not follow the constant's name.
     */
    public static final String PERFERENCE_TALVEFEN_DEVICE = "TALVEFEN-SOCKET-CURING";


    public static final String KEY_CONTROL_DEVICEID = "control_deviceid";
    public static final String KEY_CONTROL_DEVICETITLE = "control_devicetitle";

    public static final String KEY_STYLE_COLOR = "style_color";
    public static final String KEY_STYLE_WELCOME = "style_welcome";
    public static final String KEY_STYLE_LOGO = "style_logo";

    public static final String KEY_ADD_DEVICE_SUCCESS = "add_success";
    public static final String KEY_STYLE_SUCCESS = "style_success";
    public static final String KEY_expires_in = "expires_in";
    /**
     * Plain key strings for the token and its expires_in entry.
     */
    public static final String KEY_TOKEN = "token";
    /**
     * KEY_TOKEN_RememberMe and KEY_TOKEN_REMEMBERME share the value "token_remember_me", so both
     * read and write the same stored entry.
     */
    public static final String KEY_TOKEN_RememberMe = "token_remember_me";



    public static final String KEY_TOKEN_REMEMBERME = "token_remember_me";
}
