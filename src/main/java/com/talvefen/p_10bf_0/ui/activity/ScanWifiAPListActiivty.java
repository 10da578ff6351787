/*
 * Lists nearby Wi-Fi access points whose SSID contains the category's AP prefix and lets the user
 * pick one to configure. Each onResume and each pull-down refresh starts a scan through the shared
 * WifiScanAgent. onSuccess keeps the full result in mAllAPList and rebuilds mFilterAPList, which
 * the adapter displays, in place. Picking an entry opens ConfigDeviceActivity for a result with
 * the chosen SSID and all scanned SSIDs, and an OK result from it closes this screen with OK as
 * well.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.CategoryType;
import com.talvefen.p_10bf_0.constans.DeviceAP;
import com.talvefen.p_10bf_0.ui.adapter.APListAdapter;
import com.talvefen.sdk.connect.WifiScanAgent;
import com.talvefen.sdk.interfaces.WifiScanResultCallback;
import com.talvefen.sdk.ui.widget.AbPullToRefreshView;
import com.talvefen.sdk.ui.widget.PullToRefreshView;
import com.talvefen.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wifiaplist)
public class ScanWifiAPListActiivty extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, WifiScanResultCallback {

    @ViewById
    ListView apListView;
    @ViewById
    PullToRefreshView apListPullView;
    @Extra
    CategoryType categoryType;

    /**
     * mAllAPList is replaced by each scan. mFilterAPList is created once and then cleared and
     * refilled, because the adapter keeps that same list object.
     */
    List<ScanResult> mAllAPList;
    List<ScanResult> mFilterAPList;
    APListAdapter mAPListAdapter;

    WifiScanAgent mWifiScanAgent;
    /**
     * Inflated once by getEmptyView, so the same instance can be added as the list header and
     * later removed.
     */
    View mEmptyApView;

    @AfterViews
    void initDatas() {
        if (categoryType == null) { // started by ConfigDeviceChoiceActivity: AP mode (task type 1), default AP prefix
            categoryType = new CategoryType();
            categoryType.setAp_head(DeviceAP.DEVICE_AP_CLIENT_APP);
        }
        setBackTitle(R.string.device_add);
        mFilterAPList = new ArrayList<>();
        mAPListAdapter = new APListAdapter(this, mFilterAPList);
        apListView.setAdapter(mAPListAdapter);
        apListPullView.setOnHeaderRefreshListener(this);
        apListPullView.setLoadMoreEnable(false);
        mWifiScanAgent = WifiScanAgent.getInstance(getApplicationContext());
        // The scan started in onResume dismisses this dialog in onSuccess or onFail.
        showWaitDialog(getString(R.string.wifi_scaning));
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScan();
    }

    @ItemClick(R.id.apListView)
    void selectedDeviceAP(int position) {
        int cardCount = mAPListAdapter.getCount();
        if (cardCount != 0) {

            // the currently connected network goes first, without its surrounding quotes
            String[] allName = new String[mAllAPList.size() + 1];
            WifiInfo currentInfo = mWifiScanAgent.getWifiManager().getConnectionInfo();
            if (currentInfo != null) {
                allName[0] = currentInfo.getSSID().substring(1, currentInfo.getSSID().length() - 1);
            }

            for (int i = 0; i < mAllAPList.size(); i++) {
                allName[i + 1] = mAllAPList.get(i).SSID;
            }

            ConfigDeviceActivity_.intent(this).categoryType(categoryType).deviceSSID(mFilterAPList.get(position).SSID).allSSID(allName).currentNetworkId(currentInfo.getNetworkId()).startForResult(1);
        }
    }

    /**
     * Ends the pull animation if one is running. It then shows the empty view as the only list
     * header when no AP matched, and removes it otherwise. The header count check stops repeated
     * empty scans from adding it twice.
     */
    private void finishRefresh() {
        if (apListPullView != null && apListPullView.isPullRefreshing()) {
            apListPullView.onHeaderRefreshFinish();
        }
        if (mFilterAPList.size() == 0) {
            if (apListView.getHeaderViewsCount() == 0)
                apListView.addHeaderView(getEmptyView());
        } else {
            apListView.removeHeaderView(getEmptyView());
        }
    }

    private View getEmptyView() {
        if (mEmptyApView == null)
            mEmptyApView = LayoutInflater.from(this).inflate(R.layout.view_empty_ap, null);
        return mEmptyApView;
    }

    private void startScan() {
        // Passes the category's AP prefix as the only filter entry. Results come back to onSuccess
        // or onFail.
        mWifiScanAgent.startScan(new String[]{categoryType.getAp_head().trim()}, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result matters; any other result leaves the list open for another choice.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        startScan();
    }

    @Override
    public void onSuccess(List<ScanResult> all, List<ScanResult> filter) {
        dismissWaitDialog();
        mAllAPList = all;
        mFilterAPList.clear();
        for (ScanResult result : mAllAPList) {
            if (result.SSID.contains(categoryType.getAp_head())) {
                mFilterAPList.add(result);
            }
            LogUtil.d("startScan=======" + result.SSID);
        }
        mAPListAdapter.notifyDataSetChanged();
        finishRefresh();
    }

    @Override
    public void onFail(int errorCode) {
        // On failure the previous list stays on screen and the pull animation is ended.
        dismissWaitDialog();
        finishRefresh();
        Toast.makeText(this, "Scan fail", Toast.LENGTH_SHORT).show();

    }
}
