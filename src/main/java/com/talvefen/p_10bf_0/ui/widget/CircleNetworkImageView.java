/*
 * Clips the network image to the largest circle centred in the view and draws an optional stroke
 * ring over it; the ring's width and color come from layout attributes, defaulting to 0 px and
 * white.
 */
package com.talvefen.p_10bf_0.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.talvefen.app.R;
import com.talvefen.sdk.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView drawn inside a circle (the largest one the view holds), with an optional
 * ring of cni_borderWidth in borderColor.
 */
public class CircleNetworkImageView extends NetworkImageView {

    private final Path mClipPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBorderWidth;

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleNetworkImageView);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleNetworkImageView_cni_borderWidth, 0);
        mBorderPaint.setColor(a.getColor(R.styleable.CircleNetworkImageView_borderColor, Color.WHITE));
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side: a 200×120 view gives centre (100, 60) and radius
        // 60.
        float radius = Math.min(cx, cy);
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        // Restoring before the ring is drawn keeps the ring out of the clip.
        canvas.restore();
        if (mBorderWidth > 0) {
            // A stroke is centred on its circle, so pulling the radius in by half the width keeps
            // the ring inside the image circle: width 4 at radius 60 draws on 58 and covers 56 to
            // 60.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
