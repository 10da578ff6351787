/*
 * Describes one shared device by id and title, together with the users it is shared to, each a
 * nested UserListBean holding an id and a nickname. Both classes implement Serializable, so a
 * whole device entry with its user list can be serialized together. The setters store the given
 * references as they are.
 */
package com.talvefen.p_10bf_0.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A device the user shares, with the users it is shared to.
 */
public class MyShareDevice implements Serializable {

    String device_id;
    String device_title;
    /**
     * Kept as the reference passed to setUser_list, and null until that setter runs.
     */
    List<UserListBean> user_list;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_title() {
        return device_title;
    }

    public void setDevice_title(String device_title) {
        this.device_title = device_title;
    }

    public List<UserListBean> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<UserListBean> user_list) {
        this.user_list = user_list;
    }

    /**
     * A user the device is shared to.
     */
    public static class UserListBean implements Serializable {

        String user_id;
        String user_nickname;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }
    }
}
