/*
 * A row that pairs a title with a CheckBox and reports user clicks to one OnSwitchItemListener.
 * The title comes from the switchName styled attribute, which initViews reads once the views are
 * bound, or from a later setResource call. Only clicks reach the listener, so setChecked changes
 * the box without notifying it.
 */
package com.talvefen.p_10bf_0.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvefen.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_switch_view)
public class SwitchItemView extends RelativeLayout {

    @ViewById
    TextView itemText;

    @ViewById
    CheckBox itemSwitch;

    /**
     * At most one listener is held; while it is null, clicks are ignored.
     */
    OnSwitchItemListener mOnSwitchItemListener;

    /**
     * Set by the attribute constructor, which the one-argument constructor calls with null attrs;
     * initViews reads and recycles it.
     */
    TypedArray typeArray;
    /**
     * Title read from switchName. getTitle returns it, and setResource does not update it.
     */
    String text;

    public SwitchItemView(Context context) {
        this(context, null);
    }

    public SwitchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Held open until initViews recycles it; reading it after that throws.
        typeArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchItemView);
    }

    @AfterViews
    void initViews(){
        text = typeArray.getString(R.styleable.SwitchItemView_switchName);
        // Recycled here, so initViews must run only once per instance.
        typeArray.recycle();
        // An empty or missing switchName leaves the layout's own text in place.
        setResource(text);
    }

    public void setResource(String title) {
        if(!TextUtils.isEmpty(title)){
            itemText.setText(title);
        }

        // Each call replaces the click listener. By the time onClick runs, the click has already
        // toggled the box, so isChecked gives the new state.
        itemSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at click time, so one set or removed later still takes
                // effect.
                if (mOnSwitchItemListener != null) {
                    mOnSwitchItemListener.onCheckedChanged(SwitchItemView.this, ((CheckBox) v).isChecked());
                }
            }
        });
    }

    public void setOnSwitchItemListener(OnSwitchItemListener listener) {
        mOnSwitchItemListener = listener;
    }

    public void removeSwitchItemListener(){
        if(mOnSwitchItemListener != null){
            mOnSwitchItemListener = null;
        }
    }

    public interface OnSwitchItemListener {
        void onCheckedChanged(SwitchItemView v, boolean checked);
    }

    public String getTitle(){
        return text;
    }

    /**
     * Does not notify the listener, because only clicks are forwarded.
     */
    public void setChecked(boolean isChecked){
        itemSwitch.setChecked(isChecked);
    }
}
