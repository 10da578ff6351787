/*
 * Completes a third-party sign-in in one of two modes chosen by mType: register a new account with
 * phone, SMS code and password, or bind openId to an existing phone and password. initData
 * registers this activity with mUserAgent, requests the user agreement and attaches focus and text
 * watchers, and every edit re-runs setRegisterBtn. The SMS button requests a code, and the 2701
 * reply stores the ticket that registerByphone needs before it will register. Server replies
 * arrive in OnFetchDataSuccess or OnFetchDataFailed. A register or bind success saves the
 * credentials and token, opens the main screen and closes this one.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.util.CountDownButtonHelper;
import com.talvefen.sdk.bean.Account;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.PreferenceUtil;
import com.talvefen.sdk.util.TextUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_register_3q)
public class RegisterFor3qOrBind extends BaseActivity implements TextWatcher, FetchDataCallback, View.OnFocusChangeListener {
    @ViewById
    RelativeLayout pwLayout, phoneLayout;
    @ViewById
    EditText mobileNumberEdit, registerPWEdit, validateMessageEdit, registerConfirmPW;
    @ViewById
    CheckBox infoCheckbox;
    @ViewById
    Button pwDeleteBtn, btn_validate, btn_register, phoneDeleteBtn;
    @ViewById
    LinearLayout smsLayout;
    @ViewById
    TextView tvTip;
    @Extra
    String openId;
    /**
     * Ticket from the send-code reply. It is null until a 2701 reply arrives, and registerByphone
     * refuses to register in mode 0 while it is null.
     */
    private String validTicket;
    private boolean isRequestSuccess = false;
    // 0: register a new account, otherwise bind an existing one
    @Extra
    int mType = 0;
    /**
     * Detail URL of the user agreement, filled from the 3208 reply to getUserAgreement and null
     * before that reply.
     */
    String agreement;
    @AfterViews
    void initData() {
        setBackTitle(mType == 0 ? getString(R.string.menu_item_3q_register) : getString(R.string.menu_item_3q_bind));
        mUserAgent.registerAPIListener(this);
        mobileNumberEdit.setOnFocusChangeListener(this);
        registerPWEdit.setOnFocusChangeListener(this);
        validateMessageEdit.setOnFocusChangeListener(this);
        mUserAgent.getUserAgreement();
        btn_register.setText(mType == 0 ? getString(R.string.register) : getString(R.string.login));
        smsLayout.setVisibility(mType == 0 ? View.VISIBLE : View.GONE);
        tvTip.setText(mType == 0 ? getString(R.string.fast_register) : getString(R.string.bind_account));
        mobileNumberEdit.addTextChangedListener(this);
        registerPWEdit.addTextChangedListener(this);
        validateMessageEdit.addTextChangedListener(this);
        setRegisterBtn();
    }

    @CheckedChange(R.id.pwCheckbox)
    void showPW(CompoundButton button, boolean checked) {
        if (checked)
            registerPWEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
        else
            registerPWEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码

        registerPWEdit.setSelection(registerPWEdit.getText().toString().length());
    }

    @Click({R.id.btn_validate, R.id.infoTv, R.id.btn_register, R.id.pwDeleteBtn, R.id.phoneDeleteBtn})
    void initEvent(View view) {
        switch (view.getId()) {
            case R.id.phoneDeleteBtn:
                mobileNumberEdit.setText("");
                break;
            case R.id.btn_validate:
                getPhoneSMS();
                break;
            case R.id.pwDeleteBtn:
                registerPWEdit.setText("");
                break;
            case R.id.btn_register:
                registerByphone();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a countdown on btn_validate, built from the button, its default label and the values
     * 120 and 1. The finish listener does nothing.
     */
    private void getSMSForWait() {
        CountDownButtonHelper mCountDownButtonHelper = new CountDownButtonHelper(btn_validate, getString(R.string.get_validate), 120, 1);
        mCountDownButtonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

            @Override
            public void finish() {
            }
        });
        mCountDownButtonHelper.start();

    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: agreement box, phone
     * and code present (not needed when binding), phone format, ticket present (register only),
     * then a trimmed password of 6 to 16 characters. For example, a 5-character password shows
     * password_too_short and sends nothing.
     */
    private void registerByphone() {
        final String password = registerPWEdit.getText().toString().trim();
        final String message = validateMessageEdit.getText().toString().trim();
        final String phone = mobileNumberEdit.getText().toString().trim();
        if (!infoCheckbox.isChecked()) {
            showToast(R.string.agreement_first);
        } else if ((!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(message)) || mType != 0) {
            if (TextUtil.isPhoneNumberValid(phone)) {
                if (validTicket == null && mType == 0) {
                    showToast(R.string.validate_code_is_error);
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    showToast(R.string.password_null);
                    return;
                } else if (password.length() < 6) {
                    showToast(R.string.password_too_short);
                    return;
                } else if (password.length() > 16) {
                    showToast(R.string.password_too_long);
                    return;
                }
                // openId is saved before the request is sent, whatever the request's outcome.
                PreferenceUtil.saveString(this, "open-id", openId);
                if (mType == 0) {
                    // Registration sends the code the user typed together with the ticket from the
                    // 2701 reply. The wait dialog is closed in either reply callback.
                    mUserAgent.thirdRegisterForTalvefen("2", openId, phone, message, validTicket, password);
                } else {
                    mUserAgent.thirdBindForTalvefen("2", openId, phone, password);
                }
                showWaitDialog(getString(R.string.app_loading));
            } else {
                showToast(R.string.mobile_number_not_correct);
            }
        } else {
            showToast(R.string.enter_mobile_number_first);
        }
    }

    /**
     * The countdown starts before the request is sent, so the button stays locked even if the
     * request fails.
     */
    private void getPhoneSMS() {
        final String areaCode = "86";
        final String phone = mobileNumberEdit.getText().toString();
        if (phone != null && !"".equals(phone)) {
            if (TextUtil.isPhoneNumberValid(phone)) {
                getSMSForWait();
                // 获取验证码
                LogUtil.d("btn_validate--areaCode---2222" + areaCode);
                mUserAgent.sendMobileVerifyCode(phone, areaCode, "1");
            } else {
                showToast(R.string.mobile_number_not_correct);
            }
        } else {
            showToast(R.string.mobile_number_not_null);
        }
    }

    @Override
    public void OnFetchDataSuccess(int api, int errorno, String data) {
        try {
            switch (api) {
                // register / bind succeeded
                case 2103:
                case 3206:
                case 3207:
                    // Saves the trimmed phone as the login name, maps the phone to openId, stores
                    // the password, account and token, and returns phone and password as the
                    // result. Only then does it start the main screen and the push service.
                    dismissWaitDialog();
                    isRequestSuccess = true;
                    PreferenceUtil.saveString(this, "login_user_name", mobileNumberEdit.getText().toString().trim());
                    PreferenceUtil.saveString(this, mobileNumberEdit.getText().toString().trim(), openId);
                    PreferenceUtil.saveString(this, "login_password", registerPWEdit.getText().toString().trim());
                    setResult(RESULT_OK, new Intent().putExtra("login_user_name", mobileNumberEdit.getText().toString().trim()).putExtra("login_password", registerPWEdit.getText().toString()));
                    PreferenceUtil.saveAccount(Configuration.getContext(), new Account(mobileNumberEdit.getText().toString().trim(), registerPWEdit.getText().toString().trim(), JsonUtil.getToken(data), openId, "", "true"));
                    Configuration.setToken(JsonUtil.getToken(data));
                    PreferenceUtil.saveToken(Configuration.getContext(), JsonUtil.getToken(data));
                    MainActivity_.intent(context).start();
                    AndroidUtil.startPushService(Configuration.getContext());
                    showToast(R.string.bind_has_been_successed);
                    finish();
                    break;
                // verification code sent
                case 2701:
                    try {
                        // A reply without a ticket throws here, and the catch below shows the
                        // server's error text instead.
                        validTicket = new JSONObject(data).getString("ticket");
                        LogUtil.d("validTicket---------" + validTicket);
                        if (validTicket != null) {
                            showToast(R.string.validate_has_been_sent);
                        } else {
                            showToast(getString(R.string.get_validate_code_is_error));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(JsonUtil.parseErrorMsg(data));
                    }
                    break;
                // user agreement
                case 3208:
                    agreement = JSON.parseObject(data).getString("detail_url");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String data) {
        // Every failed request closes the wait dialog and shows the server's error text. The
        // fields and validTicket are left as they were, so the user can retry.
        dismissWaitDialog();
        isRequestSuccess = true;
        showToast(JsonUtil.parseErrorMsg(data));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText editText = (EditText) v;
        if (hasFocus) {
            editText.setHintTextColor(getResources().getColor(R.color.dark_gray));
            editText.setTextColor(getResources().getColor(R.color.text_color_3));
        } else {
            editText.setHintTextColor(getResources().getColor(R.color.dark_gray));
            editText.setTextColor(getResources().getColor(R.color.dark_gray));
        }
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        setRegisterBtn();
    }

    /**
     * Enables the button only when phone, password and code are all non-blank after trimming. In
     * bind mode the code is given a non-empty value, so only phone and password decide. For
     * example, with phone and password filled and the code empty, the button is enabled when mType
     * is 1 and disabled when mType is 0.
     */
    void setRegisterBtn() {
        final String phone = mobileNumberEdit.getText().toString().trim();
        final String pw = registerPWEdit.getText().toString().trim();
        String code = validateMessageEdit.getText().toString().trim();
        // binding needs no verification code
        if (mType == 1) {
            code = "1234";
        }
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pw) || TextUtils.isEmpty(code)) {
            btn_register.setEnabled(false);
        } else {
            btn_register.setEnabled(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUserAgent.unRegisterAPIListener(this);
    }
}
