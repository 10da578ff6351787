// Stand-in for the vendor SDK's SmartDevice bean: one device of the user's list (fields named as the server's JSON keys).
package com.talvefen.sdk.bean;

import java.io.Serializable;

public class SmartDevice implements Serializable {
    private String device_id;
    private String title;
    private String type;
    private String company_id;
    /** "1" online, "0" offline. */
    private String online;
    /** "1" shared with this user by its owner, "2" the user's own device. */
    private String mstype;
    private String plugin_id;
    private String version;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public boolean isOnline() {
        return "1".equals(online);
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getMstype() {
        return mstype;
    }

    public void setMstype(String mstype) {
        this.mstype = mstype;
    }

    public String getPlugin_id() {
        return plugin_id;
    }

    public void setPlugin_id(String plugin_id) {
        this.plugin_id = plugin_id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
