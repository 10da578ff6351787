/*
 * Checks whether a newer app version exists. checkAppUpdate sends the version request, and the
 * success callback compares the server's version_code with the value from installedVersionCode. An
 * equal or lower code shows a toast. A higher code shows a confirm dialog whose positive button
 * opens download_url in another app through ACTION_VIEW. A failed request only shows a toast.
 */
package com.talvefen.p_10bf_0.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvefen.app.R;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.util.DialogUtils2;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.ToastUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.TreeMap;

/**
 * App update check: asks the server for the newest app version (API 2801) and, when it is newer
 * than the installed one, offers to download it.
 */
public class UpdateUtils {

    private static final int API_APP_VERSION = 2801;

    public static void checkAppUpdate(final Context context) {
        RequestHelper.getInstance(context).sendRequest(1, API_APP_VERSION, null, new TreeMap<String, String>(), null,
                new FetchDataCallback() {
                    @Override
                    public void OnFetchDataSuccess(int api, int resultCode, String data) {
                        JSONObject app = JSON.parseObject(data);
                        // Because installedVersionCode falls back to 0, any positive server code
                        // offers the update when the installed version cannot be read. A missing
                        // version_code reads as 0 and counts as up to date.
                        if (app.getIntValue("version_code") <= installedVersionCode(context)) {
                            ToastUtil.showMessage(context, "已是最新版本");
                            return;
                        }
                        final String url = app.getString("download_url");
                        String message = "发现新版本 " + app.getString("version_name") + "\n" + app.getString("description");
                        DialogUtils2.getConfirmDialog(context, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 交给浏览器下载安装包
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // context need not be an activity, and starting an activity from a
                                // non-activity context requires a new task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }).show();
                    }

                    @Override
                    public void OnFetchDataFailed(int api, Throwable error, String body) {
                        // A non-null error means no usable answer arrived, so the generic network
                        // message is shown. Otherwise the server's own error message is parsed
                        // from the body.
                        ToastUtil.showMessage(context, error != null
                                ? context.getString(R.string.network_error) : JsonUtil.parseErrorMsg(body));
                    }
                });
    }

    /**
     * Any failure to read the package info gives 0, the lowest possible code.
     */
    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
