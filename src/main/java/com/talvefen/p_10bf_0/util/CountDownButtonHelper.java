package com.talvefen.p_10bf_0.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Disables a button and counts down on it (e.g. "59s"), then restores its text and enables it.
 */
public class CountDownButtonHelper {

    private Button mButton;
    private CountDownTimer mCountDownTimer;
    private OnFinishListener mListener;

    /**
     * @param max      seconds to count down
     * @param interval seconds between two updates of the text
     */
    public CountDownButtonHelper(Button button, final String defaultString, int max, int interval) {
        mButton = button;
        mCountDownTimer = new CountDownTimer(max * 1000L, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick shows max rather than max - 1.
                mButton.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                mButton.setEnabled(true);
                mButton.setText(defaultString);
                if (mListener != null) {
                    mListener.finish();
                }
            }
        };
    }

    public void start() {
        mButton.setEnabled(false);
        mCountDownTimer.start();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mListener = listener;
    }

    public interface OnFinishListener {
        void finish();
    }
}
