/*
 * CardView with flat, square defaults: no compatibility padding, zero corner radius, and a 2 dp
 * elevation unless one was already set.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class MyCardView extends CardView {
    public MyCardView(Context context) {
        this(context, null);
    }

    public MyCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDefaults();
    }

    private void applyDefaults() {
       this.setUseCompatPadding(false);
        this.setRadius(0F);
        if (getCardElevation() == 0)
            this.setCardElevation(2 * getResources().getDisplayMetrics().density);

    }

    public int dip2px(float f) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (0.5F + f * getResources().getDisplayMetrics().density);
    }
}
