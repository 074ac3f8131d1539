package com.yahoo.hkdeals.ui.home;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports vertical scrolls past scrollThreshold (in pixels, given to the constructor), measured
 * from the touch-down point. Callbacks repeat for every scroll event past the threshold.
 */
public abstract class SimpDetector extends GestureDetector.SimpleOnGestureListener {

    private double scrollThreshold;
    private float lastTouchY;
    private boolean scrollLocked;

    public SimpDetector(double scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        lastTouchY = e.getY();
        return super.onDown(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (scrollLocked) {
            return false;
        }
        // A zero vertical step resets the baseline to the current position.
        if (distanceY == 0f) {
            lastTouchY = e2.getY();
        }
        // A positive value means the finger moved up.
        double dY = lastTouchY - e2.getY();
        if (dY < -scrollThreshold) {
            onScrollDown();
        } else if (dY > scrollThreshold) {
            onScrollUp();
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    public abstract void onScrollDown();

    public abstract void onScrollUp();
}
