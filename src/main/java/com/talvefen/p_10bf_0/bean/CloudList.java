package com.talvefen.p_10bf_0.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the cloud recipe list; datas holds the recipes of that page.
 */
public class CloudList implements Serializable {

    ArrayList<CloudFoodMenu> datas;

    public ArrayList<CloudFoodMenu> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<CloudFoodMenu> datas) {
        this.datas = datas;
    }
}
