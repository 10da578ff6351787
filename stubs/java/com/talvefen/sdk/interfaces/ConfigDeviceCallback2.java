// Stand-in for the vendor SDK's ConfigDeviceCallback2: progress and outcome of a smart-config task.
package com.talvefen.sdk.interfaces;

import com.talvefen.sdk.hardware.HardwareCmd;

public interface ConfigDeviceCallback2 {

    void onStartConfig(int type);

    void onProgressConfig(int type, String msg);

    /** allHardwares: the devices that answered (device id in deviceId, device type in data). */
    void onSuccessConfig(int type, HardwareCmd[] allHardwares);

    void onFailConfig(int type, String msg);
}
