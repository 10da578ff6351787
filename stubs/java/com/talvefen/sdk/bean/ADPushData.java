// Stand-in for the vendor SDK's ADPushData bean: an advertising push (fields named as the push's JSON keys).
package com.talvefen.sdk.bean;

import java.io.Serializable;

public class ADPushData implements Serializable {
    private String msg_id;
    private String title;
    private String push_describe;
    /** 1 with picture, 2 text only, 4 opens a web page. */
    private int push_type;
    private String image_url;
    private String link_url;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPush_describe() {
        return push_describe;
    }

    public void setPush_describe(String push_describe) {
        this.push_describe = push_describe;
    }

    public int getPush_type() {
        return push_type;
    }

    public void setPush_type(int push_type) {
        this.push_type = push_type;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
