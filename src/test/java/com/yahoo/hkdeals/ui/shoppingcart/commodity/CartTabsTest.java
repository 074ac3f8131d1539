/*
 * Builds a two-page cart screen by hand in a Robolectric activity: a tab strip sits over a pager
 * that a fragment adapter feeds. The test then gives each page a count and checks the tab labels
 * and that tapping the second tab moves the pager. The counts are set on the adapter before the
 * strip is told to refresh. The main looper is drained after each change, so any work the strip or
 * pager posts has run before the asserts read the views.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.hkdeals.ui.view.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The merchant cart's two tabs (cart, buy later) show how many items each holds once the counts
 * change, and a tab tap shows its page, as CommodityShoppingcartListActivity joins its strip, pager
 * and adapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CartTabsTest {

    @Test
    public void tabsShowTheCountsAndOpenTheirPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        PagerSlidingTabStrip tabStrip = new PagerSlidingTabStrip(activity);
        ViewPager viewPager = new ViewPager(activity);
        // A fragment pager adapter adds its pages to the container by view id, so the pager needs
        // a real id before the adapter is set.
        viewPager.setId(View.generateViewId());
        root.addView(tabStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        activity.setContentView(root);

        ViewPagerFragmentAdapter pagerAdapter = new ViewPagerFragmentAdapter(activity.getSupportFragmentManager());
        pagerAdapter.addFragment(new Fragment());
        pagerAdapter.addFragment(new Fragment());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // Page 0 gets count 3 and page 1 gets count 1; the expected labels below show each count
        // in brackets after its tab's title.
        pagerAdapter.setTitle(0, 3);
        pagerAdapter.setTitle(1, 1);
        tabStrip.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();

        // The strip's first child is read as the row holding one tab view per page, in page order.
        ViewGroup tabs = (ViewGroup) tabStrip.getChildAt(0);
        assertEquals("購物車明細(3)", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("下次買(1)", ((TextView) tabs.getChildAt(1)).getText().toString());

        // Tapping tab 1 should select page 1; idling lets the posted page change settle before the
        // current item is read.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, viewPager.getCurrentItem());
    }
}
