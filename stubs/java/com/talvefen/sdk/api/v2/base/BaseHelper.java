// Stand-in for the vendor SDK's BaseHelper: sends API calls and hands every answer to the registered listeners.
package com.talvefen.sdk.api.v2.base;

import android.content.Context;

import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseHelper implements FetchDataCallback {
    protected Context mContext;
    // A listener may unregister itself while answers are handed out.
    private final List<FetchDataCallback> mListeners = new CopyOnWriteArrayList<FetchDataCallback>();

    public BaseHelper(Context context) {
        mContext = context;
    }

    public void registerAPIListener(FetchDataCallback listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterAPIListener(FetchDataCallback listener) {
        mListeners.remove(listener);
    }

    /** POSTs the call; the answer goes to the listeners. */
    protected void post(int api, TreeMap<String, String> params) {
        RequestHelper.getInstance(mContext).sendRequest(1, api, null, params, null, this);
    }

    /** Builds the parameters from key, value pairs. */
    protected static TreeMap<String, String> params(String... keyValues) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Override
    public void OnFetchDataSuccess(int api, int resultCode, String data) {
        for (FetchDataCallback listener : mListeners) {
            listener.OnFetchDataSuccess(api, resultCode, data);
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String body) {
        for (FetchDataCallback listener : mListeners) {
            listener.OnFetchDataFailed(api, error, body);
        }
    }
}
