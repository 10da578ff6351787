// Stand-in for the vendor SDK's PushService: long-polls the cloud server's push channel and hands pushes to the app.
package com.talvefen.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvefen.sdk.bean.ADPushData;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device pushes go to every registered IPushCallback.onPush as {"option_code","data","device_id"}; ad pushes are
 * broadcast to the app with action "com.talvefen.sdk.push.ad" and the ADPushData as extra "msg".
 */
public class PushService extends Service {
    public static final String ACTION_AD_PUSH = "com.talvefen.sdk.push.ad";
    private static final String KEY_SINCE = "push_since";

    private final Map<String, IPushCallback> mCallbacks = new ConcurrentHashMap<String, IPushCallback>();
    private Thread mPollThread;
    private volatile boolean mRunning;
    private volatile HttpURLConnection mConnection;

    private final IPushService.Stub mBinder = new IPushService.Stub() {
        @Override
        public void addCallback(String name, IPushCallback callback) {
            mCallbacks.put(name, callback);
        }

        @Override
        public void removeCallback(String name) {
            mCallbacks.remove(name);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startPolling();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        startPolling();
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mRunning = false;
        HttpURLConnection conn = mConnection;
        if (conn != null) {
            conn.disconnect();
        }
        if (mPollThread != null) {
            mPollThread.interrupt();
        }
        super.onDestroy();
    }

    private synchronized void startPolling() {
        if (mPollThread != null && mPollThread.isAlive()) {
            return;
        }
        mRunning = true;
        mPollThread = new Thread(this::pollLoop, "talvefen-push");
        mPollThread.setDaemon(true);
        mPollThread.start();
    }

    private void pollLoop() {
        boolean connected = false;
        while (mRunning) {
            String token = Configuration.getToken();
            try {
                if (token == null) {
                    // Nobody is logged in: wait for a login.
                    Thread.sleep(2000);
                    continue;
                }
                String since = PreferenceUtil.getString(this, KEY_SINCE);
                JSONObject answer = JSON.parseObject(get(Configuration.getServerUrl() + "/push/poll?token="
                        + URLEncoder.encode(token, "UTF-8") + "&since=" + (since == null ? "0" : since)));
                if (answer.getIntValue("code") != 0) {
                    throw new IOException(answer.getString("msg"));
                }
                if (!connected) {
                    connected = true;
                    for (IPushCallback cb : mCallbacks.values()) {
                        cb.onConnected();
                    }
                }
                JSONArray messages = answer.getJSONArray("data");
                for (int i = 0; messages != null && i < messages.size(); i++) {
                    JSONObject m = messages.getJSONObject(i);
                    deliver(m);
                    PreferenceUtil.saveString(this, KEY_SINCE, m.getString("id"));
                }
            } catch (InterruptedException e) {
                break;
            } catch (Exception e) {
                if (!mRunning) {
                    break;
                }
                LogUtil.d("push poll failed: " + e);
                connected = false;
                for (IPushCallback cb : mCallbacks.values()) {
                    call(cb, null);
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
        for (IPushCallback cb : mCallbacks.values()) {
            try {
                cb.onClose();
            } catch (Exception e) {
                LogUtil.d("push onClose failed: " + e);
            }
        }
    }

    private void deliver(JSONObject m) {
        if ("ad".equals(m.getString("type"))) {
            ADPushData ad = JSON.parseObject(m.getString("msg"), ADPushData.class);
            sendBroadcast(new Intent(ACTION_AD_PUSH).setPackage(getPackageName()).putExtra("msg", ad));
        } else {
            JSONObject cmd = new JSONObject();
            cmd.put("option_code", m.getIntValue("option_code"));
            cmd.put("data", m.getString("data"));
            cmd.put("device_id", m.getString("device_id"));
            for (IPushCallback cb : mCallbacks.values()) {
                call(cb, cmd.toJSONString());
            }
        }
    }

    /** Hands a push (or, for null, an error) to one callback; one failing callback does not stop the others. */
    private void call(IPushCallback cb, String msg) {
        try {
            if (msg == null) {
                cb.onError();
            } else {
                cb.onPush(msg);
            }
        } catch (Exception e) {
            LogUtil.d("push callback failed: " + e);
        }
    }

    private String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        mConnection = conn;
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(40000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
            mConnection = null;
        }
    }
}
