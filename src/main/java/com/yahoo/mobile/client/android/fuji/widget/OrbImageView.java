/*
 * Shows images as an orb rendered by OrbUtil from the source picture, replacing whatever is
 * assigned to the view. setImageBitmap, setImageDrawable and setImageResource all feed
 * setOrbBitmap, which keeps the latest result in the shared orbBitmap field. setImageDrawable
 * first turns the drawable into a bitmap, rasterizing non-bitmap drawables through
 * createBitmapFromDrawable. Orb rendering there needs a laid-out view with nonzero width and
 * height; before that the drawable is shown unchanged.
 */
package com.yahoo.mobile.client.android.fuji.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.yahoo.mobile.client.android.fuji.utils.OrbUtil;

public class OrbImageView extends ImageView {

    private Bitmap orbBitmap;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OrbImageView(Context context) {
        super(context);
    }

    public OrbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrbImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Bitmap createBitmapFromDrawable(Drawable drawable) {
        // Drawables without an intrinsic size report -1; the clamp turns that into 0, so the next
        // check returns null instead of creating an empty bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 0);
        int height = Math.max(drawable.getIntrinsicHeight(), 0);

        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // Create ORB and draw on top using the source bitmap.
    private void setOrbBitmap(Bitmap bitmap) {
        // A null or recycled source clears orbBitmap to null, so callers do not reuse the
        // previous orb.
        if (bitmap == null || bitmap.isRecycled()) {
            orbBitmap = null;
            return;
        }
        // The orb is sized by the smaller view side, e.g. 120 for a 120 by 200 view, and the
        // source is then rendered into it as a tile and a grid with a transparent color.
        orbBitmap = OrbUtil.orbCreate(Math.min(getWidth(), getHeight()));
        OrbUtil.orbRenderTile(orbBitmap, 1, Color.TRANSPARENT, bitmap);
        OrbUtil.orbRenderGrid(orbBitmap, 1, Color.TRANSPARENT);
    }

    @Override
    protected void onSizeChanged(int widthPx, int heightPx, int oldWidthPx, int oldHeightPx) {
        if (widthPx == heightPx && widthPx != 0) {
            if (getDrawable() != null) {
                Bitmap bitmap = createBitmapFromDrawable(getDrawable());
            }
        }
    }


    public void recycleOrbImage() {
        if (orbBitmap != null && !orbBitmap.isRecycled()) {
            orbBitmap.recycle();
            orbBitmap = null;
        }
    }

    /**
     * Set ORB Drawable
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        setOrbBitmap(bm);
        super.setImageBitmap(orbBitmap);
    }

    /**
     * Override function.
     * Orb clipping using BitmapDrawable
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Before layout both sizes are 0, so the drawable goes straight to the superclass.
        boolean isDrawRoundAvatar = (drawable != null && getHeight() > 0 && getWidth() > 0);
        if (isDrawRoundAvatar) {
            Bitmap originalBitmap = (drawable instanceof BitmapDrawable) ?
                    ((BitmapDrawable) drawable).getBitmap() :
                    createBitmapFromDrawable(drawable);

            setOrbBitmap(originalBitmap);
            // A null orb, from a drawable with no intrinsic size or a recycled bitmap, leaves the
            // original drawable in place.
            if (orbBitmap != null) {
                drawable = new BitmapDrawable(getResources(), orbBitmap);
            }
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        // The superclass sets the resource first, then the drawable is loaded again and sent
        // through setImageDrawable so it gets the orb treatment; Context.getDrawable exists only
        // from Lollipop.
        super.setImageResource(resId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setImageDrawable(getContext().getDrawable(resId));
        } else {
            setImageDrawable(getResources().getDrawable(resId));
        }
    }

    @Override
    public boolean isOpaque() {
        // Remove black background behind Orb.
        return false;
    }

}
