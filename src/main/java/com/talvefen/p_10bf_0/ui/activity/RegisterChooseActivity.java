/*
 * Runs phone registration as two requests. The code button checks the number and asks for an SMS
 * code, and the reply stores a ticket in validTicket. The register button then checks the number,
 * code, ticket and password length before calling submit. Replies arrive in OnFetchDataSuccess or
 * OnFetchDataFailed, keyed by API number, from the moment initNecessaryData registers the activity
 * with mUserAgent until onDestroy unregisters it. smsType and submit are the points a subclass
 * swaps, as the forgot-password screen does with type 2 and a reset call.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.content.Intent;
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
 * Registers a new account with a mobile number, the SMS code sent to it and a password of 6 to
 * 16 characters. On success the number and password go back to the caller as
 * login_user_name / login_password with RESULT_OK.
 */
@EActivity(R.layout.activity_register_choose)
public class RegisterChooseActivity extends BaseActivity implements FetchDataCallback {
    @ViewById
    EditText mobileNumberEdit, validateMessageEdit, registerPWEdit;
    @ViewById
    Button btn_validate;

    /**
     * Ticket from the SMS-code reply. It is null until a code request succeeds, and register
     * refuses to submit while it is null, so a typed code alone is not enough.
     */
    String validTicket;

    @Override
    protected void initNecessaryData() {
        setBackTitle(R.string.title_bar_text_register);
        // Without this registration the API replies would not reach this activity's callbacks;
        // onDestroy undoes it.
        mUserAgent.registerAPIListener(this);
    }

    @Click({R.id.btn_validate, R.id.btn_register})
    void initEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_validate:
                getPhoneSMS();
                break;
            case R.id.btn_register:
                register();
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
            // The country code is fixed to 86 here and in submit.
            mUserAgent.sendMobileVerifyCode(phone, "86", smsType());
        }
    }

    private void register() {
        String phone = mobileNumberEdit.getText().toString().trim();
        String code = validateMessageEdit.getText().toString().trim();
        String password = registerPWEdit.getText().toString().trim();
        // Checks run in this order and stop at the first failure, each with its own toast. For
        // example, a 5-character password with a valid number, code and ticket shows
        // password_too_short. Lengths count the trimmed text.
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
            submit(phone, code, password);
            // The wait dialog is closed again in the 2103 branch, in a subclass's success branch,
            // or in OnFetchDataFailed.
            showWaitDialog(getString(R.string.app_loading));
        }
    }

    /** SMS code type: 1 for registering. */
    String smsType() {
        return "1";
    }

    void submit(String phone, String code, String password) {
        mUserAgent.registerByPhone(phone, "86", code, validTicket, password);
    }

    @Override
    public void OnFetchDataSuccess(int api, int errorno, String data) {
        switch (api) {
            // 验证码已发送
            case 2701:
                // A reply without a ticket field leaves validTicket null, which picks the error
                // toast and keeps register blocked.
                validTicket = JSON.parseObject(data).getString("ticket");
                showToast(validTicket != null ? R.string.validate_has_been_sent : R.string.get_validate_code_is_error);
                break;
            // 注册成功，账号密码带回登录页
            case 2103:
                dismissWaitDialog();
                showToast(R.string.register_success);
                // The fields are read again, so the caller gets the trimmed number and password as
                // they stand on screen.
                setResult(RESULT_OK, new Intent().putExtra("login_user_name", mobileNumberEdit.getText().toString().trim())
                        .putExtra("login_password", registerPWEdit.getText().toString().trim()));
                finish();
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String data) {
        dismissWaitDialog();
        // Failures of every API share this path and show the message parsed from the reply body.
        showToast(JsonUtil.parseErrorMsg(data));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUserAgent.unRegisterAPIListener(this);
    }
}
