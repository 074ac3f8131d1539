/*
 * Draws an indeterminate progress spinner as two stroked arcs half a turn apart, driven by a
 * repeating chain of sweep and rotation animators plus a separate endless spin animator.
 * initialize builds the paint and the animators, and onBoundsChange scales stroke widths and
 * insets the arc rectangle to the bounds. draw reads the shared angle fields and invalidates
 * itself so frames keep coming. start and stop post their work to a main-looper handler, and the
 * chained set's end listener advances the base angles and restarts the chain until stopped is set.
 */
package com.yahoo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;

import com.yahoo.mobile.client.android.fuji.R;

public class FujiProgressDrawable extends Drawable implements Animatable {
    private static final Interpolator linearInterpolator = new LinearInterpolator();
    private static final Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * Largest sweep of each arc and the angle the arcs advance per chained cycle.
     */
    private static final int SWEEP_DEGREES = 160;
    /**
     * Duration in milliseconds of one full 360 degree spin.
     */
    private static final int SYNC_DURATION = 3500;
    private ValueAnimator spinAnimator;
    private Paint paint;
    private RectF arcBounds = new RectF();
    private Handler handler;
    private int maxStrokeWidth, minStrokeWidth;

    private float initialRotation;
    private float sweepAngle;
    private float rotation = 0f;
    private AnimatorSet animatorSet;

    private Resources resources;

    /**
     * The arcs begin 180 degrees apart, and every later change adds the same amount to both, so
     * that gap is kept.
     */
    private float startAngle = -180, offsetAngle = 0;

    /**
     * Reposted by the end listener to restart only the chained set, because the spin animator
     * repeats on its own.
     */
    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            animatorSet.start();
        }
    };

    /**
     * Read by the end listener to decide between restarting the chain and resetting the stroke.
     */
    private boolean stopped;

    public FujiProgressDrawable(Context context, View container) {
        resources = context.getResources();
        handler = new Handler(Looper.getMainLooper());
        initialize();
    }

    @Override
    public void draw(Canvas canvas) {
        // Each arc's angle is the sum of its base angle, the in-cycle rotation and the continuous
        // spin, so all three animators move it at once.
        canvas.drawArc(arcBounds, initialRotation + startAngle + rotation, sweepAngle, false,
                paint);
        canvas.drawArc(arcBounds, initialRotation + rotation + offsetAngle, sweepAngle, false,
                paint);
        // None of the update listeners invalidate, so this self-invalidation is what keeps new
        // animator values reaching the screen.
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    public int getColor() {
        return paint.getColor();
    }

    @Override
    public int getIntrinsicHeight() {
        return resources.getDimensionPixelOffset(R.dimen.fuji_spinner_default_size);
    }

    @Override
    public int getIntrinsicWidth() {
        return resources.getDimensionPixelOffset(R.dimen.fuji_spinner_default_size);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        // Reflects only the chained set, not the spin animator.
        return animatorSet.isRunning();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int width = bounds.width();
        // Stroke widths scale with the width relative to the intrinsic size; for example, a
        // 24px-wide bounds with a 48px intrinsic size halves a 4px stroke to 2px.
        minStrokeWidth =
                (int) (resources.getDimensionPixelOffset(R.dimen.fuji_spinner_min_stroke_width)
                        * (((float) width) / (float) getIntrinsicWidth()));
        maxStrokeWidth =
                (int) (resources.getDimensionPixelOffset(R.dimen.fuji_spinner_max_stroke_width)
                        * (((float) width) / (float) getIntrinsicWidth()));

        // Half the thickest stroke, rounded up, keeps the arc's outer edge inside the bounds; a
        // max stroke of 5 gives an inset of 3.
        int inset = (maxStrokeWidth + 1) / 2;

        arcBounds = new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset,
                bounds.bottom - inset);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setColor(@ColorInt int color) {
        paint.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    /**
     * Maps a 0 to 1 progress through the accelerate-decelerate curve onto 0 to 160 degrees; 0.5
     * gives 80.
     */
    public void setInitialRotation(float interpolatedTime) {
        initialRotation = accelerateDecelerateInterpolator.getInterpolation(
                interpolatedTime) * SWEEP_DEGREES;
    }

    public void setInitialSweep(float interpolatedTime) {
        sweepAngle = accelerateDecelerateInterpolator.getInterpolation(
                interpolatedTime) * SWEEP_DEGREES;
    }

    @Override
    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips a second start. Any preset initial rotation is folded into both base
                // angles and zeroed, so the rotation animator, which restarts from 0, does not
                // make the arcs jump back.
                if (!animatorSet.isStarted()) {
                    stopped = false;
                    startAngle += initialRotation;
                    offsetAngle += initialRotation;
                    initialRotation = 0;

                    animatorSet.start();
                    spinAnimator.start();
                }
            }
        });
    }

    @Override
    public void stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // stopped must be set before end(), because ending the set runs the end listener
                // at once and that listener checks it.
                stopped = true;
                animatorSet.end();
                spinAnimator.end();
            }
        });

    }

    private void initialize() {
        minStrokeWidth = resources.getDimensionPixelOffset(R.dimen.fuji_spinner_min_stroke_width);
        maxStrokeWidth = resources.getDimensionPixelOffset(R.dimen.fuji_spinner_max_stroke_width);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(resources.getColor(R.color.fuji_grey4));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(minStrokeWidth);

        // The first half of a cycle shrinks the sweep from 160 to 1 degree while the stroke
        // thickens from min to max; sweepAnimator2 reverses both.
        ValueAnimator sweepAnimator = ValueAnimator.ofFloat(SWEEP_DEGREES, 1f);
        sweepAnimator.setInterpolator(accelerateDecelerateInterpolator);
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (float) animation.getAnimatedValue();
                paint.setStrokeWidth(minStrokeWidth + (maxStrokeWidth - minStrokeWidth)
                        * accelerateDecelerateInterpolator.getInterpolation(
                                animation.getAnimatedFraction()));
            }
        });
        ValueAnimator sweepAnimator2 = ValueAnimator.ofFloat(1f, SWEEP_DEGREES);
        sweepAnimator2.setInterpolator(accelerateDecelerateInterpolator);
        sweepAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (float) animation.getAnimatedValue();
                paint.setStrokeWidth(maxStrokeWidth - (maxStrokeWidth - minStrokeWidth)
                        * accelerateDecelerateInterpolator.getInterpolation(
                                animation.getAnimatedFraction()));
            }
        });

        // Runs alongside sweepAnimator, turning the arcs by up to 160 degrees while they shrink.
        ValueAnimator rotationAnimator = ValueAnimator.ofFloat(0, SWEEP_DEGREES);
        rotationAnimator.setInterpolator(accelerateDecelerateInterpolator);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                initialRotation = (float) animation.getAnimatedValue();
            }
        });
        // One linear turn every 3500 ms, repeated without end.
        spinAnimator = ValueAnimator.ofFloat(0f, 360f);
        spinAnimator.setInterpolator(linearInterpolator);
        spinAnimator.setDuration(SYNC_DURATION);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
            }
        });

        animatorSet = new AnimatorSet();
        // sweepAnimator and rotationAnimator run together, then sweepAnimator2 follows once both
        // finish.
        animatorSet.play(sweepAnimator2).after(sweepAnimator);
        animatorSet.play(sweepAnimator2).after(rotationAnimator);
        // The 625 ms duration applies to each child, so one full cycle takes 1250 ms.
        animatorSet.setDuration(625L);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // Folds the finished 160-degree rotation into the base angles and clears
                // initialRotation, so the next cycle continues from where the arcs stopped.
                startAngle += SWEEP_DEGREES;
                offsetAngle += SWEEP_DEGREES;
                initialRotation = 0;

                if (!stopped) {
                    handler.post(startRunnable);
                } else {
                    // After a stop, the stroke returns to its thinnest width for any frame drawn
                    // later.
                    paint.setStrokeWidth(minStrokeWidth);
                }
            }
        });
    }
}
