/*
 * Subclass that inflates item_common_view into the row and binds its child views before running
 * CommonItemView.initViews. Construction registers the instance with its own notifier.
 * onFinishInflate then inflates the layout once and fires that notifier, which calls onViewChanged
 * to fill the view fields and apply the attributes. Rows made in code must go through build so
 * that onFinishInflate runs; Android calls it by itself only for rows inflated from XML.
 */
package com.talvefen.p_10bf_0.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvefen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommonItemView_ extends CommonItemView implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public static CommonItemView build(Context context) {
        CommonItemView_ instance = new CommonItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static CommonItemView build(Context context, AttributeSet attrs) {
        CommonItemView_ instance = new CommonItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public CommonItemView_(Context context) {
        super(context);
        init_();
    }

    public CommonItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        // Swaps in this instance's notifier only while registering, so the listener lands there,
        // then restores whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public void onFinishInflate() {
        // The flag stops a second call from inflating the layout twice and running initViews again
        // on an already recycled array.
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_common_view, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public void onViewChanged(HasViews hasViews) {
        this.userItemRight = ((ImageView) hasViews.internalFindViewById(R.id.userItemRight));
        this.userItemImage = ((ImageView) hasViews.internalFindViewById(R.id.userItemImage));
        this.userItemText = ((TextView) hasViews.internalFindViewById(R.id.userItemText));
        initViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

}
