// Stand-in for the vendor SDK's pull-to-refresh layout: pull the child list down to refresh, up to load more.
package com.talvefen.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbPullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }

    private static final int PULL_DOWN = 1, PULL_UP = 2;

    private TextView mHeader, mFooter;
    private OnHeaderRefreshListener mHeaderListener;
    private OnFooterLoadListener mFooterListener;
    private boolean mPullRefreshEnable = true, mLoadMoreEnable = true;
    private boolean mRefreshing, mLoading;
    private float mDownY;
    private int mPullState;
    private final int mTouchSlop, mTrigger;

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = indicator(context);
        mFooter = indicator(context);
    }

    private TextView indicator(Context context) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        return v;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mHeader, 0);
        addView(mFooter);
        View content = content();
        if (content != null) {
            // the list takes the room left by header and footer
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
        }
    }

    /** The scrolling child between header and footer. */
    private View content() {
        return getChildCount() > 2 ? getChildAt(1) : null;
    }

    private void setIndicator(TextView v, int height, String text) {
        v.getLayoutParams().height = Math.max(0, height);
        v.setText(text);
        v.requestLayout();
    }

    /** Decides from a DOWN/MOVE event whether a pull starts; true once pulling. */
    private boolean detectPull(MotionEvent e) {
        View content = content();
        if (content == null || mRefreshing || mLoading) return false;
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = e.getY();
            mPullState = 0;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = e.getY() - mDownY;
            if (dy > mTouchSlop && mPullRefreshEnable && !content.canScrollVertically(-1)) {
                mPullState = PULL_DOWN;
            } else if (dy < -mTouchSlop && mLoadMoreEnable && !content.canScrollVertically(1)) {
                mPullState = PULL_UP;
            }
        }
        return mPullState != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return detectPull(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mPullState == 0) {
            // keep the gesture even when the child did not take the DOWN (e.g. an empty list)
            return detectPull(e) || (e.getAction() == MotionEvent.ACTION_DOWN && content() != null)
                    || super.onTouchEvent(e);
        }
        int distance = (int) Math.abs(e.getY() - mDownY) / 2;
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mPullState == PULL_DOWN) {
                    setIndicator(mHeader, distance, distance >= mTrigger ? "松开刷新" : "下拉刷新");
                } else {
                    setIndicator(mFooter, distance, distance >= mTrigger ? "松开加载" : "上拉加载更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean trigger = e.getAction() == MotionEvent.ACTION_UP && distance >= mTrigger;
                if (mPullState == PULL_DOWN) {
                    if (trigger && mHeaderListener != null) {
                        mRefreshing = true;
                        setIndicator(mHeader, mTrigger, "正在刷新...");
                        mHeaderListener.onHeaderRefresh(this);
                    } else {
                        setIndicator(mHeader, 0, "");
                    }
                } else {
                    if (trigger && mFooterListener != null) {
                        mLoading = true;
                        setIndicator(mFooter, mTrigger, "正在加载...");
                        mFooterListener.onFooterLoad(this);
                    } else {
                        setIndicator(mFooter, 0, "");
                    }
                }
                mPullState = 0;
                break;
        }
        return true;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mHeaderListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        mFooterListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }

    public boolean isPullRefreshing() {
        return mRefreshing;
    }

    public void onHeaderRefreshFinish() {
        mRefreshing = false;
        setIndicator(mHeader, 0, "");
    }

    public void onFooterLoadFinish() {
        mLoading = false;
        setIndicator(mFooter, 0, "");
    }
}
