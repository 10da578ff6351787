/*
 * Lets the user edit their nickname and closes once the cached user info has been reloaded. It
 * fills the field from the cached user and sends the trimmed text when the header's right button
 * is pressed. On a successful response it asks the user info cache to refresh, and the cache's
 * observer closes the screen when notified with true, so the wait dialog shown after success stays
 * up until then. Both the API listener and the observer are removed in onDestroy.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvefen.app.R;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.ToastUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_nickname)
public class ChangeNickNameActivity extends BaseActivity implements FetchDataCallback {

    @ViewById(R.id.et_nickname)
    EditText mEtNickName;

    /**
     * Only a Boolean true dismisses the dialog and finishes; any other value, false included,
     * leaves the screen open.
     */
    Observer mUserInfoObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (data instanceof Boolean && Boolean.valueOf(data.toString())) {
                dismissWaitDialog();
                finish();
            }
        }
    };

    @Override
    protected void initNecessaryData() {
        setBackTitle(R.string.nickname);
        mHeaderRightView.setText(R.string.button_ok);
        mHeaderRightView.setVisibility(View.VISIBLE);
        mUserInfoCache.addObserver(mUserInfoObserver);
        if (mUserInfoCache.getUserInfo() != null) {
            String nickName = mUserInfoCache.getUserInfo().getUser_nickname().trim();
            if (!TextUtils.isEmpty(nickName)) {
                LogUtil.d("nickname is " + nickName);
                mEtNickName.setText(nickName);
                // Puts the cursor after the prefilled name.
                mEtNickName.setSelection(mEtNickName.getText().toString().length());
            }
        }
        mUserAgent.registerAPIListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUserAgent.unRegisterAPIListener(this);
        mUserInfoCache.deleteObserver(mUserInfoObserver);
    }

    @Override
    public void onRightBtnClick(View view) {
        String nickname = mEtNickName.getText().toString().trim();
        // The text is trimmed first, so a name of only spaces is rejected like an empty one.
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showMessage(context, R.string.nick_name_not_empty);
        } else {
            showWaitDialog(getString(R.string.app_loading));
            // Sends an empty first argument and the cached mobile number along with the new
            // nickname.
            mUserAgent.changeBasicInfo("", mUserInfoCache.getUserInfo().getUser_mobile(), nickname);
        }
    }

    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        dismissWaitDialog();
        switch (api) {
            // Only this api id is handled; success shows a toast and starts the cache refresh that
            // the observer waits for.
            case 2105:
                ToastUtil.showMessage(context, R.string.change_nickname_success);
                showWaitDialog(getString(R.string.app_loading));
                mUserInfoCache.refreshCache();
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        dismissWaitDialog();
        switch (api) {
            case 2105:
                // A failure shows a generic no-response message rather than the server's error
                // text.
                ToastUtil.showMessage(context, R.string.server_not_responding);
                break;
        }
    }
}
