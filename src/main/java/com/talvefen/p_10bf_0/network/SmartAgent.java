/*
 * Builds request parameters for the product, device, sharing and recipe endpoints and hands them
 * to the APPRequestHelper singleton. Each method creates a fresh TreeMap and fills in paging and
 * filter keys. It then passes itself as the FetchDataCallback, so replies arrive through the
 * callback handling it inherits from BaseHelper. Paired overloads differ only in whether page_size
 * is added.
 */
package com.talvefen.p_10bf_0.network;

import android.content.Context;
import android.text.TextUtils;

import com.talvefen.sdk.api.v2.base.BaseHelper;

import java.io.Serializable;
import java.util.TreeMap;

public class SmartAgent extends BaseHelper implements Serializable {

    public SmartAgent(Context context) {
        super(context);
    }

    public void getCategoryList(int page) {
        TreeMap<String, String> param = new TreeMap<String, String>();
        // Page numbers go out as decimal strings, e.g. page 3 becomes "3"; no range is checked
        // here.
        param.put("page", String.valueOf(page));
        APPRequestHelper.getInstance(mContext).getSmartCategoryList(param, this);
    }

    public void getCategoryList(int page, int pageSize) {
        TreeMap<String, String> param = new TreeMap<String, String>();
        param.put("page", String.valueOf(page));
        param.put("page_size", String.valueOf(pageSize));
        APPRequestHelper.getInstance(mContext).getSmartCategoryList(param, this);
    }

    public void getCategoryTypeList(String categoryId, int page) {
        TreeMap<String, String> param = new TreeMap<String, String>();
        // categoryId is stored as given; TreeMap accepts a null value, so a null id is not
        // rejected here.
        param.put("app_category_id", categoryId);
        param.put("page", String.valueOf(page));
        APPRequestHelper.getInstance(mContext).getSmartCategoryTypeList(param, this);
    }

    public void getCategoryTypeList(String categoryId, int page, int pageSize) {
        TreeMap<String, String> param = new TreeMap<String, String>();
        param.put("app_category_id", categoryId);
        param.put("page", String.valueOf(page));
        param.put("page_size", String.valueOf(pageSize));
        APPRequestHelper.getInstance(mContext).getSmartCategoryTypeList(param, this);
    }

    public void getSmartDeviceList(int page) {
        TreeMap<String, String> param = new TreeMap<String, String>();
        param.put("page", String.valueOf(page));
        APPRequestHelper.getInstance(mContext).getSmartDeviceList(param, this);
    }

    public void getSmartDeviceList(int page, int pageSize) {
        TreeMap<String, String> param = new TreeMap<String, String>();
        param.put("page", String.valueOf(page));
        param.put("page_size", String.valueOf(pageSize));
        APPRequestHelper.getInstance(mContext).getSmartDeviceList(param, this);
    }

    public void getSmartDeviceShareList(String deviceId) {
        TreeMap<String, String> param = new TreeMap<String, String>();
        param.put("device_id", deviceId);
        APPRequestHelper.getInstance(mContext).getSmartDeviceShareList(param, this);
    }

    public void getSmartShareAll() {
        // The map stays empty, so this request carries no filters.
        TreeMap<String, String> param = new TreeMap<String, String>();
        APPRequestHelper.getInstance(mContext).getSmartShareAll(param, this);
    }

    public void getCloudFoodList(int num){
        // Fixed company, type and category values are used, with num as the page. For example, num
        // 2 sends company_id 1076, type 3, category_id 1, page_size 5, page_number "2" and
        // menu_type 1.
        getCloudFoodList("1076","3","1",String.valueOf(num));
    }

    public void getCloudFoodList(String company_id,String type,String category_id,String page_number){
        TreeMap<String, String> param = new TreeMap<String, String>();
        param.put("company_id",company_id);
        // type and category_id are optional: null or empty values are left out of the map.
        // company_id and page_number are always put, even when null.
        if(!TextUtils.isEmpty(type)){
            param.put("type",type);
        }
        if(!TextUtils.isEmpty(category_id)){
            param.put("category_id",category_id);
        }
        // Page size and menu type are the same for every recipe-list request.
        param.put("page_size", "5");
        param.put("page_number", page_number);
        param.put("menu_type", "1");
        APPRequestHelper.getInstance(mContext).getCloudFoodList(param, this);
    }


    public void getCloudFoodDetail(int food_menu_id) {
        TreeMap<String, String> param = new TreeMap<String, String>();
        param.put("food_menu_id", String.valueOf(food_menu_id));
        APPRequestHelper.getInstance(mContext).getCloudFoodDetail(param, this);
    }
}
