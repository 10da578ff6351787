// Stand-in for the vendor SDK's LogUtil: debug and info lines in logcat.
package com.talvefen.sdk.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "talvefen";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
