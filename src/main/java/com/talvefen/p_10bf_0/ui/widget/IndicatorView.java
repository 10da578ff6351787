/*
 * Row of page dots, each child tagged with its index. setSelected finds the old and new dot by
 * that tag and swaps their images, so initView must run first to create the dots.
 */
package com.talvefen.p_10bf_0.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvefen.app.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_wizard_indicator)
public class IndicatorView extends LinearLayout{
    @ViewById
    LinearLayout wizardIndicatorRootView;
    int selectedPosition=0;
    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Rebuilds every dot with dot 0 focused.
     */
    public void initView(int length){
        // Clearing first lets the row be rebuilt for a new length; a length of 0 leaves no dots.
        wizardIndicatorRootView.removeAllViews();
        selectedPosition=0;
        for(int i=0;i<length;i++){
            ImageView image = new ImageView(getContext());
            if(i==0) {
                image.setImageResource(R.drawable.page_indicator_focused);
            }else{
                image.setImageResource(R.drawable.page_indicator_unfocused);
            }
            // This Integer tag is what findViewWithTag matches in setSelected.
            image.setTag(i);
            int padding=getContext().getResources().getDimensionPixelSize(R.dimen.wizard_indicator_padding);
            image.setPadding(padding,0,padding,0);
            wizardIndicatorRootView.addView(image);
        }
    }
    /**
     * Zero-based index of the focused dot.
     */
    public int getSelected(){
        return selectedPosition;
    }
    public void setSelected(int position){
        ImageView newFocus=(ImageView)wizardIndicatorRootView.findViewWithTag(position);
        ImageView oldFocus=(ImageView)wizardIndicatorRootView.findViewWithTag(selectedPosition);
        // the indicator may have no dots (hidden indicator)
        if(oldFocus!=null) {
            oldFocus.setImageResource(R.drawable.page_indicator_unfocused);
        }
        if(newFocus!=null) {
            newFocus.setImageResource(R.drawable.page_indicator_focused);
        }
        // The position is stored even when no dot has that tag, so the next call treats it as the
        // old focus.
        selectedPosition=position;
    }
}
