/*
 * Shows the paged list of device categories and opens the device type list for the tapped one.
 * initData attaches an empty CategoryTypeListAdapter with this activity as its click callback,
 * registers with the agent and asks for page 1. The fetch callbacks replace or extend the adapter,
 * and the pull view's header and footer reset or advance mCurrentPage before fetching again. The
 * trial flag received here is passed on unchanged to CategoryDeviceListActivity_, and the listener
 * is removed in onDestroy.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.Category;
import com.talvefen.p_10bf_0.network.APPRequestHelper;
import com.talvefen.p_10bf_0.network.SmartAgent;
import com.talvefen.p_10bf_0.ui.adapter.CategoryTypeListAdapter;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.ui.widget.AbPullToRefreshView;
import com.talvefen.sdk.ui.widget.PullToRefreshView;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_categorytypelist)
public class CategoryTypeActivity extends BaseActivity implements FetchDataCallback, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, CategoryTypeListAdapter.DeviceListCallback {

    @ViewById(R.id.smart_device_list)
    ListView mCategoryListView;

    @ViewById
    PullToRefreshView categoryListPullView;

    CategoryTypeListAdapter mCategoryTypeListAdapter;

    SmartAgent mSmartAgent;
    /**
     * 1-based page of the latest request; the success callback replaces the list on page 1 and
     * appends on any later page.
     */
    int mCurrentPage = 1;
    @Extra
    boolean isDeviceTry = false;

    @AfterViews
    void initData() {
        categoryListPullView.setOnHeaderRefreshListener(this);
        categoryListPullView.setOnFooterLoadListener(this);
        List<Category> categoryList = new ArrayList<Category>();
        mCategoryTypeListAdapter = new CategoryTypeListAdapter(this, categoryList);
        mCategoryListView.setAdapter(mCategoryTypeListAdapter);
        // The adapter reports taps through this callback rather than a ListView item listener, and
        // that is how OnItemClickListener is reached.
        mCategoryTypeListAdapter.setCallback(this);
        mSmartAgent = new SmartAgent(Configuration.getContext());
        mSmartAgent.registerAPIListener(this);
        mSmartAgent.getCategoryList(mCurrentPage);
        String title = isDeviceTry ? getString(R.string.virtual_experience) : getString(R.string.product_type);
        setBackTitle(title);
        showWaitDialog(getString(R.string.app_loading));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSmartAgent.unRegisterAPIListener(this);
    }

    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        dismissWaitDialog();
        switch (api) {

            case APPRequestHelper.API_SUPERAPP_CATEGORY_LIST:
                try {
                    // Parses a JSON array of Category and sorts it by that class's natural
                    // ordering; a parse failure is swallowed and leaves the list as it was.
                    List<Category> categoryList = JSONObject.parseArray(responseBody, Category.class);
                    Collections.sort(categoryList);
                    if (mCurrentPage == 1) {
                        mCategoryTypeListAdapter.setData(categoryList);
                    } else {
                        mCategoryTypeListAdapter.addData(categoryList);
                    }
                    mCategoryTypeListAdapter.notifyDataSetChanged();
                    // An empty page turns load more off, so the footer stops fetching once the
                    // server returns no more categories.
                    categoryListPullView.setLoadMoreEnable(categoryList.size() > 0);
                } catch (Exception ex) {

                }
                categoryListPullView.onFooterLoadFinish();
                categoryListPullView.onHeaderRefreshFinish();
                break;

        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        dismissWaitDialog();
        categoryListPullView.onFooterLoadFinish();
        categoryListPullView.onHeaderRefreshFinish();
        switch (api) {


            case APPRequestHelper.API_SUPERAPP_CATEGORY_LIST:
                showToast(JsonUtil.parseErrorMsg(responseBody));
                // A failed footer load moves the page back, for example from 3 to 2; a failed
                // refresh stays at page 1.
                if (mCurrentPage > 1) {
                    mCurrentPage--;
                }
                break;
        }
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Incremented before the request, and undone if the request fails.
        mCurrentPage++;
        mSmartAgent.getCategoryList(mCurrentPage);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Page 1 tells the success callback to replace the list rather than append.
        mCurrentPage = 1;
        mSmartAgent.getCategoryList(mCurrentPage);
    }

    @Override
    public void OnLongClickListener(int position) {
    }

    @Override
    public void OnItemClickListener(int position) {
        // Opens the type list for the tapped category and carries this screen's trial flag along.
        CategoryDeviceListActivity_.intent(this).isDeviceTry(isDeviceTry).category(mCategoryTypeListAdapter.getItem(position)).start();
    }
}
