// Stand-in for the vendor SDK's HardwareCmd: a device message (option code, data, device id) parsed from JSON.
package com.talvefen.sdk.hardware;

import org.json.JSONException;
import org.json.JSONObject;

public class HardwareCmd {

    public int optionCode;
    public String data;
    public String deviceId;

    /**
     * Parses {"option_code":n,"data":"...","device_id":"..."} (device pushes and device answers);
     * null when the text carries no option code.
     */
    public static HardwareCmd parse(String msg) throws JSONException {
        JSONObject json = new JSONObject(msg);
        if (!json.has("option_code")) return null;
        HardwareCmd cmd = new HardwareCmd();
        cmd.optionCode = json.getInt("option_code");
        cmd.data = json.optString("data", null);
        cmd.deviceId = json.optString("device_id", null);
        return cmd;
    }
}
