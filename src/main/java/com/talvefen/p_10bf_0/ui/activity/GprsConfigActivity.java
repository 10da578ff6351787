/*
 * Adds a device from a bar code that is either typed in or returned by CaptureActivity. Pressing
 * connect sends the trimmed code to DeviceAgent. A type 3211 success carries a "mac" value, from
 * which a Device is built and passed to addDevice. A type 2202 success sets RESULT_OK and closes
 * the screen. The agent listener is registered in initNecessaryData and removed in onDestroy.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.util.zxing.CaptureActivity;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.api.v2.bean.Device;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.ToastUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gprs_config)
public class GprsConfigActivity extends BaseActivity implements FetchDataCallback {

    private static final int SCAN_BAR_CODE = 2;

    @ViewById(R.id.iv_scan_bar_code)
    ImageView ivScanBarCode;

    @ViewById(R.id.et_bar_code)
    EditText etBarCode;

    DeviceAgent mDeviceAgent;

    @Override
    protected void initNecessaryData() {
        mDeviceAgent = new DeviceAgent(context);
        mDeviceAgent.registerAPIListener(this);
    }

    @Override
    protected void initViews() {
        setBackTitle(R.string.device_add);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDeviceAgent.unRegisterAPIListener(this);
    }

    @Click(R.id.iv_scan_bar_code)
    void scanBarCodeClick() {
        Intent intent = new Intent(context, CaptureActivity.class);
        startActivityForResult(intent, SCAN_BAR_CODE);
    }

    @Click(R.id.bt_connect_start)
    void connectStartClick() {
        // The wait dialog is dismissed in both callbacks, on success as well as on failure.
        showWaitDialog(getString(R.string.app_loading));
        mDeviceAgent.getBarcodeDeviceInfo(etBarCode.getText().toString().trim());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any OK result that carries data fills the field from its
        // "BAR_CODE" extra and also shows that value as a toast.
        if (resultCode == RESULT_OK && data != null) {
            ToastUtil.showMessage(context, data.getStringExtra("BAR_CODE"));
            etBarCode.setText(data.getStringExtra("BAR_CODE"));
        }
    }

    @Override
    public void OnFetchDataSuccess(int type, int responseCode, String result) {
        dismissWaitDialog();
        switch (type) {
            case 2202:
                setResult(RESULT_OK);
                finish();
                break;
            case 3211:
                String mac = JsonUtil.parseJsonStringValue(result, "mac");
                // With no mac in the response, nothing is added and the screen stays open with the
                // dialog already dismissed.
                if (!TextUtils.isEmpty(mac)) {
                    Device device = new Device();
                    // The device id is the company id with the mac appended; for example, company
                    // "C1" and mac "AABB" give "C1AABB". Title, type, model and hardware version
                    // are all set to the fixed value "1".
                    device.setId(Configuration.getCompanyId(context) + mac);
                    device.setTitle("1");
                    device.setType("1");
                    device.setModel("1");
                    device.setHardware_version("1");
                    mDeviceAgent.addDevice(device);
                }
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int type, Throwable error, String result) {
        dismissWaitDialog();
        showToast(JsonUtil.parseErrorMsg(result));
    }
}
