/*
 * Keeps its text on one line, and the first time a measure pass finds that line cut off with an
 * ellipsis, it drops the text size once to a configured minimum. The minimum comes from the
 * minTextSize styleable attribute, which also raises a starting text size that is below it.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class SingleLineTextView extends AppCompatTextView {
    /**
     * Makes the shrink happen at most once for each view instance, even though onMeasure runs many
     * times.
     */
    private boolean textShrunk = false;
    private float minTextSize = 0;

    public SingleLineTextView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    /**
     * When the attribute is missing, the minimum keeps its default of 0, so no size is forced. A
     * starting size below the minimum is raised to it, in pixels.
     */
    void initAttributes(AttributeSet attrs, int defStyle) {
        setSingleLine();
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.SingleLineTextView, defStyle, 0);

        minTextSize = typedArray.getDimension(R.styleable.SingleLineTextView_minTextSize, minTextSize);
        if (getTextSize() < minTextSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }

        typedArray.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!textShrunk) {
            Layout layout = getLayout();
            if (layout != null && layout.getEllipsisCount(0) > 0) {
                applyMinTextSize();
            }
        }
    }

    /**
     * With a minimum of 0 the size stays as it is, but the flag is still set, so onMeasure stops
     * checking.
     */
    void applyMinTextSize() {
        if (minTextSize != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }
        textShrunk = true;
    }
}
