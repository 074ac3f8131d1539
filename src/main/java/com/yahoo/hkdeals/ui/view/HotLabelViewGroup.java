package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The popular-search keywords, laid out in rows.
 */
public class HotLabelViewGroup extends FlowLayout {

    public HotLabelViewGroup(Context context) {
        super(context);
    }

    public HotLabelViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Height of the rows of keywords, as last measured.
     */
    public int getmHeight() {
        return getContentHeight();
    }
}
