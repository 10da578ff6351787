/*
 * Opens a URL passed as an extra in a WebView, with a title bar and an optional share button.
 * initData sets the title and share button, then initWeb checks the URL and either closes the
 * screen or loads the page. It then sets JavaScript, zoom, caching and a progress bar driven by
 * the chrome client. When the screen was opened from push data, the message id is saved with the
 * value false.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.ui.dialog.ShareDialog;
import com.talvefen.sdk.bean.ADPushData;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.PreferenceUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_event_detail)
public class WebDetailActivity extends BaseActivity {
    @Extra
    ADPushData data;

    /**
     * Title, page URL and thumbnail URL. mTitle and mUrl feed both the title bar and the share
     * dialog.
     */
    @Extra
    String mTitle, mUrl, mThumbUrl;

    @Extra
    boolean isCanbeShare = false;

    @ViewById
    ProgressBar progressBar;

    @ViewById
    WebView webView;


    @ViewById
    RelativeLayout titleContent;

    @AfterViews
    void initData() {
        if (!TextUtils.isEmpty(mTitle)) {
            // Titles longer than 10 characters are cut. For example, a 14-character title shows
            // its first 10 characters followed by "...".
            if (mTitle.length() <= 10)
                setBackTitle(mTitle);
            else {
                setBackTitle(mTitle.substring(0, 10) + "...");
            }
        }
        // The right header button stays hidden unless the caller passes isCanbeShare true.
        if (isCanbeShare) {
            mHeaderRightView.setVisibility(View.VISIBLE);
            mHeaderRightView.setText("分享");
        }
        initWeb();
    }

    @Override
    public void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        // The dialog shares the title, a fixed message string, the page URL and the thumbnail, and
        // is anchored to the bottom of the window.
        ShareDialog mShareDialog = new ShareDialog(this);
        mShareDialog.setCancelable(true);
        mShareDialog.setCanceledOnTouchOutside(true);
        mShareDialog.setTitle("分享到");
        mShareDialog.setShareInfo(mTitle, getString(R.string.message_details), mUrl, mThumbUrl);
        mShareDialog.getWindow().setGravity(Gravity.BOTTOM);
        mShareDialog.show();
    }

    private void initWeb() {
        if (TextUtils.isEmpty(mUrl)) {
            showToast("无效链接");
            finish();
        } else if (!mUrl.contains("http://") && !mUrl.contains("https://")) {
            showToast("无效链接");
            finish();
        } else {
            // When opened from push data, the value false is stored under the message's id.
            if (data != null)
                PreferenceUtil.saveBoolean(this, data.getMsg_id(), false);
            webView.loadUrl(mUrl);
            LogUtil.d("url-----" + mUrl);

            WebSettings webSettings = webView.getSettings();

            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);//开启javascript
            webSettings.setUseWideViewPort(true);//关键点
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            // Cached content is used when available, falling back to the network otherwise.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // Returning true after loadUrl keeps link navigation inside this WebView instead of
            // handing it to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 在当前WebView中打开链接
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                    // The bar is visible until progress reaches 100, then hidden.
                    if (newProgress == 100) {
                        // 网页加载完成
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // 加载中
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
