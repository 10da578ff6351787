/*
 * Shows a QR code for sharing one device, built from a barcode string the server returns for
 * deviceId. initNecessaryData registers for DeviceAgent replies, requests the first barcode and
 * arms a handler that requests it again every two minutes. The refresh button requests one at
 * once. Each 3209 reply is drawn at the image view's measured width. onDestroy unregisters and
 * removes the pending handler message so that no refresh fires after the screen is gone.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.util.BarCodeUnits;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.util.DialogUtils2;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_share_device)
public class ShareDeviceActivity extends BaseActivity implements FetchDataCallback {

    @ViewById(R.id.iv_qrcode)
    ImageView ivQrcode;

    @Extra
    String deviceId;
    private DeviceAgent mDeviceAgent;

    @Override
    protected void initNecessaryData() {
        setBackTitle(R.string.share_devices);
        mDeviceAgent = new DeviceAgent(context);
        mDeviceAgent.registerAPIListener(this);
        refleshBarCode();

        // 2 * 60 * 1000 ms is two minutes. Message 0 is the only message that drives the timer in
        // mHandler.
        mHandler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDeviceAgent.unRegisterAPIListener(this);

        mHandler.removeMessages(0);
    }

    @Click({R.id.bt_reflesh, R.id.tv_share_tip, R.id.bt_share_devices_manager})
    void click(View view) {
        switch (view.getId()) {
            case R.id.bt_reflesh:
                refleshBarCode();
                break;
            case R.id.tv_share_tip:
                showShareTipDialog();
                break;
            case R.id.bt_share_devices_manager:
                // The manager screen gets the same deviceId, so it lists the shares of this
                // device.
                ShareDevicesManagerActivity_.intent(context).deviceId(deviceId).start();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnFetchDataSuccess(int api, int errorno, String data) {
        switch (api) {
            // share barcode
            case 3209:
                String barCode = JsonUtil.parseJsonStringValue(data, "bar_code");
                try {
                    // Scales the QR code to the view's measured width. If building the bitmap
                    // throws, the previous image stays on screen.
                    Bitmap bitmap = BarCodeUnits.createQRCode(barCode, ivQrcode.getMeasuredWidth());
                    ivQrcode.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String data) {

    }

    private void showShareTipDialog() {
        DialogUtils2.getMessageDialog(context, getString(R.string.share_devices_des)).show();
    }

    private void refleshBarCode() {
        mDeviceAgent.getBarcode(deviceId);
    }

    // refreshes the barcode every two minutes
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refleshBarCode();
            // Pending 0 messages are removed before re-posting, so only one timer runs even if a
            // manual refresh or another message is queued.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
        }
    };
}
