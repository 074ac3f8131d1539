/*
 * An ImageView subclass for a payment method icon that adds no behaviour; the shorter constructors
 * pass on null attributes and a zero style.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 支付方式的图标
 */
public class PayMethodImageView extends ImageView {

    public PayMethodImageView(Context context) {
        this(context, null);
    }

    public PayMethodImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public PayMethodImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


}
