/*
 * Guesses soft keyboard visibility from its own size changes: after each resize it posts a check
 * that reports SHOW when the height shrank by more than 50 px and HIDE otherwise.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SoftLinearLayout extends LinearLayout {

    public static final int KEYBOARD_HIDE = 0;
    public static final int KEYBOARD_SHOW = 1;

    private Handler handler = new Handler();
    private OnKeyBoardStateChangedListener listener;

    public SoftLinearLayout(Context context) {
        super(context);
    }

    public SoftLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Posted rather than run inline so the listener is called after the current layout pass,
        // and the listener is read at run time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Example: 1800 to 1000 shrinks by 800, so SHOW; growth, a small shrink, or the
                // first layout where oldh is 0 all report HIDE.
                if (oldh - h > 50) {
                    if (null != listener) {
                        listener.onStatedChanged(KEYBOARD_SHOW);
                    }
                } else {
                    if (null != listener) {
                        listener.onStatedChanged(KEYBOARD_HIDE);
                    }
                }
            }
        });
    }

    public void setListener(OnKeyBoardStateChangedListener listener) {
        this.listener = listener;
    }

    public interface OnKeyBoardStateChangedListener {
        void onStatedChanged(int stated);
    }

}
