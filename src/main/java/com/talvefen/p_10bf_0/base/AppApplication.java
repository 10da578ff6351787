/*
 * Application entry point that, once the plugin base class has finished its own start-up, loads
 * the shared user info cache into a field and asks it to refresh. It then sends a broadcast
 * carrying the push keepalive action string. Both steps run once per process start, in that order.
 */
package com.talvefen.p_10bf_0.base;

import android.content.Intent;

import com.plugin.core.PluginApplication;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.util.LogUtil;

public class AppApplication extends PluginApplication {

    UserInfoCache mUserInfoCache;

    @Override
    public void onCreate() {
        super.onCreate();
        initUserInfoCache();
        refreshPushService();
    }

    /**
     * Keeps the cache instance in mUserInfoCache for the application's lifetime, so later code in
     * this class reuses the same object.
     */
    private void initUserInfoCache() {
        LogUtil.d("===============");
        mUserInfoCache = UserInfoCache.getCache(this);
        mUserInfoCache.refreshCache();
    }

    private void refreshPushService() {
        Intent intent = new Intent("com.talvefen.sdk.push.keepalive");
        sendBroadcast(intent);
    }
}
