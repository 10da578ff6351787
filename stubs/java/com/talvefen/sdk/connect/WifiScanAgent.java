// Stand-in for the vendor SDK's WifiScanAgent: runs a Wi-Fi scan and hands back all access points and those with given SSID prefixes.
package com.talvefen.sdk.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.talvefen.sdk.interfaces.WifiScanResultCallback;

import java.util.ArrayList;
import java.util.List;

public class WifiScanAgent {

    /** onFail code: the system refused to start a scan. */
    private static final int ERROR_START_SCAN = 1;

    private static WifiScanAgent sInstance;
    private final Context mContext;
    private final WifiManager mWifiManager;

    private WifiScanAgent(Context context) {
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiScanAgent getInstance(Context context) {
        // one agent per application: a new application (each Robolectric test) gets its own Wi-Fi manager
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) sInstance = new WifiScanAgent(context);
        return sInstance;
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /** Results come once, on the main thread, when the system reports the scan done. */
    public void startScan(final String[] ssidPrefixes, final WifiScanResultCallback callback) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mContext.unregisterReceiver(this);
                List<ScanResult> all = mWifiManager.getScanResults();
                List<ScanResult> filter = new ArrayList<>();
                for (ScanResult result : all) {
                    for (String prefix : ssidPrefixes) {
                        if (result.SSID != null && result.SSID.startsWith(prefix)) {
                            filter.add(result);
                            break;
                        }
                    }
                }
                callback.onSuccess(all, filter);
            }
        };
        mContext.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (!mWifiManager.startScan()) {
            mContext.unregisterReceiver(receiver);
            callback.onFail(ERROR_START_SCAN);
        }
    }
}
