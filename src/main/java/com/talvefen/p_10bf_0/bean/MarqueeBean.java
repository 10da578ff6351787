package com.talvefen.p_10bf_0.bean;

/**
 * One marquee page: image URL, drawable shown until it loads, and the object passed back on click.
 */
public class MarqueeBean {

    int defaultImage;
    String url;
    Object object;

    public int getDefaultImage() {
        return defaultImage;
    }

    public void setDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
