package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab row of the product page's anchored sections: an AnchorTabLayout whose tab follows the
 * section scrolled into view, and whose clicks reach a TabItemClickListener.
 */
public class AnchorLayout extends AnchorTabLayout {

    public interface TabItemClickListener extends OnTabClickListener {
        void onClick(View view);
    }

    public AnchorLayout(Context context) {
        super(context);
    }

    public AnchorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabItemClickListener(TabItemClickListener listener) {
        setTabClickListener(listener);
    }

    /**
     * Marks the tab of the section at position as current while the page scrolls, without telling
     * the click listener.
     */
    public void setCurrentPosition(int position, int scrollY, int scrollTotal) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            ((TextView) tab.getChildAt(0)).setTextColor(Color.parseColor(i == position ? "#ff8b12" : "#464e56"));
            tab.getChildAt(1).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
        setCurrentPostion(position);
    }
}
