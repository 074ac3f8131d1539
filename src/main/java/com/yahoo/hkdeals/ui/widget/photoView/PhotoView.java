/*
 * Shows a drawable through two matrices: baseMatrix fits the image, centred, into the padded view,
 * and zoomMatrix holds the user's pinch, double-tap and drag changes on top of that fit. Each
 * gesture changes zoomMatrix and then calls applyMatrix, which joins base and zoom into drawMatrix
 * and sets it as the image matrix. A new drawable resets the zoom and refits. A size change refits
 * but keeps the zoom.
 */
package com.yahoo.hkdeals.ui.widget.photoView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView the user can zoom (pinch, or double tap between 1x and 2x) and, once zoomed, drag.
 * At 1x the image is fitted to the view and centred.
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Upper limit for pinch zoom; the lower limit, 1, is fixed in onScale and applyMatrix.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    /**
     * Applied after baseMatrix, so its scale is the zoom relative to the fitted image; getScale
     * reads it from here.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Reused on every applyMatrix rather than allocated each time.
     */
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image matrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamps the resulting zoom to 1..MAX_SCALE. For example, at scale 3.5 with factor
                // 1.5 the product is 5.25, so the target is 4 and the matrix is scaled by 4/3.5 ≈
                // 1.14 about the focus.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                zoomMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Toggles the zoom: below 2x it goes to 2x, and at 2x or more it returns to 1x.
                // From 3x, for instance, it scales by 1/3.
                float target = scale < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f;
                zoomMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    // GestureDetector gives the distance as the previous position minus the
                    // current one, so it is negated to move the image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }
                // At 1x the drag is not consumed and is left to the view's own handling.
                return false;
            }
        });
    }

    /**
     * The zoom, 1 when the image is fitted to the view.
     */
    public float getScale() {
        // Only the X scale is read; zoomMatrix only ever gets uniform scales and translations, so
        // X and Y are equal.
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // The gesture detector is called before the `||`, so it sees every event even when the
        // scale detector has consumed it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        if (getParent() != null) {
            // While zoomed, a pager around the view must not take the drag.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        // The ImageView's own handling, such as clicks, runs only when neither detector used the
        // event.
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoomMatrix.reset();
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing to fit yet: no drawable, a view not laid out (size 0), or a drawable without an
        // intrinsic size.
        if (drawable == null || width <= 0 || height <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // CENTER keeps the aspect ratio, scales the whole image to fit inside the area and centres
        // it.
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    private void applyMatrix() {
        // Once zoomed out to 1x or below, the zoom is cleared, translation included, so the image
        // is centred again.
        if (getScale() <= 1f) {
            zoomMatrix.reset();
        }
        drawMatrix.set(baseMatrix);
        // postConcat applies the zoom after the fit, so zoom focus points and drags are in view
        // coordinates.
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
