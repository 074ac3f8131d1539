/*
 * Builds a bar (a LinearLayout holding a TextView) that show adds to the top of the container,
 * with payY as its top margin. show also posts hideRunnable on a main-looper Handler to call
 * cancel after DURATION_MILLIS. cancel removes that pending runnable and the bar. The showing flag
 * makes repeated show and cancel calls do nothing. setPayY must come before show to take effect.
 */
package com.yahoo.hkdeals.ui.widget.toast;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message bar laid over the screen's content view for a few seconds. A warning (iconResId 2) is
 * red, other messages dark. With a click listener, tapping the bar runs it and closes the bar.
 */
public class MyToast {

    private static final long DURATION_MILLIS = 3000;
    /**
     * Compared with iconResId to pick the red background.
     */
    private static final int WARNING = 2;

    private final ViewGroup container;
    private final LinearLayout barView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks in cancel finds the one posted by show.
     */
    private final Runnable hideRunnable = this::cancel;
    private int payY;
    private boolean showing;

    private MyToast(String text, View.OnClickListener clickListener, int iconResId, ViewGroup container) {
        this.container = container;
        barView = new LinearLayout(container.getContext());
        barView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * container.getResources().getDisplayMetrics().density);
        barView.setPadding(padding, padding, padding, padding);
        TextView textView = new TextView(container.getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        // Width 0 with weight 1 lets the text take the bar's remaining width.
        barView.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (clickListener != null) {
            // The caller's listener runs first, then the bar closes.
            barView.setOnClickListener(v -> {
                clickListener.onClick(v);
                cancel();
            });
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(iconResId == WARNING ? 0xeee53935 : 0xee464e56);
        barView.setBackground(background);
    }

    /**
     * container is the screen's content view (a FrameLayout).
     */
    public static MyToast makeText(String text, View.OnClickListener clickListener, int iconResId, View container) {
        // The container must be a ViewGroup; show lays the bar out with FrameLayout.LayoutParams.
        return new MyToast(text, clickListener, iconResId, (ViewGroup) container);
    }

    /**
     * Puts the bar payY pixels from the top of the content view.
     */
    public void setPayY(int payY) {
        this.payY = payY;
    }

    public void show() {
        // A second show while visible does nothing; adding the same view again would throw,
        // because it already has a parent.
        if (showing) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // payY is read here, so a setPayY after show only affects the next show.
        lp.topMargin = payY;
        container.addView(barView, lp);
        showing = true;
        handler.postDelayed(hideRunnable, DURATION_MILLIS);
    }

    public void cancel() {
        // Dropping the pending hide first means a bar shown again after a cancel gets the full
        // three seconds.
        handler.removeCallbacks(hideRunnable);
        if (showing) {
            container.removeView(barView);
            showing = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }
}
