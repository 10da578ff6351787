/*
 * Collects a feedback text and a contact string, checks them, and submits them through
 * ToolAPIHelper, which reports back through this activity's FetchDataCallback methods. After view
 * injection the activity registers itself as the helper's listener and attaches a watcher that
 * keeps a character counter current; onDestroy unregisters it. A type 2602 success shows a
 * confirmation and closes the screen, while any failure shows the error message parsed from the
 * response.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.sdk.api.v2.base.ToolAPIHelper;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.TextUtil;
import com.talvefen.sdk.util.ToastUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_feedback)
public class FeedBackActivity extends BaseActivity implements View.OnFocusChangeListener, FetchDataCallback {
    @ViewById
    EditText contactEdit;
    @ViewById
    EditText feedbackEdit;
    @ViewById
    TextView ivCount;

    private ToolAPIHelper toolAPIHelper;

    @AfterViews
    void initData() {
        setBackTitle(R.string.menu_item_feedback_text);
        // Created only after views are bound; feedback() and onDestroy both dereference it.
        toolAPIHelper = new ToolAPIHelper(this);
        toolAPIHelper.registerAPIListener(this);
        contactEdit.setOnFocusChangeListener(this);
        feedbackEdit.addTextChangedListener(textWatcher);
    }

    @Click(R.id.iv_submit)
    void initEnent() {
        feedback();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty content, empty contact, a
     * contact that is neither an email nor a valid phone number, then content longer than 140
     * characters. For example, a 141-character text with a valid contact passes the first three
     * checks and is rejected at the length check.
     */
    private void feedback() {
        String content = feedbackEdit.getText().toString();
        String contact = contactEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.feedback_content_can_not_be_null);
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            showToast(R.string.feedback_contact_can_not_be_null);
            return;
        }

        if (!TextUtil.isEmail(contact) && !TextUtil.isPhoneNumberValid(contact)) {
            showToast(R.string.feedback_contact_is_error);
            return;
        }

        if (content.length() > 140) {
            showToast(R.string.feedback_content_too_long);
            return;
        }
        // The contact goes into the email slot when it parses as an email and into the phone slot
        // otherwise, with the other slot null.
        if (TextUtil.isEmail(contact)) {
            toolAPIHelper.addSuggestion("2", null, contact, content);
        } else {
            toolAPIHelper.addSuggestion("2", contact, null, content);
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length against 140, e.g. "37/140" followed by the word string; it
            // only displays the count, and the limit itself is enforced in feedback().
            ivCount.setText(s.length() + "/" + "140" + getString(R.string.word));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toolAPIHelper.unRegisterAPIListener(this);
    }

    @Override
    public void OnFetchDataSuccess(int type, int responseCode, String result) {
        dismissWaitDialog();
        // Other result types are ignored, so the screen stays open.
        switch (type) {
            case 2602:
                showToast(R.string.feedback_content_submit_success);
                finish();
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int type, Throwable error, String result) {
        dismissWaitDialog();
        ToastUtil.showMessage(getApplicationContext(), JsonUtil.parseErrorMsg(result));
    }

}
