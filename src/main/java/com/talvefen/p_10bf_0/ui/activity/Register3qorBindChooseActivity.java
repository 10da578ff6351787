/*
 * The user reaches this screen after a third-party login and chooses between quick registration
 * and binding an existing account. Both choices open RegisterFor3qOrBind with the received openid,
 * and this screen then closes. Without an openid neither choice can go ahead.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talvefen.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_3q_choose)
public class Register3qorBindChooseActivity extends BaseActivity {

    @Extra
    String openid;

    @Extra
    String name;

    @ViewById
    TextView username;

    /**
     * If the name extra is empty, the text from the layout stays in place.
     */
    @AfterViews
    void initData() {
        setBackTitle(getString(R.string.union_login));
        if (!TextUtils.isEmpty(name)) {
            username.setText(name);
        }
    }

    @Click({R.id.btn_register_fast, R.id.btn_bind})
    void choose(View view) {

        // With an empty openid the user sees a toast and the screen stays open, so they can go
        // back.
        if (TextUtils.isEmpty(openid)) {
            showToast(getString(R.string.fast_get_token_fail));
        } else {

            switch (view.getId()) {
                case R.id.btn_register_fast:
                    //快速注册
                    RegisterFor3qOrBind_.intent(this).mType(0).openId(openid).start();
                    break;

                case R.id.btn_bind:
                    //绑定已有账号
                    RegisterFor3qOrBind_.intent(this).mType(1).openId(openid).start();
                    break;

            }
            // This screen closes after the next one starts, so pressing back skips it.
            finish();
        }
    }
}
