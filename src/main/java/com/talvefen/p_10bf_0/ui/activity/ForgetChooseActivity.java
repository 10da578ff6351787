package com.talvefen.p_10bf_0.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.util.CountDownButtonHelper;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.TextUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Resets a forgotten password: mobile number, the SMS code sent to it and a new password of 6 to
 * 16 characters. On success the screen closes back to login.
 */
@EActivity(R.layout.fragment_forget_mobile)
public class ForgetChooseActivity extends BaseActivity implements FetchDataCallback {
    @ViewById
    EditText mobileNumberEdit, validateMessageEdit, registerPWEdit;
    @ViewById
    Button btn_validate;

    private String validTicket;

    @Override
    protected void initNecessaryData() {
        setBackTitle(R.string.title_bar_text_forget);
        mUserAgent.registerAPIListener(this);
    }

    @Click({R.id.btn_validate, R.id.btn_submit})
    void initEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_validate:
                getPhoneSMS();
                break;
            case R.id.btn_submit:
                resetPassword();
                break;
        }
    }

    private void getPhoneSMS() {
        String phone = mobileNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.mobile_number_not_null);
        } else if (!TextUtil.isPhoneNumberValid(phone)) {
            showToast(R.string.mobile_number_not_correct);
        } else {
            new CountDownButtonHelper(btn_validate, getString(R.string.get_validate), 120, 1).start();
            mUserAgent.sendMobileVerifyCode(phone, "86", "2");
        }
    }

    private void resetPassword() {
        String phone = mobileNumberEdit.getText().toString().trim();
        String code = validateMessageEdit.getText().toString().trim();
        String password = registerPWEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.enter_mobile_number_first);
        } else if (!TextUtil.isPhoneNumberValid(phone)) {
            showToast(R.string.mobile_number_not_correct);
        } else if (TextUtils.isEmpty(code)) {
            showToast(R.string.please_enter_validate);
        } else if (validTicket == null) {
            showToast(R.string.validate_code_is_error);
        } else if (TextUtils.isEmpty(password)) {
            showToast(R.string.password_null);
        } else if (password.length() < 6) {
            showToast(R.string.password_too_short);
        } else if (password.length() > 16) {
            showToast(R.string.password_too_long);
        } else {
            mUserAgent.resetPasswdByPhone(phone, "86", code, validTicket, password);
            showWaitDialog(getString(R.string.app_loading));
        }
    }

    @Override
    public void OnFetchDataSuccess(int api, int errorno, String data) {
        switch (api) {
            // 验证码已发送
            case 2701:
                validTicket = JSON.parseObject(data).getString("ticket");
                showToast(validTicket != null ? R.string.validate_has_been_sent : R.string.get_validate_code_is_error);
                break;
            // 密码已重置
            case 2106:
                dismissWaitDialog();
                showToast(R.string.find_password_success);
                finish();
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String data) {
        dismissWaitDialog();
        showToast(JsonUtil.parseErrorMsg(data));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUserAgent.unRegisterAPIListener(this);
    }
}
