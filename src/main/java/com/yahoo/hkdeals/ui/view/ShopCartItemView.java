/*
 * LinearLayout subclass whose three constructors call the matching super constructor directly,
 * with no added behaviour.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ShopCartItemView extends LinearLayout {

    public ShopCartItemView(Context context) {
        super(context);
    }

    public ShopCartItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopCartItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
