/*
 * Builds one horizontal form row from XML attributes. The row holds an optional icon, a label, an
 * optional vertical divider, a weighted input field, a right-hand label and a trailing arrow
 * image, added as children in that order. The constructor first copies the styled attributes into
 * fields and recycles the TypedArray, then calls the add methods, which build each child only from
 * those fields. The showTips flag is shared with the inner Icon view, which draws a small red dot
 * near its top right while the flag is set. Public setters later change text, hints, colours,
 * sizes and compound drawables on the children already built.
 */
package com.talvefen.p_10bf_0.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.sdk.util.UnitUtils;

public class TipEditText extends LinearLayout {
    /**
     * Value in dp; getDefaultPadding converts it to pixels through UnitUtils.dip2px.
     */
    private static final int DEFAULT_PADDING = 8;
    private Drawable mTipBackground;
    private int mTipTextColor;
    private int mTipTextSize;

    private String mRightTipStr;
    private int mRightTipTextColor;
    private int mRightTipTextSize;

    private TextView mRightTip;
    private TextView mTip;
    private ImageView mIcon;
    private String mHintStr;
    private int mIconResId;
    private EditText mInput;
    private int mInputType;

    private int mMinHeight;
    private int mInputGravity;
    private String mTipStr;

    private int mArrowResId;
    private ImageView mArrow;

    /**
     * Holds a View visibility constant, default View.INVISIBLE, and addArrow applies it to the
     * arrow image, not to the right-hand label.
     */
    private int mRightVisibility;
    /**
     * Read both when the input is enabled in addInput and on every touch in TipEdit.onTouchEvent.
     */
    private boolean isEditable;

    private int mPadding;

    /**
     * 0 means no length limit; addInput adds a LengthFilter only for non-zero values.
     */
    private int mInputMaxLength;
    private int mInputColor;
    private int mInputTextSize;
    private ImageView mTipLine;
    /**
     * Only when true does addTipLine create the divider, so mTipLine stays null otherwise.
     */
    private boolean tipLineVisiable;

    /**
     * When false, addArrow forces the arrow to INVISIBLE, whatever mRightVisibility says.
     */
    private boolean showArrow;

    public TipEditText(Context context) {
        this(context, null);
    }

    public TipEditText(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipEditText(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With the one-argument constructor attrs is null, so every read below falls back to its
        // default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TipEditText);
        mTipStr = typedArray.getString(R.styleable.TipEditText_tip);
        mRightTipStr = typedArray.getString(R.styleable.TipEditText_rightTip);

        // Both labels fall back to the same G_title pixel size, and both colours to
        // text_grey_normal.
        mTipTextSize = typedArray.getDimensionPixelSize(R.styleable.TipEditText_tipTextSize, getDefaultTipTextSize());
        mRightTipTextSize = typedArray.getDimensionPixelSize(R.styleable.TipEditText_rightTipTextSize, getDefaultTipTextSize());
        mTipTextColor = typedArray.getColor(R.styleable.TipEditText_tipTextColor, getDefaultTipTextColor());
        mRightTipTextColor = typedArray.getColor(R.styleable.TipEditText_rightTipTextColor, getDefaultTipTextColor());

        mTipBackground = typedArray.getDrawable(R.styleable.TipEditText_tipBackground);
        mHintStr = typedArray.getString(R.styleable.TipEditText_hint);
        mRightVisibility = typedArray.getInt(R.styleable.TipEditText_rightVisibility, View.INVISIBLE);
        isEditable = typedArray.getBoolean(R.styleable.TipEditText_editable, true);


        // 0 means no icon, which makes addIcon skip the view and leaves getIconView returning
        // null.
        mIconResId = typedArray.getResourceId(R.styleable.TipEditText_tipSrc, 0);
        // Without the attribute the input is multi-line text.
        mInputType = typedArray.getInt(R.styleable.TipEditText_android_inputType, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mMinHeight = typedArray.getDimensionPixelSize(R.styleable.TipEditText_android_minHeight, getDefaultMinH());
        mInputGravity = typedArray.getInt(R.styleable.TipEditText_inputGravity, Gravity.START | Gravity.CENTER_VERTICAL);
        mArrowResId = typedArray.getResourceId(R.styleable.TipEditText_rightImage, R.drawable.icon_arrow_right);
        mPadding = typedArray.getDimensionPixelSize(R.styleable.TipEditText_padding, getDefaultPadding());
        // The default 0 keeps the input unlimited.
        mInputMaxLength = typedArray.getInt(R.styleable.TipEditText_maxLength, 0);

        mInputColor = typedArray.getInt(R.styleable.TipEditText_inputTextColor, getColor(R.color.text_grey_normal));
        mInputTextSize = typedArray.getDimensionPixelSize(R.styleable.TipEditText_inputTextSize, getDimension(R.dimen.H_title));

        showArrow = typedArray.getBoolean(R.styleable.TipEditText_show_arrow, true);
        tipLineVisiable = typedArray.getBoolean(R.styleable.TipEditText_tipLineVisiable, false);
        // Recycled before the add calls; from here on the children are built only from the fields
        // read above.
        typedArray.recycle();
        setMinimumHeight(mMinHeight);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The call order fixes the left-to-right order of children in this horizontal layout, so
        // reordering these calls moves the views.
        addIcon();
        addTip();
        addTipLine();
        addInput();
        addRightTip();
        addArrow();
    }

    /**
     * Returns null when no tipSrc attribute was set.
     */
    public ImageView getIconView(){
        return mIcon;
    }

    private int getDefaultMinH() {
        return getResources().getDimensionPixelSize(R.dimen.girdle_min_h);
    }


    private void addIcon() {
        if (null == mIcon) {
            if (0 != mIconResId) {
                mIcon = new Icon(getContext());
                // MATCH_PARENT height lets the icon span the row, and CENTER_INSIDE keeps the
                // image within it without enlarging it.
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT
                );
                mIcon.setLayoutParams(layoutParams);
                mIcon.setImageResource(mIconResId);
                mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                addView(mIcon);
            }
        }
    }

    /**
     * Read from onDraw of the inner Icon and Tip views; set through showTips.
     */
    private boolean showTips;

    /**
     * Invalidating the icon makes it redraw with or without the dot; with no icon this only stores
     * the flag.
     */
    public void showTips(boolean show) {
        showTips = show;
        if (null != mIcon) {
            mIcon.invalidate();
        }
    }

    /**
     * Inner (non-static) class so onDraw can read the outer showTips flag.
     */
    public class Icon extends AppCompatImageView {
        private Paint mPromt;
        private int mRadius;

        public Icon(Context context) {
            super(context);
            // Dot radius of 3 dp in pixels.
            mRadius = UnitUtils.dip2px(context, 3);

            mPromt = new Paint();

            mPromt.setColor(Color.RED);
            mPromt.setAntiAlias(false);
            mPromt.setDither(false);

            // Widens the right padding by 1.8 radii so the dot has room beside the image; if
            // dip2px gives 6, the extra is (int) 10.8 = 10 px.
            setPadding(getPaddingLeft(), getPaddingTop(), (int) (getPaddingRight() + mRadius * 1.8), getPaddingBottom());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (showTips) {
                int width = getWidth();
                int height = getHeight();
                int toward = 1;
                // With toward = 1 the circle's right edge meets the view's right edge; a 60 px
                // wide view with radius 6 gives x = 54.
                int x = width - mRadius * toward;
                // The centre sits at 27% of the height, e.g. 27 px down in a 100 px view.
                int y = (int) (height * 0.27);
                canvas.drawCircle(x, y, mRadius, mPromt);
            }
        }
    }

    private void addTip() {
        if (null == mTip) {
            mTip = new AppCompatTextView(getContext());
            // Pixel unit because mTipTextSize already holds pixels from getDimensionPixelSize; an
            // SP unit would scale it a second time.
            mTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTipTextSize);
            mTip.setTextColor(mTipTextColor);

            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );

            layoutParams.leftMargin = mPadding;
            mTip.setEnabled(false);
            mTip.setGravity(Gravity.CENTER);
            mTip.setLayoutParams(layoutParams);
            mTip.setText(mTipStr);
            if (null != mTipBackground) {
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mTip.setBackground(mTipBackground);
                } else {
                    mTip.setBackgroundDrawable(mTipBackground);
                }
                // Padding is only added around a background; with mPadding 16 it is 16 px left and
                // right and 8 px top and bottom.
                mTip.setPadding(mPadding, mPadding / 2, mPadding, mPadding / 2);
            }
        }
        addView(mTip);
    }

    /**
     * Adds a 1 px wide vertical line between the label and the input, inset by gap_grade_3 top and
     * bottom and gap_grade_2 at the sides.
     */
    private void addTipLine() {
        if (tipLineVisiable) {
            if (null == mTipLine) {
                mTipLine = new ImageView(getContext());
                int paddingH = getContext().getResources().getDimensionPixelSize(R.dimen.gap_grade_3);
                int paddingW = getContext().getResources().getDimensionPixelSize(R.dimen.gap_grade_2);
                LayoutParams layoutParams = new LayoutParams(
                        1,
                        LayoutParams.MATCH_PARENT
                );
                layoutParams.rightMargin = paddingW;
                layoutParams.leftMargin = paddingW;
                layoutParams.topMargin = paddingH;
                layoutParams.bottomMargin = paddingH;

                mTipLine.setLayoutParams(layoutParams);
                // The line is drawn by the background colour; no image is set.
                mTipLine.setBackgroundResource(R.color.line);
                mTipLine.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                addView(mTipLine);
            }
        }
    }

    /**
     * Right-hand label placed after the input; its margins are a third of mPadding, e.g. 16 / 3 =
     * 5 px each with integer division.
     */
    private void addRightTip() {
        if (null == mRightTip) {
            mRightTip = new AppCompatTextView(getContext());
            mRightTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRightTipTextSize);
            mRightTip.setTextColor(mRightTipTextColor);

            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );


            layoutParams.leftMargin = mPadding / 3;
            layoutParams.rightMargin = mPadding / 3;
            mRightTip.setEnabled(false);
            mRightTip.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            mRightTip.setLayoutParams(layoutParams);
            mRightTip.setText(mRightTipStr);
        }

        addView(mRightTip);

    }

    /**
     * Builds the TipEdit input that takes the width left over by the other children.
     */
    private void addInput() {
        if (null == mInput) {
            mInput = new TipEdit(getContext());
            // A transparent background replaces the default EditText background, so the input
            // blends into the row.
            mInput.setBackgroundResource(android.R.color.transparent);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            // Weight 1 with WRAP_CONTENT width lets the input grow into the space the other
            // children leave.
            layoutParams.weight = 1;
            layoutParams.leftMargin = UnitUtils.dip2px(getContext(), 6);
            // Zero padding aligns the text with its layout margin only.
            mInput.setPadding(0, 0, 0, 0);
            // Disabled when not editable; TipEdit also drops touches in that case.
            mInput.setEnabled(isEditable);
            mInput.setLayoutParams(layoutParams);
            mInput.setGravity(mInputGravity);
            mInput.setHint(mHintStr);
            mInput.setInputType(mInputType);
            mInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, mInputTextSize);
            mInput.setTextColor(mInputColor);
            int colorHint = getColor(R.color.text_grey_hint);
            mInput.setHintTextColor(colorHint);

            if (mInputMaxLength != 0) {
                // setFilters replaces any existing filters with this single length limit.
                mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mInputMaxLength)});
            }
        }

        addView(mInput);
    }

    /**
     * Inner class so it can read the outer isEditable field.
     */
    class TipEdit extends AppCompatEditText {

        public TipEdit(Context context) {
            super(context);
        }

        public TipEdit(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TipEdit(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false when not editable consumes nothing, so a touch gives the field no
            // focus or cursor.
            return isEditable ? super.onTouchEvent(event) : false;
        }
    }

    /**
     * Visibility comes from mRightVisibility and is then overridden to INVISIBLE when showArrow is
     * false; INVISIBLE still reserves the arrow's width and its 8 dp margins.
     */
    private void addArrow() {
        if (null == mArrow) {
            mArrow = new ImageView(getContext());
            mArrow.setImageResource(mArrowResId);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT
            );
            layoutParams.rightMargin = UnitUtils.dip2px(getContext(), 8);
            layoutParams.leftMargin = UnitUtils.dip2px(getContext(), 8);
            mArrow.setLayoutParams(layoutParams);

            mArrow.setScaleType(ImageView.ScaleType.CENTER);
            mArrow.setVisibility(mRightVisibility);
        }
        // Checked outside the creation block, so it applies on every call.
        if(!showArrow) {
            mArrow.setVisibility(View.INVISIBLE);
        }

        addView(mArrow);
    }

    public void setTipText(@StringRes int tip){
        if (null != mTip) {
            mTip.setText(tip);
        }
    }

    public void setTipText(String tip) {
        if (null != mTip) {
            mTip.setText(tip);
        }
    }

    public void setRightTipText(String tip) {
        if (null != mRightTip) {
            mRightTip.setText(tip);
        }
    }

    /**
     * setCompoundDrawablesWithIntrinsicBounds sets all four sides, so a right-hand icon set
     * earlier is removed.
     */
    public void setInputIcon(@DrawableRes int resId) {
        Drawable drawable = getContext().getResources().getDrawable(resId);

        mInput.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Places the drawable at the input's right end and clears the left one.
     */
    public void setInputIconRight(@DrawableRes int resId) {
        Drawable drawable = getContext().getResources().getDrawable(resId);

        mInput.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }



    /**
     * Clears the drawables on all four sides of the input.
     */
    public void removeInputIcon() {

        mInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setInputText(@StringRes int resId) {
        mInput.setText(resId);
    }

    /**
     * A ColorStateList lets the text colour follow view states such as disabled.
     */
    public void setInputTextColor(@ColorRes int resId) {
        ColorStateList color = getResources().getColorStateList(resId);
        mInput.setTextColor(color);
    }

    public void setInputTextSize(@DimenRes int resId) {
        // Pixel size applied in pixel units, so no second scaling happens.
        float size = getResources().getDimensionPixelSize(resId);
        mInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Listeners accumulate; each call adds one more to the input.
     */
    public void addInputWatcher(TextWatcher textWatcher) {
        mInput.addTextChangedListener(textWatcher);
    }

    private int getColor(int resid) {
        return getResources().getColor(resid);
    }

    private int getDimension(int resid) {
        return getResources().getDimensionPixelSize(resid);
    }

    /**
     * Changes only the image; the arrow's visibility stays as addArrow left it.
     */
    public void setArrowImage(@DrawableRes int resid){
        mArrow.setImageResource(resid);

    }

    public void setInputText(String text) {
        if (null != mInput) {
            mInput.setText(text);
        }
    }

    public void setInputHint(String text) {
        if (null != mInput) {
            mInput.setHint(text);
        }
    }

    public void setInputHint(@StringRes int hint) {
        if (null != mInput) {
            mInput.setHint(hint);
        }
    }

    public String getInputText() {
        // Copies the Editable into a String; returns null only when there is no input view.
        return null != mInput ? mInput.getText().toString() : null;
    }

    public String getRightTipText() {
        // Returns an empty string rather than null when there is no right label.
        return null != mRightTip ? mRightTip.getText().toString() : "";
    }

    private int getDefaultPadding() {
        return UnitUtils.dip2px(getContext(), DEFAULT_PADDING);
    }

    private int getDefaultTipTextSize() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.G_title);
    }

    private int getDefaultTipTextColor() {
        return getContext().getResources().getColor(R.color.text_grey_normal);
    }

    /**
     * Stores the text and updates the existing label; only when the label is missing does it build
     * and add one.
     */
    public void setRightTip(String string) {
        mRightTipStr = string;
        if (null != mRightTip) {
            // already attached; only the text changes
            mRightTip.setText(string);
        } else {
            addRightTip();
        }
    }

    /**
     * Text view that reserves two radii of right padding and draws a red dot at 25% of its height
     * while showTips is set; with a 6 px radius the extra padding is 12 px.
     */
    private class Tip extends AppCompatTextView {
        private Paint mPromt;
        private int mRadius;

        public Tip(Context context) {
            this(context, null);
        }

        public Tip(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public Tip(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);


            mRadius = UnitUtils.dip2px(context, 3);

            mPromt = new Paint();

            mPromt.setColor(Color.RED);
            mPromt.setAntiAlias(false);
            mPromt.setDither(false);

            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + mRadius * 2, getPaddingBottom());
        }

        @Override
        protected void onDraw(Canvas canvas) {

            super.onDraw(canvas);
            if (showTips) {
                int width = getWidth();
                int height = getHeight();
                int toward = 1;
                int x = width - mRadius * toward;
                int y = (int) (height * 0.25);
                canvas.drawCircle(x, y, mRadius, mPromt);
            }
        }
    }

}
