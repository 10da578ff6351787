package com.talvefen.p_10bf_0.bean;

/**
 * A category tile: its title and local drawable resource id.
 */
public class FenleiBean {

    String title;
    int image;

    public FenleiBean(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
