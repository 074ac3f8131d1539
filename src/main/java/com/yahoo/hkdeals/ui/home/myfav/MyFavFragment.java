/*
 * Hosts the favourites screen as a two-page ViewPager under a PagerSlidingTabStrip, whose pages
 * are the root views of FavGoodsComp and FavStoreComp. initComp finds and styles the strip,
 * creates and registers both components, and sets up the shared navigation bar. initData then
 * builds an adapter over the two views, links the strip and posts the likes event. The same bar
 * setup and event post repeat in onHiddenChanged each time the fragment becomes visible again,
 * since the bar is shared with the other tabs.
 */
package com.yahoo.hkdeals.ui.home.myfav;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.ui.view.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

/**
 * The favourites tab: the liked products (FavGoodsComp) and the liked stores (FavStoreComp), one
 * page each under a tab strip; both load again each time the tab is shown.
 */
public class MyFavFragment extends NFragment {

    /**
     * Tab titles by page index: index 0 titles the goods page and 1 the store page, matching the
     * order of the pages array in initData.
     */
    private static final String[] TITLES = {"商品", "商店"};

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private FavGoodsComp favGoodsComp;
    private FavStoreComp favStoreComp;

    public MyFavFragment() {
    }

    @Override
    protected int create() {
        return R.layout.fragment_my_fav;
    }

    @Override
    protected void initComp() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.my_fav_tab_strip);
        viewPager = (ViewPager) findViewById(R.id.my_fav_viewpager);
        tabStrip.setIndicatorColorResource(R.color.bar_color);
        tabStrip.setTextColorResource(R.color.text_color_464e56);
        tabStrip.setSelectedTextColorResource(R.color.text_color_ff8b12);
        tabStrip.setIndicatorHeight(activity.dip2px(4));
        tabStrip.setTextSize(activity.dip2px(16));
        tabStrip.setIsAverage(true);
        tabStrip.setDividerColor(0);
        favGoodsComp = new FavGoodsComp(activity);
        favStoreComp = new FavStoreComp(activity);
        registerViewComponent(favGoodsComp);
        registerViewComponent(favStoreComp);
        showNavigation();
    }

    /** The shared bar as HomeActivity first sets it; the Cart tab leaves its own title there. */
    private void showNavigation() {
        navigationBar.setTitle(R.string.app_name);
        navigationBar.hiddenLeftButton();
        navigationBar.displayRightButton();
    }

    @Override
    protected void initData() {
        // The two views are kept for the adapter's lifetime. instantiateItem hands back the view
        // itself as the page key, which is why isViewFromObject compares by identity. destroyItem
        // detaches the view so a later instantiateItem can add the same view again without it
        // already having a parent.
        final View[] pages = {favGoodsComp.getView(), favStoreComp.getView()};
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        tabStrip.setViewPager(viewPager);
        EventBus.getDefault().post(OperateEvent.EVENT_LIKES_TYPE());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the shown direction acts; hiding leaves the bar and the lists untouched.
        if (!hidden) {
            showNavigation();
            EventBus.getDefault().post(OperateEvent.EVENT_LIKES_TYPE());
        }
    }
}
