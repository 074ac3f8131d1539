package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.yahoo.hkdeals.utils.TimerUtils;

/**
 * A TextView that runs a MyCountDownTimer (whose onTick writes the text), stopped when the view
 * leaves the window.
 */
public class CountDownTextView extends AppCompatTextView {

    private MyCountDownTimer countDownTimer;
    private boolean start;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDownTimer(MyCountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    /**
     * Counts down the given milliseconds, showing the time left on each tick; the view hides when
     * the time is up.
     */
    public void setTime(long millisLeft) {
        toCancel();
        setCountDownTimer(new MyCountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(TimerUtils.transformToTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                setVisibility(GONE);
            }
        });
    }

    public boolean isStart() {
        return start;
    }

    public void toStart() {
        if (countDownTimer != null) {
            countDownTimer.start();
            start = true;
        }
    }

    public void toCancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        start = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        toCancel();
        super.onDetachedFromWindow();
    }
}
