package com.talvefen.p_10bf_0.util;

import android.content.Context;

import com.talvefen.p_10bf_0.constans.SharedKey;

/**
 * Remembers the Wi-Fi password typed for each SSID, so the pairing screen can fill it in again.
 */
public class AppPreferenceUtil {

    private static final String KEY_WLAN_PWD = "wlan_pwd_";

    public static String getWlanPwd(Context context, String ssid) {
        return context.getSharedPreferences(SharedKey.PERFERENCE_TALVEFEN_LUOGICAL, Context.MODE_PRIVATE)
                .getString(KEY_WLAN_PWD + ssid, "");
    }

    public static void saveWlanPwd(Context context, String ssid, String pwd) {
        context.getSharedPreferences(SharedKey.PERFERENCE_TALVEFEN_LUOGICAL, Context.MODE_PRIVATE)
                .edit().putString(KEY_WLAN_PWD + ssid, pwd).apply();
    }
}
