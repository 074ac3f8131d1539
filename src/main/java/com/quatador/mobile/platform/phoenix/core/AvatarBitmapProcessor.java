/*
 * Bitmap helpers for avatars, shared through one stateless instance. decodeBitmap reads an image
 * from a content URI, and drawableToBitmap renders any drawable into a bitmap. scaleBitmap caps
 * the longer side, and process cuts the centred square into a circle with transparent corners. The
 * methods share nothing, so the caller picks their order.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes, scales and rounds avatar bitmaps for the account screens and notifications.
 */
class AvatarBitmapProcessor {
    private static final AvatarBitmapProcessor INSTANCE = new AvatarBitmapProcessor();

    static AvatarBitmapProcessor getInstance() {
        return INSTANCE;
    }

    @Nullable
    Bitmap decodeBitmap(@NonNull Context context, @NonNull Uri uri) throws IOException {
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            // A null stream from the resolver gives null rather than an error, and BitmapFactory
            // also yields null for data it cannot decode. The stream is closed when the try block
            // ends.
            return stream == null ? null : BitmapFactory.decodeStream(stream);
        }
    }

    /**
     * Shrinks the bitmap so that its longer side is at most maxSize; smaller bitmaps are kept.
     */
    @NonNull
    Bitmap scaleBitmap(@NonNull Bitmap bitmap, int maxSize) {
        int longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longerSide <= maxSize) {
            return bitmap;
        }
        // Example: 400x200 with maxSize 100 gives scale 0.25 and a 100x50 result. Math.max(1, ...)
        // keeps a very thin side from rounding to 0 pixels, which createScaledBitmap rejects.
        float scale = (float) maxSize / longerSide;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    @NonNull
    Bitmap drawableToBitmap(@NonNull Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so the bitmap falls back to at least 1
        // pixel on each side.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Crops the bitmap to the circle centred in it.
     */
    @NonNull
    Bitmap process(@NonNull Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Shifting the canvas by half the excess centres the circle. For a 300x200 bitmap, size is
        // 200 and the canvas moves 50 left, so the circle drawn at (150, 100) with radius 100
        // lands at (100, 100) in the 200x200 output.
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        paint.setShader(shader);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return output;
    }
}
