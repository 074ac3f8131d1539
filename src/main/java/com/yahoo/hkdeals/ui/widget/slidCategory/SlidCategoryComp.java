/*
 * Shows a scrolling strip of category tabs above a ViewPager of product pages, plus a bar of four
 * sort filters. initComp binds the views and requests the category list. The response arrives on
 * the main thread, where the categories are stored, their ids saved, the featured pager built and
 * the pager adapter installed. The adapter creates one NewsPager per category when its page is
 * first instantiated and caches it in pagerMap. Page selection and filter clicks both look the
 * current pager up there, either to sync the filter tabs with its sort key or to change that key
 * and refresh.
 */
package com.yahoo.hkdeals.ui.widget.slidCategory;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.constans.CategoryConstants;
import com.yahoo.hkdeals.model.request.BaseRequest;
import com.yahoo.hkdeals.model.response.LandingCollectionResponse;
import com.yahoo.hkdeals.model.service.LandingCollectionService;
import com.yahoo.hkdeals.ui.view.ScrollableLayout;
import com.yahoo.hkdeals.ui.widget.loadMoreList.LoadMoreRecyclerView;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.TelemetryUtils;
import com.yahoo.hkdeals.utils.Utils;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlidCategoryComp extends BaseComponent implements View.OnClickListener{

    @BindView(R.id.comp_category_sv)
    HorizontalScrollView mCompCategorySv;
    @BindView(R.id.comp_category_tpi)
    IconHorizontalIndicator mCompSlidCategoryTpi;
    @BindView(R.id.comp_category_vp)
    ViewPager mCategoryVp;

    @BindView(R.id.filter_hot)
    TextView filterHot;
    @BindView(R.id.filter_time)
    TextView filterTime;
    @BindView(R.id.filter_deals)
    TextView filterDeals;
    @BindView(R.id.filter_store)
    TextView filterStore;
    @BindView(R.id.filter_tab_layout)
    View filterTabLl;

    /**
     * Tracks whether the filter bar was shown through showFilterBar, so show and hide only act and
     * animate on a real change. It starts false whatever the layout's initial visibility.
     */
    private boolean filterBarVisible;

    /**
     * Outside listener that receives every page event the indicator forwards.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private BasePager.OnRefreshListener refreshListener;
    private LoadMoreRecyclerView.OnScrollListener scrollListener;

    /**
     * Shared by the adapter, the indicator and the pagerMap lookups. A response clears and refills
     * this same list instead of replacing it.
     */
    List<LandingCollectionResponse.LandingCollection> categories;

    /**
     * One pager per category, kept after its page view is removed. A page scrolled back to reuses
     * its pager, data and sort key.
     */
    private HashMap<LandingCollectionResponse.LandingCollection, NewsPager> pagerMap = new HashMap<>();
    private CategoryPagerAdapter categoryAdapter;
    /**
     * Pager for the featured category, built once in createFirstPager and handed to the adapter
     * for the category with that name.
     */
    private NewsPager firstPager;
    private NewsPager currentPager;
    /**
     * Used by getCategoryIds whenever no ids are saved.
     */
    private static final String DEFAULT_CATEGORY_IDS = "0000217," + CategoryConstants.Companion.getRESTAURANT_CATEGORY_ID()
            + ",0000099,0000066,0000328,18561606,0000554,0000413,0000710,19011156,0000148,0000742,0000661,0000493,0000001";
    private Object i13nContext;

    public SlidCategoryComp(BasicActivity activity, View view) {
        super(activity, view);
    }

    public SlidCategoryComp(BasicActivity activity, View view, Object i13nContext) {
        super(activity, view);
        this.i13nContext = i13nContext;
    }

    @Override
    public int onCreate() {
        return R.layout.comp_slid_category;
    }

    @Override
    public void initComp() {
        // Binding must happen first, since the lines below use the bound views.
        ButterKnife.bind(SlidCategoryComp.this, view);
        categories = new ArrayList<>();
        categoryAdapter = new CategoryPagerAdapter();
        // Hot starts selected to match the "weight" sort that every new pager is given.
        filterHot.setSelected(true);
        requestCategory();
    }

    /**
     * Returns the saved ids, or DEFAULT_CATEGORY_IDS when the saved value is empty.
     */
    private String getCategoryIds() {
        if (StringUtils.isEmpty(SharedPrefManager.getCategoyIds())) {
            return DEFAULT_CATEGORY_IDS;
        }
        return SharedPrefManager.getCategoyIds();
    }

    @Override
    public void initData() {

    }


    public void requestCategory() {
        // The progress bar shown here is hidden again at the start of onEventMainThread.
        activity.displayProgressBar();
        LandingCollectionService service = new LandingCollectionService(RequestType.GET);
        activity.requestDataCacheAndNet(this, new BaseRequest(), service);
    }

    @Override
    public void initListener() {
        filterHot.setOnClickListener(this);
        filterStore.setOnClickListener(this);
        filterDeals.setOnClickListener(this);
        filterTime.setOnClickListener(this);
        // The listener is set on the indicator, which tracks the pager. Each callback is forwarded
        // to pageChangeListener when one is set.
        mCompSlidCategoryTpi.setViewPagerOnChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if(pageChangeListener != null){
                    pageChangeListener.onPageScrolled(i, v, i1);
                }
            }

            @Override
            public void onPageSelected(int position) {
                Lg.print(TAG, "onPageSelected:" + position);
                // The pager may still be null if its page has not been instantiated yet.
                currentPager = pagerMap.get(categories.get(position));
                if (currentPager != null) {
                    selectFilterTab(currentPager.getSortKey());
                    // A page holding fewer than two items and not marked as last page is refreshed
                    // when selected, so it fetches its data now.
                    if (currentPager.getRecycleView().getAdapter().getItemCount() < 2 && !currentPager.getRecycleView().isLastPage()) {
                        currentPager.refreshData();
                    }
                }
                if(pageChangeListener != null){
                    pageChangeListener.onPageSelected(position);
                }


                //一屏能显示的item数量
                int tabsPerScreen = (int) (activity.SCREEN_WIDTH / mCompSlidCategoryTpi.getChildAt(0).getWidth());
                //当前选中的item
                int current = mCompSlidCategoryTpi.getCurrentPos();
                //移动sv选中在中间
                if (current >= tabsPerScreen / 2 && current <= mCompSlidCategoryTpi.getChildCount() - tabsPerScreen / 2) {
                    // Worked example: 1080 px screen, 200 px tabs, 15 tabs. That gives
                    // tabsPerScreen 5, half 2. Selecting tab 6 passes 6 >= 2 and 6 <= 13, so the
                    // strip scrolls to tab 4's x and tab 6 lands in the middle of five. Tabs near
                    // either end do not scroll.
                    mCompCategorySv.smoothScrollTo((int) mCompSlidCategoryTpi.getChildAt(current - tabsPerScreen / 2).getX(), 0);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                if(pageChangeListener != null){
                    pageChangeListener.onPageScrollStateChanged(i);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // All four tabs are cleared first. The matching branch then selects the clicked tab, logs
        // the click, sets the current pager's sort key and refreshes it.
        clearFilterSelection();
        currentPager = pagerMap.get(categories.get(mCategoryVp.getCurrentItem()));
        switch (v.getId()) {
            case R.id.filter_hot:
                if (!filterHot.isSelected()) {
                    I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(i13nContext)
                            .setEventName("discover_sort_click")
                            .setParam("link_name", activity.getString(R.string.filtrate_recent_hot))
                            .build());
                    filterHot.setSelected(true);
                    // These four keys must match the cases in selectFilterTab, or returning to a
                    // page will not restore its tab.
                    currentPager.setSort("weight");
                    currentPager.refreshData();
                }
                break;
            case R.id.filter_time:
                if (!filterTime.isSelected()) {
                    I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(i13nContext)
                            .setEventName("discover_sort_click")
                            .setParam("link_name", activity.getString(R.string.filtrate_recent_time))
                            .build());
                    filterTime.setSelected(true);
                    currentPager.setSort("ptime");
                    currentPager.refreshData();
                }
                break;
            case R.id.filter_store:
                if (!filterStore.isSelected()) {
                    I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(i13nContext)
                            .setEventName("discover_sort_click")
                            .setParam("link_name", activity.getString(R.string.filtrate_recent_store))
                            .build());
                    filterStore.setSelected(true);
                    currentPager.setSort("-prop_2");
                    currentPager.refreshData();
                }
                break;
            case R.id.filter_deals:
                if (!filterDeals.isSelected()) {
                    I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(i13nContext)
                            .setEventName("discover_sort_click")
                            .setParam("link_name", activity.getString(R.string.filtrate_recent_deals))
                            .build());
                    filterDeals.setSelected(true);
                    currentPager.setSort("-prop_3");
                    currentPager.refreshData();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(LandingCollectionResponse response) {
        activity.hiddenProgressBar();
        // On failure only fresh-content telemetry is disabled. The previous categories, pagers and
        // adapter stay as they were.
        if (!response.isSuccess) {
            TelemetryUtils.disableColdStartFreshContentTracking();
            return;
        }
        TelemetryUtils.logColdStartFreshContentTime("category");
        // The list is refilled in place, so the adapter and indicator, which read it by position,
        // see the new entries.
        categories.clear();
        categories.addAll(response.landingCollections);
        // Ids are saved before createFirstPager runs. On the first response the featured pager is
        // therefore built from the ids just stored.
        saveCategoryIds(categories);
        // The featured pager is built only once, and always before the adapter is installed, so
        // instantiateItem can hand it out.
        if(firstPager == null){
            createFirstPager();
        }
        // The adapter and indicator are only attached when there is at least one category. Each
        // successful non-empty response attaches them again.
        if (CollectionUtils.isNotEmpty(categories)) {
            mCategoryVp.setAdapter(categoryAdapter);
            mCompSlidCategoryTpi.setViewPager(mCategoryVp);
        }
    }

    public void setOnScrollListener(LoadMoreRecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnRefreshListener(BasePager.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Re-links the indicator to the same ViewPager, for callers that need its tabs rebuilt.
     */
    public void setViewPager() {
        mCompSlidCategoryTpi.setViewPager(mCategoryVp);
    }

    /**
     * 恢复初始颜色
     */
    private void clearFilterSelection() {
        filterHot.setSelected(false);
        filterTime.setSelected(false);
        filterDeals.setSelected(false);
        filterStore.setSelected(false);
    }

    /**
     * 选择当前filter
     * @param sort
     */
    private void selectFilterTab(String sort) {
        // Clears all four tabs first. A sort key outside the four cases leaves every tab
        // unselected.
        clearFilterSelection();
        switch (sort) {
            case "weight":
                filterHot.setSelected(true);
                break;
            case "ptime":
                filterTime.setSelected(true);
                break;
            case "-prop_2":
                filterStore.setSelected(true);
                break;
            case "-prop_3":
                filterDeals.setSelected(true);
                break;
        }
    }

    /**
     * Serves one page per category, with the pager's root view as the page key. It also gives the
     * indicator titles and tab items by position.
     */
    private class CategoryPagerAdapter extends PagerAdapter implements IconHorizontalIndicator.IconPagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LandingCollectionResponse.LandingCollection category = categories.get(position);
            // A pager is created only when its category has no cached pager yet; later calls reuse
            // it.
            if (pagerMap.get(category) == null) {
                Lg.print(TAG, "创建布局");
                NewsPager newsPager;
                // The featured category gets firstPager, whose ids come from getCategoryIds, not
                // from the category itself. Every other category gets a new pager built from its
                // own ids, keyword, name and position.
                if("精選".equals(category.name)){
                    newsPager = firstPager;
                } else {
                    newsPager = new NewsPager(Utils.joinCateIds(category.categoryIds), category.keyword, category.name, position, i13nContext);
                }
                newsPager.init(activity);
                if (refreshListener != null) newsPager.setRefreshListener(refreshListener);
                if (scrollListener != null) newsPager.setScrollListener(scrollListener);
                // Every newly created pager starts on sort "weight", and the filter tabs are reset
                // to Hot to match.
                newsPager.setSort("weight");
                clearFilterSelection();
                filterHot.setSelected(true);
                pagerMap.put(category, newsPager);

                //第一页只有一项时主动刷新
                if (position == 0 && newsPager.getRecycleView().getAdapter().getItemCount() == 1) {
                    pagerMap.get(categories.get(position)).refreshData();
                }
            }
            NewsPager newsPager = pagerMap.get(category);
            // The returned view is the key: isViewFromObject compares by identity, and destroyItem
            // removes that same view. The pager stays in pagerMap, so the view can be added again
            // later.
            container.addView(newsPager.getView());
            return newsPager.getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
        }

        @Override
        public int getCount() {
            // Zero until the list exists, so a ViewPager without categories shows no pages.
            return categories == null ? 0 : categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).name;
        }

        @Override
        public String getTitleRes(int position) {
            return categories.get(position).name;
        }

        @Override
        public LandingCollectionResponse.LandingCollection getTabItem(int position) {
            return categories.get(position);
        }
    }

    public View getFilterLayout() {
        return filterTabLl;
    }

    public NewsPager getCurrentPager() {
        // Returns null while the ViewPager has no child views. Otherwise it returns the cached
        // pager for the current item, which may itself be null if that page was never
        // instantiated.
        if(mCategoryVp.getChildCount() != 0){
            return pagerMap.get(categories.get(mCategoryVp.getCurrentItem()));
        }
        return null;
    }

    public int getCurrentPosition() {
        return mCategoryVp.getCurrentItem();
    }

    public void setScrollableLayout(ScrollableLayout scrollableLayout) {
    }

    /**
     * The fade-in runs only when the bar changes from hidden to shown.
     */
    public void showFilterBar() {
        if (!filterBarVisible) {
            getFilterLayout().setVisibility(View.VISIBLE);
            getFilterLayout().startAnimation(AnimationUtils.loadAnimation(activity, R.anim.view_fade_in));
            filterBarVisible = true;
        }

    }

    public void hiddenFilterBar() {
        if (filterBarVisible) {
            // Visibility becomes GONE before the fade-out starts; hiddenFilterBar only acts when
            // the bar was shown.
            getFilterLayout().setVisibility(View.GONE);
            getFilterLayout().startAnimation(AnimationUtils.loadAnimation(activity, R.anim.view_fade_out));
            filterBarVisible = false;
        }
    }

    /**
     * -1 means there is no current pager; other values come from the pager's own load state.
     */
    public int getLoadTag() {
        if (getCurrentPager() != null) {
            return getCurrentPager().getLoadState();
        }
        return -1;
    }

    public boolean isTop() {
        return getCurrentPager() != null && getCurrentPager().isTop();
    }

    public void smoothToTop() {
        if (getCurrentPager() != null) {
            getCurrentPager().scrollToTop();
        }
    }

    public void setOnViewPagerScrollListener(ViewPager.OnPageChangeListener onViewPagerScrollListener) {
        pageChangeListener = onViewPagerScrollListener;
    }

    private void saveCategoryIds(List<LandingCollectionResponse.LandingCollection> categories) {
        // Joins the ids of all categories with commas, then trims the trailing comma and the leading
        // one that a first category without ids (the featured one) leaves.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < categories.size(); i++) {
            sb.append(Utils.joinCateIds(categories.get(i).categoryIds));
            sb.append(",");
        }
        // Example: if joinCateIds returns "", "1,2" and "3", the builder holds ",1,2,3,". Trimming
        // both ends leaves "1,2,3".
        if (sb.length() > 0 && sb.charAt(0) == ',') {
            sb.deleteCharAt(0);
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        String result = sb.toString();
        // The ids are written only when their length differs from the current saved-or-default
        // ids. A new list of equal length is not written.
        if (getCategoryIds().length() != result.length()) {
            SharedPrefManager.putString("com.yahoo.hkdealscategory_ids", result);
        }
    }

    public void createFirstPager() {
        // The featured pager always sits at position 0, with no keyword, and reads its ids from
        // the saved or default list.
        firstPager = new NewsPager(getCategoryIds(), null, "精選", 0, i13nContext);
        firstPager.init(activity);
    }

    /**
     * Returns the live map, so a caller's changes affect later page lookups here.
     */
    public HashMap<LandingCollectionResponse.LandingCollection, NewsPager> getPagerMap() {
        return pagerMap;
    }

    public List<LandingCollectionResponse.LandingCollection> getCategoryData(){
        return categories;
    }

    public LandingCollectionResponse.LandingCollection getCurrentCollectionByPosition(int position){
        // Returns null only for a position at or past the end of the list, or when the list is
        // null.
        if(categories != null && position < categories.size()){
            return categories.get(position);
        }
        return null;
    }

    public LandingCollectionResponse.LandingCollection getCurrentColumn(){
        // Resolves the category shown at the ViewPager's current item.
        return categories.get(mCategoryVp.getCurrentItem());
    }

    public IconHorizontalIndicator getSlidTabIndicator(){
        return mCompSlidCategoryTpi;
    }

    public ViewPager getViewPager(){
        return mCategoryVp;
    }
}
