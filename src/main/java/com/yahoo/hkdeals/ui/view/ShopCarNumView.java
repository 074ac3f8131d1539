/*
 * TextView subclass whose constructors chain down to the three-argument super, passing null attrs
 * and style 0 by default, with no added behaviour.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShopCarNumView extends TextView {

    public ShopCarNumView(Context context) {
        this(context, null);
    }

    public ShopCarNumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopCarNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
