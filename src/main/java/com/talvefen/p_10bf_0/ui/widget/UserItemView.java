/*
 * Shows one row with an image and a label, configured from CommonItemView XML attributes. The
 * constructor only captures the styled attributes. initViews runs once the views are bound: it
 * reads the attributes, recycles the array and applies image, text and colour through setResource.
 * The two views are bound by the UserItemView_ subclass, so instances must come from it for the
 * fields to be set.
 */
package com.talvefen.p_10bf_0.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvefen.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_user_view)
public class UserItemView extends RelativeLayout {

    @ViewById
    ImageView userItemImage;
    @ViewById
    TextView userItemText;

    /**
     * Held open from the constructor until initViews reads and recycles it.
     */
    TypedArray typeArray;

    /**
     * Resource id read from src; -1 when absent, which setResource hides.
     */
    int src;
    String text;
    /**
     * Key returned by getItemKey; -1 when the attribute is absent.
     */
    int tag;
    int color;

    public UserItemView(Context context) {
        this(context, null);
    }

    public UserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The one-argument constructor comes here with null attrs, so typeArray holds the
        // defaults.
        typeArray = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView);
    }

    @AfterViews
    void initViews() {
        // -1 means no image and hides the image view.
        src = typeArray.getResourceId(R.styleable.CommonItemView_src, -1);
        text = typeArray.getString(R.styleable.CommonItemView_text);
        tag = typeArray.getInt(R.styleable.CommonItemView_tag, -1);
        // 0 means keep the layout's own text colour, since setResource applies only non-zero
        // colours.
        color = typeArray.getColor(R.styleable.CommonItemView_text_color, 0);
        typeArray.recycle();

        setResource(src, text);
    }

    /**
     * Only ids above 0 show an image; -1 or 0 leave the view INVISIBLE, keeping its space. An
     * empty name keeps the current text, and the stored color is applied on every call.
     */
    public void setResource(int image, String name) {
        if (image > 0) {
            userItemImage.setImageResource(image);
            userItemImage.setVisibility(View.VISIBLE);
        } else {
            userItemImage.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(name)) {
            userItemText.setText(name);
        }
        if (color != 0) {
            userItemText.setTextColor(color);
        }
    }

    public int getItemKey() {
        return tag;
    }

    public String getTitle() {
        return text;
    }

}
