/*
 * Walks the user through putting a device on a Wi-Fi network and then registering it. The user
 * picks or types the router SSID and password. startRealConfig runs a config task from
 * ConfigDeviceTaskFactory and shows a progress view driven by a one-second config timer. When the
 * task reports hardware through onSuccessConfig, beginToAddDevice swaps to an add timer that calls
 * addDevice every second until the 2202 API answers with success. Both timers share mRetryTimes
 * and send their work to mRefreshDeviceStatusHandler, because they run on Timer threads.
 * cancellAll ends every path: on success it saves the password and opens the main screen,
 * otherwise it shows the form again.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.CategoryType;
import com.talvefen.p_10bf_0.ui.adapter.SSIDArrayAdapter;
import com.talvefen.p_10bf_0.util.AppPreferenceUtil;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.api.v2.bean.Device;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.connect.ConfigDeviceTaskFactory;
import com.talvefen.sdk.connect.ConnectWakeLock;
import com.talvefen.sdk.connect.TalvefenConfigDeviceTask;
import com.talvefen.sdk.device.TalvefenConnectDevice;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.interfaces.ConfigDeviceCallback2;
import com.talvefen.sdk.ui.widget.CircleProgressBar;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.DialogUtils2;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.PreferenceUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_connectdevice)
public class ConfigDeviceActivity extends BaseActivity implements
        ConfigDeviceCallback2, FetchDataCallback, android.view.View.OnFocusChangeListener {

    /**
     * Preference key for a one-shot flag: when it is true at startup, the help dialog opens once
     * and the flag is written back as false.
     */
    private static final String SHOW_DETAIL_DIALOG = "SHOW_DETAIL_DIALOG";
    /**
     * 设置WIFI
     */
    @ViewById
    Spinner ssidSpinner;

    @ViewById
    EditText ssidEdit;

    @ViewById
    EditText pwEdit;

    @ViewById
    ImageView pwCheckbox;

    @ViewById
    Button connectStart;

    @ViewById
    LinearLayout connectConfig;

    @ViewById
    LinearLayout connectWaiting;

    @ViewById
    CircleProgressBar connectProgress;

    /**
     * Passed as the first argument to the config task's execute.
     */
    @Extra
    String deviceSSID;

    /**
     * When non-empty, fills the spinner, and its first entry pre-fills the SSID field and the
     * saved password.
     */
    @Extra
    String[] allSSID;

    @Extra
    String companyId;

    /**
     * When present, its getTaskType overrides configDeviceType in initDatas.
     */
    @Extra
    CategoryType categoryType;

    /**
     * Sent to the config task as a string, as the fourth execute argument.
     */
    @Extra
    int currentNetworkId;

    /**
     * Chooses the task built by ConfigDeviceTaskFactory; only type 1 lets the user edit the SSID.
     * The default of 6 applies when neither the extra nor categoryType sets it.
     */
    @Extra
    int configDeviceType = 6;

    /**
     * Set as the product id on every add-device request.
     */
    @Extra
    String SCAN_QRCODE_CODE;

    /**
     * Cleared at each start and filled from the first hardware reply, then sent with every add
     * request.
     */
    String mDeviceId;

    String mDeviceType;

    DeviceAgent mDeviceAgent;

    /**
     * One counter is shared by both timer phases; showProgressView resets it for the config phase
     * and beginToAddDevice for the add phase.
     */
    int mRetryTimes = 0;

    /**
     * Set once the add call succeeds; it blocks handling of later duplicate replies and makes
     * cancellAll take the success path.
     */
    boolean isAddSuccess = false;

    boolean isConfigSuccess = false;

    WifiManager wifiManager;

    /**
     * Kept across attempts; its status decides in startRealConfig whether it can be executed or
     * must be rebuilt.
     */
    TalvefenConfigDeviceTask mCurrentConfigTask;

    Timer mAddDeviceTimer;

    Timer mConfigDeviceTimer;

    private SSIDArrayAdapter mSpinnerAdapter;

    /**
     * Message codes for mRefreshDeviceStatusHandler; timer threads and SDK callbacks send these so
     * that timers start and views change on the handler's thread.
     */
    private final int START_ADD_DEVICE_FOR_WAIT = 101;

    private final int START_ADD_DEVICE_FOR_TIME_OUT = 102;

    private final int START_CONFIG_DEVICE_FOR_TIME_OUT = 103;

    private final int START_CONFIG_DEVICE_FIAL_TO_CONNET = 104;

    private final int START_CONFIG_DEVICE_FOR_WAIT = 105;

    /**
     * Each timer ticks once a second, so each phase allows about two minutes; it is also the
     * progress bar's maximum. Example: tick 121 makes mRetryTimes 121 > 120 and posts the timeout.
     */
    private final int MAX_RETRY_TIMES = 120;



    @AfterViews
    void initDatas() {
        setBackTitle(R.string.device_add);
        boolean isShow = PreferenceUtil.getBoolean(context, SHOW_DETAIL_DIALOG);
        if(isShow){
            tipClick();
            PreferenceUtil.saveBoolean(context,SHOW_DETAIL_DIALOG,false);
        }
        try {
            // A category passed in takes precedence over the configDeviceType extra.
            if (categoryType != null) configDeviceType = categoryType.getTaskType(); // type from the category or scan list
            ssidEdit.setEnabled(configDeviceType == 1);
            // With a scanned SSID list the spinner path is used; otherwise the field is pre-filled
            // with the phone's current Wi-Fi name, and its saved password is loaded if one exists.
            if (allSSID != null && allSSID.length > 0) {
                showSpinerView();
            } else {
                ssidSpinner.setVisibility(View.GONE);
                ssidEdit.setVisibility(View.VISIBLE);
                String ssid = AndroidUtil.getWifiName(this);
                if (!TextUtils.isEmpty(ssid)) {
                    ssidEdit.setText(ssid);
                    ssidEdit.setSelection(ssid.length());
                    setSaveConfigData(ssid);
                }
            }

            // Kept for connectTargetSSIDFail, which compares the phone's current SSID with the
            // target one.
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            ssidEdit.setOnFocusChangeListener(this);
            // Only type 1 lets the user type the SSID, with or without the spinner.
            ssidEdit.setEnabled(configDeviceType == 1);
            pwEdit.setOnFocusChangeListener(this);
            // mConnectTalvefenDevice supplies the company id to the task, and this activity
            // receives its ConfigDeviceCallback2 events.
            mCurrentConfigTask = ConfigDeviceTaskFactory.getTask(Configuration.getContext(), configDeviceType,
                    mConnectTalvefenDevice, this);
            mDeviceAgent = new DeviceAgent(getApplicationContext());
            // Add-device results come back through OnFetchDataSuccess and OnFetchDataFailed; the
            // listener is removed in onDestroy.
            mDeviceAgent.registerAPIListener(this);
            connectProgress.setTextRGBColor(getResources().getColor(R.color.button_def_color_2));
            connectProgress.setCircleRGBColor(getResources().getColor(R.color.button_def_color_2));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Click(R.id.tvTip)
    void tipClick(){
        // The description string is rendered as HTML inside the message dialog.
        DialogUtils2.getMessageDialog(context, getString(R.string.add_devices_title), Html.fromHtml(getString(R.string.add_devices_des))).show();
    }

    /**
     * Pre-fills the field and password from the first SSID. For type 1 the spinner is shown;
     * otherwise a disabled field shows that first SSID and the user cannot change it.
     */
    void showSpinerView() {
        mSpinnerAdapter = new SSIDArrayAdapter(getApplicationContext(), allSSID);
        ssidSpinner.setAdapter(mSpinnerAdapter);
        mSpinnerAdapter.notifyDataSetChanged();
        ssidEdit.setText(allSSID[0]);
        ssidEdit.setSelection(allSSID[0].length());
        setSaveConfigData(allSSID[0]);
        if (configDeviceType == 1) {
            ssidSpinner.setVisibility(View.VISIBLE);
            ssidEdit.setVisibility(View.GONE);
            ssidEdit.setEnabled(true);
        } else {
            ssidSpinner.setVisibility(View.GONE);
            ssidEdit.setVisibility(View.VISIBLE);
            ssidEdit.setEnabled(false);
        }
    }

    @Click(R.id.connectStart)
    void startConfig() {
        // Only the trimmed SSID must be non-empty; an empty password still proceeds.
        if (TextUtils.isEmpty(ssidEdit.getText().toString().trim())) {
            showToast(R.string.ssid_null);
        } else {
            AndroidUtil.hideSoftInput(this, pwEdit);
            AndroidUtil.hideSoftInput(this, ssidEdit);

            // 密码末尾有空格时先弹框确认
            if (pwEdit.getText().toString().endsWith(" ")) {
                DialogUtils2.getConfirmDialog(this,
                        getString(R.string.device_add_pwd_end_error), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startRealConfig();
                            }
                        }).show();
            } else {
                startRealConfig();
            }
        }
    }

    @Click(R.id.pwCheckbox)
    void seePasswordClick(View v) {
        // The selected state doubles as the visibility toggle: selected shows the password as
        // plain text. The cursor is moved back to the end after each switch.
        if (v.isSelected()) {
            v.setSelected(false);
            pwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (!TextUtils.isEmpty(pwEdit.getText().toString()))
                pwEdit.setSelection(pwEdit.getText().toString().length());
        } else {
            v.setSelected(true);
            pwEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            if (!TextUtils.isEmpty(pwEdit.getText().toString()))
                pwEdit.setSelection(pwEdit.getText().toString().length());
        }
    }

    void startRealConfig() {

        AndroidUtil.hideSoftInput(this, pwEdit);
        AndroidUtil.hideSoftInput(this, ssidEdit);

        try {
            LogUtil.d(mCurrentConfigTask.getStatus().toString());
            // Cleared so that an id from an earlier attempt is not reused by the add requests.
            mDeviceId = null;
            // RUNNING ignores a repeated tap; PENDING executes the existing task; FINISHED gets a
            // fresh task from the factory before execute.
            switch (mCurrentConfigTask.getStatus()) {
                case RUNNING:
                    return;
                case PENDING:
                    break;
                case FINISHED:
                    mCurrentConfigTask = ConfigDeviceTaskFactory.getTask(this, configDeviceType,
                            mConnectTalvefenDevice, this);
                    break;
            }

            // get SSID and PWD;
            mCurrentConfigTask.execute(deviceSSID, ssidEdit.getText().toString().trim(),
                    pwEdit.getText().toString(), String.valueOf(currentNetworkId));

            showProgressView();

        } catch (Exception e) {
            e.printStackTrace();
            // On failure the wake lock is released and the progress view is not shown.
            ConnectWakeLock.releaseWakeLock();
        }

    }

    @ItemSelect(R.id.ssidSpinner)
    void selcetSSID(boolean isSelset, int position) {
        try {
            ssidEdit.setText(allSSID[position]);
            setSaveConfigData(allSSID[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the password stored per SSID by savePasswd; with none stored, the field is cleared
     * so the previous network's password is not carried over.
     */
    private void setSaveConfigData(String ssid) {
        String savePW = AppPreferenceUtil.getWlanPwd(context, ssid);
        if (!TextUtils.isEmpty(savePW)) {
            pwEdit.setText(savePW);
        } else {
            pwEdit.setText("");
        }
    }

    /**
     * Resets the shared counter for the config phase and swaps the form for the waiting view
     * before starting the config timer through the handler.
     */
    private void showProgressView() {
        mRetryTimes = 0;
        connectProgress.setMaxProgress(MAX_RETRY_TIMES);
        connectConfig.setVisibility(View.GONE);
        connectWaiting.setVisibility(View.VISIBLE);
        mRefreshDeviceStatusHandler.sendEmptyMessage(START_CONFIG_DEVICE_FOR_WAIT);
    }

    private void waitingForAddDevice() {
        // One timer per attempt; cancellAll clears the fields so the next attempt schedules anew.
        if (mAddDeviceTimer == null) {
            mAddDeviceTimer = new Timer();
            // Runs first after 1 s and then every 1 s on the Timer thread. Each tick repeats
            // addDevice with the id and type from the hardware reply, and the result arrives in
            // OnFetchDataSuccess or OnFetchDataFailed.
            mAddDeviceTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mRetryTimes++;
                    if (mRetryTimes > MAX_RETRY_TIMES) {
                        mRefreshDeviceStatusHandler.sendEmptyMessage(START_ADD_DEVICE_FOR_TIME_OUT);
                    } else {
                        // Called from the timer thread, so the progress bar's non-UI-thread setter
                        // is used.
                        connectProgress.setProgressNotInUiThread(mRetryTimes);
                        Device device = new Device(mDeviceId, mDeviceType);
                        device.setProduct_id(SCAN_QRCODE_CODE);
                        mDeviceAgent.addDevice(device);
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * The config timer only advances the progress; the outcome of configuration comes from the
     * ConfigDeviceCallback2 methods. After 120 ticks it posts the config timeout.
     */
    private void waitingForConfigDevice() {
        if (mConfigDeviceTimer == null) {
            mConfigDeviceTimer = new Timer();
            mConfigDeviceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mRetryTimes++;
                    if (mRetryTimes > MAX_RETRY_TIMES) {
                        mRefreshDeviceStatusHandler.sendEmptyMessage(START_CONFIG_DEVICE_FOR_TIME_OUT);
                    } else {
                        connectProgress.setProgressNotInUiThread(mRetryTimes);
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Gives the config task the companyId extra passed to this activity.
     */
    final TalvefenConnectDevice mConnectTalvefenDevice = new TalvefenConnectDevice() {

        @Override
        public String getCompanyId() {
            return companyId;
        }

    };

    private Handler mRefreshDeviceStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_ADD_DEVICE_FOR_WAIT:
                    waitingForAddDevice();
                    break;

                case START_ADD_DEVICE_FOR_TIME_OUT:
                    showToast(R.string.device_add_fail);
                    cancellAll();
                    break;

                case START_CONFIG_DEVICE_FOR_TIME_OUT:
                        if(mDeviceId==null||!isConfigSuccess){
                            showToast(R.string.device_config_fail);
                        }
                    cancellAll();
                    break;

                case START_CONFIG_DEVICE_FIAL_TO_CONNET:
                    connectTargetSSIDFail((String)msg.obj);
                    break;

                case START_CONFIG_DEVICE_FOR_WAIT:
                    waitingForConfigDevice();
                    break;
            }
        }
    };

    // 当前未连上目标路由器时提示密码错误，否则保存密码
    private void connectTargetSSIDFail(String ssid){


        // WifiInfo.getSSID normally wraps the name in double quotes, so contains is used rather
        // than equals.
        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        LogUtil.d("onConectWIFISSID==========ssid====" + ssid);
        LogUtil.d("onConectWIFISSID==========currentInfo.getSSID()====" + currentInfo.getSSID());

        if (!currentInfo.getSSID().contains(ssid)) {
            DialogUtils2.getConfirmDialog(this, "所配置路由器密码错误,请检查后重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                    cancellAll();
                    startActivity(intent);
                }
            },new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancellAll();
                }
            }).show();
        } else {
            PreferenceUtil.saveString(this, ssidEdit.getText().toString(), pwEdit.getText()
                    .toString());
        }
    }

    void beginToAddDevice(HardwareCmd hardwareCmd) {
        // Stops the config countdown; the add phase counts its own two minutes from 0.
        if (mConfigDeviceTimer != null)
            mConfigDeviceTimer.cancel();

        try {
            // Restarting the counter at 0 gives the add phase its own 120 ticks. deviceId and data
            // from the first hardware command are reused for every add request.
            mRetryTimes = 0;
            mDeviceId = hardwareCmd.deviceId;
            mDeviceType = hardwareCmd.data;
            mRefreshDeviceStatusHandler.sendEmptyMessage(START_ADD_DEVICE_FOR_WAIT);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while reading the hardware command is treated like a config timeout: a
            // toast, then the reset.
            mRefreshDeviceStatusHandler.sendEmptyMessage(START_CONFIG_DEVICE_FOR_TIME_OUT);
        }

    }

    /**
     * Cancels both timers and nulls them so the next attempt schedules new ones, then finishes the
     * config task.
     */
    private void cancellAll() {
        if (mAddDeviceTimer != null)
            mAddDeviceTimer.cancel();
        if (mConfigDeviceTimer != null)
            mConfigDeviceTimer.cancel();
        mAddDeviceTimer = mConfigDeviceTimer = null;
        if (mCurrentConfigTask != null)
            mCurrentConfigTask.finish();
        // Only a successful add saves the password and goes to the main screen; every other path
        // shows the form again for another attempt.
        if (isAddSuccess) {
            // Stores the password keyed by the untrimmed SSID via PreferenceUtil, in addition to
            // the AppPreferenceUtil copy made by savePasswd.
            PreferenceUtil
                    .saveString(this, ssidEdit.getText().toString(), pwEdit.getText().toString());
            MainActivity_.intent(this).start();
            finish();
        }else{
            connectWaiting.setVisibility(View.GONE);
            connectConfig.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStartConfig(int type) {
    }

    @Override
    public void onProgressConfig(int type, String msg) {
    }

    @Override
    public void onSuccessConfig(int type, HardwareCmd[] allHardwares) {
        // Only the first hardware entry is used. A null or empty array starts no add phase, and
        // the config timer runs on until its timeout.
        if (allHardwares != null && allHardwares.length > 0) {
            beginToAddDevice(allHardwares[0]);
        }

    }

    @Override
    public void onFailConfig(int type, String msg) {
        // Failure reuses the timeout message, so the user gets the same toast and the form is
        // reset.
        mRefreshDeviceStatusHandler.sendEmptyMessage(START_CONFIG_DEVICE_FOR_TIME_OUT);
    }

    /**
     * Removes the API listener and stops the timers and the task; the timer fields are not nulled
     * here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDeviceAgent.unRegisterAPIListener(this);
        if (mAddDeviceTimer != null)
            mAddDeviceTimer.cancel();
        if (mConfigDeviceTimer != null)
            mConfigDeviceTimer.cancel();
        if (mCurrentConfigTask != null)
            mCurrentConfigTask.finish();
    }

    /**
     * Stops the timers and the config task before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (mAddDeviceTimer != null)
            mAddDeviceTimer.cancel();
        if (mConfigDeviceTimer != null)
            mConfigDeviceTimer.cancel();
        if (mCurrentConfigTask != null)
            mCurrentConfigTask.finish();
        super.onBackPressed();
    }

    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        switch (api) {
            // 2202 is the add-device call that the add timer keeps sending; other API results are
            // ignored, and so are the answers that arrive after the first success.
            case 2202:
                if (isAddSuccess) break;
                // The timer is cancelled first so no further add requests go out while the success
                // is processed.
                if (mAddDeviceTimer != null) mAddDeviceTimer.cancel();
                savePasswd();
                showToast(R.string.device_add_ok);
                isAddSuccess = true;
                cancellAll();
                break;
            default:
                break;
        }

    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        switch (api) {
            case 2202:
                if (isAddSuccess) break;
                // 结果码 20002 也按添加成功处理
                if (JsonUtil.getResultCode(responseBody) == 20002) {
                    if (mAddDeviceTimer != null) mAddDeviceTimer.cancel();
                    savePasswd();
                    showToast(R.string.device_add_ok);
                    isAddSuccess = true;
                    cancellAll();
                } else if (mRetryTimes > MAX_RETRY_TIMES) {
                    showToast(R.string.device_add_fail);
                    cancellAll();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the password under the trimmed SSID, where setSaveConfigData finds it on later
     * visits.
     */
    private void savePasswd() {
        AppPreferenceUtil.saveWlanPwd(context, ssidEdit.getText().toString().trim(),
                pwEdit.getText().toString());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
