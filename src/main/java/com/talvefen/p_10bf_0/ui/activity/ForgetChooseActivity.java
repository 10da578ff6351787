package com.talvefen.p_10bf_0.ui.activity;

import com.talvefen.app.R;

import org.androidannotations.annotations.EActivity;

/**
 * Resets a forgotten password: the register screen's checks on the mobile number, the SMS code
 * sent to it and a new password of 6 to 16 characters. On success the screen closes back to login.
 */
@EActivity(R.layout.fragment_forget_mobile)
public class ForgetChooseActivity extends RegisterChooseActivity {

    @Override
    protected void initNecessaryData() {
        super.initNecessaryData();
        setBackTitle(R.string.title_bar_text_forget);
    }

    /** SMS code type: 2 for resetting the password. */
    @Override
    String smsType() {
        return "2";
    }

    @Override
    void submit(String phone, String code, String password) {
        mUserAgent.resetPasswdByPhone(phone, "86", code, validTicket, password);
    }

    @Override
    public void OnFetchDataSuccess(int api, int errorno, String data) {
        // 密码已重置
        if (api == 2106) {
            dismissWaitDialog();
            showToast(R.string.find_password_success);
            finish();
        } else {
            super.OnFetchDataSuccess(api, errorno, data);
        }
    }
}
