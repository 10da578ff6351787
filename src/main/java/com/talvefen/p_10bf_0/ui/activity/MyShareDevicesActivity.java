/*
 * Lists the devices this user has shared and the users each device is shared with, and lets a
 * share be revoked. One DeviceAgent and one SmartAgent report every result to this activity, and
 * OnFetchDataSuccess sorts the results by api id. The share list is fetched at start and on
 * pull-to-refresh, and revoking a share triggers a reload. Two pull views hold the screen: one
 * with the list, and the other shown when there are no groups.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.MyShareDevice;
import com.talvefen.p_10bf_0.network.APPRequestHelper;
import com.talvefen.p_10bf_0.network.SmartAgent;
import com.talvefen.p_10bf_0.ui.adapter.MyShareAdapter;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.ui.widget.AbPullToRefreshView;
import com.talvefen.sdk.ui.widget.PullToRefreshView;
import com.talvefen.sdk.util.ToastUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_share_devices)
public class MyShareDevicesActivity extends BaseActivity implements FetchDataCallback, MyShareAdapter.OnClickListening, AbPullToRefreshView.OnHeaderRefreshListener {
    /**
     * Used to remove shares.
     */
    private DeviceAgent mDeviceAgent;
    /**
     * Used to fetch the full share list.
     */
    private SmartAgent mSmartAgent;

    private MyShareAdapter myShareAdapter;

    @ViewById
    PullToRefreshView deviceListPullView;
    @ViewById
    PullToRefreshView deviceListPullView2;
    @ViewById
    ExpandableListView list;

    @Override
    protected void initNecessaryData() {
        // Both agents send their results to this activity's callbacks. onDestroy unregisters both.
        mDeviceAgent = new DeviceAgent(Configuration.getContext());
        mDeviceAgent.registerAPIListener(this);

        mSmartAgent = new SmartAgent(Configuration.getContext());
        mSmartAgent.registerAPIListener(this);
        mSmartAgent.getSmartShareAll();
        myShareAdapter = new MyShareAdapter(context);
        myShareAdapter.setOnClickListening(this);

        deviceListPullView.setOnHeaderRefreshListener(this);
        deviceListPullView.setLoadMoreEnable(false);
        deviceListPullView2.setOnHeaderRefreshListener(this);
        deviceListPullView2.setLoadMoreEnable(false);
    }

    @Override
    protected void initViews() {
        setBackTitle(R.string.menu_item_my_share);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSmartAgent.unRegisterAPIListener(this);
        mDeviceAgent.unRegisterAPIListener(this);
    }

    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        // The wait dialog is closed for every success, including the reload that starts the dialog
        // again just below.
        dismissWaitDialog();
        switch (api) {
            // share removed: reload the share list
            case 2209:
                showWaitDialog(getString(R.string.app_loading));
                mSmartAgent.getSmartShareAll();
                break;

            // share list loaded
            case APPRequestHelper.API_SUPERAPP_SHARED_ALL:
                // The body is parsed with fastjson into one MyShareDevice per shared device.
                List<MyShareDevice> myShareDevices = JSON.parseArray(responseBody, MyShareDevice.class);
                setData(myShareDevices);
                finishRefresh();
                break;


        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        // The server's response body is shown as the error text. The refresh spinner and the wait
        // dialog are also cleared, so the screen does not stay stuck loading.
        ToastUtil.showMessage(context, responseBody);
        finishRefresh();
        dismissWaitDialog();
    }

    @Override
    public void cancelAuthorization(String deviceId, String targetUserId) {
        mDeviceAgent.removeDeviceShare(deviceId, targetUserId);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // The result ends the pull spinner through finishRefresh.
        mSmartAgent.getSmartShareAll();
    }

    /**
     * Both pull views are checked, because either one may be the visible view that the user
     * pulled.
     */
    private void finishRefresh() {
        if (deviceListPullView != null && deviceListPullView.isPullRefreshing()) {
            deviceListPullView.onHeaderRefreshFinish();
        }
        if (deviceListPullView2 != null && deviceListPullView2.isPullRefreshing()) {
            deviceListPullView2.onHeaderRefreshFinish();
        }
        checkShowEmptyDeviceView();
    }

    private void checkShowEmptyDeviceView() {
        // An empty result shows deviceListPullView2 in place of the list, so the user still has a
        // view to pull.
        if (myShareAdapter.getGroupCount() == 0) {
            deviceListPullView2.setVisibility(View.VISIBLE);
            deviceListPullView.setVisibility(View.GONE);
        } else {
            deviceListPullView2.setVisibility(View.GONE);
            deviceListPullView.setVisibility(View.VISIBLE);
        }
    }

    private void setData(List<MyShareDevice> myShareDevices) {
        // A null result leaves the adapter as it was. An empty list clears it, and then the empty
        // view is shown.
        if (myShareDevices != null) {
            List<MyShareDevice> titleList = new ArrayList<MyShareDevice>();
            List<List<MyShareDevice.UserListBean>> shareDeviceInfos = new ArrayList<List<MyShareDevice.UserListBean>>();

            // Each device becomes a group, and its user_list becomes that group's children. For
            // example, two devices with three users each give two titles and two child lists of
            // three.
            for (int i = 0; i < myShareDevices.size(); i++) {
                titleList.add(myShareDevices.get(i));
                List<MyShareDevice.UserListBean> userListBeen = new ArrayList<MyShareDevice.UserListBean>();
                userListBeen.addAll(myShareDevices.get(i).getUser_list());
                shareDeviceInfos.add(userListBeen);

            }
            myShareAdapter.setTitleList(titleList);
            myShareAdapter.setShareDeviceInfos(shareDeviceInfos);
            // The adapter is attached again after each load so the list rebuilds from the new
            // data.
            list.setAdapter(myShareAdapter);
        }
    }

}
