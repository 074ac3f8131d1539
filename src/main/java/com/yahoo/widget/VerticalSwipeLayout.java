package com.yahoo.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.yahoo.mobile.client.android.fuji.R;

/**
 * Custom FrameLayout with 2 children defining the button for the bottom (1st)
 * and content layout for the top (2nd) using xml.  This layout provides a swipe
 * interaction for the top content to reveal an action button that exists on the
 * bottom.
 */
public class VerticalSwipeLayout extends FrameLayout {
    public interface IButtonClickListener {
        void onClick();
    }

    private VerticalSwipeRelativeLayout contentLayout;
    private ViewGroup bottomButtonContainer;
    private IButtonClickListener buttonClickListener;
    private ViewDragHelper dragHelper;
    /**
     * Set to false when a slide starts and back to true when computeScroll finds the content at
     * rest at the top. This hides the button only once per slide.
     */
    private boolean bottomHidden = true;
    @Nullable
    private AnimationDrawable buttonIconAnimation;

    /**
     * ViewDragHelper.Callback with appropriate overrides that when dragged, reveals
     * the bottom drawer as well as consume the touch event on the parent
     */
    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Either child may start a drag, but only contentLayout is ever moved by
            // slideContentTo.
            return (child == contentLayout || child == bottomButtonContainer);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx,
                int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
        }

        // distanceFromBottom is how much of the button the content has uncovered. An upward fling
        // snaps open at 40% of the button height, and anything else needs 60%. For a 100 px
        // button, 45 px opens on an upward fling but closes on a slow release.
        @Override
        public void onViewReleased(View releasedChild, float xVel, float yVel) {
            super.onViewReleased(releasedChild, xVel, yVel);
            // velocity negative for up, and positive for down
            final int distanceFromBottom = bottomButtonContainer.getBottom() - contentLayout.getBottom();

            // Releasing while the content is still at rest does nothing.
            if (!isContentShifted()) {
                return;
            }

            // Depending on position and velocity we will animate to top or bottom
            if ((yVel < 0 && distanceFromBottom >= (bottomButtonContainer.getHeight() * 0.4)) ||
                    (yVel >= 0 && distanceFromBottom >= (bottomButtonContainer.getHeight() * 0.6))) {
                slideContentUp();
            } else if ((yVel < 0 && distanceFromBottom < (bottomButtonContainer.getHeight() * 0.4)) ||
                    (yVel >= 0 && distanceFromBottom < (bottomButtonContainer.getHeight() * 0.6))) {
                slideContentBack();
            }
        }

        // Requires the first child of contentLayout to be a WebView; anything else fails this
        // cast. The result is kept in [-buttonHeight, 0]. For a 120 px button, top -200 gives -120
        // and top 30 gives 0.
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int bottomButtonHeight = bottomButtonContainer.getHeight();
            WebView wv = (WebView) contentLayout.getChildAt(0);

            // If the content is shifted, and it is scrolled all the way, and there is
            // yet to be more than the height of the drawer that can be scrolled (this is the case on initial pulldown)
            if (isContentShifted() && wv.getScrollY() < 0 && wv.getScrollY() <
                    bottomButtonContainer.getHeight()) {
                return 0;
            // If the content is not shifted and can still scroll further down,
            // let the default clamping apply
            } else if (!isContentShifted() && wv.getScrollY() + wv.getMeasuredHeight() < wv.getContentHeight() * wv.getScale()) {
                // The base callback returns 0, so the content stays put while the page itself can
                // still scroll.
                return super.clampViewPositionVertical(child, top, dy);
            }

            // This will stay within bounds of the bottom (only one allowed)
            if (top < -bottomButtonHeight) {
                return -bottomButtonHeight;
            }
            // Never allows it to go downwards past its resting position
            if (top > 0) {
                return 0;
            }
            return top;
        }

        // A non-zero range lets the drag helper treat the content as vertically draggable.
        @Override
        public int getViewVerticalDragRange(View child) {
            return contentLayout.getHeight();
        }
    };

    /**
     * Gesture listener that listens for tap gestures
     */
    private GestureDetector.SimpleOnGestureListener tapListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (isContentShifted() && e.getY() > contentLayout.getBottom() &&
                            buttonClickListener != null) {
                        buttonClickListener.onClick();
                    }
                    return false;
                }
            };

    /**
     * A gesture detector listens for tap events
     */
    private GestureDetector gestureDetector;

    public VerticalSwipeLayout(Context context) {
        super(context);

        // The button container is added before any XML children, so it always sits at index 0.
        gestureDetector = new GestureDetector(getContext(), tapListener);

        addBottomButtonLayout();
    }

    public VerticalSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(getContext(), tapListener);

        addBottomButtonLayout();
    }

    /**
     * Keeps settling frames coming until the slide ends. After that, the button is hidden once the
     * content is back at the top.
     */
    @Override
    public void computeScroll() {
        // smooth scrolling
        if(dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (!bottomHidden && !isContentShifted()) {
            // content is back in place, hide the bottom button
            bottomHidden = true;

            if (bottomButtonContainer.getVisibility() != GONE) {
                bottomButtonContainer.setVisibility(GONE);
            }
        }

    }

    @Override
    protected void onAttachedToWindow() {
        // The container from the constructor plus exactly one XML child gives 2. Child 1 must be a
        // VerticalSwipeRelativeLayout. contentLayout and dragHelper stay null until this runs.
        super.onAttachedToWindow();

        // Check to see that there is only a maximum of 2 children allowed
        // to avoid post processing once the view is added
        if (2 != getChildCount()) {
            throw new IllegalStateException("You can only add one child to this view via XML.");
        }

        contentLayout = (VerticalSwipeRelativeLayout) getChildAt(1);
        bottomButtonContainer.setVisibility(GONE);

        // Init the drag helper
        dragHelper = ViewDragHelper.create(this, 1.f, dragCallback);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only down events, or pointers the helper already tracks, are passed to it. A stray move
        // cannot start a drag.
        int action = MotionEventCompat.getActionMasked(ev);

        int pointerId = MotionEventCompat.getPointerId(ev,
                                MotionEventCompat.getActionIndex(ev));

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN ||
                dragHelper.isPointerDown(pointerId)) {

            dragHelper.processTouchEvent(ev);
        }

        // start showing the bottom button once the user moves in anticipation of pulling up the drawer
        if(action == MotionEvent.ACTION_MOVE && bottomButtonContainer.getVisibility() != View.VISIBLE) {
            // The button is revealed on the first move, before any drag has been recognised, so it
            // is ready under the content.
            bottomButtonContainer.setVisibility(View.VISIBLE);

            if (null != buttonIconAnimation) {
                buttonIconAnimation.start();
            }
        }

        // Return true if dragger wants to capture
        return (ViewDragHelper.STATE_DRAGGING == dragHelper.getViewDragState());
    }

    /**
     * Taps on the uncovered button area arrive here. Consuming every event keeps later events of
     * the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // Detect to see if there are any single taps that might be trying to click the button
        gestureDetector.onTouchEvent(ev);
        dragHelper.processTouchEvent(ev);
        // Consume the event to not interfere with children getting unintended events
        return true;
    }

    /**
     * Set the background color of the button area.
     */
    public void setButtonBackgroundColor(@ColorInt int color) {
        bottomButtonContainer.setBackgroundColor(color);
    }

    /**
     * Set the listener for when the button text is clicked
     * @param l IButtonClickListener
     */
    public void setButtonClickListener(IButtonClickListener l) {
        buttonClickListener = l;
    }

    /**
     * Set the icon of the button area.
     * @param resId Drawable id
     */
    public void setButtonIconDrawable(@DrawableRes int resId) {
        // The resource must produce an AnimationDrawable or the cast fails. The animation starts
        // on the next move and stops on slide back.
        ImageView icon = bottomButtonContainer.findViewById(R.id.bottom_button_icon);
        icon.setBackgroundResource(resId);
        buttonIconAnimation = (AnimationDrawable) icon.getBackground();
    }

    /**
     * Sets the button text
     *
     * @param buttonText Button text
     */
    public void setButtonText(@NonNull String buttonText) {
        TextView button = bottomButtonContainer.findViewById(R.id.bottom_button_text);
        button.setText(buttonText);
    }

    /**
     * Set the button text color
     */
    public void setButtonTextColor(@ColorInt int color) {
        TextView button = bottomButtonContainer.findViewById(R.id.bottom_button_text);
        button.setTextColor(color);
    }

    /**
     * Animate content to the desired y offset
     * @param y Offset
     */
    private void slideContentTo(int y) {
        // bottomHidden is cleared only if a slide actually started. A call that does not start one
        // leaves the state unchanged.
        if (dragHelper.smoothSlideViewTo(contentLayout, 0, y)) {
            bottomHidden = false;
            dragHelper.continueSettling(true);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Slide the content back to the top to hide the button layout.
     */
    private void slideContentBack() {
        // The icon animation stops at once, while the content is still sliding back.
        slideContentTo(0);

        if (null != buttonIconAnimation) {
            buttonIconAnimation.stop();
        }
    }

    /**
     * Create new FrameLayout from template xml to contain the bottom button.
     */
    private void addBottomButtonLayout() {
        // The container wraps its content height, and that height is the full reveal distance used
        // by the clamp and by slideContentUp.
        bottomButtonContainer = new FrameLayout(getContext());
        bottomButtonContainer.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        LayoutInflater.from(getContext()).inflate(R.layout.template_swipe_button_bottom,
                        bottomButtonContainer);
        // Set the button layout behind the content
        addView(bottomButtonContainer, 0);
    }

    /**
     * Any non-zero top counts as shifted, including partway through a drag or slide.
     */
    private boolean isContentShifted() {
        return (0 != contentLayout.getTop());
    }

    /**
     * Slide the content to shift upwards to reveal the button layout.
     */
    private void slideContentUp() {
        // Moves the content up by the full button height, exactly the clamp limit.
        slideContentTo(-bottomButtonContainer.getHeight());
    }
}
