/*
 * Subclass that inflates item_switch_view into itself, binds itemText and itemSwitch, and then
 * calls initViews. Each constructor registers the instance with its own OnViewChangedNotifier.
 * onFinishInflate inflates once and notifies, which runs onViewChanged. build serves views made in
 * code by calling onFinishInflate, which XML inflation would otherwise call.
 */
package com.talvefen.p_10bf_0.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvefen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

// @formatter:off
public final class SwitchItemView_ extends SwitchItemView implements HasViews, OnViewChangedListener
{

	/**
	 * Guards against inflating twice when both build and the framework call onFinishInflate.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public SwitchItemView_(Context context) {
		super(context);
		init_();
	}

	public SwitchItemView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	/**
	 * A view made in code gets no framework onFinishInflate call, so build makes that call itself
	 * to inflate and bind.
	 */
	public static SwitchItemView build(Context context) {
		SwitchItemView_ instance = new SwitchItemView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			// Attaches the layout's children to this view, so they can be found by id.
			inflate(getContext(), R.layout.item_switch_view, this);
			// Runs onViewChanged, which binds the fields and calls initViews; initViews reads the
			// TypedArray obtained in the superclass constructor.
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Swaps in this instance's notifier so the registration lands on it, then restores the
		// previous one so other views are unaffected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static SwitchItemView build(Context context, AttributeSet attrs) {
		SwitchItemView_ instance = new SwitchItemView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The fields are bound before initViews, which uses both.
		itemSwitch = (CheckBox) hasViews.internalFindViewById(R.id.itemSwitch);
		itemText = (TextView) hasViews.internalFindViewById(R.id.itemText);
		initViews();
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Unchecked cast, so a wrong T fails only at the caller.
		return (T) findViewById(id);
	}

}
// @formatter:on
