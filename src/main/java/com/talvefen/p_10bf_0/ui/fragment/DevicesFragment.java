/*
 * Shows the user's smart devices in a list and lets the user add, scan, share, rename, delete and
 * open them. List loads go through SmartAgent and device actions through DeviceAgent. Both report
 * to this fragment, and OnFetchDataSuccess switches on the API id to reload, update or trim
 * mDeviceList, which the adapter shares. The list is reloaded on resume, on pull-to-refresh, after
 * an add or scan result and on a push whose option code is -1. Tapping an online device opens its
 * plugin, installing it first when no local copy matches its id and version.
 */
package com.talvefen.p_10bf_0.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.plugin.core.PluginLoader;
import com.plugin.core.manager.PluginManagerHelper;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.constans.DeviceMSType;
import com.talvefen.p_10bf_0.network.APPRequestHelper;
import com.talvefen.p_10bf_0.network.SmartAgent;
import com.talvefen.p_10bf_0.ui.activity.CategoryTypeActivity_;
import com.talvefen.p_10bf_0.ui.activity.ShareDeviceActivity_;
import com.talvefen.p_10bf_0.ui.adapter.DeviceListAdapter;
import com.talvefen.p_10bf_0.ui.dialog.ActionSheetDialog;
import com.talvefen.p_10bf_0.util.PluginManager;
import com.talvefen.p_10bf_0.util.zxing.CaptureActivity_;
import com.talvefen.sdk.api.v2.bean.Device;
import com.talvefen.sdk.bean.SmartDevice;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.ui.widget.AbPullToRefreshView;
import com.talvefen.sdk.ui.widget.MaterialDialog;
import com.talvefen.sdk.ui.widget.PullToRefreshView;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.DialogUtils2;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.ToastUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_devices)
public class DevicesFragment extends BaseControlFragment implements FetchDataCallback,
        DeviceListAdapter.DeviceListCallback, AbPullToRefreshView.OnHeaderRefreshListener {


    /**
     * Handed to the adapter in initView; responses change it in place and then notify the adapter,
     * so replacing the list object would leave the adapter showing the old one.
     */
    private List<SmartDevice> mDeviceList;
    SmartAgent mSmartAgent;
    @ViewById(R.id.left)
    ImageButton mHeaderLeftView;
    @ViewById(R.id.right)
    TextView mHeaderRightView;
    @ViewById(R.id.header_title)
    TextView mHeaderTitleView;
    @ViewById
    ListView deviceListView;
    @ViewById
    PullToRefreshView deviceListPullView;
    /**
     * Shown instead of deviceListPullView when the list is empty; both views get the same refresh
     * listener, so either can trigger a reload.
     */
    @ViewById
    PullToRefreshView deviceListPullView2;
    /**
     * Sent with every list request; nothing in this class changes it, so each load asks for page
     * 1.
     */
    int mCurrentPage = 1;
    /**
     * Id chosen in the long-press menu, kept until the removal response arrives and matched in
     * case 2204.
     */
    private String mDeleteDeviceId;
    /**
     * Kept as a field so the rename dialog's OK listener can read the typed text back from the
     * builder.
     */
    private MaterialDialog.Builder renameDialogBuilder;
    @ViewById
    RelativeLayout menuAddDeviceListHeader;
    private DeviceListAdapter mDeviceAdapter;

    @Override
    protected void initNecessaryData() {
        super.initNecessaryData();
        // The wait dialog stays up until a response, success or failure, calls dismissWaitDialog.
        showWaitDialog(getString(R.string.app_loading));
        mSmartAgent = new SmartAgent(Configuration.getContext());
        // Both agents report to OnFetchDataSuccess and OnFetchDataFailed and are unregistered in
        // onDestroy.
        mSmartAgent.registerAPIListener(this);
        mDeviceAgent.registerAPIListener(this);
        mSmartAgent.getSmartDeviceList(mCurrentPage);
        initView();
    }

    private void initView() {
        mHeaderTitleView.setText(R.string.device_list_header);
        mHeaderRightView.setBackgroundResource(R.drawable.icon_add);
        mHeaderRightView.setVisibility(View.VISIBLE);
        mHeaderLeftView.setImageResource(R.drawable.icon_scan);
        mHeaderLeftView.setVisibility(View.VISIBLE);

        mDeviceList = new ArrayList<>();
        mDeviceAdapter = new DeviceListAdapter(getActivity(), mDeviceList);
        mDeviceAdapter.setCallback(this);
        deviceListView.setAdapter(mDeviceAdapter);

        deviceListPullView.setOnHeaderRefreshListener(this);
        // Loading more is turned off on both pull views, since the fragment only ever requests one
        // page.
        deviceListPullView.setLoadMoreEnable(false);
        deviceListPullView2.setOnHeaderRefreshListener(this);
        deviceListPullView2.setLoadMoreEnable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDeviceList();
    }

    private void getDeviceList() {
        // With no user logged in, no request is made and the list stays as it is.
        if (UserInfoCache.getCache(Configuration.getContext()).isLogin()) {
            mSmartAgent.getSmartDeviceList(mCurrentPage);
        }
    }

    @Click({R.id.left, R.id.right, R.id.bt_virtual_experience})
    void click(View v) {
        switch (v.getId()) {
            case R.id.right:

                // 1: category type request
                CategoryTypeActivity_.intent(this).startForResult(1);
                break;
            case R.id.left:
                // 2: QR code scan request
                CaptureActivity_.intent(this).startForResult(2);
                break;
            case R.id.bt_virtual_experience:
                // Opens the category picker in try-out mode, without waiting for a result.
                CategoryTypeActivity_.intent(this).isDeviceTry(true).start();
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentActivity activity = getActivity();
        // Results other than RESULT_OK are ignored. Code 1 (add) reloads the list. Code 2 (scan)
        // sends the BAR_CODE text to scanBarcode, whose 3210 response then reloads the list.
        if (resultCode == activity.RESULT_OK) {
            showWaitDialog(getString(R.string.app_loading));
            if (requestCode == 1) {
                getDeviceList();
            } else if (requestCode == 2 && data != null) {
                String qrCodeResult = data.getStringExtra("BAR_CODE");
                mDeviceAgent.scanBarcode(qrCodeResult);
            }
        }
    }


    @Override
    public void OnSwitchChanged(int position, boolean isChecked) {

    }

    @Override
    public void OnLongClickListener(final int position) {
        // Slave devices get only a delete item; other devices also get share and rename.
        if (DeviceMSType.SLAVE.equals(mDeviceAdapter.getItem(position).getMstype())) {
            new ActionSheetDialog(getActivity())
                    .builder()
                    .setCancelable(true)
                    .addSheetItem(getString(R.string.delete_device), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The device id is saved because the removal response (2204) carries no
                            // device; the entry with this id is removed.
                            mDeleteDeviceId = mDeviceAdapter.getItem(position).getDevice_id();
                            // deleteDevice asks for confirmation first; the removal request is
                            // sent only if the user accepts.
                            deleteDevice(mDeviceAdapter.getItem(position));
                        }
                    })
                    .show();
        } else {
            new ActionSheetDialog(getActivity())
                    .builder()
                    .setCancelable(true)
                    .addSheetItem(getString(R.string.menu_share), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            ShareDeviceActivity_.intent(getActivity())
                                    .deviceId(mDeviceAdapter.getItem(position).getDevice_id())
                                    .start();
                        }
                    })
                    .addSheetItem(getString(R.string.delete_device), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            mDeleteDeviceId = mDeviceAdapter.getItem(position).getDevice_id();
                            deleteDevice(mDeviceAdapter.getItem(position));
                        }
                    })
                    .addSheetItem(getString(R.string.change_device_name), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The rename request is built from just the device id and type;
                            // renameDevice adds the title from the typed text.
                            Device mDevice = new Device(mDeviceAdapter.getItem(position).getDevice_id(), mDeviceAdapter.getItem(position).getType());
                            renameDevice(mDevice);
                        }
                    })
                    .show();
        }

    }

    @Override
    public void OnItemClickListener(int position) {
        // Starts the push service before the plugin opens; startPluginMainActivity starts it again
        // at launch.
        AndroidUtil.startPushService(Configuration.getContext());
        startPlugin(position);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Same page-1 reload as on resume, but without the login check.
        mSmartAgent.getSmartDeviceList(mCurrentPage);
    }

    @Override
    public void OnFetchDataSuccess(int api, int code, String responseBody) {
        // Every response closes the wait dialog, whichever API it answers.
        dismissWaitDialog();

        switch (api) {
            // device list
            case APPRequestHelper.API_SUPERAPP_DEVICE_LIST:

                try {
                    LogUtil.d("API_SUPERAPP_DEVICE_LIST====" + responseBody);
                    // If parsing or sorting throws, the catch only logs, mDeviceList keeps its old
                    // entries and finishRefresh still runs.
                    List<SmartDevice> devices = JSON.parseArray(responseBody, SmartDevice.class);

                    // Orders by company id, then by type within a company: with company ids A and
                    // B, every A device comes before any B device, whatever its type.
                    Collections.sort(devices, new Comparator<SmartDevice>() {
                        @Override
                        public int compare(SmartDevice lhs, SmartDevice rhs) {
                            LogUtil.d("" + lhs.getType().compareTo(rhs.getType()));
                            if (lhs.getCompany_id().compareTo(rhs.getCompany_id()) != 0) {
                                return lhs.getCompany_id().compareTo(rhs.getCompany_id());
                            }

                            return lhs.getType().compareTo(rhs.getType());
                        }
                    });

                    mDeviceList.clear();
                    mDeviceList.addAll(devices);
                    mDeviceAdapter.notifyDataSetChanged();
                    // Scrolls back to the top after each reload.
                    deviceListView.setSelection(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Ends any pull-refresh spinner and picks the empty view or the list view from the
                // new size.
                finishRefresh();
                break;

            // device renamed
            case 2203:
                showToast(R.string.change_device_name_success);
                // Reloads so the new title comes from the server.
                getDeviceList();
                break;


            // barcode scanned
            case 3210:
                showWaitDialog(getString(R.string.app_loading));
                getDeviceList();
                break;

            // device removed
            case 2204:
                // Removes the device chosen at long press, wherever a refresh in between has put
                // it.
                for (int i = 0; i < mDeviceList.size(); i++) {
                    if (mDeviceList.get(i).getDevice_id().equals(mDeleteDeviceId)) {
                        mDeviceList.remove(i);
                        break;
                    }
                }
                // If the id is no longer in the list, nothing is removed, but the adapter is still
                // notified.
                mDeviceAdapter.notifyDataSetChanged();
                checkShowEmptyDeviceView();
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        dismissWaitDialog();
        // The toast shows whatever JsonUtil extracts from the error body; the old list stays.
        showToast(JsonUtil.parseErrorMsg(responseBody));
        finishRefresh();
    }

    private void finishRefresh() {
        // Only a view that is refreshing at the moment is told to finish.
        if (deviceListPullView != null && deviceListPullView.isPullRefreshing()) {
            deviceListPullView.onHeaderRefreshFinish();
        }
        if (deviceListPullView2 != null && deviceListPullView2.isPullRefreshing()) {
            deviceListPullView2.onHeaderRefreshFinish();
        }

        checkShowEmptyDeviceView();
    }

    private void checkShowEmptyDeviceView() {
        // An empty list shows deviceListPullView2, and any entries show deviceListPullView; after
        // each call exactly one of the two is visible.
        if (mDeviceList.size() == 0) {
            deviceListPullView2.setVisibility(View.VISIBLE);
            deviceListPullView.setVisibility(View.GONE);
        } else {
            deviceListPullView2.setVisibility(View.GONE);
            deviceListPullView.setVisibility(View.VISIBLE);
        }

    }

    private void deleteDevice(final SmartDevice device) {
        DialogUtils2.getConfirmDialog(getActivity(), getString(R.string.device_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the request is sent here; the list changes when the 2204 response arrives.
                mDeviceAgent.removeDevice(device.getDevice_id());
            }
        }).show();

    }

    private void renameDevice(final Device device) {
        renameDialogBuilder = DialogUtils2.getInputDialog(getActivity(), "", getString(R.string.change_device_hint), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = renameDialogBuilder.getInputString();
                // An empty name, or one over 17 characters, gets the same toast and is not sent. A
                // name of 1 to 17 characters becomes the title and goes to editDevice, whose 2203
                // response reloads the list.
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showMessage(getActivity(), R.string.device_name_not_empty);
                } else if ((newName.length() >= 0) && (newName.length() <= 17)) {
                    device.setTitle(newName);
                    mDeviceAgent.editDevice(device);
                    dialog.dismiss();
                } else {

                    ToastUtil.showMessage(getActivity(), R.string.device_name_not_empty);
                }
            }
        });
        renameDialogBuilder.show();
    }

    /**
     * Time of the last accepted tap on a device, in milliseconds.
     */
    private long statrTime = 0;

    void startPlugin(int position) {

        try {

            // Taps within one second of the last accepted tap are ignored: after a tap at 5000 ms,
            // one at 5600 ms is dropped and one at 6100 ms goes through. Because the field starts
            // at 0, the first tap always passes.
            if (System.currentTimeMillis() - statrTime > 1000) {
                statrTime = System.currentTimeMillis();
                final SmartDevice device = mDeviceList.get(position);

                LogUtil.i("Plugin---" + position + " " + mDeviceList.get(position).getDevice_id() + "-----" + mDeviceList.get(position).getType());

                // An offline device gets only a toast; no plugin is checked or started.
                if (device.isOnline()) {

                    if (device != null) {

                        try {
                            LogUtil.d("Plugin---Cloud-getPlugin_id()-->" + device.getPlugin_id() + "-Cloud-getVersion------>" + device.getVersion());
                            // Looking up a plugin that is not installed throws here; the catch
                            // only logs, so the install check below still runs.
                            LogUtil.d("Plugin---Local-getPlugin_id()-->" + device.getPlugin_id() + "-Local-getVersion------>" + PluginManagerHelper.getPluginDescriptorByPluginId(device.getPlugin_id()).getVersion());
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.d("Plugin-------->no installed  plugin");
                        }

                        // The local plugin is used only when both the plugin id and the version
                        // the device reports match; otherwise PluginManager installs it, and the
                        // launch waits for onSuccess.
                        if (PluginLoader.isInstalled(device.getPlugin_id(), device.getVersion())) {
                            LogUtil.d("Plugin-------->use the local  plugin");
                            startPluginMainActivity(device);
                        } else {
                            LogUtil.d("Plugin-------->need to download the plugin");
                            showWaitDialog(getString(R.string.app_loading));
                            PluginManager.getInstance(getActivity()).checkUpdateInstall(device.getPlugin_id(), new PluginManager.PluginInstallCallback() {
                                @Override
                                public void onSuccess() {
                                    dismissWaitDialog();
                                    startPluginMainActivity(device);
                                }

                                @Override
                                public void onFail() {
                                    dismissWaitDialog();
                                    // The application context still shows it once the fragment is gone.
                                    ToastUtil.showMessage(Configuration.getContext(), R.string.install_fail);
                                }
                            });
                        }

                        showWaitDialog(getString(R.string.app_loading));

                    }

                } else {
                    showToast(getString(R.string.offline));
                }
            }

        } catch (Exception e) {
            // Any failure, such as a position outside mDeviceList, ends here; the error is logged
            // and the wait dialog closed.
            e.printStackTrace();
            LogUtil.d("Plugin-------->Exception" + e.toString());
            dismissWaitDialog();
        }

    }

    void startPluginMainActivity(SmartDevice device) {
        dismissWaitDialog();
        // The plugin id is the intent action, so the plugin's activity must declare it in an
        // intent filter; the device goes along as a Serializable extra under the key device.
        Intent intent = new Intent(device.getPlugin_id());
        Bundle b = new Bundle();
        b.putSerializable("device", device);
        intent.putExtras(b);
        // NEW_TASK lets the plugin activity start in its own task, from the application context,
        // which is there even when an install ends after the fragment is gone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LogUtil.d("Plugin------>" + device.getPlugin_id() + "----->" + intent.toURI());
        AndroidUtil.startPushService(Configuration.getContext());
        Configuration.getContext().startActivity(intent);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closes the wait dialog whenever the fragment leaves the screen, including one left open
        // around a plugin launch.
        dismissWaitDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy has already removed the push callback and unbound the service; this
        // drops the two API listeners registered in initNecessaryData.
        mSmartAgent.unRegisterAPIListener(this);
        mDeviceAgent.unRegisterAPIListener(this);
    }

    @Override
    public void updateUIPush(HardwareCmd hardwareCmd) {
        super.updateUIPush(hardwareCmd);
        // Other option codes leave the list as it is.
        if (hardwareCmd.optionCode == -1) {
            //刷新设备列表
            mSmartAgent.getSmartDeviceList(mCurrentPage);
        }

    }
}
