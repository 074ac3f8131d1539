/*
 * A SwipeRefreshLayout whose touch interception can be switched off by callers, and which passes
 * every intercepted event to a caller-supplied gesture listener before it decides.
 * setOnGestureListener has to be called before the first touch arrives, because the detector used
 * in onInterceptTouchEvent is created only there. onTouchEvent always returns false.
 */
package com.yahoo.hkdeals.ui.widget.SwipeRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Created only in setOnGestureListener and null until then.
     */
    private GestureDetector gestureDetector;
    /**
     * Starts as true, so interception behaves like the superclass until setOnTouchEnable(false) is
     * called.
     */
    private boolean touchEnabled = true;

    public MySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        canScrollVertically(130);
        setBackgroundColor(getResources().getColor(R.color.swipe_bg));
        setColorSchemeColors(getResources().getColor(R.color.swipe_color1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each event goes to the detector first, whether or not interception is enabled, so the
        // listener still sees gestures that the children end up handling.
        gestureDetector.onTouchEvent(ev);
        if(touchEnabled){
            Lg.print("webber", "可以攔截"+super.onInterceptTouchEvent(ev) );
            return super.onInterceptTouchEvent(ev);
        }else {
            Lg.print("webber", "不攔截");
            // When touch is disabled, no gesture is claimed here, so child views receive it.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Lg.print("webber", "onTouchEvent");
        // Returning false declines any event that reaches this method, so the layout does not keep
        // the touch stream here.
        return false;
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener onGestureListener) {
        gestureDetector = new GestureDetector(getContext(), onGestureListener);
    }

    public void setOnTouchEnable(boolean isEnable){
        touchEnabled = isEnable;
    }



}
