/*
 * Draws an animated dotted spinner: a faint ring of twelve dots, a rotating dashed arc, and twelve
 * dashes that light and fade in a staggered order. Three ValueAnimators write rotationAngle,
 * sweepTime and segmentProgress, and draw reads those fields and then calls invalidateSelf to
 * request the next frame. onBoundsChange sizes the stroke, radius and arc rectangle before
 * drawing, and the three paints share color, stroke width and color filter.
 */
package com.yahoo.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;

import com.yahoo.mobile.client.android.fuji.R;

public class DottedFujiProgressBarDrawable extends Drawable implements Animatable {

    /**
     * Per-dot lag in seconds, subtracted from sweepTime/1000 in updateSegment; index 3 lags 0 and
     * each following index lags 0.125 more, wrapping to 1.125 at index 0, so the dots light in the
     * order 3, 4, ... 11, 0, 1, 2.
     */
    private static final float[] segmentOffsets = {
            1.125f, 1.250f, 1.375f, 0f, .125f, .25f, .375f, .5f, .625f, .75f, .875f, 1f
    };

    private static final Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    private static final Interpolator linearInterpolator = new LinearInterpolator();

    private Resources resources;

    private Paint ringPaint;
    private Paint arcPaint;
    private int strokeWidth;
    private Paint dashPaint;

    private RectF arcBounds = new RectF();
    private float rotationAngle = 0;
    private float sweepTime = 0;
    private float segmentProgress = 0;

    private int color;

    private float centerX;
    private float centerY;
    private float radius;
    private float circumference;

    private boolean pathEffectApplied = false;

    private ValueAnimator rotationAnimator;
    private ValueAnimator sweepAnimator;
    private ValueAnimator fadeAnimator;

    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            rotationAnimator.start();
        }
    };

    public DottedFujiProgressBarDrawable(Context context) {
        this(context, context.getResources().getColor(R.color.fuji_blue_spinner));
    }

    public DottedFujiProgressBarDrawable(Context context, @ColorInt int color) {
        this.color = color;
        resources = context.getResources();
        initAnimators();
    }

    @Override
    public void draw(Canvas canvas) {
        // The ring's dash pattern {0, circumference/12} with round caps leaves only the caps, so
        // the ring shows as twelve evenly spaced dots.
        canvas.drawCircle(centerX, centerY, radius, ringPaint);

        // When stopped, the animators are parked at 900ms to draw a still frame;
        // setCurrentPlayTime fires the update listeners, giving for example rotationAngle
        // 900/1500*360 = 216 degrees and sweepTime 900.
        if (!isRunning()) {
            sweepAnimator.setCurrentPlayTime(900);
            fadeAnimator.setCurrentPlayTime(900);
            rotationAnimator.setCurrentPlayTime(900);
        }

        applyArcDashEffect();
        canvas.drawArc(arcBounds, rotationAngle, circumference / 4, false, arcPaint);

        dashPaint.setAlpha(255);
        // Twelve dashes start 30 degrees apart to cover 360; updateSegment replaces dashPaint's
        // path effect and alpha, so it must run before each drawArc.
        for (int i = 0; i < 12; i++) {
            updateSegment(i);
            canvas.drawArc(arcBounds, 30 * i, circumference / 4, false, dashPaint);
        }

        // No update listener invalidates the drawable, so this call is what keeps new frames
        // coming.
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return arcPaint.getAlpha();
    }

    public int getColor() {
        return color;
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
        return rotationAnimator.isRunning();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int width = bounds.width();
        // Stroke scales with the drawn width relative to the intrinsic size, e.g. a resource
        // stroke of 4px, an intrinsic size of 48px and bounds 96px wide give 8px.
        strokeWidth = (int) (resources.getDimensionPixelOffset(R.dimen.fuji_spinner_circle_stroke_width) *
                (width / (float) getIntrinsicWidth()));
        // Half the stroke, rounded up; the circle is inset by it so the stroke stays inside the
        // bounds, e.g. stroke 8 and width 96 give strokeHalf 4, radius 44 and circumference about
        // 276.5.
        int strokeHalf = (strokeWidth + 1) / 2;
        radius = width / 2.0f - strokeHalf;
        centerX = bounds.left + radius + strokeHalf;
        centerY = bounds.top + radius + strokeHalf;
        circumference = (float) (radius * 6.283185307179586);
        float segmentLength = circumference / 12;

        arcBounds = new RectF(bounds.left + strokeHalf, bounds.top + strokeHalf,
                bounds.right - strokeHalf, bounds.bottom - strokeHalf);

        // The ring's dot spacing is set once, from the first bounds seen.
        if (!pathEffectApplied) {
            DashPathEffect ringPathEffect = new DashPathEffect(new float[]{0, segmentLength}, 0);
            ringPaint.setPathEffect(ringPathEffect);
            pathEffectApplied = true;
        }

        if (arcPaint != null && arcPaint.getStrokeWidth() != strokeWidth) {
            arcPaint.setStrokeWidth(strokeWidth);
            ringPaint.setStrokeWidth(strokeWidth);
            dashPaint.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        arcPaint.setAlpha(alpha);
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        arcPaint.setColor(color);
        dashPaint.setColor(color);
        ringPaint.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        arcPaint.setColorFilter(cf);
        dashPaint.setColorFilter(cf);
        ringPaint.setColorFilter(cf);
    }

    @Override
    public void start() {
        // Posted to the main looper so the animators start there whatever thread calls; the
        // isStarted check makes repeated starts do nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!rotationAnimator.isStarted()) {
                    rotationAnimator.start();
                    sweepAnimator.start();
                    fadeAnimator.start();
                }
            }
        });
    }

    @Override
    public void stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                rotationAnimator.end();
                sweepAnimator.end();
                fadeAnimator.end();
            }
        });
    }

    private void initAnimators() {
        // Must run before createPaint, because each new paint copies strokeWidth and color; the
        // constructor assigns color before calling here.
        strokeWidth = resources.getDimensionPixelOffset(R.dimen.fuji_spinner_circle_stroke_width);

        arcPaint = createPaint();
        ringPaint = createPaint();
        ringPaint.setAlpha(102);
        dashPaint = createPaint();

        rotationAnimator = ValueAnimator.ofFloat(0, 360);
        rotationAnimator.setInterpolator(linearInterpolator);
        rotationAnimator.setDuration(1500);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                rotationAngle = (float) animator.getAnimatedValue();
            }
        });

        // Counts 0 to 1500 over 1500ms, so sweepTime equals the milliseconds into the current
        // cycle and sweepTime/1000 lies in [0, 1.5).
        sweepAnimator = ValueAnimator.ofFloat(0, 1500);
        sweepAnimator.setInterpolator(linearInterpolator);
        sweepAnimator.setDuration(1500);
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sweepAnimator.setRepeatMode(ValueAnimator.RESTART);
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                sweepTime = (float) animator.getAnimatedValue();
            }
        });

        // Goes from 0.2 to 1 and back every 1800ms with easing; segmentProgress sets the arc's
        // dash length.
        fadeAnimator = ValueAnimator.ofFloat(0.2f, 1);
        fadeAnimator.setInterpolator(accelerateDecelerateInterpolator);
        fadeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fadeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        fadeAnimator.setDuration(900);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                segmentProgress = (float) animator.getAnimatedValue();
            }
        });
    }

    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);

        return paint;
    }

    private void applyArcDashEffect() {
        final float lineSpacingPx = 1.5178572f;
        // Dash plus gap is always 180 before scaling; e.g. segmentProgress 0.5 gives a dash of 43
        // and a gap of 137, both multiplied by lineSpacingPx.
        float segmentLength = segmentProgress * 86;
        float spaceLength = 180 - segmentLength;
        float[] intervals = {segmentLength * lineSpacingPx, spaceLength * lineSpacingPx};
        DashPathEffect arcPathEffect = new DashPathEffect(intervals, 0);
        arcPaint.setPathEffect(arcPathEffect);
    }

    private void updateSegment(int index) {
        // Phase of this dot in the 1.5s cycle; a negative value wraps by 1.5, e.g. sweepTime 300
        // at index 0 gives 0.3 - 1.125 = -0.825, then 0.675.
        float sweep = (sweepTime / 1000) - segmentOffsets[index];

        if (sweep < 0) {
            sweep += 1.5f;
        }

        float span = 1;
        float segmentSpace = sweep / span;
        float segmentLength = 0.1f;
        float segmentDist = 176;
        float segmentOffset = 0;

        // From 0.25 to 0.35 the dash grows from 0.1 to about 10 while the gap shrinks from 176 to
        // 166; from 0.35 to 0.5 the dash shrinks back to 0.1 and the gap returns to 176; elsewhere
        // the defaults 0.1 and 176 apply.
        if (segmentSpace > 0.250f && segmentSpace <= 0.350f) {
            float progress = segmentSpace - 0.250f;
            float amount = progress * 98.99999f;
            segmentLength += amount;
            segmentDist -= progress * 100;
        } else if (segmentSpace > 0.350f && segmentSpace <= 0.500f) {
            float progress = segmentSpace - 0.350f;
            segmentDist = 166 + progress * 66.666664f;
            segmentLength = 10 - progress * 65.99999f;
        }

        // Phase shift goes from 0 to -10.6 over 0.35 to 0.5, reaches -14.6 at 0.75 and holds
        // there.
        if (segmentSpace > 0.350f && segmentSpace <= 0.500f) {
            segmentOffset -= (segmentSpace - 0.350f) * 70.666664f;
        } else if (segmentSpace > 0.500f && segmentSpace <= 0.750f) {
            segmentOffset -= 10.6f + ((segmentSpace - 0.500f) * 16);
        } else if (segmentSpace > 0.750f) {
            segmentOffset -= 14.6f;
        }

        final float lineSpacingPx = 1.5178572f;
        float[] intervals = {segmentLength * lineSpacingPx, segmentDist * lineSpacingPx};
        DashPathEffect segmentPathEffect = new DashPathEffect(intervals, segmentOffset * lineSpacingPx);
        dashPaint.setPathEffect(segmentPathEffect);

        // Visible only from 0.349 to 1: fades in over the first 0.001, stays at 255 until 0.75,
        // then fades linearly to 0, e.g. phase 0.875 gives 255 * 0.5 = 127; below 0.349 and above
        // 1 it is 0.
        int alpha = 0;
        if (segmentSpace > 0.349f && segmentSpace <= 0.350f) {
            alpha = (int) (255 * ((segmentSpace - 0.349f) * 999.99994f));
        } else if (segmentSpace > 0.350f && segmentSpace <= 0.750f) {
            alpha = 255;
        } else if (segmentSpace > 0.750f && segmentSpace <= 1) {
            alpha = (int) (255 * ((segmentSpace - 0.750f) * -4 + 1));
        }

        dashPaint.setAlpha(alpha);
    }

}
