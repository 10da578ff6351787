/*
 * Fragment base for AndroidAnnotations fragments. After injection it records the runtime class
 * name, which is used for logging and as the push callback key. After the views are bound it
 * builds the SDK agents and then calls initNecessaryData, the hook where subclasses start their
 * work with the agents ready. It also wraps toasts and holds one reusable wait dialog.
 */
package com.talvefen.p_10bf_0.ui.fragment;

import android.support.v4.app.Fragment;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.ui.dialog.CustomProgressDialog;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.api.v2.agent.UserAgent;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.ToastUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public class BaseFragment extends Fragment {

    UserAgent mUserAgent;
    RequestHelper mRequestHelper;
    UserInfoCache mUserInfoCache;
    String mClassName;
    DeviceAgent mDeviceAgent;
    CustomProgressDialog dialog;

    @AfterViews
    public void initBaseData() {
        mUserAgent = new UserAgent(Configuration.getContext());
        mRequestHelper = RequestHelper.getInstance(Configuration.getContext());
        mUserInfoCache = UserInfoCache.getCache(Configuration.getContext());
        mDeviceAgent = new DeviceAgent(Configuration.getContext());
        // Called last, so subclasses that override it can use the agents built above.
        initNecessaryData();
    }

    @AfterInject
    public void baseAfterInject() {
        mClassName = this.getClass().getSimpleName();
        LogUtil.d(mClassName + " after inject");
    }

    void showToast(String msg) {
        ToastUtil.showMessage(getActivity(), msg);
    }

    void showToast(int msg) {
        ToastUtil.showMessage(getActivity(), msg);
    }

    @AfterViews
    public void baseAfterViews() {
        LogUtil.i(mClassName + " after views");
    }

    protected void initNecessaryData() {

    }

    protected void initViews() {

    }

    public void showWaitDialog(String content) {
        // The dialog is built once and reused, so only the content of the first call is shown.
        if (dialog == null) {
            dialog = new CustomProgressDialog(getActivity(), content, R.anim.frame);
        }
        dialog.show();

    }

    public void dismissWaitDialog() {
        // Does nothing if no wait dialog was ever shown.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
