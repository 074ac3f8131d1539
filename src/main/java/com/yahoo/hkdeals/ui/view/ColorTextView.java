package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A product tag's TextView whose colours come from the style resource handed to the constructor.
 */
public class ColorTextView extends AppCompatTextView {

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorTextView(Context context, AttributeSet attrs, int styleRes) {
        super(context, attrs);
        setTextAppearance(context, styleRes);
    }
}
