/*
 * Shows the app name and version on the about screen and reveals build details on a quick double
 * tap of the version text. initData fills both text views from host-application strings after the
 * views are bound. versionClick gathers one line per plugin known to PluginManagerHelper and shows
 * them, with the SDK build info, in a dialog.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.plugin.content.PluginDescriptor;
import com.plugin.core.PluginLoader;
import com.plugin.core.manager.PluginManagerHelper;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.util.AppUtil;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.DialogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
    @ViewById
    TextView textView_version, textView_appname;
    /**
     * Time of the click that opened the current double-tap window; starting at 0 means the first
     * click only records its time.
     */
    private long lastTime = 0;

    @AfterViews
    void initData() {
        setBackTitle(R.string.menu_item_about_text);
        try {
            String versionName = AndroidUtil.getVersionName2();
            // 宿主应用的字符串资源
            textView_appname.setText(PluginLoader.getApplication().getString(2131165252));
            textView_version.setText(PluginLoader.getApplication().getString(2131165250) + " " + versionName + AppUtil.getBugInfo());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading the version or the strings leaves the version text as
            // Unknown.
            textView_version.setText("Unknown");
        }
    }

    @Click(R.id.textView_version)
    void versionClick(View view) {
        // 快速双击时显示构建信息
        if(System.currentTimeMillis()-lastTime>500){
            // A click more than 500 ms after lastTime only restarts the window. Example: with
            // clicks at 10000, 10300 and 10600 ms, the second click opens the dialog (300 ≤ 500).
            // lastTime stays 10000, so the third click (600 later) starts a new window.
            lastTime = System.currentTimeMillis();
        }else{
            StringBuilder app = new StringBuilder();
            app.append("[a.v]24b2f211fb3e8efe5159c570e320f106117609d5").append("\n");
            // One line per plugin, comma separated: package, version, build OS, build host and
            // build time.
            for (PluginDescriptor descriptor: PluginManagerHelper.getPlugins()){
                app.append("[p.i]" + descriptor.getPackageName() + ","+ descriptor.getVersion() + ","+ descriptor.getBuildOS() + "," + descriptor.getBuildHost() + "," + descriptor.getBuildTime()).append("\n");
            }
            DialogUtils.getMessageDialog(this,AndroidUtil.getSDKBuildInfo()+app.toString()).show();
        }
    }
}
