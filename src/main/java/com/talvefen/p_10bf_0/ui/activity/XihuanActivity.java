/*
 * Screen that shows its layout under a back title; tapping the xbanben view simply closes it.
 */
package com.talvefen.p_10bf_0.ui.activity;

import com.talvefen.app.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_xihuan)
public class XihuanActivity extends BaseActivity {


    @Override
    protected void initNecessaryData() {
        setBackTitle(R.string.cloud_xihuan);
    }

    /**
     * The click only calls finish(), returning to the previous screen.
     */
    @Click(R.id.xbanben)
    void addXihuan() {
        finish();
    }

}
