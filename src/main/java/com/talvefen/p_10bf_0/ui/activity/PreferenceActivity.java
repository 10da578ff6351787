/*
 * An activity that only shows the preference layout, with no data setup.
 */
package com.talvefen.p_10bf_0.ui.activity;

import com.talvefen.app.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_preference)
public class PreferenceActivity extends BaseActivity {
    @Override
    protected void initNecessaryData() {

    }
}
