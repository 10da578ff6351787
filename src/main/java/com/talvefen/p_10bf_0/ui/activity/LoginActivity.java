/*
 * Logs a user in with a name and password and prefills the fields from the last saved account. The
 * login button calls login(), which picks phoneLogin or emailAndUserNameLogin from
 * mCurrentLoginMode. Both validate the fields, show a wait dialog and call UserAgent, whose
 * LoginCallback either saves the account and token and opens MainActivity, or maps the error code
 * to a toast. onActivityResult prefills credentials returned by registration and forwards a
 * request 15 result to LoginOrRegister3PActivity, started for request 16, whose OK result opens
 * MainActivity. Back must be pressed twice within two seconds to leave.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.constans.ResultKey;
import com.talvefen.sdk.util.ToastUtil;
import com.talvefen.sdk.api.v2.agent.UserAgent;
import com.talvefen.sdk.bean.Account;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.interfaces.LoginCallback;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.PreferenceUtil;
import com.talvefen.sdk.util.TextUtil;

import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements LoginCallback {
    @ViewById
    TextView versionName;
    @ViewById
    EditText usernameEdit;
    @ViewById
    EditText pwEdit;
    @ViewById
    TextView forgetTV;
    @ViewById
    RelativeLayout layoutLoginPhone;

    private static final int LOGIN_BY_PHONE = 1;// 手机登录
    private static final int LOGIN_BY_OTHER = 2;// 邮箱或用户名登录

    /**
     * login() dispatches on this value, so it decides which of the two login methods runs.
     */
    int mCurrentLoginMode = LOGIN_BY_PHONE;

    /**
     * These are set from the fields on each attempt and cleared in onFail. onSuccess saves them,
     * so they must still hold the submitted credentials when the callback arrives.
     */
    private String usernameStr;
    private String passwordStr;
    /**
     * Time of the last back press that showed the exit hint. Starting at 0 means the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    @Override
    protected void initNecessaryData() {
        pwEdit.setTypeface(Typeface.DEFAULT);
        // The field starts masked; showPW and the iv_see_password click switch it between masked
        // and plain text.
        pwEdit.setTransformationMethod(new PasswordTransformationMethod());
        versionName.setText(getString(R.string.app_about_version_code) + AndroidUtil.getVersionName2());
        mUserAgent = new UserAgent(this);
        setLoginCacheView();
        //停止推送服务
        AndroidUtil.stopPushService(Configuration.getContext());
    }

    @Override
    public boolean isSwipeBackEnable() {
        // Returns false for this screen; leaving is handled by the double back press in onKeyDown.
        return false;
    }

    @CheckedChange(R.id.is_show_password)
    void showPW(CompoundButton buttonview, boolean isChecked) {
        if (isChecked) {
            pwEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

    }

    @Click({R.id.forgetTV, R.id.btn_login_phone_or_email, R.id.btn_new_user, R.id.areaCodeTV, R.id.iv_see_password})
    void intEnvent(View v) {
        switch (v.getId()) {
            case R.id.btn_login_phone_or_email://登录
                login();
                break;
            case R.id.iv_see_password:
                // The view's selected state records the mode: selected means plain text is shown,
                // so each tap flips both the state and the transformation.
                if (v.isSelected()) {
                    v.setSelected(false);
                    pwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    v.setSelected(true);
                    pwEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.forgetTV://忘记密码
                ForgetChooseActivity_.intent(this).start();
                break;
            case R.id.btn_new_user://新用户
                // Started for a result so that the registered credentials come back through
                // onActivityResult under REQUEST_CODE_REGISTER.
                RegisterChooseActivity_.intent(this).startForResult(ResultKey.REQUEST_CODE_REGISTER);
                break;
            default:
                break;
        }
    }

    @Click(R.id.icon_wechat_login)
    void thirdPartyLogin(View v) {
        switch (v.getId()) {
            case R.id.icon_wechat_login:
                weChatLogin();
                break;
        }
    }

    /* 按当前登录方式登录 */
    private void login() {
        switch (mCurrentLoginMode) {
            case LOGIN_BY_PHONE:
                phoneLogin();
                break;
            case LOGIN_BY_OTHER:
                emailAndUserNameLogin();
                break;
        }
    }

    /**
     * Prefills only when a stored user name exists and puts the cursor at the end of each field.
     * An empty stored password puts the password cursor at 0.
     */
    private void setLoginCacheView() {
        Account account = PreferenceUtil.getAccount(this);
        String user = account.getUserName();
        if (user != null) {
            usernameEdit.setText(user);
            usernameEdit.setSelection(user.length());
            pwEdit.setText(account.getPasswd());
            pwEdit.setSelection(TextUtils.isEmpty(account.getPasswd()) ? 0 : account.getPasswd()
                    .length());
        }
    }

    /**
     * Rejects an empty name first, then an empty password. Only when both are present does it show
     * the wait dialog and call login with the fixed "86" argument. The returned flag tells whether
     * the request was sent, and login() ignores it.
     */
    private boolean phoneLogin() {
        boolean invokeSuccess = false;
        usernameStr = usernameEdit.getText().toString();
        passwordStr = pwEdit.getText().toString();
        if (usernameStr == null || usernameStr.equals("")) {
            showToast(R.string.username_null);
        } else if (passwordStr == null || passwordStr.equals("")) {
            showToast(R.string.password_null);
        } else {
            invokeSuccess = true;
            showWaitDialog(getString(R.string.app_loading));
            mUserAgent.login(usernameStr, "86", passwordStr, LoginActivity.this);
        }
        return invokeSuccess;
    }

    /**
     * Same checks as phoneLogin, but it calls the two-credential login without the "86" argument.
     */
    private boolean emailAndUserNameLogin() {
        boolean invokeSuccess = false;
        usernameStr = usernameEdit.getText().toString();
        passwordStr = pwEdit.getText().toString();
        if (TextUtils.isEmpty(usernameStr)) {
            showToast(R.string.username_null);
        } else if (TextUtils.isEmpty(passwordStr)) {
            showToast(R.string.password_null);
        } else {
            invokeSuccess = true;
            showWaitDialog(getString(R.string.app_loading));
            mUserAgent.login(usernameStr, passwordStr, LoginActivity.this);
        }
        return invokeSuccess;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ResultKey.REQUEST_CODE_REGISTER:
                if (resultCode == RESULT_OK) {
                    // data is read without a null check, so the registration screen must return an
                    // Intent with RESULT_OK.
                    Bundle bundle = data.getExtras();
                    String password = bundle.getString("login_password");
                    String userName = bundle.getString("login_user_name");
                    // Both branches fill the same two fields; only the phone-format branch also
                    // moves the name cursor to the end.
                    if (TextUtil.isPhoneFormat("86", userName)) {
                        usernameEdit.setText(userName);
                        usernameEdit.setSelection(!TextUtils.isEmpty(userName) ? userName.length() : 0);
                        pwEdit.setText(password);
                    } else {
                        usernameEdit.setText(userName);
                        pwEdit.setText(password);
                    }
                }
                break;
            case ResultKey.CHOOSE_COUNTRY_AREA_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    bundle.getString("countryNumber");
                    bundle.getString("countryName");
                }
                break;

            // An OK result is forwarded with third-party id 3, the "accessToken" and "openId"
            // extras and the "registered" flag (false if absent); any other result shows a login
            // failure toast.
            case 15:
                if (resultCode != RESULT_OK) {
                    showToast(R.string.p3_login_fail);
                } else {
                    LoginOrRegister3PActivity_.intent(this).thirdPartyId(3).accessToken(data.getStringExtra("accessToken"))
                            .openId(data.getStringExtra("openId"))
                            .registered(data.getBooleanExtra("registered", false)).startForResult(16);
                }
                break;
            case 16:
                // Only an OK result from LoginOrRegister3PActivity leads to MainActivity, and this
                // screen is then finished.
                if (resultCode == RESULT_OK) {
                    MainActivity_.intent(this).start();
                    finish();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onSuccess(String openId, String digst, String talvefenToken) {
        dismissWaitDialog();
        PreferenceUtil.saveAccount(this, new Account(usernameStr, passwordStr, talvefenToken, openId, digst, "true"));
        Configuration.setToken(talvefenToken);
        MainActivity_.intent(this).start();
    }

    @Override
    public void onFail(String error) {
        // Clears the remembered credentials, then maps the code parsed from the error: 20014 and
        // 30111 get their own messages, -1 gets the network message, and any other code gets the
        // wrong name or password message.
        LogUtil.d("PPPP==" + error);
        usernameStr = null;
        passwordStr = null;
        dismissWaitDialog();
        if (JsonUtil.getResultCode(error) == 20014) {
            showToast(R.string.user_does_not_exist);
        } else if (JsonUtil.getResultCode(error) == 30111) {
            showToast(R.string.email_has_not_active);
        } else if (JsonUtil.getResultCode(error) == -1) {
            showToast(R.string.network_error);
        } else {
            showToast(R.string.username_or_password_error);
        }
    }

    private void weChatLogin() {
        Intent it = new Intent();
        // The target class name is built from the app's package name plus a fixed suffix. NEW_TASK
        // is required because the start goes through the application context rather than this
        // activity.
        it.setClassName(Configuration.getContext().getPackageName(), Configuration.getContext().getPackageName() + ".ui.activity.WeChatLoginActvity");
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Configuration.getContext().startActivity(it);
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press, or one more than 2000 ms after the last hint, shows the hint and records
        // the time; a second press within 2000 ms calls clearAllTasks. For example, presses at
        // t=5000 and t=6500 exit, while presses at t=5000 and t=7500 just show the hint again.
        // Returning true consumes the back key in both cases.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showMessage(getApplicationContext(),
                        getString(R.string.twice_click_to_exit));
                exitTime = System.currentTimeMillis();
            } else {
                clearAllTasks();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
