// Stand-in for the host's WeChat login activity: WeChat sign-in is not rebuilt, so it closes at once.
package com.talvefen.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;

public class WeChatLoginActvity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
