/*
 * List of name and amount rows built from MaterialBean entries.
 */
package com.talvefen.p_10bf_0.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.MaterialBean;

import java.util.ArrayList;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_material)
public class MaterialView extends LinearLayout {
    @ViewById
    LinearLayout materialRoot;
    public MaterialView(Context context) {
        super(context);
    }

    public MaterialView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates one row per bean and appends it without clearing existing rows, so repeated calls
     * add to the list instead of replacing it. An empty list adds nothing.
     */
    public void addChildItem(ArrayList<MaterialBean> beans){
        for(MaterialBean bean :beans){
            // Inflating with a null parent returns the row itself, unattached, for addView to
            // place.
            View view=View.inflate(getContext(),R.layout.view_material_item, null);
            ((TextView)view.findViewById(R.id.material_left)).setText(bean.getName());
            ((TextView)view.findViewById(R.id.material_right)).setText(bean.getAmount());
            materialRoot.addView(view);
        }
    }
}
