/*
 * Extends LinearLayout, so children sit in a row, whereas the library's BubbleLayout extends
 * FrameLayout. This stub also draws no stroke.
 */
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the BubbleLayout library (com.daasuu:BubbleLayout, not served by Maven Central):
 * a row of child views drawn on a rounded bubble of one colour with a small arrow on one side.
 */
public class BubbleLayout extends LinearLayout {
    private static final float ARROW_SIZE_DP = 8f;
    private static final float CORNER_RADIUS_DP = 4f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float arrowSize;
    private final float cornerRadius;
    private ArrowDirection arrowDirection = ArrowDirection.LEFT;
    private float arrowPosition;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bubble attributes of a layout's XML (colour, arrow size, position, direction) are
        // not read here, unlike the library, which reads them from attrs. Only the setters change
        // them.
        float density = context.getResources().getDisplayMetrics().density;
        arrowSize = ARROW_SIZE_DP * density;
        cornerRadius = CORNER_RADIUS_DP * density;
        arrowPosition = arrowSize;
        setWillNotDraw(false);
        updatePadding();
    }

    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setArrowDirection(ArrowDirection direction) {
        arrowDirection = direction;
        updatePadding();
        invalidate();
    }

    public void setArrowPosition(float position) {
        arrowPosition = position;
        invalidate();
    }

    private void updatePadding() {
        int arrow = (int) arrowSize;
        setPadding(getPaddingLeft() + (arrowDirection == ArrowDirection.LEFT ? arrow : 0),
                getPaddingTop() + (arrowDirection == ArrowDirection.TOP ? arrow : 0),
                getPaddingRight() + (arrowDirection == ArrowDirection.RIGHT ? arrow : 0),
                getPaddingBottom() + (arrowDirection == ArrowDirection.BOTTOM ? arrow : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = arrowDirection == ArrowDirection.LEFT ? arrowSize : 0;
        float top = arrowDirection == ArrowDirection.TOP ? arrowSize : 0;
        float right = getWidth() - (arrowDirection == ArrowDirection.RIGHT ? arrowSize : 0);
        float bottom = getHeight() - (arrowDirection == ArrowDirection.BOTTOM ? arrowSize : 0);
        path.reset();
        path.addRoundRect(new RectF(left, top, right, bottom), cornerRadius, cornerRadius, Path.Direction.CW);
        switch (arrowDirection) {
            case TOP:
                path.moveTo(arrowPosition - arrowSize, top);
                path.lineTo(arrowPosition, 0);
                path.lineTo(arrowPosition + arrowSize, top);
                break;
            case BOTTOM:
                path.moveTo(arrowPosition - arrowSize, bottom);
                path.lineTo(arrowPosition, getHeight());
                path.lineTo(arrowPosition + arrowSize, bottom);
                break;
            case LEFT:
                path.moveTo(left, arrowPosition - arrowSize);
                path.lineTo(0, arrowPosition);
                path.lineTo(left, arrowPosition + arrowSize);
                break;
            default:
                path.moveTo(right, arrowPosition - arrowSize);
                path.lineTo(getWidth(), arrowPosition);
                path.lineTo(right, arrowPosition + arrowSize);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
