// Stand-in for the vendor SDK's UserAgent: account calls (login, register, SMS code, password, info, avatar, third party).
package com.talvefen.sdk.api.v2.agent;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvefen.sdk.api.v2.base.BaseHelper;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.interfaces.LoginCallback;
import com.talvefen.sdk.interfaces.UploadImageCallback;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.io.File;
import java.util.TreeMap;

public class UserAgent extends BaseHelper {

    public UserAgent(Context context) {
        super(context);
    }

    /** 手机号登录 */
    public void login(String mobile, String areaCode, String passwd, LoginCallback callback) {
        login(params("user_mobile", mobile, "area_code", areaCode, "password", passwd), callback);
    }

    /** 邮箱或用户名登录 */
    public void login(String userName, String passwd, LoginCallback callback) {
        login(params("user_name", userName, "password", passwd), callback);
    }

    private void login(TreeMap<String, String> params, final LoginCallback callback) {
        RequestHelper.getInstance(mContext).sendRequest(1, 2101, null, params, null, new FetchDataCallback() {
            @Override
            public void OnFetchDataSuccess(int api, int resultCode, String data) {
                JSONObject d = JSON.parseObject(data);
                callback.onSuccess(d.getString("open_id"), d.getString("digest"), d.getString("token"));
            }

            @Override
            public void OnFetchDataFailed(int api, Throwable error, String body) {
                callback.onFail(body);
            }
        });
    }

    /** 验证码: type "1" register, "2" reset password; answer 2701 {ticket}. */
    public void sendMobileVerifyCode(String mobile, String areaCode, String type) {
        post(2701, params("user_mobile", mobile, "area_code", areaCode, "type", type));
    }

    /** Answer 2103 {token}. */
    public void registerByPhone(String mobile, String areaCode, String smsCode, String ticket, String passwd) {
        post(2103, params("user_mobile", mobile, "area_code", areaCode, "sms_code", smsCode, "ticket", ticket,
                "password", passwd));
    }

    /** Answer 2106. */
    public void resetPasswdByPhone(String mobile, String areaCode, String smsCode, String ticket, String passwd) {
        post(2106, params("user_mobile", mobile, "area_code", areaCode, "sms_code", smsCode, "ticket", ticket,
                "password", passwd));
    }

    /** Answer 2104. */
    public void changePasswd(String oldPasswd, String newPasswd) {
        post(2104, params("old_password", oldPasswd, "new_password", newPasswd));
    }

    /** Answer 2105; empty values are left unchanged. */
    public void changeBasicInfo(String userName, String mobile, String nickname) {
        post(2105, params("user_name", userName, "user_mobile", mobile, "user_nickname", nickname));
    }

    /** Uploads the picture as the new avatar, with the nickname. */
    public void uploadAvatar(File file, String nickname, final UploadImageCallback callback) {
        RequestHelper.getInstance(mContext).sendRequest(1, 2107, null, params("user_nickname", nickname), file,
                new FetchDataCallback() {
                    @Override
                    public void OnFetchDataSuccess(int api, int resultCode, String data) {
                        callback.onSuccess();
                    }

                    @Override
                    public void OnFetchDataFailed(int api, Throwable error, String body) {
                        callback.onFail(body);
                    }
                });
    }

    /** 用户协议: answer 3208 {detail_url}. */
    public void getUserAgreement() {
        post(3208, params());
    }

    /** Third-party accounts bound to the user: answer 2006 [{third_party_type, open_id}]. */
    public void get3PList() {
        post(2006, params());
    }

    /** Answer 3204. */
    public void unbindThirdParty(String thirdPartyType) {
        post(3204, params("third_party_type", thirdPartyType));
    }

    /** Logs in with a third-party id already bound to an account: {token, result_data {user_name}}. */
    public void login3p(int thirdPartyId, String openId, String passwd, FetchDataCallback callback) {
        RequestHelper.getInstance(mContext).sendRequest(1, 3201, null, params("third_party_type",
                String.valueOf(thirdPartyId), "open_id", openId, "password", passwd), null, callback);
    }

    /** Binds a third-party id to the account userName (made when new): {token, result_data {user_name}}. */
    public void bind3p(int thirdPartyId, String openId, String passwd, String userName, String accessToken,
                       FetchDataCallback callback) {
        RequestHelper.getInstance(mContext).sendRequest(1, 3202, null, params("third_party_type",
                String.valueOf(thirdPartyId), "open_id", openId, "password", passwd, "user_name", userName,
                "access_token", accessToken), null, callback);
    }

    /** New account by mobile and SMS code, bound to the third-party id: answer 3206 {token}. */
    public void thirdRegisterForTalvefen(String thirdPartyType, String openId, String mobile, String smsCode,
                                         String ticket, String passwd) {
        post(3206, params("third_party_type", thirdPartyType, "open_id", openId, "user_mobile", mobile,
                "sms_code", smsCode, "ticket", ticket, "password", passwd));
    }

    /** Binds the third-party id to the existing mobile account: answer 3207 {token}. */
    public void thirdBindForTalvefen(String thirdPartyType, String openId, String mobile, String passwd) {
        post(3207, params("third_party_type", thirdPartyType, "open_id", openId, "user_mobile", mobile,
                "password", passwd));
    }
}
