/*
 * Builds a vertical list of step rows inside stepRoot, which is bound from the view_step layout.
 * addChildItem inflates one row per StepBean, showing its index, its description and an image
 * loaded from its URL.
 */
package com.talvefen.p_10bf_0.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.StepBean;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_step)
public class StepView extends LinearLayout {
    @ViewById
    LinearLayout stepRoot;

    public StepView(Context context) {
        super(context);

    }

    public StepView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Appends rows without clearing, so calling it twice shows the steps twice. stepRoot must
     * already be bound, and a null list throws.
     */
    public void addChildItem(ArrayList<StepBean> stepBeans) {
        for (StepBean b : stepBeans) {
            @SuppressLint("InflateParams") View itemView = View.inflate(getContext(), R.layout.view_step_item, null);
            TextView step_idx = ((TextView) itemView.findViewById(R.id.step_idx));
            step_idx.setText(String.valueOf(b.getStep_idx()));
            TextView descript = ((TextView) itemView.findViewById(R.id.step_des));
            // Two leading spaces indent the description text.
            descript.setText("  "+b.getDescription());
            NetworkImageView networkImageView = (NetworkImageView) itemView.findViewById(R.id.step_img);
            // Fetches the row's image from b.getImg() using the ImageLoader held by
            // ImageLoaderHelper.
            networkImageView.setImageUrl(b.getImg(), ImageLoaderHelper.getInstance(getContext()).getImageLoader());
            this.stepRoot.addView(itemView);
        }
    }
}
