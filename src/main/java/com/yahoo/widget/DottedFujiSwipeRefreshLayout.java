/*
 * Swipe-to-refresh layout whose progress circle shows a DottedFujiProgressBarDrawable:
 * createProgressView installs it with an animation listener, the spinner starts when the circle's
 * animation ends while refreshing, and reset stops it. While dragging, the circle is also rotated
 * by the overscroll amount.
 */
package com.yahoo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import androidx.annotation.NonNull;

public class DottedFujiSwipeRefreshLayout extends FujiSwipeRefreshLayout {

    public DottedFujiSwipeRefreshLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DottedFujiSwipeRefreshLayout(Context context) {
        super(context);
    }

    @Override
    protected void createProgressView() {
        super.createProgressView();
        super.setCircleImageView(new DottedFujiProgressBarDrawable(getContext()));
        setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimationEnd(Animation animation) {
                if (isRefreshing()) {

                    getCircleView().getDrawable().setAlpha(255);
                    // The cast throws ClassCastException if the circle holds any other drawable
                    // type.
                    DottedFujiProgressBarDrawable swipeProgress = ((DottedFujiProgressBarDrawable) getCircleView().getDrawable());
                    swipeProgress.start();

                    // Notify the listener only when the refresh was started with notification requested.
                    if (mNotify) {
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    mCurrentTargetOffsetTop = getCircleView().getTop();
                } else {
                    reset();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    @NonNull
    protected CircleImageView getCircleView() {
        return super.getCircleView();
    }

    @Override
    protected void moveSpinner(float overscrollTop) {
        super.moveSpinner(overscrollTop);
        // setRotation takes degrees, so each unit of overscrollTop turns the circle by one degree.
        getCircleView().setRotation(overscrollTop);
    }

    @Override
    protected void reset() {
        // The parent reset runs first, then the spinner is stopped; that stop is posted to the
        // main looper and runs later.
        super.reset();
        ((DottedFujiProgressBarDrawable) getCircleView().getDrawable()).stop();
    }
}
