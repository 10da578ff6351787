// Stand-in for the vendor SDK's WifiScanResultCallback: outcome of a Wi-Fi scan.
package com.talvefen.sdk.interfaces;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WifiScanResultCallback {

    /** all: every access point found; filter: those whose SSID starts with one of the asked prefixes. */
    void onSuccess(List<ScanResult> all, List<ScanResult> filter);

    void onFail(int errorCode);
}
