/*
 * Lists the users a device is shared with and lets the owner revoke each share. The list is
 * fetched through SmartAgent on start and on a pull-down refresh in either of two pull views.
 * DeviceAgent carries out a removal, and its 2209 reply triggers a new list request. Both agents
 * report to this activity, so OnFetchDataSuccess dispatches on the api code. After each load or
 * failure, checkShowEmptyDeviceView shows one of the two pull views depending on whether the
 * adapter is empty.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.ShareDeviceInfo;
import com.talvefen.p_10bf_0.network.APPRequestHelper;
import com.talvefen.p_10bf_0.network.SmartAgent;
import com.talvefen.p_10bf_0.ui.adapter.ShareDevicesManagerAdapter;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.ui.widget.AbPullToRefreshView;
import com.talvefen.sdk.ui.widget.PullToRefreshView;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_share_devices_manager)
public class ShareDevicesManagerActivity extends BaseActivity implements FetchDataCallback, ShareDevicesManagerAdapter.OnClickListening, AbPullToRefreshView.OnHeaderRefreshListener {

    @ViewById(R.id.share_list)
    ListView shareList;

    @Extra
    String deviceId;
    @ViewById
    PullToRefreshView deviceListPullView, deviceListPullView2;
    private ShareDevicesManagerAdapter shareDevicesManagerAdapter;
    private SmartAgent mSmartAgent;
    private DeviceAgent mDeviceAgent;

    @Override
    protected void initNecessaryData() {
        setBackTitle(R.string.share_devices_manager);
        shareDevicesManagerAdapter = new ShareDevicesManagerAdapter(context);
        shareDevicesManagerAdapter.setOnClickListening(this);
        shareList.setAdapter(shareDevicesManagerAdapter);

        mSmartAgent = new SmartAgent(Configuration.getContext());
        mSmartAgent.registerAPIListener(this);
        mDeviceAgent = new DeviceAgent(Configuration.getContext());
        mDeviceAgent.registerAPIListener(this);
        // The first reply of either kind closes this dialog.
        showWaitDialog(getString(R.string.app_loading));
        mSmartAgent.getSmartDeviceShareList(deviceId);
        deviceListPullView.setOnHeaderRefreshListener(this);
        deviceListPullView.setLoadMoreEnable(false);
        deviceListPullView2.setOnHeaderRefreshListener(this);
        deviceListPullView2.setLoadMoreEnable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSmartAgent.unRegisterAPIListener(this);
        mDeviceAgent.unRegisterAPIListener(this);
    }

    @Override
    public void OnFetchDataSuccess(int api, int errorno, String data) {
        // Every success reply from either agent closes the wait dialog before dispatch, and the
        // 2209 branch then opens a new one for the reload.
        dismissWaitDialog();
        switch (api) {
            // share list
            case APPRequestHelper.API_SUPERAPP_SHARED_DEVICE_LIST:
                // The parsed list replaces the adapter's data, and the adapter's count then
                // decides in finishRefresh which pull view is visible.
                List<ShareDeviceInfo> shareDeviceInfos = JSON.parseArray(data, ShareDeviceInfo.class);
                shareDevicesManagerAdapter.setDate(shareDeviceInfos);
                finishRefresh();
                break;
            // share removed, reload the list
            case 2209:
                showWaitDialog(getString(R.string.app_loading));
                mSmartAgent.getSmartDeviceShareList(deviceId);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String data) {
        dismissWaitDialog();
        showToast(JsonUtil.parseErrorMsg(data));
        finishRefresh();
    }

    @Override
    public void cancelAuthorization(String deviceId, String targetUserId) {
        mDeviceAgent.removeDeviceShare(deviceId, targetUserId);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        mSmartAgent.getSmartDeviceShareList(deviceId);
    }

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
        // Uses the adapter's count rather than the reply, so a failed load keeps whatever view
        // matched the last data that loaded.
        if(shareDevicesManagerAdapter.getCount() == 0) {
            deviceListPullView2.setVisibility(View.VISIBLE);
            deviceListPullView.setVisibility(View.GONE);
        }else{
            deviceListPullView2.setVisibility(View.GONE);
            deviceListPullView.setVisibility(View.VISIBLE);
        }
    }
}
