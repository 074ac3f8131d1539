/*
 * ScrollView that forwards each scroll change to one optional ScrollCallbacks listener after
 * ScrollView has handled it. The range and draw overrides only delegate to ScrollView.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableParallaxScrollView extends ScrollView {
    private ScrollCallbacks scrollCallbacks;
    public ObservableParallaxScrollView(Context context) {
        this(context,null);
    }

    public ObservableParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Arguments pass through unchanged: new and old horizontal and vertical offsets in pixels.
        // Setting the callbacks to null stops the forwarding.
        if (scrollCallbacks != null) {
            scrollCallbacks.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setCallbacks(ScrollCallbacks listener) {
        scrollCallbacks = listener;
    }

    public interface ScrollCallbacks {
        void onScrollChanged(int l, final int t, final int oldl, final int oldt);
    }
}
