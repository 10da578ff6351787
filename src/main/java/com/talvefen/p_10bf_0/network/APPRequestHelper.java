/*
 * Singleton request helper that adds app-specific endpoints to the shared RequestHelper. A static
 * block registers each numeric API constant against a URL in the inherited urlMap, built from
 * inherited domain prefixes. A constant passed to sendRequest is then looked up in that map. Each
 * public method forwards a caller-built parameter map and callback to sendRequest with its own
 * constant. The class keeps no state of its own beyond the single instance.
 */
package com.talvefen.p_10bf_0.network;

import android.content.Context;

import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.TreeMap;

public class APPRequestHelper extends RequestHelper {
    /**
     * Keys into urlMap rather than ordered codes; 4103 is the plugin update even though it is
     * declared fourth.
     */
    public static final int API_SUPERAPP_CATEGORY_LIST = 4101;
    public static final int API_SUPERAPP_CATEGORY_TYPE_LIST = 4102;
    public static final int API_SUPERAPP_DEVICE_LIST = 4104;
    public static final int API_SUPERAPP_UPDATE_PLUGIN = 4103;
    public static final int API_SUPERAPP_SHARED_DEVICE_LIST = 4105;
    public static final int API_SUPERAPP_SHARED_ALL = 4106;
    public static final int API_CLOUD_FOOD_LIST = 4107;
    public static final int API_CLOUD_FOOD_DETAIL = 4108;

    private static APPRequestHelper instance;

    private APPRequestHelper(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The application
     * context is stored rather than the caller's, so an Activity passed here is not held by the
     * static field. Later calls ignore their context argument.
     */
    public synchronized static APPRequestHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APPRequestHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Static field initialisers and static blocks run in textual order, so this prefix is set
     * before the static block below uses it.
     */
    public static final String DOMAIN_QIANPA = DOMAIN + "/v2.0/qianpa";

    static {
        // Runs once when the class loads and adds these entries to the static map shared with
        // RequestHelper. Both shared-list constants map to the same share_all path, so those two
        // methods differ only in the parameters their callers supply.
        urlMap.put(API_SUPERAPP_DEVICE_LIST, DOMAIN_SUPERAPP + "/device/list");
        urlMap.put(API_SUPERAPP_CATEGORY_LIST, DOMAIN_SUPERAPP + "/product/category");
        urlMap.put(API_SUPERAPP_CATEGORY_TYPE_LIST, DOMAIN_SUPERAPP + "/product/category_type");
        urlMap.put(API_SUPERAPP_UPDATE_PLUGIN, DOMAIN_SUPERAPP + "/product/update");
        urlMap.put(API_SUPERAPP_SHARED_DEVICE_LIST, DOMAIN_SUPERAPP + "/device/share_all");
        urlMap.put(API_SUPERAPP_SHARED_ALL, DOMAIN_SUPERAPP + "/device/share_all");
        urlMap.put(API_CLOUD_FOOD_LIST, DOMAIN_QIANPA + "/list");
        urlMap.put(API_CLOUD_FOOD_DETAIL, DOMAIN_QIANPA + "/detail");
    }

    /** 云菜谱 ********************************************************** */
    /** 获取菜谱列表 */
    public void getCloudFoodList(TreeMap<String, String> params, FetchDataCallback callBack) {
        // Every method here passes the same leading argument 1 and nulls in the third and fifth
        // positions; only the API constant, the params and the callback vary.
        sendRequest(1, API_CLOUD_FOOD_LIST, null, params, null, callBack);
    }
    /** 获取菜谱详情 */
    public void getCloudFoodDetail(TreeMap<String, String> params, FetchDataCallback callBack) {
        sendRequest(1, API_CLOUD_FOOD_DETAIL, null, params, null, callBack);
    }
    /** 云菜谱 ********************************************************** */


    /** 获取支持的产品列表 */
    public void getSmartCategoryList(TreeMap<String, String> params, FetchDataCallback callBack) {
        sendRequest(1, API_SUPERAPP_CATEGORY_LIST, null, params, null, callBack);
    }

    /** 获取支持的品牌列表 */
    public void getSmartCategoryTypeList(TreeMap<String, String> params, FetchDataCallback callBack) {
        sendRequest(1, API_SUPERAPP_CATEGORY_TYPE_LIST, null, params, null, callBack);
    }

    /** 获取设备列表 */
    public void getSmartDeviceList(TreeMap<String, String> params, FetchDataCallback callBack) {
        sendRequest(1, API_SUPERAPP_DEVICE_LIST, null, params, null, callBack);
    }

    /** 检查更新插件 */
    public void getSmartPluginUpdate(TreeMap<String, String> params, FetchDataCallback callBack) {
        sendRequest(1, API_SUPERAPP_UPDATE_PLUGIN, null, params, null, callBack);
    }

    /** 获取所有的共享设备列表 */
    public void getSmartDeviceShareList(TreeMap<String, String> params, FetchDataCallback callBack) {
        sendRequest(1, API_SUPERAPP_SHARED_DEVICE_LIST, null, params, null, callBack);
    }

    /** 获取所有的共享 */
    public void getSmartShareAll(TreeMap<String, String> params, FetchDataCallback callBack) {
        sendRequest(1, API_SUPERAPP_SHARED_ALL, null, params, null, callBack);
    }
}
