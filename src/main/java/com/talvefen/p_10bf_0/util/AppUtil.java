package com.talvefen.p_10bf_0.util;

import android.content.pm.ApplicationInfo;

import com.plugin.core.PluginLoader;

/**
 * Small app-wide helpers.
 */
public class AppUtil {

    /**
     * Suffix for the version label: " debug" for a debuggable build, empty for a release build.
     */
    public static String getBugInfo() {
        ApplicationInfo info = PluginLoader.getApplication().getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? " debug" : "";
    }
}
