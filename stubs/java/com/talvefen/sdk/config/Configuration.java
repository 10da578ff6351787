// Stand-in for the vendor SDK's Configuration: application context, session token, company id and server address.
package com.talvefen.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.talvefen.sdk.bean.Account;
import com.talvefen.sdk.util.PreferenceUtil;

public class Configuration {
    private static Context sContext;
    private static volatile String sToken;

    /** Called once by the application at start: keeps its context and the token of a saved login. */
    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Account account = PreferenceUtil.getAccount(sContext);
        sToken = account.isLogin() ? account.getToken() : null;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getToken() {
        return sToken;
    }

    public static void setToken(String token) {
        sToken = token;
    }

    /** The maker's company id, from the application's meta-data "company_id". */
    public static String getCompanyId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData == null ? null : info.metaData.get("company_id");
            return id == null ? null : String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Base address of the cloud server: system property talvefen.server. */
    public static String getServerUrl() {
        return System.getProperty("talvefen.server", "http://127.0.0.1:18080");
    }
}
