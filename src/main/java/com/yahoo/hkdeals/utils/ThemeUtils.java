/*
 * Copies the toolbar background and title color defined by the OneEcToolBar style onto a given
 * Toolbar.
 */
package com.yahoo.hkdeals.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.appcompat.widget.Toolbar;

import com.yahoo.hkdeals.R;

public class ThemeUtils {
    public static void styleToolBar(Context context, Toolbar toolbar) {
        // Indexes 0 and 1 follow this attribute array; a missing title color falls back to white,
        // and recycle must follow both reads.
        TypedArray ta = context.getTheme().obtainStyledAttributes(R.style.OneEcToolBar, new int[] {R.attr.background, R.attr.titleTextColor});

        toolbar.setBackground(ta.getDrawable(0));
        toolbar.setTitleTextColor(ta.getColor(1, Color.WHITE));
        ta.recycle();
    }

}
