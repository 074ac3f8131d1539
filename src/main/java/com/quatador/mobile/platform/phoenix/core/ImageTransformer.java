/*
 * Wraps a bitmap in a circular RoundedBitmapDrawable built with the context's resources.
 * createRoundedDrawable makes the same call as transform, and the single shared instance holds no
 * state.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Turns avatar bitmaps into round drawables.
 */
class ImageTransformer {
    private static final ImageTransformer INSTANCE = new ImageTransformer();

    static ImageTransformer getInstance() {
        return INSTANCE;
    }

    @NonNull
    RoundedBitmapDrawable transform(@NonNull Context context, @NonNull Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        // setCircular clips to a circle whose diameter is the shorter side of the bitmap.
        drawable.setCircular(true);
        return drawable;
    }

    @NonNull
    RoundedBitmapDrawable createRoundedDrawable(@NonNull Context context, @NonNull Bitmap bitmap) {
        return transform(context, bitmap);
    }
}
