/*
 * Tints a drawable with a color state list through the AndroidX compat wrapper; the two-argument
 * form uses SRC_ATOP as the blend mode.
 */
package com.yahoo.mobile.client.android.libs.auction.utils;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class TintUtils {
    public static Drawable tintDrawable(Drawable drawable, ColorStateList tintList) {
        return tintDrawable(drawable, tintList, PorterDuff.Mode.SRC_ATOP);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList tintList,
                    PorterDuff.Mode mode) {
        // The drawable is mutated before wrapping so the tint does not spread to others sharing
        // its state; use the returned drawable.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrappedDrawable, tintList);
        DrawableCompat.setTintMode(wrappedDrawable, mode);
        return wrappedDrawable;
    }
}
