/*
 * Lets the header (child 0) scroll out of view before inner scrolling takes over, by measuring the
 * layout taller than its parent by the header's height and moving its own scrollY between 0 and
 * that height. scrollBy and scrollTo clamp every move to [minScroll, maxScroll], record
 * currentScroll and notify the listener. dispatchTouchEvent locks each gesture to one axis after
 * touch slop. It drags the layout on vertical moves when the header is not fully hidden, the
 * helper reports isTop, or the touch began in the sticky band. On release it starts a Scroller
 * fling that computeScroll drives frame by frame, handing the rest of an upward fling to the
 * helper once the header is hidden.
 */
package com.yahoo.hkdeals.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

/**
 * ScrollableLayout
 * <p>
 * The first child acts as a header that is scrolled away before the inner scrollable view scrolls.
 */

public class ScrollableLayout extends LinearLayout {
    /**
     * Bounds for every scrollTo/scrollBy; maxScroll becomes the header's measured height in
     * onMeasure and stays 0 until the first measure, so earlier scrolls clamp to 0.
     */
    private int minScroll = 0;
    private int maxScroll = 0;
    private VelocityTracker mVelocityTracker;
    private ViewPager viewPager;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private float downY;
    private float downX;
    private int touchSlop;
    private int topHeight;
    private ScrollableHelper helper;
    private Scroller scroller;
    private DIRECTION direction;
    private int stickyOffset;//置顶偏移量
    private boolean touchIgnored;
    private boolean verticalScroll;
    private boolean directionLocked;
    private boolean childAtTop;
    private boolean stickyAtTop;//当置顶的时候，置顶偏移量大于0的情况
    private View headerView;
    private OnScrollListener scrollListener;
    /**
     * Scroller Y seen on the previous computeScroll frame; the downward-fling path moves the
     * layout by currY minus this value.
     */
    private int lastScrollY;
    /**
     * Y of the previous event, used for the per-move delta dy; downX/downY instead keep the
     * gesture's starting point.
     */
    private float lastY;
    /**
     * Last clamped Y passed to scrollTo; View.scrollBy also ends in scrollTo, so this tracks every
     * move, and isSticked compares it to maxScroll.
     */
    private int currentScroll;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    /**
     * 惯性初速度
     * 惯性时通过scroller实现
     *
     * @return 初速度
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int getCurrentVelocity(int deltaY, int duration) {
        // Ignores both arguments and returns the Scroller's current velocity magnitude, or 0
        // without a scroller.
        return scroller == null ? 0 : (int) scroller.getCurrVelocity();
    }

    /**
     * Remaining fling time: total duration minus time already passed, e.g. 1200 ms total and 450
     * ms passed gives 750 ms.
     */
    private int getDuring(int distance, int timePassed) {
        return distance - timePassed;
    }

    private void init(Context context) {
        helper = new ScrollableHelper();
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Device-scaled touch slop and fling velocity limits decide in dispatchTouchEvent when a
        // move counts as a drag and when a release counts as a fling.
        touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Each constructor chains here, so init runs exactly once per instance.
     */
    public ScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        if (headerView != null) {
            if (!headerView.isClickable()) {
                headerView.setClickable(true);
            }
        }
        int childCount = getChildCount();
        // Keeps the last ViewPager among the children; its parent interception is disabled while
        // this layout drags vertically.
        for (int x = 0; x < childCount; ++x) {
            View child = getChildAt(x);
            if (child instanceof ViewPager) {
                viewPager = (ViewPager) child;
            }
        }
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        headerView = getChildAt(0);
        // Measured against the parent width with no height used, so its natural height becomes
        // both maxScroll and topHeight.
        measureChildWithMargins(headerView, widthMeasureSpec, 0, 0, 0);
        this.maxScroll = headerView.getMeasuredHeight();
        topHeight = headerView.getMeasuredHeight();
        // Height is forced to the parent height plus the header, e.g. 1920 + 600 = 2520, so after
        // scrolling 600 px the content below the header fills the screen.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxScroll, MeasureSpec.EXACTLY));
    }

    @Override
    public void scrollBy(int x, int y) {
        int scrollY = getScrollY();
        // Turns the relative move into an absolute target, clamps it and passes only the clamped
        // delta: scrollY 500, max 600, y +200 gives target 700, clamped to 600, so super.scrollBy
        // gets 100.
        y = scrollY + y;
        if (y > maxScroll) {
            y = maxScroll;
        } else if (y < minScroll) {
            y = minScroll;
        }
        super.scrollBy(x, y - scrollY);
    }

    /**
     * 使用Scroller必实现此方法
     */
    @Override
    public void computeScroll() {
        // Runs on each draw only while the fling is still animating.
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            final int duration;
            final int velocity;
            final int distance;
            if (direction == DIRECTION.UP) {
                // Once the header is fully hidden during an upward fling, the remaining distance,
                // time and velocity go to the helper and the layout's own fling stops, so the
                // inner view carries on.
                if (isSticked()) {
                    //需要交给内部scrollable view滚动
                    distance = scroller.getFinalY() - currY;
                    duration = getDuring(scroller.getDuration(), scroller.timePassed());
                    velocity = getCurrentVelocity(distance, duration);
                    helper.smoothScrollBy(velocity, distance, duration);
                    scroller.forceFinished(true);
                    return;
                } else {
                    scrollTo(0, currY);
                }
            } else {
                // On a downward fling the layout moves only while the helper reports its top or
                // the touch began in the sticky band, using the per-frame delta so it can start
                // moving partway through the fling.
                if (helper.isTop() || stickyAtTop) {
                    int deltaY = currY - lastScrollY;
                    scrollTo(0, getScrollY() + deltaY);
                    // Stops the fling once the header is fully shown again.
                    if (currentScroll <= minScroll) {
                        scroller.forceFinished(true);
                        return;
                    }
                }
                invalidate();
            }
            lastScrollY = currY;
        }
    }

    /**
     * 分发事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // These are absolute distances from the down point, not from the last event; on
        // ACTION_DOWN they use the previous gesture's anchor and go unused.
        float curX = ev.getX();
        float curY = ev.getY();
        int deltaX = (int) Math.abs(curX - downX);
        int deltaY = (int) Math.abs(curY - downY);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchIgnored = false;
                directionLocked = true;//通过后面的判断情况标志是否需要锁定滑动，第一次事件上下滑动都通行
                verticalScroll = true;
                downX = curX;
                downY = curY;
                lastY = curY;
                updateChildAtTop((int) curY, topHeight, this.getScrollY());
                updateStickyAtTop((int) curY, topHeight, this.getScrollY());
                resetVelocityTracker();
                mVelocityTracker.addMovement(ev);
                // Stops any running fling so a new touch catches the content where it is.
                scroller.forceFinished(true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchIgnored) {
                    break;
                }
                initVelocityTracker();
                mVelocityTracker.addMovement(ev);
                // Positive when the finger moves up, so a positive scrollBy scrolls the header
                // away.
                float dy = lastY - curY;
                //垂直水平滚动打断
                if (directionLocked) {
                    if (deltaX > touchSlop && deltaX > deltaY) {//水平滚动
                        directionLocked = false;
                        verticalScroll = false;
                    } else if (deltaY > touchSlop && deltaY > deltaX) {//垂直滚动
                        directionLocked = false;
                        verticalScroll = true;
                    }
                }
                if (verticalScroll && deltaY > touchSlop && deltaY > deltaX) {
                    // Example: with the header hidden and the inner list scrolled partway, none of
                    // these hold, so the layout stays put and the children scroll.
                    if (!isSticked() || helper.isTop() || stickyAtTop) {
                        if (viewPager != null) {
                            viewPager.requestDisallowInterceptTouchEvent(true);
                        }
                        // Adding 0.5 rounds positive deltas to nearest, e.g. 2.6 gives 3, while
                        // negative ones truncate toward zero, e.g. -2.6 gives -2.
                        scrollBy(0, (int) (dy + 0.5));
                    }
                }
                lastY = curY;
                break;
            case MotionEvent.ACTION_UP:
                if (verticalScroll && deltaY > deltaX && deltaY > touchSlop) {
                    boolean realUp = true;
                    // Velocity in px/s capped at maxFlingVelocity; the sign flip makes positive
                    // mean the finger moved up.
                    mVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float yVelocity = -mVelocityTracker.getYVelocity();
                    if (Math.abs(yVelocity) > minFlingVelocity) {
                        direction = yVelocity > 0 ? DIRECTION.UP : DIRECTION.DOWN;
                        // No layout fling when already hidden and flinging up, or fully shown and
                        // flinging down; realUp turns false so the UP passes to the children
                        // unchanged.
                        if ((direction == DIRECTION.UP && isSticked())
                                || (!isSticked() && getScrollY() == 0
                                && direction == DIRECTION.DOWN)) {
                            realUp = false;
                        } else {
                            // Y is left unbounded here because scrollTo clamps; one
                            // computeScrollOffset call makes currY valid before lastScrollY seeds
                            // the frame delta.
                            scroller.fling(0, getScrollY(), 0, (int) yVelocity, 0, 0,
                                    -Integer.MAX_VALUE, Integer.MAX_VALUE);
                            scroller.computeScrollOffset();
                            lastScrollY = getScrollY();
                            invalidate();
                        }
                    }
                    // When the layout handled the gesture, children get ACTION_CANCEL instead of
                    // UP so they do not click or fling too; the original action is restored
                    // afterwards.
                    if (realUp && (childAtTop || !isSticked())) {
                        int action = ev.getAction();
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        boolean dispatch = super.dispatchTouchEvent(ev);
                        ev.setAction(action);
                        return dispatch;
                    }
                }
                break;
        }
        // Children always receive the event, and returning true keeps the rest of the gesture
        // coming to this layout.
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void updateChildAtTop(int downY, int topHeight, int scrollY) {
        // ACTION_DOWN时的scrollY的为上次move结束后的scrollY，所以需要downY+scrollY
        childAtTop = (downY + scrollY) <= topHeight;
    }

    /**
     * 优化stickoffset大于0的情况
     *
     * @param downY     down事件的Y坐标记
     * @param topHeight 外部topheight
     * @param scrollY   滚动量
     */
    private void updateStickyAtTop(int downY, int topHeight, int scrollY) {
        if (stickyOffset <= 0) {
            stickyAtTop = false;
        }
        stickyAtTop = downY + scrollY <= topHeight + stickyOffset;
    }

    /**
     * True when the header is fully scrolled away; before the first measure both values are 0, so
     * this is true.
     */
    public boolean isSticked() {
        return currentScroll == maxScroll;
    }

    enum DIRECTION {
        UP, DOWN
    }

    private void initVelocityTracker() {
        // Creates the tracker only if missing, covering moves that arrive without a DOWN.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void resetVelocityTracker() {
        // A new gesture starts from empty velocity history.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    public int getTopHeight() {
        return topHeight;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (y > maxScroll) {
            y = maxScroll;
        } else if (y < minScroll) {
            y = minScroll;
        }
        this.currentScroll = y;
        if (this.scrollListener != null) {
            scrollListener.onScroll(currentScroll, maxScroll);
        }
        super.scrollTo(x, y);
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Shows the header and scrolls the inner view to its top; the cast requires the helper's
     * scrollable view to be a ScrollView, otherwise it throws ClassCastException.
     */
    public void scrollToTop() {
        scrollTo(0, 0);
        ((ScrollView) getHelper().getScrollableView()).smoothScrollTo(0, 0);
    }

    /**
     * currentY is always already clamped to the range 0 to maxY.
     */
    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }
}
