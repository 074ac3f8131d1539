package com.yahoo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Custom RelativeLayout that consumes touch events.  This layout is primarily used to be added as a
 * child of {@link com.yahoo.widget.VerticalSwipeLayout}
 */
public class VerticalSwipeRelativeLayout extends RelativeLayout {
    public VerticalSwipeRelativeLayout(Context context) {
        super(context);
    }

    public VerticalSwipeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSwipeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public VerticalSwipeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Claiming every touch keeps the rest of a gesture that starts here on this view instead of
     * passing it up to VerticalSwipeLayout.onTouchEvent. The parent still sees the events through
     * onInterceptTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Return true to not let the parent receive the touch event on this view
        return true;
    }
}
