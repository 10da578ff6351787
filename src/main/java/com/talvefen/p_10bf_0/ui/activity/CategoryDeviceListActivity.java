/*
 * Lists the device types of one category, fetched a page at a time, and starts setup or a trial
 * for the tapped type. initData builds an empty adapter, registers this activity with the agent
 * and asks for page 1. The fetch callbacks then fill or extend the adapter, and the pull view's
 * header and footer reset or advance mCurrentPage before fetching again. A tap either routes by
 * the type's task type to a configuration screen or, in trial mode, builds a virtual SmartDevice
 * and opens the plugin activity for it, installing the plugin first when needed. The listener is
 * removed in onDestroy.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.plugin.core.PluginLoader;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.Category;
import com.talvefen.p_10bf_0.bean.CategoryType;
import com.talvefen.p_10bf_0.constans.DeviceMSType;
import com.talvefen.p_10bf_0.network.APPRequestHelper;
import com.talvefen.p_10bf_0.network.SmartAgent;
import com.talvefen.p_10bf_0.util.PluginManager;
import com.talvefen.sdk.bean.SmartDevice;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.ui.widget.AbPullToRefreshView;
import com.talvefen.sdk.ui.widget.PullToRefreshView;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.volley.FetchDataCallback;
import com.talvefen.sdk.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_categorylist)
public class CategoryDeviceListActivity extends BaseActivity implements FetchDataCallback, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    @ViewById
    ListView categoryListView;

    @ViewById
    PullToRefreshView categoryListPullView;

    /**
     * Category whose types are listed; its id goes with every page request and its name forms the
     * title.
     */
    @Extra
    Category category;

    /**
     * When true, taps open a plugin trial with a virtual device instead of a configuration screen,
     * and the title gets the trial label in front.
     */
    @Extra
    boolean isDeviceTry = false;

    CategoryDeviceListAdapter mCategoryListAdapter;

    SmartAgent mSmartAgent;
    /**
     * 1-based page of the latest request; the success callback replaces the list on page 1 and
     * appends on any later page.
     */
    int mCurrentPage = 1;

    @AfterViews
    void initData() {
        categoryListPullView.setOnHeaderRefreshListener(this);
        categoryListPullView.setOnFooterLoadListener(this);

        List<CategoryType> categoryTypeList = new ArrayList<CategoryType>();
        mCategoryListAdapter = new CategoryDeviceListAdapter(this, categoryTypeList);
        categoryListView.setAdapter(mCategoryListAdapter);
        mSmartAgent = new SmartAgent(Configuration.getContext());
        // Registered before the first request so its response reaches OnFetchDataSuccess; paired
        // with the unregister call in onDestroy.
        mSmartAgent.registerAPIListener(this);
        mSmartAgent.getCategoryTypeList(category.getApp_category_id(), mCurrentPage);
        String title = isDeviceTry ? getString(R.string.virtual_experience) + category.getName() : category.getName();
        setBackTitle(title);
        // Both the success and failure callbacks dismiss this dialog.
        showWaitDialog(getString(R.string.app_loading));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSmartAgent.unRegisterAPIListener(this);
    }

    @ItemClick(R.id.categoryListView)
    void selectCategory(int position) {
        if (isDeviceTry) {
            startDeviceTryPlugin(position);
            return;
        }
        CategoryType categoryType = mCategoryListAdapter.getItem(position);
        // Task type 0 cannot be set up here and only shows a toast with the type's smart_config
        // value; 1 opens ScanWifiAPListActiivty_; every other value opens ConfigDeviceActivity_.
        switch (categoryType.getTaskType()) {
            case 0:
                showToast(getString(R.string.unsupport_this_way) + categoryType.getSmart_config());
                break;
            case 1:
                ScanWifiAPListActiivty_.intent(this).categoryType(categoryType).start();
                break;
            default:
                ConfigDeviceActivity_.intent(this).categoryType(categoryType).start();
                break;
        }
    }

    /**
     * Time of the last accepted trial tap, used to ignore taps that come within one second of it.
     */
    private long statrTime = 0L;

    void startDeviceTryPlugin(int position) {
        try {
            // With statrTime at 10000 ms, a tap at 10600 ms is dropped and one at 11200 ms is
            // accepted.
            if (System.currentTimeMillis() - statrTime > 1000L) {
                CategoryType categoryType = mCategoryListAdapter.getItem(position);
                final SmartDevice device = new SmartDevice();
                device.setTitle(getString(R.string.virtual_experience));
                device.setOnline("1");
                // The virtual device id is the company id with a fixed suffix appended.
                device.setDevice_id(categoryType.getCompany_id() + "123456098765");
                device.setCompany_id(categoryType.getCompany_id());
                device.setType(categoryType.getType());
                device.setMstype(DeviceMSType.VR);
                // Stamped before the online and plugin checks, so a tap that ends in a toast or a
                // failed install still blocks taps for the next second.
                statrTime = System.currentTimeMillis();
                LogUtil.d("categoryType.getCompany_id()==" + categoryType.getCompany_id());
                LogUtil.d("categoryType.getType()==" + categoryType.getType());
                // Built from the company id and type; startPluginMainActivity also uses it as the
                // intent action.
                final String PluginId = AndroidUtil.getPluginId(device.getCompany_id(), device.getType());
                LogUtil.d(" categoryType.PluginId()==" + PluginId);
                if (!device.isOnline()) {
                    showToast(getString(R.string.offline));
                    return;
                }
                if (device != null) {
                    // An installed plugin opens at once; otherwise PluginManager checks and
                    // installs it, and only its onSuccess callback opens the plugin.
                    if (PluginLoader.isInstalled(PluginId)) {
                        LogUtil.d("Plugin-------->use the local  plugin");
                        startPluginMainActivity(device, PluginId);

                    } else {
                        LogUtil.d("Plugin-------->need to download the plugin");
                        showWaitDialog(getString(R.string.app_loading));
                        // The wait dialog shown here is closed in both callbacks, and also in
                        // onStop if the user leaves first.
                        PluginManager.getInstance(this).checkUpdateInstall(PluginId, new PluginManager.PluginInstallCallback() {
                            @Override
                            public void onSuccess() {
                                dismissWaitDialog();
                                startPluginMainActivity(device, PluginId);
                            }

                            @Override
                            public void onFail() {
                                dismissWaitDialog();
                                showToast(getString(R.string.install_fail));
                            }
                        });
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception in the trial path is only logged, so the tap then does nothing
            // visible.
            LogUtil.d("Plugin-------->Exception");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any wait dialog still showing when the screen goes to the background, such as one
        // left by a pending plugin install.
        dismissWaitDialog();
    }

    /**
     * Starts the plugin's main screen with an implicit intent whose action is the plugin id,
     * passing the virtual device under "device" and the trial flag under "device-try".
     */
    void startPluginMainActivity(SmartDevice device, String pluginId) {
        Intent intent = new Intent(pluginId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        bundle.putBoolean("device-try", isDeviceTry);
        intent.putExtras(bundle);
        LogUtil.d("Plugin------>" + pluginId + "----->" + intent.toURI());
        // Dismisses any wait dialog before leaving, whichever path led here.
        dismissWaitDialog();
        startActivity(intent);
    }

    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        dismissWaitDialog();
        switch (api) {

            case APPRequestHelper.API_SUPERAPP_CATEGORY_TYPE_LIST:
                LogUtil.d("API_SUPERAPP_CATEGORY_TYPE_LIST------>" + responseBody);
                try {
                    // Parses a JSON array of CategoryType and sorts it by that class's natural
                    // ordering before it reaches the adapter.
                    List<CategoryType> data = JSONObject.parseArray(responseBody, CategoryType.class);
                    Collections.sort(data);
                    if (mCurrentPage == 1) {
                        mCategoryListAdapter.setData(data);
                    } else {
                        mCategoryListAdapter.addData(data);
                    }
                    mCategoryListAdapter.notifyDataSetChanged();
                    // Load more stays on only while the latest page had items; an empty page turns
                    // the footer off until a later page has items again.
                    categoryListPullView.setLoadMoreEnable(data.size() > 0);
                } catch (Exception ex) {

                }
                // Runs even when parsing throws, so the indicators always stop; a response that
                // fails to parse leaves the list unchanged.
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

            case APPRequestHelper.API_SUPERAPP_CATEGORY_TYPE_LIST:
                showToast(JsonUtil.parseErrorMsg(responseBody));
                // Page 1 is the floor: a failed refresh stays at 1, while a failed request for
                // page 3 goes back to 2.
                if (mCurrentPage > 1) {
                    mCurrentPage--;
                }
                break;


        }
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Advances the page before the request. On failure the page is rolled back, so the next
        // pull asks for it again.
        mCurrentPage++;
        mSmartAgent.getCategoryTypeList(category.getApp_category_id(), mCurrentPage);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Resetting to 1 makes the success callback replace the whole list instead of appending.
        mCurrentPage = 1;
        mSmartAgent.getCategoryTypeList(category.getApp_category_id(), mCurrentPage);
    }

    /**
     * Adapter over a list it mutates in place; setData and addData do not notify, so the caller
     * must call notifyDataSetChanged afterwards, as OnFetchDataSuccess does.
     */
    public class CategoryDeviceListAdapter extends BaseAdapter {
        final class ViewHolder {
            NetworkImageView icon;
            TextView name;
        }

        Context mContext;
        List<CategoryType> mDataList;

        public CategoryDeviceListAdapter(Context context, List<CategoryType> categoryTypeList) {
            mContext = context;
            mDataList = categoryTypeList;
        }

        public void addData(List<CategoryType> datas) {
            mDataList.addAll(datas);
        }

        public void setData(List<CategoryType> datas) {
            // Clears and refills the same list object rather than swapping it, so the adapter
            // keeps one list for its whole life.
            mDataList.clear();
            mDataList.addAll(datas);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public CategoryType getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is offered, keeping its two child views in
            // a ViewHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_categorydevicelist, null);
                holder.icon = (NetworkImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CategoryType categoryType = mDataList.get(position);
            holder.name.setText(categoryType.getName());
            // The icon is loaded from the type's icon_type URL through the shared image loader,
            // with the launcher icon set as the default image.
            holder.icon.setImageUrl(categoryType.getIcon_type(), ImageLoaderHelper.getInstance(mContext).getImageLoader());
            holder.icon.setDefaultImageResId(R.drawable.ic_launcher);
            return convertView;
        }
    }
}
