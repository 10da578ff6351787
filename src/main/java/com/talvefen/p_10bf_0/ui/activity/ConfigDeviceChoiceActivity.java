/*
 * Lets the user choose how a device should be set up. Four buttons open ConfigDeviceActivity_ with
 * a fixed config type (3, 6, 2 or 7) and forward this screen's SSID, network and scan-code extras
 * plus the company id from Configuration. Two other buttons open the Wi-Fi scan list or the GPRS
 * screen. Every screen is started with request code 1. When any of them returns RESULT_OK, this
 * screen passes RESULT_OK to its own caller and closes, so a success closes the whole chain.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.content.Intent;
import android.view.View;

import com.talvefen.app.R;
import com.talvefen.sdk.config.Configuration;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_connectdevice_choice)
public class ConfigDeviceChoiceActivity extends BaseActivity {

    @Extra
    String deviceSSID;

    @Extra
    String[] allSSID;

    @Extra
    int currentNetworkId;

    @Extra
    String SCAN_QRCODE_CODE;

    @Override
    protected void initViews() {
        setBackTitle(R.string.device_add);
    }

    /**
     * One handler serves all six buttons; the view id picks the target screen.
     */
    @Click({R.id.commonConfig, R.id.gprsConfig, R.id.smartConfigAirkiss, R.id.smartConfig7681, R.id.smartConfig601, R.id.smartConfigAirkissMix7681})
    void click(View v) {
        switch (v.getId()) {
            case R.id.commonConfig:
                ScanWifiAPListActiivty_.intent(this).startForResult(1);
                break;
            // The four smart-config cases differ only in the configDeviceType passed on: 3, 6, 2
            // and 7.
            case R.id.smartConfig7681:
                ConfigDeviceActivity_
                        .intent(this).SCAN_QRCODE_CODE(SCAN_QRCODE_CODE)
                        .configDeviceType(3)
                        .currentNetworkId(currentNetworkId).deviceSSID(deviceSSID)
                        .allSSID(allSSID)
                        .companyId(Configuration.getCompanyId(this))
                        .startForResult(1);
                break;
            case R.id.smartConfigAirkiss:
                ConfigDeviceActivity_
                        .intent(this).SCAN_QRCODE_CODE(SCAN_QRCODE_CODE)
                        .configDeviceType(6)
                        .currentNetworkId(currentNetworkId).deviceSSID(deviceSSID)
                        .allSSID(allSSID)
                        .companyId(Configuration.getCompanyId(this))
                        .startForResult(1);
                break;
            case R.id.smartConfig601:
                ConfigDeviceActivity_
                        .intent(this).SCAN_QRCODE_CODE(SCAN_QRCODE_CODE)
                        .configDeviceType(2)
                        .currentNetworkId(currentNetworkId).deviceSSID(deviceSSID)
                        .allSSID(allSSID)
                        .companyId(Configuration.getCompanyId(this))
                        .startForResult(1);
                break;
            case R.id.smartConfigAirkissMix7681:
                ConfigDeviceActivity_
                        .intent(this).SCAN_QRCODE_CODE(SCAN_QRCODE_CODE)
                        .configDeviceType(7)
                        .currentNetworkId(currentNetworkId).deviceSSID(deviceSSID)
                        .allSSID(allSSID)
                        .companyId(Configuration.getCompanyId(this))
                        .startForResult(1);
                break;
            case R.id.gprsConfig:
                GprsConfigActivity_.intent(context).startForResult(1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, and any result other than RESULT_OK leaves this screen
        // open so the user can pick another method.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
