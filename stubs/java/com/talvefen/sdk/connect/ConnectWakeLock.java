// Stand-in for the vendor SDK's ConnectWakeLock: keeps the CPU awake while smart config runs.
package com.talvefen.sdk.connect;

import android.content.Context;
import android.os.PowerManager;

public class ConnectWakeLock {

    private static PowerManager.WakeLock sWakeLock;

    static synchronized void acquireWakeLock(Context context) {
        if (sWakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "talvefen:config");
        }
        if (!sWakeLock.isHeld()) sWakeLock.acquire(10 * 60 * 1000L);
    }

    public static synchronized void releaseWakeLock() {
        if (sWakeLock != null && sWakeLock.isHeld()) sWakeLock.release();
    }
}
