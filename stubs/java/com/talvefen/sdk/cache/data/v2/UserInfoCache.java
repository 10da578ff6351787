// Stand-in for the vendor SDK's UserInfoCache: the logged-in user's info, kept on the phone and refreshed from the server.
package com.talvefen.sdk.cache.data.v2;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talvefen.sdk.api.v2.bean.User;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.bean.Account;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.PreferenceUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.Observable;
import java.util.TreeMap;

/** Observers get Boolean.TRUE after a refresh and null once the account is removed. */
public class UserInfoCache extends Observable {
    private static final String KEY_USER = "user_info";
    private static UserInfoCache instance;

    private final Context mContext;
    private User mUser;

    private UserInfoCache(Context context) {
        mContext = context;
        String saved = PreferenceUtil.getString(context, KEY_USER);
        mUser = saved == null ? null : JSON.parseObject(saved, User.class);
    }

    /** One cache per application (a new application, as each Robolectric test makes, gets a new cache). */
    public static synchronized UserInfoCache getCache(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new UserInfoCache(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isLogin() {
        return PreferenceUtil.getAccount(mContext).isLogin();
    }

    public User getUserInfo() {
        return mUser;
    }

    /** Asks the server for the user's info; notifies Boolean.TRUE once it is stored. */
    public void refreshCache() {
        if (!isLogin()) {
            return;
        }
        RequestHelper.getInstance(mContext).sendRequest(1, 2102, null, new TreeMap<String, String>(), null,
                new FetchDataCallback() {
                    @Override
                    public void OnFetchDataSuccess(int api, int resultCode, String data) {
                        mUser = JSON.parseObject(data, User.class);
                        PreferenceUtil.saveString(mContext, KEY_USER, data);
                        setChanged();
                        notifyObservers(Boolean.TRUE);
                    }

                    @Override
                    public void OnFetchDataFailed(int api, Throwable error, String body) {
                        // The server no longer knows the session: the user is logged out.
                        if (JsonUtil.getResultCode(body) == 20016) {
                            removeAccount();
                        } else {
                            LogUtil.d("user info not refreshed: " + body);
                        }
                    }
                });
    }

    /** Logout: forgets the token and the user's info, keeps the user name for the login screen; notifies null. */
    public void removeAccount() {
        clear();
        setChanged();
        notifyObservers(null);
    }

    /** After a password change: the same as removeAccount, but the caller goes to login itself, so no one is told. */
    public void rmAccountByChangePW() {
        clear();
    }

    private void clear() {
        Account old = PreferenceUtil.getAccount(mContext);
        PreferenceUtil.saveAccount(mContext, new Account(old.getUserName(), null, null, null, null, "false"));
        PreferenceUtil.saveString(mContext, KEY_USER, null);
        Configuration.setToken(null);
        mUser = null;
    }
}
