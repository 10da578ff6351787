/*
 * Draws a needle gauge for a power reading clamped to 0–2200 and animates the needle toward each
 * new reading. setPower cancels any running animators, drives mPower 10 units past the target,
 * then a second animator settles it back by 10. Each animation frame writes mPower and
 * invalidates, and onDraw paints the dial, then the needle rotated by mPower, then the center cap.
 * The three bitmaps are decoded by init, recycled on detach and decoded again on attach. One
 * static Paint with anti-aliasing and bitmap filtering is shared by every instance.
 */
package com.talvefen.p_10bf_0.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.talvefen.app.R;

import java.util.ArrayList;
import java.util.List;

public class PowerGaugeView extends View {

    /**
     * Shared by all instances and set up once in the static block, so changing it affects every
     * gauge.
     */
    private static Paint sPaint;
    private int mPower;
    private Bitmap mDegreeBitmap, mPointBitmap, mHandCenterBitmap;
    /**
     * Bounds that setPower clamps to; drawPoint treats the midpoint, 1100, as the upright needle.
     */
    private static final int MAX_POWER = 2200, MIN_POWER = 0;
    /**
     * Animators started by setPower, including the settle animator added when the first one ends;
     * setPower cancels and clears them all.
     */
    private List<ValueAnimator> mAnimingList = new ArrayList<>();

    static {
        sPaint = new Paint();
        sPaint.setAntiAlias(true);
        sPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        sPaint.setFilterBitmap(true);
    }

    public PowerGaugeView(Context context) {
        super(context);
        init();
    }

    public PowerGaugeView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public PowerGaugeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(){
        mDegreeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_gauge_degree);
        mPointBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_gauge_point);
        mHandCenterBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_gauge_handcenter);

    }

    /**
     * True if any tracked animator, first or settle phase, is still running.
     */
    private boolean isAniming(){
        for(int i =0;i<mAnimingList.size();i++){
            if(mAnimingList.get(i).isRunning()){
                return true;
            }
        }
        return false;
    }

    public void setPower(int power) {
        if(power > MAX_POWER){
            power = MAX_POWER;
        } else if(power < MIN_POWER){
            power = MIN_POWER;
        }
        // A new reading takes over from the animations still running, so only it moves the needle.
        for (ValueAnimator running : mAnimingList) {
            // Listeners go before cancel because cancel calls onAnimationEnd, which would
            // otherwise start a settle animator for the old reading.
            running.removeAllListeners();
            running.cancel();
        }
        mAnimingList.clear();

        // An equal reading counts as downward, so the needle dips 10 below and comes back.
        boolean isUp = power > mPower;

        // Overshoots the target by 10 in the direction of travel; for example, moving from 0 to
        // 1000 runs 0 to 1010.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mPower, isUp ? (power + 10) : (power  - 10));
        // Longer moves take longer: a 1000-unit move gives 1000*0.15 + 1000 = 1150 ms, and even a
        // zero-length move lasts 1000 ms.
        int  duration=(int)(Math.abs(power - mPower)*0.15f)+1000;
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // mPower holds the value currently drawn, not the target, so a later setPower
                // starts from wherever the needle is.
                mPower = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Starts at the overshoot reached and moves 10 back, for example 1010 to 1000 over
                // 600 ms, using the isUp captured in setPower.
                ValueAnimator valueAnimator2 = ValueAnimator.ofInt(mPower, isUp ? (mPower - 10) : (mPower + 10));
                valueAnimator2.setInterpolator(new DecelerateInterpolator());
                valueAnimator2.setDuration(600);
                valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mPower = (Integer) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                // Tracked so that a later setPower can cancel the settle phase too.
                mAnimingList.add(valueAnimator2);
                valueAnimator2.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimingList.add(valueAnimator);
        valueAnimator.start();

    }

    /**
     * The cap is drawn last so it sits on top of the needle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画表盘
        drawDegree(canvas,mDegreeBitmap,0);
        //画指针
        drawPoint(canvas,mPower);
        //画表盘中心点
        drawCenterPoint(canvas,mHandCenterBitmap,0,0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bitmaps recycled by an earlier detach are decoded again.
        if (mDegreeBitmap.isRecycled()) {
            // init decodes all three bitmaps, and detach recycles them together, so checking one
            // is enough.
            init();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The bitmaps are freed here and decoded again in onAttachedToWindow.
        mDegreeBitmap.recycle();
        mPointBitmap.recycle();
        mHandCenterBitmap.recycle();
    }

    /**
     * Draws the dial horizontally centered, with its top at the view's top edge.
     */
    private void drawDegree(Canvas canvas, Bitmap mDegreeBitmap,int type){
        canvas.save();
        float cx = (float) (getWidth()/2.0);
        float cy = (float) (getHeight() / 2.0);
        float ww = mDegreeBitmap.getWidth();
        float wh = mDegreeBitmap.getHeight();
        float x = (float) (cx - ww/2.0);
        float y = 0;
        if(1==type) {
            y = (float) (cy - wh*6.5/8.0);
        }else{
            y =(float) (cy - (wh/2.0));
        }

        canvas.drawBitmap(mDegreeBitmap, x, 0, sPaint);
        canvas.restore();
    }

    /**
     * Centers the cap horizontally with its top wh*7/6.5 above the bottom, so its lower edge sits
     * wh/13 above the view's bottom.
     */
    private void drawCenterPoint(Canvas canvas, Bitmap mHandCenterBitmap,double time,int type){
        canvas.save();
        float cx = (float) (getWidth()/2.0);
        float cy = (float) (getHeight() / 2.0);
        float ww = mHandCenterBitmap.getWidth();
        float wh = mHandCenterBitmap.getHeight();
        float x = (float) (cx - ww/2.0);
        float y = (float) (getHeight() - wh*7.0f/6.5);

        canvas.drawBitmap(mHandCenterBitmap, x, y, sPaint);
        canvas.restore();
    }

    /**
     * 画指针
     */
    private void drawPoint(Canvas canvas, double power){
        canvas.save();
        float cx = (float) (getWidth()/2.0);
        float cy = (float) (getHeight() / 2.0);
        // Maps power to degrees around 1100: 1100 gives 0 (upright), 0 gives -68.53 and 2200 gives
        // +68.53. Positive angles turn clockwise.
        float angle = (float)((power - 1100.0)*(0.0623));

        // The pivot is the bottom center of the view, so the needle swings about that point.
        canvas.rotate(angle,cx,getHeight());
        float x = (float) (cx - mPointBitmap.getWidth()/2.0);
        // Places the needle's top ph*7.5/7 above the bottom, so its bitmap ends ph/14 above the
        // pivot.
        float y = (float) (getHeight() - mPointBitmap.getHeight()*7.5/7.0);


        canvas.drawBitmap(mPointBitmap, x, y, sPaint);
        canvas.restore();
    }
}
