/*
 * Turns a LinearLayout's children into tabs with single selection. onFinishInflate wires each
 * child to this bar's click handler and preselects the child whose id matches the selectedChild
 * attribute. Each click first reports onClickChild. Unless the tab was already selected, it then
 * moves the selected state to that tab and reports onSelectedChanged with its id and child index.
 */
package com.talvefen.p_10bf_0.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talvefen.app.R;

/**
 * Tab bar: every child view is a tab. A click on a tab reports onClickChild (isSameView when it is
 * already the selected tab), and a click on another tab selects it and reports onSelectedChanged.
 */
public class BottomBar extends LinearLayout implements View.OnClickListener {

    public interface OnBottomBarListener {
        void onSelectedChanged(ViewGroup parent, int selectId, int index);

        void onClickChild(View v, boolean isSameView);
    }

    private final int mSelectedChildId;
    private View mSelectedView;
    private OnBottomBarListener mListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        // NO_ID when the attribute is absent, so no tab starts selected and mSelectedView stays
        // null.
        mSelectedChildId = a.getResourceId(R.styleable.BottomBar_selectedChild, NO_ID);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setOnClickListener(this);
            if (child.getId() == mSelectedChildId) {
                child.setSelected(true);
                mSelectedView = child;
            }
        }
    }

    public void setOnSelectedChangedListener(OnBottomBarListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // While mSelectedView is null, the first click always counts as a change of tab.
        boolean isSameView = v == mSelectedView;
        if (mListener != null) {
            mListener.onClickChild(v, isSameView);
        }
        if (isSameView) {
            return;
        }
        if (mSelectedView != null) {
            mSelectedView.setSelected(false);
        }
        v.setSelected(true);
        mSelectedView = v;
        if (mListener != null) {
            mListener.onSelectedChanged(this, v.getId(), indexOfChild(v));
        }
    }
}
