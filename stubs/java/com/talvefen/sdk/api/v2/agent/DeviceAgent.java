// Stand-in for the vendor SDK's DeviceAgent: device calls (add, rename, remove, share barcodes, shares).
package com.talvefen.sdk.api.v2.agent;

import android.content.Context;

import com.talvefen.sdk.api.v2.base.BaseHelper;
import com.talvefen.sdk.api.v2.bean.Device;
import com.talvefen.sdk.config.Configuration;

public class DeviceAgent extends BaseHelper {

    public DeviceAgent(Context context) {
        super(context);
    }

    /** Answer 2202; code 20002 when the user has it already. */
    public void addDevice(Device device) {
        post(2202, params("device_id", device.getId(), "type", device.getType(), "title", device.getTitle(),
                "model", device.getModel(), "hardware_version", device.getHardware_version(),
                "product_id", device.getProduct_id(), "company_id", Configuration.getCompanyId(mContext)));
    }

    /** Renames: answer 2203. */
    public void editDevice(Device device) {
        post(2203, params("device_id", device.getId(), "title", device.getTitle()));
    }

    /** Answer 2204. */
    public void removeDevice(String deviceId) {
        post(2204, params("device_id", deviceId));
    }

    /** Ends the share of a device with a user: answer 2209. */
    public void removeDeviceShare(String deviceId, String userId) {
        post(2209, params("device_id", deviceId, "user_id", userId));
    }

    /** A short-lived code that shares the device: answer 3209 {bar_code}. */
    public void getBarcode(String deviceId) {
        post(3209, params("device_id", deviceId));
    }

    /** Takes the share that a scanned code stands for: answer 3210. */
    public void scanBarcode(String barCode) {
        post(3210, params("bar_code", barCode));
    }

    /** The device that a printed barcode belongs to: answer 3211 {mac}. */
    public void getBarcodeDeviceInfo(String barCode) {
        post(3211, params("bar_code", barCode));
    }
}
