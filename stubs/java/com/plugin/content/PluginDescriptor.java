// Stand-in for the plugin framework's PluginDescriptor: what is recorded of an installed plugin.
package com.plugin.content;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginDescriptor {

    private final JSONObject json;

    /** json: {"plugin_id","version","package_name","build_os","build_host","build_time"}. */
    public PluginDescriptor(JSONObject json) throws JSONException {
        if (json.optString("plugin_id").isEmpty()) throw new JSONException("no plugin_id");
        this.json = json;
    }

    public String getPluginId() {
        return json.optString("plugin_id");
    }

    public String getPackageName() {
        return json.optString("package_name");
    }

    public String getVersion() {
        return json.optString("version");
    }

    public String getBuildOS() {
        return json.optString("build_os");
    }

    public String getBuildHost() {
        return json.optString("build_host");
    }

    public String getBuildTime() {
        return json.optString("build_time");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
