/*
 * Shows one cloud recipe: image, title and description come at once from the passed CloudFoodMenu,
 * and the material and step sections are added when the detail request returns. initNecessaryData
 * finishes right away without a menu; otherwise it registers with a new SmartAgent, requests the
 * detail by food menu id and fills the header. The success callback parses the detail and appends
 * a MaterialView, a StepView and a fixed bottom view to detailRootView in that order. Either
 * section is skipped when its list is null or empty.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.CloudFoodDetail;
import com.talvefen.p_10bf_0.bean.CloudFoodMenu;
import com.talvefen.p_10bf_0.bean.MaterialBean;
import com.talvefen.p_10bf_0.bean.StepBean;
import com.talvefen.p_10bf_0.network.APPRequestHelper;
import com.talvefen.p_10bf_0.network.SmartAgent;
import com.talvefen.p_10bf_0.ui.widget.MaterialView;
import com.talvefen.p_10bf_0.ui.widget.MaterialView_;
import com.talvefen.p_10bf_0.ui.widget.StepView;
import com.talvefen.p_10bf_0.ui.widget.StepView_;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.volley.FetchDataCallback;
import com.talvefen.sdk.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_cloudfoodmenudetail)
public class CloudFoodMenuDetailActivity extends BaseActivity implements FetchDataCallback {

    /**
     * Required; without it the screen closes before any request is sent.
     */
    @Extra
    CloudFoodMenu cloudFoodMenu;

    /**
     * Stays null when the screen closes early, which is why onDestroy checks it before
     * unregistering.
     */
    SmartAgent mSmartAgent;

    @ViewById
    NetworkImageView cloudfoodmenuImage;

    @ViewById
    LinearLayout detailRootView;

    @ViewById
    TextView clouddescription;

    @Override
    protected void initNecessaryData() {
        if (cloudFoodMenu == null) {
            this.finish();
            return;
        }
        mSmartAgent = new SmartAgent(Configuration.getContext());
        mSmartAgent.registerAPIListener(this);
        mSmartAgent.getCloudFoodDetail(cloudFoodMenu.getFood_menu_id());
        setBackTitle(cloudFoodMenu.getFood_menu_name_simple());
        cloudfoodmenuImage.setImageUrl(cloudFoodMenu.getImg_url(), ImageLoaderHelper.getInstance(getApplicationContext()).getImageLoader());
        // From Android 6.0 on, the layout is drawn under a transparent status bar with dark status
        // icons, so the image shows behind the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The leading spaces indent the first line of the description.
        clouddescription.setText("  " + cloudFoodMenu.getDescription());

    }

    @Override
    public boolean isTransStatusBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSmartAgent != null) {
            mSmartAgent.unRegisterAPIListener(this);
        }
    }

    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        switch (api) {

            case APPRequestHelper.API_CLOUD_FOOD_DETAIL:
                // Sections are appended in order, so materials sit above steps and the bottom view
                // always comes last, even when both lists are empty.
                CloudFoodDetail cloudFoodDetail = JSON.parseObject(responseBody, CloudFoodDetail.class);
                ArrayList<MaterialBean> materialBeans = cloudFoodDetail.getMaterial();
                if (materialBeans != null && !materialBeans.isEmpty()) {
                    MaterialView materialView = MaterialView_.build(this);
                    materialView.addChildItem(materialBeans);
                    detailRootView.addView(materialView);
                }
                ArrayList<StepBean> stepBeans = cloudFoodDetail.getSteps();
                if (stepBeans != null && !stepBeans.isEmpty()) {
                    StepView stepView = StepView_.build(this);
                    stepView.addChildItem(stepBeans);
                    detailRootView.addView(stepView);
                }
                // Inflated without a parent, so addView gives it the root layout's default layout
                // params.
                View bottomView = View.inflate(this, R.layout.view_cloud_detail_bottom, null);
                detailRootView.addView(bottomView);

                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        // Any failed request shows the same network error toast, and the screen keeps only its
        // header content.
        showToast(R.string.network_error);
    }
}
