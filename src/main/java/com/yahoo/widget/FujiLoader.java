/*
 * ImageView that plays a GIF spinner through GifDrawable, picked from four built-in GIFs by color
 * and size flags or replaced by an external drawable resource. Constructors and XML attributes
 * feed loadDrawable, which builds the GifDrawable; attach, detach and visibility changes then
 * start or stop its playback.
 */
package com.yahoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.fuji.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class FujiLoader extends ImageView {

    /**
     * Colors 0 and 1 and sizes 2 and 4 use separate bits, so OR-ing one of each gives a distinct
     * key: 2, 3, 4 or 5 in loadDrawable.
     */
    public static final int SIZE_NORMAL = 2;
    public static final int COLOR_BLUE = 0;
    public static final int SIZE_SMALL = 4;
    public static final int COLOR_WHITE = 1;

    private GifDrawable gifDrawable;

    public FujiLoader(Context context) {
        super(context);
        loadDrawable(COLOR_BLUE, SIZE_NORMAL, 0);
    }

    public FujiLoader(Context context, int mainColor, int circleSize) {
        super(context);
        loadDrawable(mainColor, circleSize, 0);
    }

    public FujiLoader(Context context, int externalDrawable) {
        super(context);
        loadDrawable(COLOR_BLUE, SIZE_NORMAL, externalDrawable);
    }

    public FujiLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public FujiLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, defStyleAttr);
    }

    private void applyAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray array = null;
        try {
            // Color and size are read as plain ints with blue and normal defaults, and an external
            // drawable id of 0 means none; the TypedArray is recycled in finally even if loading
            // throws.
            array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.FujiLoader, defStyleAttr, 0);
            int mainColor = array.getInt(R.styleable.FujiLoader_main_color, FujiLoader.COLOR_BLUE);
            int circleSize = array.getInt(R.styleable.FujiLoader_circle_size, FujiLoader.SIZE_NORMAL);
            int externalDrawable = array.getResourceId(R.styleable.FujiLoader_external_drawable, 0);
            loadDrawable(mainColor, circleSize, externalDrawable);
        } finally {
            if (array != null) {
                array.recycle();
            }
        }
    }

    private void loadDrawable(int mainColor, int circleSize, int externalDrawable) {
        int resourceId = R.drawable.blue;
        if (externalDrawable == 0) {
            // Any other combination, such as color 0 with size 0, falls through to the default
            // blue GIF.
            switch (mainColor | circleSize) {
                case COLOR_BLUE | SIZE_NORMAL:
                    resourceId = R.drawable.blue;
                    break;
                case COLOR_WHITE | SIZE_NORMAL:
                    resourceId = R.drawable.white;
                    break;
                case COLOR_BLUE | SIZE_SMALL:
                    resourceId = R.drawable.blue_small;
                    break;
                case COLOR_WHITE | SIZE_SMALL:
                    resourceId = R.drawable.white_small;
                    break;
                default:
                    resourceId = R.drawable.blue;
                    break;
            }
        } else {
            // A non-zero external resource overrides color and size entirely.
            resourceId = externalDrawable;
        }
        // If the GIF cannot be read, the stack trace is printed, no image is set and gifDrawable
        // keeps its previous value, which is null on first load; the lifecycle methods check for
        // null.
        try {
            gifDrawable = new GifDrawable(getResources(), resourceId);
            setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (gifDrawable != null) {
            gifDrawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gifDrawable != null) {
            gifDrawable.stop();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Called when this view or an ancestor changes visibility, so hiding a parent also stops
        // the GIF.
        super.onVisibilityChanged(changedView, visibility);
        if (gifDrawable != null) {
            if (visibility == GONE || visibility == INVISIBLE) {
                gifDrawable.stop();
            } else {
                gifDrawable.start();
            }
            postInvalidate();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a real change starts or stops playback; postInvalidate requests a redraw from any
        // thread.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (gifDrawable != null) {
                if (visibility == GONE || visibility == INVISIBLE) {
                    gifDrawable.stop();
                } else {
                    gifDrawable.start();
                }
                postInvalidate();
            }
        }
    }

}
