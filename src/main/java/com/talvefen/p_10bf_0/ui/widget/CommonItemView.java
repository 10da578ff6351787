/*
 * Row with an optional left icon, a title, a right-hand image and a text color, configured from
 * XML attributes. The constructor captures the attributes, and initViews reads and recycles them
 * once the child views are bound. setResource then applies the icon, the text and the color.
 */
package com.talvefen.p_10bf_0.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvefen.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_common_view)
public class CommonItemView extends RelativeLayout {
    @ViewById
    ImageView userItemImage;
    @ViewById
    ImageView userItemRight;
    @ViewById
    TextView userItemText;
    TypedArray typeArray;
    int src, tag, color;
    String text;

    public CommonItemView(Context context) {
        this(context, null);
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are read here but applied only after the views are bound. A view built
        // without attrs gets the defaults.
        typeArray = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView);
    }

    @AfterViews
    void initViews() {
        // -1 and 0 mean "not set".
        src = typeArray.getResourceId(R.styleable.CommonItemView_src, -1);
        text = typeArray.getString(R.styleable.CommonItemView_text);
        tag = typeArray.getInt(R.styleable.CommonItemView_tag, -1);
        color = typeArray.getColor(R.styleable.CommonItemView_text_color, 0);
        // Recycling frees the array, so initViews must run only once per instance.
        typeArray.recycle();
        setResource(src, text);
    }

    public void setResource(int image, String name) {
        // A positive resource id shows the icon and caps the right image at 8 pixels wide.
        // Otherwise the icon is hidden, the right image is shown and the title gets the common
        // left padding.
        if (image > 0) {
            userItemImage.setImageResource(image);
            userItemRight.setMaxWidth(8);
        } else {
            userItemRight.setVisibility(VISIBLE);
            userItemImage.setVisibility(GONE);
            userItemText.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.common_text_padding_left),
                    0, 0, 0);
        }
        // An empty or null name keeps whatever text the layout already has.
        if (!TextUtils.isEmpty(name)) {
            userItemText.setText(name);
        }
        // 0 is the unset default, so the layout's own color stays.
        if(color != 0) {
            userItemText.setTextColor(color);
        }
    }

    /**
     * Returns the tag attribute, or -1 when it was not set.
     */
    public int getItemKey() {
        return tag;
    }

    public String getTitle() {
        return text;
    }

}
