// Stand-in for the vendor SDK's PreferenceUtil: the saved account and small values in SharedPreferences.
package com.talvefen.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvefen.sdk.bean.Account;

public class PreferenceUtil {
    private static final String FILE = "talvefen_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveAccount(Context context, Account account) {
        prefs(context).edit()
                .putString("account_user_name", account.getUserName())
                .putString("account_passwd", account.getPasswd())
                .putString("account_token", account.getToken())
                .putString("account_open_id", account.getOpenId())
                .putString("account_digst", account.getDigst())
                .putString("account_is_login", account.getIsLogin())
                .apply();
    }

    /** The saved account; its fields are null when none was saved. */
    public static Account getAccount(Context context) {
        SharedPreferences p = prefs(context);
        return new Account(p.getString("account_user_name", null), p.getString("account_passwd", null),
                p.getString("account_token", null), p.getString("account_open_id", null),
                p.getString("account_digst", null), p.getString("account_is_login", null));
    }

    public static void saveToken(Context context, String token) {
        prefs(context).edit().putString("account_token", token).apply();
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** True until something saves false under the key. */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, true);
    }
}
