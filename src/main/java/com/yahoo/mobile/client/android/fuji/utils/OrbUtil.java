package com.yahoo.mobile.client.android.fuji.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.yahoo.mobile.client.android.fuji.paths.OrbPathFactory;

/**
 * Draws images inside the orb outline of OrbPathFactory. An orb of n tiles is split into n equal
 * vertical strips; tile 1 is the leftmost.
 */
public final class OrbUtil {

    /**
     * A transparent square bitmap of the given side, to render an orb into.
     */
    public static Bitmap orbCreate(int size) {
        return Bitmap.createBitmap(Math.max(size, 1), Math.max(size, 1), Bitmap.Config.ARGB_8888);
    }

    /**
     * Fills the first of tileCount strips of the orb with the background colour and the image,
     * centre-cropped to the strip.
     */
    public static void orbRenderTile(Bitmap orb, int tileCount, int backgroundColor, Bitmap image) {
        Canvas canvas = clippedCanvas(orb);
        RectF strip = new RectF(0, 0, orb.getWidth() / (float) Math.max(tileCount, 1), orb.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(backgroundColor);
        canvas.drawRect(strip, paint);
        float scale = Math.max(strip.width() / image.getWidth(), strip.height() / image.getHeight());
        int cropWidth = Math.round(strip.width() / scale);
        int cropHeight = Math.round(strip.height() / scale);
        int left = (image.getWidth() - cropWidth) / 2;
        int top = (image.getHeight() - cropHeight) / 2;
        canvas.drawBitmap(image, new Rect(left, top, left + cropWidth, top + cropHeight), strip, paint);
    }

    /**
     * Draws the lines between the tileCount strips in the given colour; one tile has none.
     */
    public static void orbRenderGrid(Bitmap orb, int tileCount, int lineColor) {
        Canvas canvas = clippedCanvas(orb);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);
        paint.setStrokeWidth(Math.max(1f, orb.getWidth() / 100f));
        for (int line = 1; line < tileCount; line++) {
            float x = orb.getWidth() * line / (float) tileCount;
            canvas.drawLine(x, 0, x, orb.getHeight(), paint);
        }
    }

    private static Canvas clippedCanvas(Bitmap orb) {
        Canvas canvas = new Canvas(orb);
        Path outline = OrbPathFactory.getInstance().getPath(Math.min(orb.getWidth(), orb.getHeight()));
        canvas.clipPath(outline);
        return canvas;
    }

    private OrbUtil() {
    }
}
