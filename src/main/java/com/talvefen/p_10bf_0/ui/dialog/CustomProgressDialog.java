/*
 * Shows a modal wait dialog whose image runs a frame animation while it is open; the animation
 * starts right after the window is shown and stops before it is dismissed.
 */
package com.talvefen.p_10bf_0.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvefen.app.R;

/**
 * Wait dialog: a frame animation above a line of text.
 */
public class CustomProgressDialog extends Dialog {

    private AnimationDrawable mAnimation;

    public CustomProgressDialog(Context context, String content, int anim) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.wait_progress_dialog);
        setCanceledOnTouchOutside(false);
        ImageView loadingIv = (ImageView) findViewById(R.id.loadingIv);
        // anim must name an animation-list drawable, because the background is cast to
        // AnimationDrawable on the next line.
        loadingIv.setBackgroundResource(anim);
        mAnimation = (AnimationDrawable) loadingIv.getBackground();
        ((TextView) findViewById(R.id.loadingTv)).setText(content);
    }

    @Override
    public void show() {
        super.show();
        mAnimation.start();
    }

    @Override
    public void dismiss() {
        mAnimation.stop();
        super.dismiss();
    }
}
