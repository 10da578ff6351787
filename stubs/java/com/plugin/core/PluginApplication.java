// Stand-in for the plugin framework's PluginApplication: the host application; sets up the SDK and the host's strings.
package com.plugin.core;

import android.app.Application;
import android.content.res.AssetManager;

import com.talvefen.sdk.config.Configuration;

import java.io.File;
import java.lang.reflect.Method;

public class PluginApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PluginLoader.initLoader(this);
        Configuration.init(this);
        addHostResources();
    }

    /**
     * The host's own strings (package id 0x7f) live in a small resource table, path from system
     * property talvefen.host.res; it is added to this application's AssetManager.
     */
    private void addHostResources() {
        File table = new File(System.getProperty("talvefen.host.res", "target/host-strings.apk"));
        if (!table.isFile()) return;
        try {
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(getAssets(), table.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
