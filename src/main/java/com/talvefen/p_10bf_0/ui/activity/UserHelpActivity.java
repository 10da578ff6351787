/*
 * Help screen that only sets its back title; the content comes from its layout.
 */
package com.talvefen.p_10bf_0.ui.activity;

import com.talvefen.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_help)
public class UserHelpActivity extends BaseActivity {

    @AfterViews
    void initData() {
        setBackTitle2(R.string.menu_item_help_text);
    }

}
