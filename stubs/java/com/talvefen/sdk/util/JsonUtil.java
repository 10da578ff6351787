// Stand-in for the vendor SDK's JsonUtil: reads fields of server answers.
package com.talvefen.sdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JsonUtil {
    /** The "code" of an answer; -1 when the text is no answer at all. */
    public static int getResultCode(String body) {
        JSONObject jo = parse(body);
        return jo != null && jo.containsKey("code") ? jo.getIntValue("code") : -1;
    }

    public static String parseErrorMsg(String body) {
        JSONObject jo = parse(body);
        return jo != null && jo.getString("msg") != null ? jo.getString("msg") : body;
    }

    public static String getToken(String data) {
        return parseJsonStringValue(data, "token");
    }

    public static String parseJsonStringValue(String json, String key) {
        JSONObject jo = parse(json);
        return jo == null ? null : jo.getString(key);
    }

    private static JSONObject parse(String text) {
        try {
            Object o = JSON.parse(text);
            return o instanceof JSONObject ? (JSONObject) o : null;
        } catch (Exception e) {
            return null;
        }
    }
}
