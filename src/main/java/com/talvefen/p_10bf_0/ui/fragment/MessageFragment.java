/*
 * Shows a paged list of cloud food menus below a header that holds a marquee and three shortcut
 * links. initNecessaryData wires the pull-to-refresh view, builds the header, list and adapter,
 * and asks SmartAgent for page 1; the results come back through OnFetchDataSuccess or
 * OnFetchDataFailed because the fragment registers itself as the agent's listener. currentNum is
 * the shared page counter: a header refresh resets it to 1, a footer load raises it, and a failed
 * request steps it back. A page 1 response rebuilds the marquee and replaces the list, while later
 * pages append to it.
 */
package com.talvefen.p_10bf_0.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.CloudFoodMenu;
import com.talvefen.p_10bf_0.bean.CloudList;
import com.talvefen.p_10bf_0.bean.MarqueeBean;
import com.talvefen.p_10bf_0.network.APPRequestHelper;
import com.talvefen.p_10bf_0.network.SmartAgent;
import com.talvefen.p_10bf_0.ui.activity.CloudFoodMenuDetailActivity_;
import com.talvefen.p_10bf_0.ui.activity.FenleiActivity_;
import com.talvefen.p_10bf_0.ui.activity.TesecaiActivity_;
import com.talvefen.p_10bf_0.ui.activity.XihuanActivity_;
import com.talvefen.p_10bf_0.ui.adapter.CloudFoodMenuListAdapter;
import com.talvefen.p_10bf_0.ui.widget.MarqueeView;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.ui.widget.AbPullToRefreshView;
import com.talvefen.sdk.ui.widget.PullToRefreshView;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_home)
public class MessageFragment extends BaseFragment implements FetchDataCallback,
        MarqueeView.OnMarqueeClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener, CloudFoodMenuListAdapter.OnCloudFoodMenuClickListener {
    @ViewById(R.id.header_title)
    TextView mHeaderTitleView;
    @ViewById(R.id.deviceListPullView)
    PullToRefreshView mPullToRefreshView;
    @ViewById(R.id.cloudfoodList)
    ListView mCloudFoodListView;

    SmartAgent mSmartAgent;

    /**
     * The adapter is given this same list instance, so clear and addAll on it plus
     * notifyDataSetChanged are what update the rows; assigning a new list here would leave the
     * adapter showing the old one.
     */
    ArrayList<CloudFoodMenu> mFoodList;
    CloudFoodMenuListAdapter mCloudFoodMenuListAdapter;

    /**
     * Number of the page most recently requested, starting at 1; it is read when a response
     * arrives to decide between replacing and appending.
     */
    int currentNum = 1;
    MarqueeView mainMarqueeView;

    TextView tesecai, xihuan, fenlei;

    @Override
    public void initNecessaryData() {
        mHeaderTitleView.setText(R.string.message);
        mSmartAgent = new SmartAgent(Configuration.getContext());
        mSmartAgent.registerAPIListener(this);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);

        mPullToRefreshView.setPullRefreshEnable(true);
        mPullToRefreshView.setLoadMoreEnable(true);

        // The header is inflated anew for each new view and added before setAdapter, so it
        // occupies the first row of the ListView.
        View headerView = getInflateView();
        mainMarqueeView = (MarqueeView) headerView.findViewById(R.id.mainMarqueeView);
        tesecai = (TextView) headerView.findViewById(R.id.home_tesecai);
        xihuan = (TextView) headerView.findViewById(R.id.home_xihuan);
        fenlei = (TextView) headerView.findViewById(R.id.home_fenlei);
        tesecai.setOnClickListener(this);
        xihuan.setOnClickListener(this);
        fenlei.setOnClickListener(this);
        mCloudFoodListView.addHeaderView(headerView);

        // The null checks keep the loaded rows and the adapter when the view is rebuilt, while the
        // header and the listeners are attached again to the new views.
        if (mFoodList == null) {
            mFoodList = new ArrayList<CloudFoodMenu>();
        }
        if (mCloudFoodMenuListAdapter == null) {
            mCloudFoodMenuListAdapter = new CloudFoodMenuListAdapter(getContext(),
                    mFoodList);
        }

        mCloudFoodMenuListAdapter.setCallback(this);
        mCloudFoodListView.setAdapter(mCloudFoodMenuListAdapter);

        // Only starts the request; rows and marquee are filled later in OnFetchDataSuccess.
        mSmartAgent.getCloudFoodList(currentNum);
        mainMarqueeView.setMarqueeClickListener(this);

    }

    View getInflateView() {
        return View.inflate(getContext(), R.layout.view_home_header, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_tesecai:
                TesecaiActivity_.intent(getContext()).start();
                break;
            case R.id.home_xihuan:
                XihuanActivity_.intent(getContext()).start();
                break;
            case R.id.home_fenlei:
                FenleiActivity_.intent(getContext()).start();
                break;

        }

    }

    @Override
    public void onClickCloudDoodMenu(CloudFoodMenu menu) {
        // Opens the detail screen with the menu the adapter reports as tapped.
        CloudFoodMenuDetailActivity_.intent(this)
                .cloudFoodMenu(menu).start();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSmartAgent.unRegisterAPIListener(this);
    }

    @Override
    public void onMarqueeClick(int position, Object object) {
        // The cast holds because OnFetchDataSuccess stores a CloudFoodMenu as the object of every
        // marquee item.
        CloudFoodMenu menu = (CloudFoodMenu) object;
        CloudFoodMenuDetailActivity_.intent(this)
                .cloudFoodMenu(menu).start();

    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        currentNum = 1;
        // Re-enables loading more, since an earlier empty page may have turned it off.
        mPullToRefreshView.setLoadMoreEnable(true);
        mSmartAgent.getCloudFoodList(currentNum);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // The page number advances before the request; OnFetchDataFailed takes a failed page
        // back, so the next pull asks for it again.
        currentNum += 1;
        mSmartAgent.getCloudFoodList(currentNum);
    }

    /**
     * Both indicators are ended because a response does not say whether a header refresh or a
     * footer load started it.
     */
    void finishRefresh() {
        mPullToRefreshView.onHeaderRefreshFinish();
        mPullToRefreshView.onFooterLoadFinish();
    }

    @Override
    public void OnFetchDataSuccess(int what, int resultCode, String datas) {
        finishRefresh();
        switch (what) {
            // cloud food menu list
            case APPRequestHelper.API_CLOUD_FOOD_LIST:

                CloudList cloudList = JSON.parseObject(datas, CloudList.class);
                // Uses currentNum as it stands when the response arrives, so only a response
                // received while the counter is at 1 rebuilds the marquee and replaces the list.
                if (currentNum == 1) {
                    mainMarqueeView.stopMarquee();
                    ArrayList<CloudFoodMenu> menus = cloudList.getDatas();
                    ArrayList<MarqueeBean> defaults = new ArrayList<MarqueeBean>();
                    MarqueeBean bean;
                    if (menus != null) {
                        for( CloudFoodMenu menu : menus){
                            bean = new MarqueeBean();
                            bean.setDefaultImage(R.drawable.ic_launcher);
                            bean.setUrl(menu.getImg_url());
                            bean.setObject(menu);
                            defaults.add(bean);
                        }
                    }
                    try {
                        // An empty or null page 1 leaves the marquee stopped with its previous
                        // data.
                        if (!defaults.isEmpty()) {
                            mainMarqueeView.setData(defaults);
                            mainMarqueeView.startMarquee();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Clearing here, after the response arrives rather than when the refresh
                    // starts, keeps the old rows on screen while page 1 loads. The adapter is told
                    // at once, so an empty page 1 empties the list.
                    mFoodList.clear();
                    mCloudFoodMenuListAdapter.notifyDataSetChanged();

                }

                // A null or empty page turns off load-more. For example, if page 3 comes back
                // empty, the footer is disabled and currentNum stays at 3 until a header refresh
                // resets it to 1.
                if (cloudList.getDatas() != null && !cloudList.getDatas().isEmpty()) {
                    mFoodList.addAll(cloudList.getDatas());
                    mCloudFoodMenuListAdapter.notifyDataSetChanged();
                } else {
                    mPullToRefreshView.setLoadMoreEnable(false);
                }

                break;
        }

    }

    @Override
    public void OnFetchDataFailed(int what, Throwable error, String msg) {
        // The rows already shown are kept when a request fails, because nothing is cleared here.
        showToast(R.string.network_error);
        finishRefresh();
        // For example, a footer load raises the page from 2 to 3; if that request fails, the page
        // drops back to 2. A failure on page 1 leaves it at 1.
        if (currentNum > 1) {
            currentNum -= 1;
        }
    }

}
