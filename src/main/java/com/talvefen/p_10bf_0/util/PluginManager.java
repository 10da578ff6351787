/*
 * Installs a device plugin in two steps. checkUpdateInstall sends the plugin id to the server's
 * update request. When the answer holds a URL, downloadAndInstall fetches and installs the file on
 * a new background thread, and the outcome is posted back through a main-looper handler. Each path
 * ends in one call to the caller's callback. The class is a singleton, and the application context
 * it keeps serves both the request helper and the cache folder.
 */
package com.talvefen.p_10bf_0.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.plugin.core.PluginLoader;
import com.talvefen.p_10bf_0.network.APPRequestHelper;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

/**
 * Fetches a device plugin from the server and installs it through the plugin loader. The server
 * answers the plugin update request with the plugin's "download_url"; the file is downloaded on a
 * background thread, and the callback runs on the main thread.
 */
public class PluginManager {

    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static PluginManager instance;
    private final Context mContext;
    /**
     * Bound to the main looper, so results posted from the download thread run on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private PluginManager(Context context) {
        mContext = context;
    }

    /**
     * synchronized stops two threads from both seeing null and making two instances. The
     * application context is kept rather than the caller's, so no activity is held; later calls
     * ignore their context argument.
     */
    public synchronized static PluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new PluginManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * callback must not be null. It is called directly from the request callback when the URL is
     * missing or the request fails, and through mMainHandler after a download.
     */
    public void checkUpdateInstall(final String pluginId, final PluginInstallCallback callback) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("plugin_id", pluginId);
        APPRequestHelper.getInstance(mContext).getSmartPluginUpdate(params, new FetchDataCallback() {
            @Override
            public void OnFetchDataSuccess(int api, int resultCode, final String data) {
                final String url = JsonUtil.parseJsonStringValue(data, "download_url");
                // TextUtils.isEmpty treats both null and "" as failure, so an answer without
                // download_url downloads nothing.
                if (TextUtils.isEmpty(url)) {
                    callback.onFail();
                    return;
                }
                // A fresh named thread runs for each call, keeping network and file IO off the
                // main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean ok = downloadAndInstall(pluginId, url);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ok) {
                                    callback.onSuccess();
                                } else {
                                    callback.onFail();
                                }
                            }
                        });
                    }
                }, "plugin-download").start();
            }

            @Override
            public void OnFetchDataFailed(int api, Throwable error, String body) {
                LogUtil.d("Plugin--------> update check failed " + body);
                callback.onFail();
            }
        });
    }

    /**
     * Runs off the main thread: saves the plugin file in the cache folder, then installs it.
     */
    private boolean downloadAndInstall(String pluginId, String url) {
        // The file is saved as <cache>/plugins/<pluginId>.apk. Because FileOutputStream truncates,
        // an earlier download of the same plugin is overwritten.
        File dir = new File(mContext.getCacheDir(), "plugins");
        File file = new File(dir, pluginId + ".apk");
        HttpURLConnection connection = null;
        try {
            // The result of mkdirs is ignored. If the folder cannot be made, the FileOutputStream
            // below throws and the catch returns false.
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 s to connect and 30 s between reads. A timeout throws and ends in the
            // catch, giving false.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 returns false before a file is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.d("Plugin--------> download failed " + connection.getResponseCode());
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            // The inner finally closes both streams even when a read or write throws. The
            // exception still reaches the outer catch and gives false.
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // Only a return value of 0 from installPlugin counts as success; any other value leads
            // to onFail.
            return PluginLoader.installPlugin(file.getAbsolutePath()) == 0;
        } catch (Exception e) {
            LogUtil.d("Plugin--------> install failed " + e);
            return false;
        } finally {
            // Runs on every path, including the early return on a bad status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Exactly one of these methods runs per checkUpdateInstall call, on the main thread when a
     * download was attempted.
     */
    public interface PluginInstallCallback {
        void onSuccess();

        void onFail();
    }
}
