/*
 * Shows a text header above a paged grid of cloud recipes that SmartAgent fetches one page at a
 * time. initNecessaryData wires the pull-to-refresh callbacks, inflates the header, binds the
 * adapter to mFoodList and requests page 1. A header pull goes back to page 1, and a footer pull
 * asks for the next page. Responses arrive later in OnFetchDataSuccess, which adds to the shared
 * mFoodList and clears it first when the page is 1. The activity stays the agent's listener until
 * onDestroy.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.CloudFoodMenu;
import com.talvefen.p_10bf_0.bean.CloudList;
import com.talvefen.p_10bf_0.network.APPRequestHelper;
import com.talvefen.p_10bf_0.network.SmartAgent;
import com.talvefen.p_10bf_0.ui.adapter.CloudFoodMenuListSmallAdapter;
import com.talvefen.p_10bf_0.ui.widget.HeaderGridView;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.ui.widget.AbPullToRefreshView;
import com.talvefen.sdk.ui.widget.PullToRefreshView;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tesecai)
public class TesecaiActivity extends BaseActivity implements CloudFoodMenuListSmallAdapter.OnCloudFoodMenuClickListener,
        AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener,
        FetchDataCallback {

    @ViewById(R.id.tesecaiList)
    HeaderGridView mGridView;
    @ViewById(R.id.deviceListPullView)
    PullToRefreshView mPullToRefreshView;
    @Extra
    String title;
    @Extra
    String content;

    SmartAgent mSmartAgent;
    ArrayList<CloudFoodMenu> mFoodList;
    CloudFoodMenuListSmallAdapter mCloudFoodMenuListSmallAdapter;
    /**
     * The 1-based page number of the latest request. OnFetchDataSuccess reads it to decide whether
     * a response replaces the list or adds to it.
     */
    int currentNum = 1;

    @Override
    protected void initNecessaryData() {
        // Missing extras fall back to string resources, so the title bar and header text are never
        // left empty.
        if (TextUtils.isEmpty(title))
            title = getString(R.string.cloud_tesecai);
        if (TextUtils.isEmpty(content))
            content = getString(R.string.content_tesecai);
        setBackTitle(title);
        mSmartAgent = new SmartAgent(Configuration.getContext());
        // Registration happens before the getCloudFoodList call at the end of this method, so the
        // page-1 response reaches OnFetchDataSuccess.
        mSmartAgent.registerAPIListener(this);

        mPullToRefreshView.setLoadMoreEnable(true);
        mPullToRefreshView.setPullRefreshEnable(true);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);

        View headerView = getInflateView();
        TextView tesecaiContent = (TextView) headerView.findViewById(R.id.tesecaiContent);
        tesecaiContent.setText(content);
        mGridView.addHeaderView(headerView);

        // Existing list and adapter instances are kept rather than replaced; only a null field
        // gets a new one.
        if (mFoodList == null)
            mFoodList = new ArrayList<>();
        if (mCloudFoodMenuListSmallAdapter == null)
            mCloudFoodMenuListSmallAdapter = new CloudFoodMenuListSmallAdapter(this, mFoodList);
        mCloudFoodMenuListSmallAdapter.setCallback(this);
        mGridView.setAdapter(mCloudFoodMenuListSmallAdapter);

        mSmartAgent.getCloudFoodList(currentNum);
    }

    View getInflateView(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.view_tesecai_header, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSmartAgent.unRegisterAPIListener(this);
    }

    /**
     * Both spinners are stopped because a response does not record whether a header pull or a
     * footer pull started it.
     */
    void finishRefresh() {
        mPullToRefreshView.onHeaderRefreshFinish();
        mPullToRefreshView.onFooterLoadFinish();
    }

    @Override
    public void onClickCloudDoodMenu(CloudFoodMenu cloudFoodMenu) {
        // Opens the detail screen for the tapped recipe, passing the object through the generated
        // intent builder.
        CloudFoodMenuDetailActivity_.intent(this).cloudFoodMenu(cloudFoodMenu).start();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        currentNum = 1;
        // Load-more is turned back on because an earlier empty page may have switched it off.
        mPullToRefreshView.setLoadMoreEnable(true);
        mSmartAgent.getCloudFoodList(currentNum);
    }

    @Override
    public void OnFetchDataSuccess(int api, int resultCode, String resultData) {
        // Spinners are stopped for every API id, before the payload is parsed.
        finishRefresh();
        switch (api) {
            case APPRequestHelper.API_CLOUD_FOOD_LIST:
                CloudList cloudList = JSON.parseObject(resultData, CloudList.class);
                // For example, after pages 1 and 2 are shown, a header pull sets the page to 1, so
                // the old items are cleared and page 1 takes their place. A later page 3 is
                // instead added after the existing items. The adapter is told of the clear too, so
                // an empty page 1 empties the grid.
                if (currentNum == 1) {
                    mFoodList.clear();
                    mCloudFoodMenuListSmallAdapter.notifyDataSetChanged();
                }
                // A null or empty page means there are no more items, so footer loading is
                // disabled until the next header refresh turns it back on.
                if (cloudList.getDatas() != null && !cloudList.getDatas().isEmpty()) {
                    mFoodList.addAll(cloudList.getDatas());
                    mCloudFoodMenuListSmallAdapter.notifyDataSetChanged();
                } else
                    mPullToRefreshView.setLoadMoreEnable(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String resultData) {
        // On failure the list is left as it is. A toast is shown, the spinners are stopped, and
        // a failed next page is taken back so that the next footer pull asks for it again.
        showToast(R.string.network_error);
        finishRefresh();
        if (currentNum > 1)
            currentNum--;
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // The page number goes up before the request, so with pages 1 and 2 loaded, a footer pull
        // asks for page 3.
        currentNum++;
        mSmartAgent.getCloudFoodList(currentNum);
    }
}
