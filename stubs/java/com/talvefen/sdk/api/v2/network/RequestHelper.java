// Stand-in for the vendor SDK's RequestHelper: API id -> URL table, and one HTTP call per request to the cloud server.
package com.talvefen.sdk.api.v2.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestHelper {
    public static final String DOMAIN = Configuration.getServerUrl() + "/api";
    public static final String DOMAIN_SUPERAPP = DOMAIN + "/superapp";

    /** API id -> URL; subclasses add their own ids. */
    protected static final Map<Integer, String> urlMap = new HashMap<Integer, String>();

    static {
        urlMap.put(2006, DOMAIN + "/user/third_party/list");
        urlMap.put(2101, DOMAIN + "/user/login");
        urlMap.put(2102, DOMAIN + "/user/info");
        urlMap.put(2103, DOMAIN + "/user/register");
        urlMap.put(2104, DOMAIN + "/user/change_password");
        urlMap.put(2105, DOMAIN + "/user/change_info");
        urlMap.put(2106, DOMAIN + "/user/reset_password");
        urlMap.put(2107, DOMAIN + "/user/avatar");
        urlMap.put(2202, DOMAIN + "/device/add");
        urlMap.put(2203, DOMAIN + "/device/rename");
        urlMap.put(2204, DOMAIN + "/device/remove");
        urlMap.put(2209, DOMAIN + "/device/share/remove");
        urlMap.put(2602, DOMAIN + "/tool/feedback");
        urlMap.put(2701, DOMAIN + "/sms/send");
        urlMap.put(2801, DOMAIN + "/app/version");
        urlMap.put(3201, DOMAIN + "/user/third_party/login");
        urlMap.put(3202, DOMAIN + "/user/third_party/bind_account");
        urlMap.put(3204, DOMAIN + "/user/third_party/unbind");
        urlMap.put(3206, DOMAIN + "/user/third_party/register");
        urlMap.put(3207, DOMAIN + "/user/third_party/bind");
        urlMap.put(3208, DOMAIN + "/tool/agreement");
        urlMap.put(3209, DOMAIN + "/device/share/barcode");
        urlMap.put(3210, DOMAIN + "/device/share/scan");
        urlMap.put(3211, DOMAIN + "/device/barcode_info");
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "talvefen-request");
        t.setDaemon(true);
        return t;
    });
    private static RequestHelper instance;

    protected RequestHelper(Context context) {
    }

    public static synchronized RequestHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RequestHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Sends one API call as a POST on a background thread; the answer comes back on the main thread.
     * method: 1 (POST), the only one callers use. url: null for urlMap.get(api). file: null for a form body
     * of params, else the file is the body and params go into the query string. The session token is added
     * as param "token".
     */
    public void sendRequest(int method, final int api, String url, TreeMap<String, String> params,
                            final File file, final FetchDataCallback callback) {
        final String target = url != null ? url : urlMap.get(api);
        final TreeMap<String, String> all = new TreeMap<String, String>();
        if (params != null) {
            all.putAll(params);
        }
        if (Configuration.getToken() != null) {
            all.put("token", Configuration.getToken());
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String body;
            try {
                body = call(target, encode(all), file);
            } catch (final Exception e) {
                main.post(() -> callback.OnFetchDataFailed(api, e, "{\"code\":-1,\"msg\":\"network error\"}"));
                return;
            }
            JSONObject answer;
            try {
                answer = JSON.parseObject(body);
            } catch (Exception e) {
                answer = null;
            }
            if (answer != null && answer.getIntValue("code") == 0 && answer.containsKey("code")) {
                final Object data = answer.get("data");
                final String dataText = data == null ? "" : data instanceof String ? (String) data : JSON.toJSONString(data);
                main.post(() -> callback.OnFetchDataSuccess(api, 0, dataText));
            } else {
                main.post(() -> callback.OnFetchDataFailed(api, null, body));
            }
        });
    }

    private static String encode(TreeMap<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String call(String url, String form, File file) throws Exception {
        boolean formBody = file == null;
        String full = formBody || form.isEmpty() ? url : url + "?" + form;
        HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            byte[] out = formBody ? form.getBytes("UTF-8") : Files.readAllBytes(file.toPath());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    formBody ? "application/x-www-form-urlencoded; charset=UTF-8" : "application/octet-stream");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(out);
            }
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
