package com.yahoo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.yahoo.mobile.client.android.fuji.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A container view with swipe-to-reveal functionality for adding left and right
 * action buttons.
 * <p>
 * </p>
 * <b>XML Attributes <i>(Inherits from ViewGroup)</i></b> <br>
 * See {@link androidx.customview.widget.ViewDragHelper.Callback}
 * 
 * <pre>
 *  &lt;declare-styleable name="SwipeLayout"&gt;
 *      &lt;attr name="left_buttonText" format="string" /&gt;
 *      &lt;attr name="left_buttonText_color" format="color" /&gt;
 *      &lt;attr name="left_buttonText_size" format="dimension" /&gt;
 *      &lt;attr name="left_buttonIcon" format="reference" /&gt;
 *      &lt;attr name="left_buttonBackground" format="reference" /&gt;
 *      &lt;attr name="left_swipe_enabled" format="boolean" /&gt;
 *      &lt;attr name="left_doesSwipeSnapback" format="boolean" /&gt;
 *      
 *      &lt;attr name="right_buttonText" format="string" /&gt;
 *      &lt;attr name="right_buttonText_color" format="color" /&gt;
 *      &lt;attr name="right_buttonText_size" format="dimension" /&gt;
 *      &lt;attr name="right_buttonIcon" format="reference" /&gt;
 *      &lt;attr name="right_buttonBackground" format="reference" /&gt;
 *      &lt;attr name="right_swipe_enabled" format="boolean" /&gt;
 *      &lt;attr name="right_doesSwipeSnapback" format="boolean" /&gt;
 *  &lt;/declare-styleable&gt;
 * </pre>
 */
public class SwipeLayout extends FrameLayout {

    /**
     * An interface to forward swipe and click events. See
     * {@link SwipeLayout#setSwipeListener(ISwipeListener)}.
     */
    public interface ISwipeListener {

        /**
         * Gets called when any item is clicked
         * 
         * @param x coordinate of the click
         * @param y coordinate of the click
         */
        void onItemClick(float x, float y);

        /**
         * Gets called when any item is long-clicked
         */
        void onItemLongClick();

        /**
         * Gets called when the right action is triggered by a tap or a swipe
         */
        void onRightActionTriggered();

        /**
         * Gets called when the left action is triggered by a tap or a swipe
         */
        void onLeftActionTriggered();

        /**
         * Gets called on {@link MotionEvent#ACTION_DOWN}
         */
        void onItemDown();

        /**
         * @return the swipe layout that is currently half opened, if any
         * */
        @Nullable
        SwipeLayout getHalfOpenSwipe();

        /**
         * Gets called when swipe gets half opened (Either left or right button is visible)
         * 
         * @param source the item which is open just now as a result of user swipe
         */
        void onSwipeHalfOpened(@Nullable SwipeLayout source);

        /**
         * Gets called when user swipes the swipe layout
         */
        void onSwipeStarted();

        /**
         * Gets called when user stops swiping the swipe layout (Key up)
         */
        void onSwipeEnded();
    }

    /**
     * Used by {@link SwipeLayout#showLeftPeekAnimation(IPeekSwipeListener,
     * int, int, int)} to notify when the peek animation ends.
     */
    public interface IPeekSwipeListener {

        /**
         * Callback when peek animation ends.
         */
        void onPeekEnded();
    }

    /**
     * Class containing a View and hit slop. See
     * {@link SwipeLayout#addClickView(com.yahoo.widget.SwipeLayout.ClickView)}
     * to provide event hook when the view is tapped. This is needed because
     * certain actions are captured in {@link com.yahoo.widget.SwipeLayout}.
     */
    public static class ClickView {
        View view;
        int hitSlop;

        /**
         * Constructs a ClickView for a particular view
         *
         * @param view to be clicked
         * @param hitSlop of the area
         */
        public ClickView(View view, int hitSlop) {
            this.view = view;
            this.hitSlop = hitSlop;
        }
    }

    /**
     * Interface to forward any click event (either in the content view or any inside view specified by
     * {@link ClickView})
     */
    private ISwipeListener swipeListener;
    /**
     * Used to detect tap/long-tap
     */
    private GestureDetector gestureDetector;
    /**
     * Used to animate the ripple drawable
     */
    private RippleDrawable rippleDrawable;

    /**
     * Detect horizontal swipe gesture
     */
    private ViewDragHelper dragHelper;
    /**
     * Store current velocity
     */
    private VelocityTracker velocityTracker;

    /**
     * Threshold to half open the left button
     */
    private int leftOpenThreshold;
    /**
     * Threshold to half open the right button
     */
    private int rightOpenThreshold;
    /**
     * Extra distance beyond half the left button width before the left action is triggered
     */
    private int leftExtraThreshold;
    /**
     * Extra distance beyond half the right button width before the right action is triggered
     */
    private int rightExtraThreshold;
    /**
     * Threshold for auto opening when swipe velocity is higher than this
     */
    private int actionVelocityThreshold;
    /**
     * Threshold for auto snapping when swipe velocity is higher than this
     */
    private int snapVelocityThreshold;
    /**
     * Below this velocity a closed view stays in place
     */
    private int stickinessVelocityThreshold;
    /**
     * Threshold for angle calculation
     */
    private int minDistanceForAngle;

    /**
     * Contains the left button and right button
     */
    private ViewGroup buttonContainer;
    /**
     * Moving content to reveal action buttons
     */
    private View contentView;

    /**
     * Used as touch point
     */
    private PointF touchDownPoint = new PointF();

    /**
     * Set to <code>true</code> when the content should slide back after moving off-screen
     */
    private boolean snapBackPending = false;
    /**
     * Set to <code>true</code> when user starts swiping. Cleared when user leaves.
     */
    private boolean swipeStarted = false;
    /**
     * Set to <code>true</code> when hide animation completes.
     */
    private boolean buttonsHidden = true;
    /**
     * Set to <code>false</code> to prevent left swipe
     */
    private boolean leftSwipeEnabled = true;
    /**
     * Set to <code>false</code> to prevent right swipe
     */
    private boolean rightSwipeEnabled = true;
    /**
     * Set to <code>true</code> to dispatch {@link com.yahoo.widget.SwipeLayout.ISwipeListener#onItemLongClick()}
     * when item is long clicked
     */
    private boolean longPressEnabled = true;
    /**
     * Set to <code>true</code> to dispatch {@link com.yahoo.widget.SwipeLayout.ISwipeListener#onItemClick(float,
     * float)} and open swipe item when item is tapped
     */
    private boolean tapEnabled = true;

    /**
     * Left action button
     */
    private ViewGroup leftButton;
    private TextView leftButtonText;
    /**
     * If set to <code>true</code>, left swipe will snap back
     */
    private boolean leftSwipeSnapback;

    /**
     * Right action button
     */
    private ViewGroup rightButton;
    private TextView rightButtonText;
    /**
     * If set to <code>true</code>, right swipe will snap back
     */
    private boolean rightSwipeSnapback;

    private Set<ClickView> clickViews;

    public SwipeLayout(Context context) {
        super(context);
        // Button views, click views, thresholds and attributes are only set up by the two-argument
        // constructor. This constructor therefore refuses to build a half-initialised layout.
        throw new UnsupportedOperationException("Cannot instantiate this view with just a context.");
    }

    /**
     * Adds a clickable view with specified hit slop to be detected when the SwipeLayout is tapped. This is required
     * because this layout intercepts all touch events, so clicks are not passed through. For example:
     * <br>
     * {@code
     * <com.yahoo.widget.SwipeLayout>
     *     ...
     *     <Relativelayout ...>
     *         ...
     *         <Button android:id="@+id/my_button" ... />
     *         ...
     *     </Relativelayout>
     *     ...
     * </com.yahoo.widget.SwipeLayout>
     * } <br>
     * then call: <br>
     * {@code SwipeLayout.ClickView clickView = new SwipeLayout.ClickView((Button)findViewById(R.id.my_button), 100);
     * swipeLayout.addClickView(clickView);}
     * <br>
     * 
     * @param clickView click target with hit slop
     */
    public void addClickView(ClickView clickView) {
        // ClickView keeps identity equality, so two ClickView objects for the same view are both
        // stored and both checked.
        clickViews.add(clickView);
    }

    /**
     * Hides the slide buttons
     */
    public void close() {
        slideTo(0);
    }

    @Override
    public void computeScroll() {
        // Keeps stepping the settle animation each frame until ViewDragHelper reports it has
        // finished. Only then is a pending snap-back started, and only when no snap-back remains
        // are the buttons hidden.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (snapBackPending) {
            snapBackPending = false;
            slideTo(0);
        } else {
            // Buttons are hidden only after a slide has run (slideTo clears buttonsHidden) and the
            // content has come back to 0.
            if (!buttonsHidden && !isOpen()) {
                buttonsHidden = true;
                if (buttonContainer.getVisibility() != View.GONE) {
                    buttonContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Enables left button text to be read out by accessibility
     * @param enable accessibility
     */
    public void enableLeftButtonTextForAccessibility(boolean enable) {
        leftButtonText.setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Enables right button text to be read out by accessibility
     * @param enable accessibility
     */
    public void enableRightButtonTextForAccessibility(boolean enable) {
        rightButtonText.setImportantForAccessibility(enable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || SwipeLayout.class != o.getClass()) {
            return false;
        }

        SwipeLayout that = (SwipeLayout) o;

        if (leftSwipeSnapback != that.leftSwipeSnapback) {
            return false;
        }
        if (rightSwipeSnapback != that.rightSwipeSnapback) {
            return false;
        }
        if (snapBackPending != that.snapBackPending) {
            return false;
        }
        if (swipeStarted != that.swipeStarted) {
            return false;
        }
        if (buttonsHidden != that.buttonsHidden) {
            return false;
        }
        if (leftSwipeEnabled != that.leftSwipeEnabled) {
            return false;
        }
        if (rightSwipeEnabled != that.rightSwipeEnabled) {
            return false;
        }
        // Equality rests on sharing the same child views, drag helper and tracker instances plus
        // equal flag values.
        if (contentView != null ? !contentView.equals(that.contentView) : that.contentView != null) {
            return false;
        }
        if (buttonContainer != null ? !buttonContainer.equals(that.buttonContainer) : that.buttonContainer != null) {
            return false;
        }
        if (dragHelper != null ? !dragHelper.equals(that.dragHelper) : that.dragHelper != null) {
            return false;
        }
        if (velocityTracker != null ? !velocityTracker.equals(that.velocityTracker) : that.velocityTracker != null) {
            return false;
        }
        if (leftButton != null ? !leftButton.equals(that.leftButton) : that.leftButton != null) {
            return false;
        }
        return rightButton != null ? rightButton.equals(that.rightButton) : that.rightButton == null;

    }

    /**
     * @return the state of the layout as defined in {@link androidx.customview.widget.ViewDragHelper}
     */
    public int getState() {
        return dragHelper.getViewDragState();
    }

    @Override
    public int hashCode() {
        // The hash changes whenever a flag or the tracker changes. A layout stored in a hash-based
        // collection must not change these while it is stored.
        int result = contentView != null ? contentView.hashCode() : 0;
        result = 31 * result + (buttonContainer != null ? buttonContainer.hashCode() : 0);
        result = 31 * result + (dragHelper != null ? dragHelper.hashCode() : 0);
        result = 31 * result + (velocityTracker != null ? velocityTracker.hashCode() : 0);
        result = 31 * result + (leftButton != null ? leftButton.hashCode() : 0);
        result = 31 * result + (leftSwipeSnapback ? 1 : 0);
        result = 31 * result + (rightButton != null ? rightButton.hashCode() : 0);
        result = 31 * result + (leftSwipeSnapback ? 1 : 0);
        result = 31 * result + (rightButton != null ? rightButton.hashCode() : 0);
        result = 31 * result + (rightSwipeSnapback ? 1 : 0);
        result = 31 * result + (snapBackPending ? 1 : 0);
        result = 31 * result + (swipeStarted ? 1 : 0);
        result = 31 * result + (buttonsHidden ? 1 : 0);
        result = 31 * result + (leftSwipeEnabled ? 1 : 0);
        result = 31 * result + (rightSwipeEnabled ? 1 : 0);
        return result;
    }

    /**
     * @return <code>true</code> if either left or right button is visible
     */
    public boolean isOpen() {
        // Open means the content's left edge is anywhere other than 0, which includes positions
        // mid-animation.
        return contentView.getLeft() != 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rippleDrawable = contentView.getBackground() instanceof RippleDrawable ? (RippleDrawable) contentView
                    .getBackground() : null;
        }

        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        }

        // Buttons start hidden on each attach. They become visible on the first move event or when
        // a peek animation starts.
        buttonContainer.setVisibility(GONE);
        // A fresh drag helper is created on every attach. Slides and drag state from an earlier
        // attachment do not carry over.
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // the button container is child 0, the single XML child is child 1
        if (getChildCount() != 2) {
            throw new IllegalStateException("You can only add one child to this view via XML.");
        }

        // Index 1, because the constructor already placed the button container at index 0 before
        // the XML child was added.
        contentView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        repositionButtons();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // limit the height to the content view's height
        if (contentView.getMeasuredHeight() > 0) {
            // A second measure pass caps the height at the content's measured height. A
            // MATCH_PARENT button container therefore cannot make a 72px row taller than 72px. The
            // cap is skipped while the content measures 0.
            int newHeightSpec = MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(), MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, newHeightSpec);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The gesture detector sees every event, so taps and long presses still work when both
        // swipe directions are disabled.
        gestureDetector.onTouchEvent(event);

        if (leftSwipeEnabled || rightSwipeEnabled) {
            int action = MotionEventCompat.getActionMasked(event);
            int index = MotionEventCompat.getActionIndex(event);
            int id = MotionEventCompat.getPointerId(event, index);
            // Only down events, or pointers the drag helper already tracks, are fed to it and to
            // the velocity tracker. Moves from pointers it never saw are kept away from it.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                    || dragHelper.isPointerDown(id)) {
                dragHelper.processTouchEvent(event);
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }

                velocityTracker.addMovement(event);
                // Velocity in pixels per second
                velocityTracker.computeCurrentVelocity(1000);
            }
        }

        // The action is read unmasked. Pointer down and up events with a non-zero index fall
        // through to the final return true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint.set(event.getX(), event.getY());
                // Returning true on down is what makes the rest of the gesture arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Show the buttons once the user moves
                if (buttonContainer.getVisibility() != View.VISIBLE) {
                    buttonContainer.setVisibility(View.VISIBLE);
                }

                // Check the angle of the swipe to determine if it a vertical scrolling, Only pass the event
                // when it's less than threshold. This determines if we are swiping horizontally.
                float xDiff = Math.abs(event.getX() - touchDownPoint.x);
                float yDiff = Math.abs(event.getY() - touchDownPoint.y);
                float distance = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
                // Only calculate angle when distance is long enough for accurate calculation
                if (distance >= minDistanceForAngle
                        && (float) Math.toDegrees((float) Math.atan2(yDiff, xDiff)) < 30) {
                    // Once user start swiping horizontally, make sure
                    // parent view does not get in the way of touch events
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    if (!swipeStarted && swipeListener != null) {
                        swipeListener.onSwipeStarted();
                    }
                    swipeStarted = true;
                    break;
                }
                // Reached for moves that are too short or too steep, so the event is reported
                // unhandled.
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Conclude the horizontal swipe, return parent view
                // touch interception to its original
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                if (velocityTracker != null) {
                    // The tracker is released at the end of each gesture and obtained again lazily
                    // on the next down.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return false;
        }

        return true;
    }

    /**
     * When not set, user selection of items is not communicated
     */
    public void removeSwipeListener() {
        swipeListener = null;
    }

    public void setLeftButtonBackgroundDrawable(Drawable drawable) {
        leftButton.setBackground(drawable);
    }

    public void setLeftButtonDrawable(Drawable drawable) {
        leftButtonText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setLeftButtonText(String text) {
        leftButtonText.setText(text);
    }

    /**
     * Disables/enables left swipe
     * 
     * @param enabled <code>false</code> to disable left swipe
     */
    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setLeftSwipeSnapback(boolean shouldSnapBack) {
        leftSwipeSnapback = shouldSnapBack;
    }

    /**
     * Disables/enables long press
     * 
     * @param enabled if false, long press won't dispatch {@link com.yahoo.widget.SwipeLayout.ISwipeListener#onItemLongClick()}
     * */
    public void setLongPressEnabled(boolean enabled) {
        longPressEnabled = enabled;
    }

    public void setRightButtonBackgroundDrawable(Drawable drawable) {
        rightButton.setBackground(drawable);
    }

    public void setRightButtonDrawable(Drawable drawable) {
        rightButtonText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setRightButtonText(String text) {
        rightButtonText.setText(text);
    }

    /**
     * Disables/enables right swipe
     * 
     * @param enabled <code>false</code> to disable right swipe
     */
    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public void setRightSwipeSnapback(boolean shouldSnapBack) {
        rightSwipeSnapback = shouldSnapBack;
    }

    /**
     * Disables/enables swipe
     * 
     * @param enabled <code>false</code> to disable swipe
     */
    public void setSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
        rightSwipeEnabled = enabled;
    }

    /**
     * @param swipeListener Delegate to handle swipe and click events
     */
    public void setSwipeListener(ISwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * Disables/enables tap
     * 
     * @param enabled if false, tap won't dispatch {@link com.yahoo.widget.SwipeLayout.ISwipeListener#onItemClick(float, float)}
     * */
    public void setTapEnabled(boolean enabled) {
        this.tapEnabled = enabled;
    }

    /**
     * Peeking gives visibility to swipe buttons to indicate this item is swipeable.
     * 
     * @param peekSwipeListener listener to be notified when peeking ends
     * @param distance the distance the peek slides before bouncing back
     * @param delay the number of milliseconds before sliding back
     * @param duration the number of milliseconds after sliding back before the listener is notified
     */
    public void showLeftPeekAnimation(@Nullable final IPeekSwipeListener peekSwipeListener,
            @IntRange(from = 0) final int distance, @IntRange(from = 0) int delay,
            @IntRange(from = 0) final int duration) {
        if (buttonContainer.getVisibility() != View.VISIBLE) {
            buttonContainer.setVisibility(View.VISIBLE);
        }
        // A positive offset moves the content right, uncovering the left button. After delay ms it
        // slides back, and the listener is called duration ms after that.
        slideTo(distance);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                slideTo(0);
                // notify the end of the animation cycle
                if (peekSwipeListener != null) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            peekSwipeListener.onPeekEnded();
                        }
                    }, duration);
                }
            }
        }, delay);
    }

    /**
     * Peeking gives visibility to swipe buttons to indicate this item is swipeable.
     *
     * @param peekSwipeListener listener to be notified when peeking ends
     * @param distance the distance the peek slides before bouncing back
     * @param delay the number of milliseconds before sliding back
     * @param duration the number of milliseconds after sliding back before the listener is notified
     */
    public void showRightPeekAnimation(@Nullable final IPeekSwipeListener peekSwipeListener,
            @IntRange(from = 0) final int distance, @IntRange(from = 0) int delay,
            @IntRange(from = 0) final int duration) {
        if (buttonContainer.getVisibility() != View.VISIBLE) {
            buttonContainer.setVisibility(View.VISIBLE);
        }
        // A negative offset moves the content left, uncovering the right button.
        slideTo(-distance);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                slideTo(0);
                // notify the end of the animation cycle
                if (peekSwipeListener != null) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            peekSwipeListener.onPeekEnded();
                        }
                    }, duration);
                }
            }
        }, delay);
    }

    /**
     * Peeking gives visibility to swipe buttons to indicate this item is more can be revealed in that direction. Note
     * that this animation does not notify end of animation cycle.
     *
     * @param delay the number of milliseconds before sliding to the other side
     * @param leftFirst if <code>true</code>, then show left button first
     */
    public void showRightThenLeftPeekAnimation(@IntRange(from = 0) int delay, final boolean leftFirst) {
        if (buttonContainer.getVisibility() != View.VISIBLE) {
            buttonContainer.setVisibility(View.VISIBLE);
        }

        final int direction = leftFirst ? -1 : 1;
        post(new Runnable() {
            @Override
            public void run() {
                // With leftFirst the direction is -1, so the first slide moves right by a third of
                // the left button and reveals it. The second slide, after the delay, moves left by
                // half and reveals the right button. With a 300px button that is +100 then -150.
                // Both sides use the left button's width, and if it is still 0 both slides target
                // 0.
                slideTo(-leftButton.getWidth() / 3 * direction);
            }
        });

        postDelayed(new Runnable() {
            @Override
            public void run() {
                slideTo(leftButton.getWidth() / 2 * direction);
            }
        }, delay);
    }

    /**
     * Forces the ripple animation to start instantly at the given point.
     */
    @TargetApi(21)
    public void showRippleEffect(float x, float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && contentView != null) {
            rippleDrawable = contentView.getBackground() instanceof RippleDrawable ? (RippleDrawable) contentView
                    .getBackground() : null;
            if (rippleDrawable != null) {
                contentView.drawableHotspotChanged(x, y);
                // Pressing the content's ripple at the hotspot and clearing the state 100ms later
                // plays one ripple.
                rippleDrawable.setState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed });
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rippleDrawable.setState(new int[] {});
                    }
                }, 100);
            }
        }
    }

    /**
     * Lays out the button container around the content view
     */
    private void repositionButtons() {
        // The container reaches one left-button width beyond the content's left edge and one
        // right-button width beyond its right edge. With content at 0..1080, a 200px left button
        // and a 250px right button, it spans -200..1330.
        int left = contentView.getLeft() - leftButton.getWidth();
        int top = contentView.getTop();
        int right = contentView.getRight() + rightButton.getWidth();
        int bottom = contentView.getBottom();
        buttonContainer.layout(left, top, right, bottom);
    }

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Either the content or the button container can be grabbed, and dragging either one
            // moves both.
            return child == contentView || child == buttonContainer;
        }

        /**
         * Constrains the horizontal position of the dragged view.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // A content view resting at 0 stays put until the horizontal speed from this layout's
            // own tracker reaches stickinessVelocityThreshold. This stops slow finger drift from
            // nudging a closed item open. The check only applies while the dragged child's left
            // edge is exactly 0.
            if (child.getLeft() == 0 && velocityTracker != null) {
                if (Math.abs(velocityTracker.getXVelocity()) < stickinessVelocityThreshold) {
                    return 0;
                }
            }

            int leftBound = 0;
            int rightBound = 0;

            if (child == contentView) {
                // With a content width of 1080 and both sides enabled, the content may travel
                // anywhere in [-1080, 1080]. A disabled side clamps that direction to 0.
                leftBound = leftSwipeEnabled ? contentView.getWidth() : 0;
                rightBound = rightSwipeEnabled ? -contentView.getWidth() : 0;
            } else if (child == buttonContainer) {
                leftBound = leftSwipeEnabled ? 0 : -leftButton.getWidth();
                // The container's left edge sits one left-button width left of the content. With a
                // 200px left button, the container may move within [-400, 0], which keeps the
                // content within [-200, 200]. A disabled side pins that bound so no movement is
                // allowed that way.
                rightBound = rightSwipeEnabled ? -leftButton.getWidth() * 2 : -leftButton.getWidth();
            }

            if (left > leftBound) {
                return leftBound;
            } else if (left < rightBound) {
                return rightBound;
            }

            return left;
        }

        /**
         * Repositions the buttons as the content view is getting dragged.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);

            // Sync the location of the content view as the buttons slide
            if (changedView == buttonContainer) {
                int contentViewWidth = contentView.getWidth();
                // setLeft alone would stretch or shrink the content, so the width is captured
                // first and setRight restores it. The content then stays one left-button width
                // right of the container.
                contentView.setLeft(buttonContainer.getLeft() + leftButton.getWidth());
                contentView.setRight(contentView.getLeft() + contentViewWidth);
            }

            // Adjust the position of the buttons
            repositionButtons();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat both views as horizontally draggable.
            return contentView.getWidth();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

            if (swipeStarted && swipeListener != null) {
                swipeListener.onSwipeEnded();
            }
            swipeStarted = false;

            // With xvel >= 0, the content must be at least leftOpenThreshold from 0 to count as a
            // left swipe. For example, with a 300px left button and a 50px extra threshold, a slow
            // release at or below 200px half-opens to 150px. A release beyond 200px, or faster
            // than actionVelocityThreshold, triggers the left action.
            if (contentView.getLeft() >= leftOpenThreshold && xvel >= 0) {
                if (contentView.getLeft() <= leftButton.getWidth() / 2 + leftExtraThreshold
                        && xvel <= actionVelocityThreshold) {
                    // Half open to show the left button
                    slideTo(leftButton.getWidth() / 2);
                    if (swipeListener != null) {
                        swipeListener.onSwipeHalfOpened(SwipeLayout.this);
                    }
                } else {
                    if (leftSwipeSnapback) {
                        if (xvel > snapVelocityThreshold) {
                            // The content first settles fully off-screen. computeScroll sees this
                            // flag once that settle finishes and slides the content back to 0.
                            snapBackPending = true;
                            slideTo(contentView.getWidth()); // move off-screen
                        } else {
                            slideTo(0); // move back on-screen
                        }
                    } else {
                        // Fully open; the left button will remain on screen
                        slideTo(contentView.getWidth());
                    }

                    if (swipeListener != null) {
                        swipeListener.onLeftActionTriggered();
                    }
                }
            } else if (contentView.getLeft() >= 0 && xvel < 0) {
                slideTo(0);
                if (swipeListener != null) {
                    swipeListener.onSwipeHalfOpened(null);
                }
            } else if (contentView.getLeft() < -rightOpenThreshold && xvel <= 0) {
                if (contentView.getLeft() >= -rightButton.getWidth() / 2 - rightExtraThreshold
                        && Math.abs(xvel) <= actionVelocityThreshold) {
                    // Half open to show the right button
                    slideTo(-rightButton.getWidth() / 2);
                    if (swipeListener != null) {
                        swipeListener.onSwipeHalfOpened(SwipeLayout.this);
                    }
                } else {
                    if (rightSwipeSnapback) {
                        if (Math.abs(xvel) > snapVelocityThreshold) {
                            snapBackPending = true;
                            slideTo(-contentView.getWidth());
                        } else {
                            slideTo(0);
                        }
                    } else {
                        // Fully open; the right button will remain on screen
                        slideTo(-contentView.getWidth());
                    }

                    if (swipeListener != null) {
                        swipeListener.onRightActionTriggered();
                    }
                }
            } else {
                // Otherwise close
                slideTo(0);
                if (swipeListener != null) {
                    swipeListener.onSwipeHalfOpened(null);
                }
            }
        }

    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Close any other item that is half opened
            if (swipeListener != null) {
                SwipeLayout otherList = swipeListener.getHalfOpenSwipe();
                // Tapping down on any item closes another item the listener reports as half open.
                // equals keeps this layout itself from being closed.
                if (otherList != null && !otherList.equals(SwipeLayout.this)) {
                    otherList.slideTo(0);
                }

                swipeListener.onItemDown();
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (swipeListener != null && longPressEnabled) {
                showRippleEffect(e.getX(), e.getY());
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // The long-click callback is delayed by 150ms, after the ripple and the haptic
                // feedback have started.
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeListener.onItemLongClick();
                    }
                }, 150);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (swipeListener != null && tapEnabled) {
                // A tap left of the content's left edge lands on the revealed left button. A tap
                // at or past its right edge lands on the right button.
                if (e.getX() < contentView.getLeft()) {
                    if (leftSwipeSnapback) {
                        slideTo(0);
                    } else {
                        slideTo(contentView.getWidth());
                    }
                    swipeListener.onLeftActionTriggered();
                } else if (e.getX() >= contentView.getRight()) {
                    if (rightSwipeSnapback) {
                        slideTo(0);
                    } else {
                        slideTo(-contentView.getWidth());
                    }
                    swipeListener.onRightActionTriggered();
                } else if (!isOpen()) {
                    // The set has no fixed order. When hit areas overlap, which view is clicked is
                    // not defined, and only the first match is clicked.
                    for (ClickView clickView : clickViews) {
                        if (clickView.view.isEnabled()
                                && clickView.view.getVisibility() == View.VISIBLE
                                && isPointInView(clickView.view, clickView.hitSlop, (int) e.getX(), (int) e.getY())) {
                            clickView.view.performClick();
                            return true;
                        }
                    }
                    showRippleEffect(e.getX(), e.getY());
                    swipeListener.onItemClick(e.getX(), e.getY());
                }
            }
            return false;
        }
    };

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickViews = new HashSet<>();
        initDimensions();
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        int defaultTextColor = getResources().getColor(android.R.color.primary_text_light);
        float defaultTextSize = getResources()
                .getDimension(R.dimen.fuji_swipelayout_button_text_size_default);

        String leftText;
        Drawable leftBackground;
        Drawable leftIcon;
        int leftTextColor;
        float leftTextSize;
        String rightText;
        Drawable rightBackground;
        Drawable rightIcon;
        int rightTextColor;
        float rightTextSize;

        // With no default style attribute or resource, values come only from the XML attributes
        // and the theme. Anything missing falls back to the defaults given in each getter.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SwipeLayout, 0, 0);
        try {
            // Left button
            leftSwipeEnabled = a.getBoolean(R.styleable.SwipeLayout_left_swipe_enabled, true);
            leftSwipeSnapback = a.getBoolean(R.styleable.SwipeLayout_left_doesSwipeSnapback, false);
            leftText = a.getString(R.styleable.SwipeLayout_left_buttonText);
            leftBackground = a.getDrawable(R.styleable.SwipeLayout_left_buttonBackground);
            leftIcon = a.getDrawable(R.styleable.SwipeLayout_left_buttonIcon);
            leftTextColor = a.getColor(R.styleable.SwipeLayout_left_buttonText_color, defaultTextColor);

            // Right button
            rightSwipeEnabled = a.getBoolean(R.styleable.SwipeLayout_right_swipe_enabled, true);
            rightSwipeSnapback = a.getBoolean(R.styleable.SwipeLayout_right_doesSwipeSnapback, false);
            rightText = a.getString(R.styleable.SwipeLayout_right_buttonText);
            rightBackground = a.getDrawable(R.styleable.SwipeLayout_right_buttonBackground);
            rightIcon = a.getDrawable(R.styleable.SwipeLayout_right_buttonIcon);
            rightTextColor = a.getColor(R.styleable.SwipeLayout_right_buttonText_color, defaultTextColor);
            rightTextSize = a.getDimension(R.styleable.SwipeLayout_right_buttonText_size, defaultTextSize);

            leftTextSize = a.getDimension(R.styleable.SwipeLayout_left_buttonText_size, defaultTextSize);
        } finally {
            // The typed array is recycled even if reading an attribute throws.
            a.recycle();
        }

        // Inflating the buttonContainer
        buttonContainer = new FrameLayout(getContext());
        buttonContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Left Button
        LayoutInflater.from(getContext()).inflate(R.layout.template_swipe_button_left, buttonContainer);

        leftButton = buttonContainer.findViewById(R.id.left_button);
        leftButton.setBackground(leftBackground);

        leftButtonText = buttonContainer.findViewById(R.id.left_button_text);
        // A missing text attribute shows as empty text.
        leftButtonText.setText(leftText != null ? leftText : "");
        leftButtonText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
        leftButtonText.setTextColor(leftTextColor);

        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // getDimension returns pixels while setTextSize(float) takes sp, so dividing by
        // scaledDensity converts back. For example, 14sp at a scaledDensity of 3 is 42px, which
        // becomes 14 again.
        leftButtonText.setTextSize(leftTextSize / scaledDensity);

        // Right Button
        LayoutInflater.from(getContext()).inflate(R.layout.template_swipe_button_right, buttonContainer);

        rightButton = buttonContainer.findViewById(R.id.right_button);
        rightButton.setBackground(rightBackground);

        rightButtonText = buttonContainer.findViewById(R.id.right_button_text);
        // A missing text attribute shows as empty text.
        rightButtonText.setText(rightText != null ? rightText : "");
        rightButtonText.setCompoundDrawablesWithIntrinsicBounds(rightIcon, null, null, null);
        rightButtonText.setTextColor(rightTextColor);

        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        rightButtonText.setTextSize(rightTextSize / scaledDensity);

        // The container is inserted at index 0 so it draws beneath the content. onFinishInflate
        // relies on this because the XML child is added after it and lands at index 1.
        addView(buttonContainer, 0);
    }

    /**
     * Slides the content view to specified left offset
     * 
     * @param distance the distance to slide
     */
    private void slideTo(int distance) {
        // Before attach there is no drag helper, so slides requested earlier are dropped.
        // buttonsHidden is cleared only when the helper actually starts a settle. It is left
        // untouched when the content is already at the target.
        if (dragHelper != null) {
            if (dragHelper.smoothSlideViewTo(contentView, distance, 0)) {
                buttonsHidden = false;
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    private void initDimensions() {
        Resources resources = getResources();
        // Pixel sizes round while pixel offsets truncate. The velocity thresholds are read as
        // dimensions but compared against pixels per second.
        leftOpenThreshold = resources.getDimensionPixelSize(R.dimen.left_open_threshold);
        rightOpenThreshold = resources.getDimensionPixelSize(R.dimen.right_open_threshold);
        leftExtraThreshold = resources.getDimensionPixelSize(R.dimen.left_extra_threshold);
        rightExtraThreshold = resources.getDimensionPixelSize(R.dimen.right_extra_threshold);
        actionVelocityThreshold = resources.getDimensionPixelOffset(R.dimen.action_velocity_threshold);
        snapVelocityThreshold = resources.getDimensionPixelOffset(R.dimen.snap_velocity_threshold);
        stickinessVelocityThreshold = resources.getDimensionPixelOffset(R.dimen.stickiness_velocity_threshold);
        minDistanceForAngle = resources.getDimensionPixelOffset(R.dimen.min_distance_for_angle_calculation);
    }

    /**
     * Checks whether the point lies in the view's hit rect, relative to this layout and grown by the hit slop
     */
    private boolean isPointInView(View view, int hitSlop, int x, int y) {
        Rect viewRect = new Rect();
        Rect tmpRect = new Rect();
        view.getHitRect(viewRect);

        View itemView = view;
        // Adds each ancestor's offset until reaching this layout, turning the view's rect into
        // this layout's coordinates. For example, a rect of (10,10,50,50) inside a parent at
        // (100,20) becomes (110,30,150,70). A slop of 8 then grows it to (102,22,158,78).
        while (itemView.getParent() != null && itemView.getParent() != this) {
            itemView = (View) itemView.getParent();
            itemView.getHitRect(tmpRect);
            viewRect.top += tmpRect.top;
            viewRect.left += tmpRect.left;
            viewRect.bottom += tmpRect.top;
            viewRect.right += tmpRect.left;
        }

        viewRect.top -= hitSlop;
        viewRect.left -= hitSlop;
        viewRect.bottom += hitSlop;
        viewRect.right += hitSlop;

        return viewRect.contains(x, y);
    }

    /**
     * Intercepts all touch events so that they are handled by this layout.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims every touch event, so children inside the content never receive touches
        // themselves. Taps on inner views reach them only through addClickView and onSingleTapUp.
        return true;
    }
}
