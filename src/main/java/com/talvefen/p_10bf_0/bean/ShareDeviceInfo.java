package com.talvefen.p_10bf_0.bean;

import java.io.Serializable;

/**
 * One share record of a device: the device and the user it is shared to.
 */
public class ShareDeviceInfo implements Serializable {

    String device_id;
    String user_id;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
