/*
 * AndroidAnnotations subclass of UserItemView that inflates item_user_view into the view, finds
 * its two child views and then runs initViews. Each constructor registers the instance as a
 * listener on its own notifier. onFinishInflate inflates once and notifies, which calls
 * onViewChanged. The static build methods call onFinishInflate themselves for instances created in
 * code.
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

public final class UserItemView_ extends UserItemView implements HasViews, OnViewChangedListener {

    /**
     * Guards inflation so the layout is inflated once even when both build and the inflater call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserItemView_(Context context) {
        super(context);
        init_();
    }

    public UserItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Instances created in code get no onFinishInflate from an inflater, so build calls it to
     * inflate and bind.
     */
    public static UserItemView build(Context context) {
        UserItemView_ instance = new UserItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_user_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier, registers, then restores the previous one, so the
        // listener is tied only to this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static UserItemView build(Context context, AttributeSet attrs) {
        UserItemView_ instance = new UserItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Casts depend on the layout's ids having these view types; a mismatch throws
        // ClassCastException.
        userItemText = (TextView) hasViews.internalFindViewById(R.id.userItemText);
        userItemImage = (ImageView) hasViews.internalFindViewById(R.id.userItemImage);
        // Runs after both fields are bound, which initViews needs before it calls setResource.
        initViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller.
        return (T) findViewById(id);
    }

}
