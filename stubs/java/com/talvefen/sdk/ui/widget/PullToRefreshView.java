// Stand-in for the vendor SDK's PullToRefreshView: the pull-to-refresh layout the app's screens declare.
package com.talvefen.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshView extends AbPullToRefreshView {

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
