// Stand-in for the vendor SDK's CircleProgressBar: a ring that fills with progress and shows the percentage.
package com.talvefen.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMaxProgress = 100;
    private volatile int mProgress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(4 * density);
        mCirclePaint.setColor(Color.GRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(20 * density);
        mTextPaint.setColor(Color.GRAY);
    }

    public void setTextRGBColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setCircleRGBColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    public void setMaxProgress(int max) {
        mMaxProgress = max;
        invalidate();
    }

    /** May be called from any thread. */
    public void setProgressNotInUiThread(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mCirclePaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        mOval.set(left, top, left + size, top + size);
        int percent = mMaxProgress > 0 ? Math.min(100, mProgress * 100 / mMaxProgress) : 0;
        canvas.drawArc(mOval, -90, 360f * percent / 100, false, mCirclePaint);
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(percent + "%", getWidth() / 2f, y, mTextPaint);
    }
}
