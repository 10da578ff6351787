/*
 * Finishes a third-party sign-in. When registered is true it logs in with the open id and the
 * typed password; otherwise it binds the open id and access token to a new user name and password.
 * The activity registers as the UserAgent listener in initViews and unregisters in onDestroy. A
 * success whose response carries a token saves the account, sets the token and returns RESULT_OK,
 * while a success without a token shows a failure toast and leaves the screen open.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.talvefen.app.R;
import com.talvefen.sdk.bean.Account;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.PreferenceUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_3p_loginregister)
public class LoginOrRegister3PActivity extends BaseActivity implements FetchDataCallback {
    @Extra
    int thirdPartyId;
    @Extra
    String openId;
    @Extra
    String accessToken;
    @Extra
    boolean registered;

    @ViewById
    EditText userName3p;

    @ViewById
    EditText passwd3p;

    @ViewById
    RelativeLayout userName3pLayout;

    @ViewById
    Button ok3p;

    @Override
    protected void initViews() {
        setBackTitle(registered ? R.string.p3_login_title : R.string.p3_register_title);
        // Registered users only need the password, so the user name row is hidden for them.
        userName3pLayout.setVisibility(registered ? View.GONE : View.VISIBLE);
        // mUserAgent must already be set by the time initViews runs.
        mUserAgent.registerAPIListener(this);
    }

    @Click(R.id.ok3p)
    void click(View v) {
        if (registered) {
            // This activity is passed as the callback as well as being the registered listener.
            mUserAgent.login3p(thirdPartyId, openId, passwd3p.getText().toString(), this);

        } else {
            mUserAgent.bind3p(thirdPartyId, openId, passwd3p.getText().toString(), userName3p.getText().toString()
                    , accessToken, this);
        }

        // The keyboard is closed for both fields before the wait dialog appears.
        AndroidUtil.hideSoftInput(this, userName3p);
        AndroidUtil.hideSoftInput(this, passwd3p);

        showWaitDialog(getString(R.string.app_loading));
    }

    @Override
    protected void onDestroy() {
        mUserAgent.unRegisterAPIListener(this);
        super.onDestroy();
    }

    @Override
    public void OnFetchDataSuccess(int type, int responseCode, String result) {
        dismissWaitDialog();

        // Success is judged by the presence of a token in the response, not by type or
        // responseCode.
        String token = JsonUtil.getToken(result);
        String userName = getUserName(result);
        if (TextUtils.isEmpty(token)) {
            dismissWaitDialog();
            showToast(R.string.p3_login_fail);
        } else {
            // The stored account combines the user name from the response, the typed password, the
            // token and open id, and an empty digest.
            PreferenceUtil.saveAccount(this, new Account(userName, passwd3p.getText().toString(),
                    token, openId, "", "true"));
            Configuration.setToken(token);

            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Reads result_data.user_name from the JSON. Malformed JSON, or a missing result_data object
     * (optJSONObject gives null, so the next call throws), is caught and null is returned. A
     * missing user_name gives an empty string.
     */
    public String getUserName(String result) {
        String userName = null;
        try {
            JSONObject jo = new JSONObject(result);
            JSONObject result_data = jo.optJSONObject("result_data");
            userName = result_data.optString("user_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userName;
    }

    @Override
    public void OnFetchDataFailed(int type, Throwable error, String result) {
        dismissWaitDialog();
        showToast(JsonUtil.parseErrorMsg(result));
    }
}
