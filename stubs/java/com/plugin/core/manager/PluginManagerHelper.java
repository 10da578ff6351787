// Stand-in for the plugin framework's PluginManagerHelper: the installed plugins, kept in SharedPreferences.
package com.plugin.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.plugin.content.PluginDescriptor;
import com.plugin.core.PluginLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PluginManagerHelper {

    private static SharedPreferences store() {
        return PluginLoader.getApplication().getSharedPreferences("installed_plugins", Context.MODE_PRIVATE);
    }

    public static List<PluginDescriptor> getPlugins() {
        List<PluginDescriptor> plugins = new ArrayList<>();
        for (Object value : store().getAll().values()) {
            try {
                plugins.add(new PluginDescriptor(new JSONObject((String) value)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return plugins;
    }

    /** null when the plugin is not installed. */
    public static PluginDescriptor getPluginDescriptorByPluginId(String pluginId) {
        String value = store().getString(pluginId, null);
        try {
            return value == null ? null : new PluginDescriptor(new JSONObject(value));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Records (or replaces) an installed plugin. */
    public static void addPlugin(PluginDescriptor descriptor) {
        store().edit().putString(descriptor.getPluginId(), descriptor.toString()).apply();
    }
}
