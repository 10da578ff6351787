/*
 * Lists one locally built sample device through DeviceListAdapter, so the device list screen can
 * be shown without a network request. The adapter is bound to mDeviceList before the sample is
 * added, so it draws whatever the list holds at layout time.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.widget.ListView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.constans.DeviceMSType;
import com.talvefen.p_10bf_0.ui.adapter.DeviceListAdapter;
import com.talvefen.sdk.bean.SmartDevice;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_virtual_experience)
public class VirtualExperienceActivity extends BaseActivity implements
        DeviceListAdapter.DeviceListCallback {

    @ViewById
    ListView deviceListView;

    private DeviceListAdapter mDeviceAdapter;
    private List<SmartDevice> mDeviceList;

    @Override
    protected void initNecessaryData() {
        setBackTitle(R.string.virtual_experience);
        mDeviceList = new ArrayList<>();
        mDeviceAdapter = new DeviceListAdapter(context, mDeviceList);
        mDeviceAdapter.setCallback(this);
        deviceListView.setAdapter(mDeviceAdapter);
        initFakeDate();
    }

    /**
     * Builds a single SmartDevice with fixed field values, marked offline through setOnline("0"),
     * and adds it to the list the adapter already shows.
     */
    private void initFakeDate() {
        SmartDevice socketDevice = new SmartDevice();
        socketDevice.setType("1");
        socketDevice.setCompany_id("1000");
        socketDevice.setTitle("测试");
        socketDevice.setDevice_id("1000");
        socketDevice.setOnline("0");
        socketDevice.setMstype(DeviceMSType.VR);
        mDeviceList.add(socketDevice);
    }

    @Override
    public void OnSwitchChanged(int position, boolean powerState) {

    }

    @Override
    public void OnLongClickListener(int position) {

    }

    @Override
    public void OnItemClickListener(int position) {
        SmartDevice device = mDeviceList.get(position);
    }

}
