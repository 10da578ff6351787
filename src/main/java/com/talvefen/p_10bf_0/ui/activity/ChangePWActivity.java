/*
 * Changes the user's password after checking both fields locally, then sends the user back to
 * login. A checkbox switches both fields between masked and plain text, and the submit button runs
 * the checks and sends the old and new passwords through the user agent. On success the cached
 * account is removed, this screen finishes and the login screen starts. On any failure the
 * server's parsed error message is shown. The API listener is registered in initData and removed
 * in onDestroy.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talvefen.app.R;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_pw)
public class ChangePWActivity extends BaseActivity implements View.OnFocusChangeListener, FetchDataCallback {

    @ViewById
    EditText oldEdittext, passwdEdittext;

    @ViewById(R.id.cb_show_password)
    CheckBox cbShowPassword;

    @AfterViews
    void initData() {
        setBackTitle(R.string.menu_item_change_pw_text);
        mUserAgent.registerAPIListener(this);
        oldEdittext.setOnFocusChangeListener(this);
        passwdEdittext.setOnFocusChangeListener(this);
    }

    @Click({R.id.btn_submit, R.id.cb_show_password})
    void initEnent(View view) {
        switch (view.getId()) {
            case R.id.cb_show_password:
                // Both fields switch together, so they always share the same masked or plain
                // state.
                if (cbShowPassword.isChecked()) {
                    oldEdittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwdEdittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwdEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves each cursor back to the end of its text after the display change.
                oldEdittext.setSelection(oldEdittext.getText().toString().length());
                passwdEdittext.setSelection(passwdEdittext.getText().toString().length());
                break;
            case R.id.btn_submit:
                changePW();
                break;
        }
    }

    private void changePW() {
        String oldPw = oldEdittext.getText().toString();
        String newPw = passwdEdittext.getText().toString();
        // Checks run in order and stop at the first failure: old password present, new password
        // present, then new length from 6 to 16 inclusive. A 5-character new password gets the
        // too-short toast and a 17-character one the too-long toast; the old password's length is
        // not checked.
        if (TextUtils.isEmpty(oldPw)) {
            showToast(R.string.old_password_null);
        } else if (TextUtils.isEmpty(newPw)) {
            showToast(R.string.password_null);
        } else if (newPw.length() < 6) {
            showToast(R.string.password_too_short);
        } else if (newPw.length() > 16) {
            showToast(R.string.password_too_long);
        } else {
            mUserAgent.changePasswd(oldPw, newPw);
            showWaitDialog(getString(R.string.app_loading));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUserAgent.unRegisterAPIListener(this);
    }

    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        dismissWaitDialog();
        switch (api) {
            case 2104:
                showToast(R.string.change_password_success);
                // Clears the cached account first, then finishes and opens the login screen so the
                // user signs in again.
                mUserInfoCache.rmAccountByChangePW();
                finish();
                LoginActivity_.intent(this).start();
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        dismissWaitDialog();
        // Shows the parsed server error for every failed request, whatever the api id.
        showToast(JsonUtil.parseErrorMsg(responseBody));
    }
}
