package com.yahoo.hkdeals.ui.widget.referTab;

import android.content.Context;

/**
 * A line between the rows of a list, in the theme's list divider.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
