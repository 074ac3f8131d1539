package com.yahoo.widget;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

/**
 * Evaluator for Rect values that can reuse a given Rect for its results.
 */
public class CompatRectEvaluator implements TypeEvaluator<Rect> {

    /**
     * When set, evaluate returns this same instance on every call, so a caller that keeps a result
     * must copy it before the next frame.
     */
    private Rect reusableRect;

    public CompatRectEvaluator() {
    }

    public CompatRectEvaluator(final Rect objectPool) {
        this.reusableRect = objectPool;
    }

    /**
     * This function returns the result of linearly interpolating the start and end Rect values,
     * given the fraction parameter. The calculation is a simple parametric calculation:
     * result = x0 + t * (x1 - x0), where x0 is startValue, x1 is endValue,
     * and t is the fraction.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start Rect
     * @param endValue   The end Rect
     * @return A linear interpolation between the start and end values, given the
     * fraction parameter.
     */
    @Override
    public Rect evaluate(float fraction, final Rect startValue, final Rect endValue) {

        // Calculate the new values based on the fraction
        final int left = startValue.left + (int) ((endValue.left - startValue.left) * fraction);
        // Each edge is truncated toward zero: left going from 0 to 10 at fraction 0.55 gives 5.
        // Fractions outside 0..1 extrapolate.
        final int top = startValue.top + (int) ((endValue.top - startValue.top) * fraction);
        final int right = startValue.right + (int) ((endValue.right - startValue.right) * fraction);
        final int bottom = startValue.bottom + (int) ((endValue.bottom - startValue.bottom) * fraction);

        if (reusableRect == null) {
            return new Rect(left, top, right, bottom);
        } else {
            reusableRect.set(left, top, right, bottom);
            return reusableRect;
        }

    }
}
