// Stand-in for the vendor SDK's foreground heartbeat: tells the server every 30 s that the app is in the foreground.
package com.talvefen.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.LogUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HeartbeatService extends Service {

    private static final long PERIOD_SECONDS = 30;
    private ScheduledExecutorService mTimer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mTimer == null) {
            mTimer = Executors.newSingleThreadScheduledExecutor();
            mTimer.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    beat();
                }
            }, 0, PERIOD_SECONDS, TimeUnit.SECONDS);
        }
        return START_STICKY;
    }

    /** POST {server}/push/heartbeat with the signed-in user's token; skipped while signed out. */
    void beat() {
        String token = Configuration.getToken();
        if (token == null || token.isEmpty()) return;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(Configuration.getServerUrl() + "/push/heartbeat").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
            }
            LogUtil.d("heartbeat " + conn.getResponseCode());
        } catch (Exception e) {
            LogUtil.d("heartbeat failed " + e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) mTimer.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
