package com.talvefen.p_10bf_0.ui.widget.swipebacklayout.app;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * A FragmentActivity that closes when the user drags from the left edge of the screen to the
 * right, further than a third of the screen width. setSwipeBackEnable(false) turns this off.
 */
public class SwipeBackActivity extends FragmentActivity {

    private static final int EDGE_SIZE_DP = 20;

    private boolean mSwipeBackEnable = true;
    private boolean mTracking;
    private float mDownX, mDownY;

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeBackEnable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mTracking = mDownX < EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - mDownX;
                    if (mTracking && dx > getWindow().getDecorView().getWidth() / 3f
                            && dx > Math.abs(ev.getY() - mDownY)) {
                        mTracking = false;
                        // the views below lose the gesture
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        finish();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTracking = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
