// Stand-in for the vendor SDK's foreground heartbeat: tells the server every 30 s that the app is in the foreground.
package com.talvefen.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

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

    /** POST {server}/push/heartbeat (RequestHelper adds the signed-in user's token); skipped while signed out. */
    private void beat() {
        String token = Configuration.getToken();
        if (token == null || token.isEmpty()) return;
        RequestHelper.getInstance(this).sendRequest(1, 0, Configuration.getServerUrl() + "/push/heartbeat", null, null,
                new FetchDataCallback() {
                    @Override
                    public void OnFetchDataSuccess(int api, int resultCode, String data) {
                        LogUtil.d("heartbeat sent");
                    }

                    @Override
                    public void OnFetchDataFailed(int api, Throwable error, String body) {
                        LogUtil.d("heartbeat failed " + body);
                    }
                });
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
