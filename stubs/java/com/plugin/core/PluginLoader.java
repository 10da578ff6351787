// Stand-in for the plugin framework's PluginLoader: the host application and plugin install records.
package com.plugin.core;

import android.app.Application;

import com.plugin.content.PluginDescriptor;
import com.plugin.core.manager.PluginManagerHelper;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

public class PluginLoader {

    private static Application sApplication;

    static void initLoader(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static boolean isInstalled(String pluginId) {
        return PluginManagerHelper.getPluginDescriptorByPluginId(pluginId) != null;
    }

    public static boolean isInstalled(String pluginId, String version) {
        PluginDescriptor descriptor = PluginManagerHelper.getPluginDescriptorByPluginId(pluginId);
        return descriptor != null && descriptor.getVersion().equals(version);
    }

    /**
     * Installs a downloaded plugin file (JSON: plugin_id, version, package_name, build_os, build_host,
     * build_time); 0 when installed, -1 when the file cannot be read or is no plugin.
     */
    public static int installPlugin(String filePath) {
        try {
            String json = new String(Files.readAllBytes(new File(filePath).toPath()), "UTF-8");
            PluginManagerHelper.addPlugin(new PluginDescriptor(new JSONObject(json)));
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
