/*
 * SwipeRefreshLayout subclass that adds no behavior; both constructors defer to the parent, and
 * the one-argument form passes null attributes.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ObservableSwipeRefreshLayout extends SwipeRefreshLayout {

    public ObservableSwipeRefreshLayout(Context context) {
        this(context,null);
    }

    public ObservableSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
