// Stand-in for the vendor SDK's AndroidUtil: app version, soft keyboard, SDK services, Wi-Fi name, paths, plugin ids, time text.
package com.talvefen.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.service.HeartbeatService;
import com.talvefen.sdk.service.PushService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AndroidUtil {

    /** versionName of the running app. */
    public static String getVersionName2() {
        Context context = Configuration.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void startPushService(Context context) {
        context.startService(new Intent(context, PushService.class));
    }

    public static void stopPushService(Context context) {
        context.stopService(new Intent(context, PushService.class));
    }

    public static void startForgroundHeartbeatService(Context context) {
        context.startService(new Intent(context, HeartbeatService.class));
    }

    public static void stopForgroundHeartbeatService(Context context) {
        context.stopService(new Intent(context, HeartbeatService.class));
    }

    /** SSID of the connected Wi-Fi without quotes, "" when not connected. */
    public static String getWifiName(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) return "";
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** The SDK's file folder, ending with a separator. */
    public static String getTalvefenSDPath(Context context) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "talvefen");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Build facts of the SDK and the system it runs on, one "[tag]value" line each. */
    public static String getSDKBuildInfo() {
        return "[s.p]" + AndroidUtil.class.getPackage().getName() + "\n"
                + "[s.o]Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "[s.d]" + Build.MANUFACTURER + " " + Build.MODEL + "\n";
    }

    /** Plugin id of a device kind: the intent action that opens its plugin. */
    public static String getPluginId(String companyId, String type) {
        return "com.talvefen.plugin." + companyId + "." + type;
    }

    /** Time text in China time (GMT+8), e.g. 2024-01-31 08:05:09. */
    public static String getGMT8String(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(millis));
    }
}
