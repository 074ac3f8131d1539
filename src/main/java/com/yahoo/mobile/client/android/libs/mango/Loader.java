/*
 * Image view that shows the loader icon and spins it with an endlessly repeating rotation while it
 * is attached and visible. Attaching or becoming visible starts the animator, and detaching or
 * hiding cancels it. A custom interpolator speeds the spin up and slows it down within each turn.
 */
package com.yahoo.mobile.client.android.libs.mango;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.libs.mango.loader.R;

public class Loader extends AppCompatImageView {
    private static final int LOADER_ROTATE_DEGREE = 360; //360 degree
    private static final int LOADER_DURATION = 1000; //1000ms
    /**
     * Created on first start and reused for every later start.
     */
    private ObjectAnimator mAnimator;
    private LoaderInterpolator mLoaderInterpolator = new LoaderInterpolator();

    public Loader(Context context) {
        this(context, null);
    }

    public Loader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Loader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_loader);
        setImageDrawable(drawable);
    }

    private void startAnimation() {
        if (mAnimator == null) {
            // With a single target value, the start angle is read from the view's current rotation
            // when the animator starts.
            mAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, LOADER_ROTATE_DEGREE);
            mAnimator.setDuration(LOADER_DURATION);
            mAnimator.setInterpolator(mLoaderInterpolator);
            // RESTART runs each repeat again from the same start value, so the spin continues
            // until cancelled.
            mAnimator.setRepeatCount(Animation.INFINITE);
            mAnimator.setRepeatMode(ObjectAnimator.RESTART);
        }
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            // cancel leaves the view at whatever angle it had reached.
            mAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before the superclass detaches, so no frame updates run on a detached view.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE and GONE both stop the spin; changedView may be this view or an ancestor whose
        // visibility changed.
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    private static class LoaderInterpolator implements Interpolator {
        private static final double FOUR_PI = Math.PI * 4;

        private static final double VARIABLE = 0.3;
        private static final double ACCELERATION = 0.0238732414637843;

        public LoaderInterpolator() {}

        @Override
        public float getInterpolation(float input) {
            // Adds a sine term to the linear progress. sin(4πx) is zero at x = 0, 0.25, 0.5, 0.75
            // and 1, so the output equals the input there. At x = 0.125 the output is 0.125 plus
            // ACCELERATION, giving two speed-up and slow-down cycles per turn.
            return (float) (input + ACCELERATION * Math.sin(FOUR_PI * input));
        }
    }
}
