// Stand-in for the vendor SDK's User bean: the logged-in user's info (fields named as the server's JSON keys).
package com.talvefen.sdk.api.v2.bean;

import com.talvefen.sdk.util.LogUtil;

public class User {
    private String id;
    private String user_name;
    private String user_nickname;
    private String user_mobile;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void log() {
        LogUtil.d("user " + id + " name=" + user_name + " nickname=" + user_nickname + " mobile=" + user_mobile
                + " avatar=" + avatar);
    }
}
