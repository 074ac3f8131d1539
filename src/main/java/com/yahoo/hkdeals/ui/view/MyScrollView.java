/*
 * ScrollView that reports scroll direction to two optional listeners and detects when a fling has
 * settled. onScrollChanged classifies each change as SCROLL_UP or SCROLL_DOWN. It calls
 * OnScrollListener on every change but calls onOrientationListener only when the direction flips.
 * After a finger lifts, a Handler polls getScrollY every 50 ms until two reads match, then reports
 * the last direction once more. Automatic scrolling to bring a focused child on screen is turned
 * off.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;

import cn.pelsanex.toolkit.Lg;

@SuppressWarnings("deprecation")
//监听scrollview滑动,喜欢在特定场合自动隐藏某个toolbar或悬浮按钮可以用这个。
public class MyScrollView extends ScrollView {

    /**
     * Distinct bit values, 16 and 1, passed to both listeners as the orientation argument.
     */
    public static final int SCROLL_DOWN = 1 << 4;
    public static final int SCROLL_UP = 1 << 0;

    private Handler handler;
    private OnScrollListener scrollListener;

    private onOrientationListener orientationListener;
    // 主要是用来存储上一次滚动的Y距离
    private int lastScrollY;

    private float lastX, lastY;
    private float accumulatedDx, accumulatedDy;
    private float lastTouchY;
    private int touchStartScrollY;
    private boolean isScrollingDown;

    public interface OnScrollListener {
        void onScroll(int orientation, int scrollY);
    }

    public void setOnScrollListner(OnScrollListener listener) {
        scrollListener = listener;
    }

    //写接口方便处理View的隐藏和显示
    public interface onOrientationListener {
        void onOrientation(int orientation, int scrollY);
    }

    public void setOnScrollOrientationListener(onOrientationListener listener) {
        this.orientationListener = listener;
    }

    public MyScrollView(Context context) {
        this(context,null);

    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int scrollY = getScrollY();
                // 此时的距离和记录下的距离不相等，在隔*毫秒给handler发送消息
                if (lastScrollY != scrollY) {
                    lastScrollY = scrollY;
                    handler.sendMessageDelayed(handler.obtainMessage(), 50);
                }

                // Reports only while the view is not scrolled past the bottom of its first child.
                // For example, a 2000 px child in an 800 px view allows scrollY up to 1200. This
                // check runs on every poll, including the final one.
                if (getChildAt(0).getMeasuredHeight() >= getHeight() + scrollY) {
                    if (scrollListener != null) {
                        scrollListener.onScroll(scrollOrientation, scrollY);
                    }
                }


            }
        };
    }

    /**
     * Last direction reported to onOrientationListener; -1 until the first scroll.
     */
    int scrollOrientation = -1;
    private View contentView;

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 stops ScrollView from scrolling by itself to show a child that takes focus
        // or requests a rectangle.
        return 0;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Lg.print("MyScrollView", String.format("l:%d-->>t:%d-->>oldl:%d-->>oldt:%d-->>", l, t, oldl, oldt));
        // Negative offsets, as during overscroll, are ignored.
        if(oldt < 0 || t < 0) return;

        // An unchanged offset also counts as SCROLL_UP, so the scroll listener is called then too.
        if (oldt >= t) {
            if ((oldt - t) >= 0) {
                if (scrollListener != null) {
                    scrollListener.onScroll(SCROLL_UP, getScrollY());
                }
                if (scrollOrientation != SCROLL_UP) {
                    scrollOrientation = SCROLL_UP;
                    if (orientationListener != null) {
                        orientationListener.onOrientation(SCROLL_UP, getScrollY());
                    }
                }
            }

        } else if (oldt < t) {
            if ((t - oldt) > 0) {
                // Downward changes are reported only while the content bottom is still at or below
                // the view's bottom edge.
                if (getChildAt(0).getMeasuredHeight() >= getHeight() + getScrollY()) {
                    if (scrollListener != null) {
                        scrollListener.onScroll(SCROLL_DOWN, getScrollY());
                    }
                }

                if (scrollOrientation != SCROLL_DOWN) {
                    scrollOrientation = SCROLL_DOWN;
                    if (orientationListener != null) {
                        orientationListener.onOrientation(SCROLL_DOWN, getScrollY());
                    }
                }
            }

        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Lg.print("webber", "onTouchEvent:" + getScrollY());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                touchStartScrollY = getScrollY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastTouchY;
                lastTouchY = ev.getY();
                // 注意此时手指没有离开（UP）屏幕
                if (touchStartScrollY != getScrollY()) {
                    touchStartScrollY = getScrollY();
                    if (Math.abs(dy) > 0) {
                        isScrollingDown = dy < 0; // dy小于0代表内容滑动方向向下
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 抬起后继续检测滚动是否停止
                handler.sendMessageDelayed(handler.obtainMessage(), 50);
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * @return 是否可以在垂直方向上滚动
     */
    public boolean canChildScrollUp() {
        // Falls back to this view when no content view is set.
        final View contentView = this.contentView != null ? this.contentView : this;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (contentView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) contentView;
                // Before Ice Cream Sandwich, a list counts as scrolled when its first visible row
                // is past 0 or the first child's top is above the padding.
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(contentView, -1) || contentView.getScrollY() > 0;
            }
        } else {
            // Direction -1 asks whether the view can scroll toward its top, that is, whether it is
            // not already at the top.
            return ViewCompat.canScrollVertically(contentView, -1);
        }
    }

    public void setSlidTop(int slidTop) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                accumulatedDy = 0;
                accumulatedDx = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //判断是否是上滑还是下滑
                float dx = ev.getX();
                float dy = ev.getY();
                accumulatedDx += dx - lastX;
                accumulatedDy += dy - lastY;
                lastX = dx;
                lastY = dy;
                Lg.print("webber", "滑動方向：" + (accumulatedDy < 0 ? "界面下滑" : "界面上滑") + getScrollY());

                break;
        }
        // Interception is decided by ScrollView; the accumulated deltas are reset on each
        // ACTION_DOWN.
        return super.onInterceptTouchEvent(ev);
    }
}
