/*
 * A horizontal LinearLayout whose children are one equal-weight TextView tab per page of a
 * ViewPager's adapter. setViewPager builds the tabs and registers pageListener, whose
 * onPageSelected calls markTab to colour the selected tab. A tab click asks the pager for its page
 * and then tells tabLayoutClickListener. markTab treats each child index as a page index and casts
 * every child to TextView.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of equal tabs, one a page of a ViewPager: a tab click shows its page, and the tab of the
 * page shown is marked. Tabs are the direct children, in page order.
 */
public class SlidingTabLayout extends LinearLayout {

    /**
     * A pager adapter that names its tabs.
     */
    public interface TabItemName {
        String getTabName(int position);
    }

    private static final int COLOR_NORMAL = Color.parseColor("#464e56");
    private static final int COLOR_SELECTED = Color.parseColor("#ff8b12");

    private ViewPager viewPager;
    /**
     * Told after the pager is asked to change page, with the clicked tab as the view.
     */
    private OnClickListener tabLayoutClickListener;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            markTab(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabLayoutClickListener(OnClickListener listener) {
        this.tabLayoutClickListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooks the old pager so its page changes no longer mark tabs here.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter the old tabs are gone, and no listener is added to the new pager.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            // An adapter implementing TabItemName names the tabs; other adapters give their page
            // titles.
            CharSequence title = adapter instanceof TabItemName ? ((TabItemName) adapter).getTabName(i) : adapter.getPageTitle(i);
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            tab.setPadding(0, padding, 0, padding);
            final int position = i;
            tab.setOnClickListener(v -> {
                this.viewPager.setCurrentItem(position);
                if (tabLayoutClickListener != null) {
                    tabLayoutClickListener.onClick(v);
                }
            });
            // Width 0 with weight 1 splits the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Registered after the tabs exist; markTab then colours the current page's tab at once.
        viewPager.addOnPageChangeListener(pageListener);
        markTab(viewPager.getCurrentItem());
    }

    private void markTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
