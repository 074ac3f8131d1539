/*
 * Frame layout that, before drawing its own content, erases the pixels of a circle or rectangle
 * centred on a set point. The setters only store position, shape and sizes. None of them calls
 * invalidate, so a change shows only at the next redraw.
 */
package com.yahoo.mobile.client.android.libs.mango;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ContentLayout extends FrameLayout {
    private static final float DEFAULT_RADIUS = 100;

    private PointF mPointer;
    private Paint mHighlightPaint;
    private FeatureCue.HighlightBackgroundShapeType mShapeType = FeatureCue.HighlightBackgroundShapeType.CIRCLE;
    /**
     * Used only by the circle shape; the rectangle uses mRectWidth and mRectHeight instead.
     */
    private float mRadius = DEFAULT_RADIUS;
    private float mRectWidth;
    private float mRectHeight;

    public ContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentLayout(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        // A ViewGroup skips onDraw by default; without this the highlight would never be drawn.
        setWillNotDraw(false);

        // Init paint for drawing canvas
        mHighlightPaint = new Paint();
        mHighlightPaint.setAntiAlias(true);
        // CLEAR mode makes each draw with this paint erase the destination pixels instead of
        // painting a colour.
        mHighlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public float getHighlightRadius() {
        return mRadius;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Clear the highlighted area around the pointer
        if (mPointer != null) {
            int canvasSaveLevel = canvas.save();

            // Any other shape type, including null, clears nothing.
            if (mShapeType == FeatureCue.HighlightBackgroundShapeType.CIRCLE) {
                canvas.drawCircle(mPointer.x , mPointer.y, mRadius, mHighlightPaint);
            } else if (mShapeType == FeatureCue.HighlightBackgroundShapeType.RECT) {
                // The rectangle is centred on the pointer: for example, pointer (200, 300) with
                // width 100 and height 40 gives left 150, top 280, right 250 and bottom 320.
                canvas.drawRect(mPointer.x - mRectWidth / 2,
                                mPointer.y - mRectHeight / 2,
                                mPointer.x + mRectWidth / 2,
                                mPointer.y + mRectHeight / 2, mHighlightPaint);
            }

            canvas.restoreToCount(canvasSaveLevel);
        }

        super.onDraw(canvas);
    }

    public void setAnchorHeight(float height) {
        this.mRectHeight = height;
    }

    public void setAnchorWidth(float width) {
        this.mRectWidth = width;
    }

    public void setPosition(@Nullable PointF position) {
        // A null position turns the cleared area off.
        mPointer = position;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setShapeType(FeatureCue.HighlightBackgroundShapeType shapeType) {
        mShapeType = shapeType;
    }
}
