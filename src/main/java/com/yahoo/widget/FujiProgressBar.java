/*
 * ImageView hosting a FujiProgressDrawable, which every constructor creates with this view; it is
 * started on attach or when shown and stopped on detach or when hidden or gone. getCircleImageView
 * wraps the same drawable instance in a CircleImageView, so lifecycle calls on this view also
 * affect the circle's image.
 */
package com.yahoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public class FujiProgressBar extends ImageView
{
    FujiProgressDrawable drawable;

    public FujiProgressBar(Context context) {
        super(context);
        initDrawable();
    }

    public FujiProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable();
    }

    public FujiProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawable();
    }

    private void initDrawable() {
        drawable = new FujiProgressDrawable(getContext(), this);
        setImageDrawable(drawable);
    }

    public ImageView getCircleImageView(int color, float bitmapPaddingDp) {
        float bitmapRatio = getResources().getDisplayMetrics().density;
        // Passes half the drawable's intrinsic width as the radius; padding is converted from dp
        // with the display density, e.g. 6dp at density 3.0 gives 18px.
        CircleImageView circle = new CircleImageView(getContext(), color, drawable.getIntrinsicWidth()/2);
        circle.setBackgroundColor(color);
        circle.setImageDrawable(drawable);
        int paddingPx = (int) (bitmapPaddingDp * bitmapRatio);
        circle.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        return circle;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        drawable.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        drawable.stop();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Also called when an ancestor's visibility changes; the null check covers calls made
        // before initDrawable runs.
        super.onVisibilityChanged(changedView, visibility);
        if (drawable != null) {
            if (visibility == GONE || visibility == INVISIBLE) {
                drawable.stop();
            } else {
                drawable.start();
            }
            postInvalidate();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Ignores calls that do not change visibility, then starts or stops the drawable to match.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (drawable != null) {
                if (visibility == GONE || visibility == INVISIBLE) {
                    drawable.stop();
                } else {
                    drawable.start();
                }
                postInvalidate();
            }
        }
    }
}
