package com.yahoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

/**
 * An ImageView drawn on a circular background with an elevation or a simulated drop shadow.
 */
public class CircleImageView extends ImageView {

    private Animation.AnimationListener animationListener;
    private int shadowRadius;

    /**
     * Builds a circle of diameter 2 × bitmapRadiusDp × density pixels. At density 2, a 20 dp
     * radius gives an 80 px circle and a 7 px shadow radius.
     */
    public CircleImageView(Context context, int color, float bitmapRadiusDp) {
        super(context);

        final float densityMultiplier = getContext().getResources().getDisplayMetrics().density;

        int diameter = (int) (bitmapRadiusDp * densityMultiplier * 2);
        shadowRadius = (int) (3.5f * densityMultiplier);

        ShapeDrawable circleDrawable;
        // We need to differentiate between the Lollipop API and Everything else
        if (isElevationSupported()) {
            circleDrawable = new ShapeDrawable(new OvalShape());
            // The platform draws the elevation shadow, so this branch needs no padding or measure
            // change.
            ViewCompat.setElevation(this, 4 * densityMultiplier);
        } else {
            // -- Elevation Shadow Simulation Begin

            // Difference from Lollipop - Elevation is simulated using a drop shadow and fixed layer.
            // We must specify a fixed layer type, the actual view width, height, and
            // padding to take into account the shadow
            final int x = 0;
            final int y = (int) (1.75f * densityMultiplier); // in y
            RadialShadowShape shadowShape = new RadialShadowShape(shadowRadius, diameter);
            circleDrawable = new ShapeDrawable(shadowShape);
            // Shadow layers on shapes are drawn only in software, so this branch switches the view
            // to a software layer.
            ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, circleDrawable.getPaint());
            circleDrawable.getPaint().setShadowLayer(shadowRadius, x, y, 0x1E000000);

            // Account for the drop shadow in padding
            setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
            // -- Elevation Shadow Simulation End
        }

        // Set the color
        circleDrawable.getPaint().setColor(color);
        setBackgroundDrawable(circleDrawable);

    }

    /**
     * The view's own animation hooks take no listener, so they are forwarded here together with
     * the view's current Animation.
     */
    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    /**
     * Before Lollipop the measured size grows by twice shadowRadius. An 80 px circle with a 7 px
     * shadow measures 94 px.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only make the desired width and height when using a drop shadow
        if (!isElevationSupported()) {
            // Add the shadow on both sides to the measured size so the ImageView isn't clipped.
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight() + shadowRadius * 2);
        }
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animationListener = listener;
    }

    /**
     * Recolors the existing circle paint instead of replacing the background, so the shape and any
     * simulated shadow stay. The call is ignored when the background is not a ShapeDrawable.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (getBackground() instanceof ShapeDrawable) {
            final ShapeDrawable shapeDrawable = (ShapeDrawable) getBackground();
            shapeDrawable.getPaint().setColor(color);
        }
    }

    /**
     * The color is resolved without a theme.
     */
    public void setBackgroundColorRes(int colorRes) {
        setBackgroundColor(getContext().getResources().getColor(colorRes));
    }

    /**
     * Both the constructor branch and onMeasure use this, so padding and measuring always agree.
     */
    private boolean isElevationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Oval shape that draws a radial shadow behind the circle for versions before Lollipop.
     * In Lollipop, the elevation is built in and no custom implementation is needed.
     */
    private class RadialShadowShape extends OvalShape {

        private int diameter;

        private Paint shadowPaint = new Paint();

        private RadialGradient shadowGradient;

        public RadialShadowShape(int shadowRadius, int diameter) {
            CircleImageView.this.shadowRadius = shadowRadius;
            this.diameter = diameter;
            shadowGradient = new RadialGradient(this.diameter / 2, this.diameter / 2, CircleImageView.this.shadowRadius,
                    new int[]{0x3D000000, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
            shadowPaint.setShader(shadowGradient);
        }

        /**
         * Draws the gradient circle first and the fill on top, both centered on the view. With
         * diameter 80 and shadowRadius 7, the radii are 47 and 40.
         */
        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = CircleImageView.this.getWidth();
            final int viewHeight = CircleImageView.this.getHeight();
            float x = viewWidth / 2;
            float y = viewHeight / 2;
            canvas.drawCircle(x, y, diameter / 2 + shadowRadius, shadowPaint);
            canvas.drawCircle(x, y, diameter / 2, paint);
        }

    }

}
