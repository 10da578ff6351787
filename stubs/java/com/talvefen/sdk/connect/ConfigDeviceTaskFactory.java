// Stand-in for the vendor SDK's ConfigDeviceTaskFactory: the smart-config task of a type (1 AP, 2 601, 3 7681, 5 wire, 6 airkiss, 7 601mix7681).
package com.talvefen.sdk.connect;

import android.content.Context;

import com.talvefen.sdk.device.TalvefenConnectDevice;
import com.talvefen.sdk.interfaces.ConfigDeviceCallback2;

public class ConfigDeviceTaskFactory {

    public static TalvefenConfigDeviceTask getTask(Context context, int type, TalvefenConnectDevice device,
            ConfigDeviceCallback2 callback) {
        return new TalvefenConfigDeviceTask(context, type, device, callback);
    }
}
