package com.talvefen.p_10bf_0.ui.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.sdk.config.Configuration;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The shop tab: the shop page of the cloud server in a WebView. Links open inside the tab.
 */
@EFragment(R.layout.fragment_shop)
public class ShopFragment extends BaseFragment {
    @ViewById(R.id.header_title)
    TextView mHeaderTitleView;
    @ViewById(R.id.webView1)
    WebView mWebView;

    @Override
    protected void initNecessaryData() {
        mHeaderTitleView.setText(R.string.shop);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        reload();
    }

    /** 重新打开商城首页 */
    public void reload() {
        mWebView.loadUrl(Configuration.getServerUrl() + "/files/shop.html");
    }
}
