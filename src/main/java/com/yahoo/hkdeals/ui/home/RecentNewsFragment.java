/*
 * Builds a home screen from three view components: a search bar, a looping ad banner, and a
 * sliding category pager inside a pull-to-refresh layout. As the category list scrolls, it
 * animates the top area away or back into view. initComp creates and registers the components,
 * initData requests banner and hot-keyword data, and initListener wires the scroll, refresh, page,
 * touch and search-bar callbacks. Scroll deltas from the category pager drive showTop/hideTop and
 * showSearchBar/hideSearchBar, which translate the frames and resize the pager and refresh layout
 * through changSlidFlHeight. The flags isTopShown, isSearchBarShown and animTag are shared by
 * these methods; animTag blocks new scroll reactions while a top animation runs.
 */
package com.yahoo.hkdeals.ui.home;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.toolkit.Lg;

import com.google.gson.Gson;
import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.dao.BaseDataDao;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.internal.SimpleAnimatorListener;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.request.BaseRequest;
import com.yahoo.hkdeals.model.request.CategoryRequest;
import com.yahoo.hkdeals.model.response.AdBannerResponse;
import com.yahoo.hkdeals.model.response.CateGoryResponse;
import com.yahoo.hkdeals.model.response.HotKeyResponse;
import com.yahoo.hkdeals.model.response.LandingCollectionResponse;
import com.yahoo.hkdeals.model.service.BannerService;
import com.yahoo.hkdeals.model.service.CategoryService;
import com.yahoo.hkdeals.model.service.HotKeyService;
import com.yahoo.hkdeals.ui.category.SearchComponent;
import com.yahoo.hkdeals.ui.category.change.LandingPageCustomSuggestionDataSource;
import com.yahoo.hkdeals.ui.view.SearchViewWrapper;
import com.yahoo.hkdeals.ui.widget.banner.AdBannerLoopAdapter;
import com.yahoo.hkdeals.ui.widget.banner.LoopBannerComp;
import com.yahoo.hkdeals.ui.widget.slidCategory.BasePager;
import com.yahoo.hkdeals.ui.widget.slidCategory.SlidCategoryComp;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.SearchPopularKeywordManager;
import com.yahoo.hkdeals.utils.TelemetryUtils;
import com.yahoo.hkdeals.utils.Utils;
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType;
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RecentNewsFragment extends NFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {

    @BindView(R.id.recent_search_fl)
    FrameLayout recentSearchFl;

    @BindView(R.id.recent_loop_banner_fl)
    FrameLayout recentLoopBannerFl;

    @BindView(R.id.recent_category_fl)
    FrameLayout recentCategoryFl;

    @BindView(R.id.recent_srl)
    SwipeRefreshLayout recentSrl;

    @BindView(R.id.recent_history_fl)
    FrameLayout historyFl;

    private SearchComponent searchComp;

    private LoopBannerComp bannerComp;

    private SlidCategoryComp slidCategoryComp;

    /**
     * True while the banner and category bar sit in their unscrolled position; it flips only when
     * a showTop/hideTop animation ends. The refresh layout's touch listener also returns it, so
     * touches reaching that layout are reported as consumed while the top is shown.
     */
    private boolean isTopShown = true;

    private AdBannerLoopAdapter loopAdapter;

    /**
     * Set to 1 when showTop or hideTop starts and back to 0 in their animation-end callbacks;
     * while non-zero the scroll listener returns early, so no second top animation starts halfway
     * through.
     */
    private int animTag;

    private int slidTabTop;

    private int recentSearchFlHeight;

    /**
     * Scroll deltas whose absolute value is 20 or less neither hide nor show the bars, so small
     * jitters do not toggle them.
     */
    private static final int DEFAULT_SCROLL_OFFSET = 20;

    /**
     * True until the first refresh completes; while true, no refresh start time is recorded and
     * completion logs no stream time. Any pager scroll-state change sets it back to true.
     */
    private boolean firstLaunch = true;

    private int slidBarHeight;

    private boolean isSearchBarShown = true;

    private BaseDataDao baseDataDao;

    private int filterHeight;
    private SearchViewWrapper mSearchView;

    private LandingPageCustomSuggestionDataSource mCustomDataSource;

    /**
     * Position of the first visible item in the current category list, copied from every scroll
     * callback before any other check.
     */
    public int mItemFirstPos;

    /**
     * Returns the search view taken at the end of initComp, so it is null before that runs.
     */
    @Override
    public SearchViewWrapper getSearchView() {
        return mSearchView;
    }

    @Override
    protected void initComp() {
        // With adjust-pan the window pans instead of resizing when the keyboard opens, so the
        // fixed heights set here and in changSlidFlHeight are not recalculated by the system.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        baseDataDao = new BaseDataDao(activity);
        // Binding must happen before any bound frame below is used; v is the inflated root of the
        // layout from create().
        ButterKnife.bind(this, v);
        navigationBar.hidden();
        // The listener only logs, but it makes the search frame clickable so taps on it are
        // consumed instead of reaching views underneath.
        recentSearchFl.setOnClickListener(view -> Lg.print(TAG, "intercept"));
        searchComp = new SearchComponent(activity, recentSearchFl, this);
        registerViewComponent(searchComp);
        searchComp.hideLeftBt();
        searchComp.setFlag(false);
        searchComp.setFromTag(0);
        searchComp.setBackgroundSource(R.mipmap.bg_appbar_transparent);
        // The history frame is forced to the full screen height; the cast requires its parent to
        // be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) historyFl.getLayoutParams();
        params.height = (int) activity.SCREEN_HEIGHT;
        historyFl.setLayoutParams(params);

        bannerComp = new LoopBannerComp(activity, recentLoopBannerFl, this);
        registerViewComponent(bannerComp);
        // 底部slideBar
        slidCategoryComp = new SlidCategoryComp(activity, recentCategoryFl, this);
        slidCategoryComp.createFirstPager();
        registerViewComponent(slidCategoryComp);
        recentSrl.canScrollVertically(130);
        recentSrl.setColorSchemeResources(R.color.swipe_color1);
        // Taken after the component is configured so getSearchView and onBackPressed can delegate
        // to it.
        mSearchView = searchComp.getSearchView();
    }

    @Override
    protected void initData() {
        requestBanner();
        getHotKeys();
        // The unread-count refresh is posted only for a logged-in user; the banner request also
        // shows a progress bar that the banner subscriber hides.
        if (AccountManager.getInstance().isLogin()) {
            refreshLatestNotseenCount();
        }
    }

    @Override
    protected void initListener() {
        // Both pagers report to onTouch, which turns pull-to-refresh off during their drags.
        slidCategoryComp.getViewPager().setOnTouchListener(this);
        bannerComp.getViewPager().setOnTouchListener(this);
        recentSrl.setOnTouchListener((view, motionEvent) -> isTopShown);
        slidCategoryComp.setOnScrollListener((view, mItemFirstPos, lastPos, dy) -> {
            this.mItemFirstPos = mItemFirstPos;
            Lg.print(TAG, String.format("firstPos:%d-->>lastPos:%d-->>dy:%d-->>", mItemFirstPos, lastPos, dy));
            // Deltas are ignored while a top animation runs.
            if (animTag != 0) return;
            // reached top
            if (mItemFirstPos == 0 && !view.canScrollVertically(-1) && Math.abs(dy) != 0) {
                showTop();
                slidCategoryComp.hiddenFilterBar();
            }
            // scroll down
            if (dy > 0 && Math.abs(dy) > DEFAULT_SCROLL_OFFSET) {
                ((HomeActivity) activity).hideBottomBar();
                slidCategoryComp.showFilterBar();
                hideSearchBar(-1);
                hideTop();
            } else if (dy < 0 && Math.abs(dy) > DEFAULT_SCROLL_OFFSET) {
                // scroll up
                ((HomeActivity) activity).showBottomBar();
                if (mItemFirstPos != 0) {
                    showSearchBar(-1);
                }
            }
        });
        //下拉重新整理接收
        slidCategoryComp.setOnRefreshListener(new BasePager.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh start time is recorded only after the first load has completed.
                if (!firstLaunch) {
                    TelemetryUtils.setMainActivityContentRefreshStartTime(System.currentTimeMillis());
                }
                // The spinner is turned on only when the current pager holds more than one item;
                // with zero or one item it is left as it is.
                if (slidCategoryComp.getCurrentPager() != null
                        && slidCategoryComp.getCurrentPager().getItemCount() > 1) {
                    recentSrl.setRefreshing(true);
                }
            }

            @Override
            public void onNextPage() {

            }

            @Override
            public void onComplete(int loadingType) {
                // The bound field is nulled by unbind, so a late completion must check it.
                if (recentSrl != null) {
                    recentSrl.setRefreshing(false);
                }
                // The first completion only clears firstLaunch; later completions log stream time
                // only when loadingType is 1.
                if (firstLaunch) {
                    firstLaunch = false;
                } else if (loadingType == 1) {
                    TelemetryUtils.logRefreshStreamTime();
                }
            }
        });
        recentSrl.setOnRefreshListener(this);
        // Runs on every layout pass, keeping slidTabTop equal to the category frame's current top.
        recentCategoryFl.getViewTreeObserver().addOnGlobalLayoutListener(() -> slidTabTop = recentCategoryFl.getTop());

        slidCategoryComp.setOnViewPagerScrollListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Logs the selected category's name; a position with no collection logs nothing.
                LandingCollectionResponse.LandingCollection collection = slidCategoryComp.getCurrentCollectionByPosition(position);
                if (collection != null) {
                    I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(RecentNewsFragment.this)
                            .setEventName("discover_catefilter_click")
                            .setParam("link_name", collection.name)
                            .build());
                }
            }
        });

        slidCategoryComp.setOnViewPagerScrollListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Resetting the flag means the next refresh after a page swipe records no start
                // time, and its completion clears the flag instead of logging stream time.
                RecentNewsFragment.this.firstLaunch = true;
            }
        });

        // Gaining focus switches the bar to the opaque background; losing focus leaves the
        // background unchanged.
        searchComp.setSearchBarStatueListener((searchView, hasFocus) -> {
            if (hasFocus) {
                searchComp.setBackgroundSource(R.drawable.bg_appbar);
            }
        });

        // The transparent background is restored only while the top area is shown; the keyboard is
        // closed in both cases.
        searchComp.setLeftClickListener(() -> {
            if (isTopShown) {
                searchComp.setBackgroundSource(R.mipmap.bg_appbar_transparent);
            }
            activity.closeSoftInput();
        });
    }

    @Override
    public void initMNCTrackingParams() {
        super.initMNCTrackingParams();
        searchComp.setTrackingParams(new MNCTrackingParams.Builder()
                .setSpaceId("discover", 964445225L)
                .build());
    }

    @Override
    public void logScreen() {
        I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445225L)
                .setEventName("discover_view_classic")
                .setParam("screen_name", "discover")
                .setParam("space_id", 964445225L)
                .build());
    }

    @Override
    public boolean onBackPressed() {
        // When a search view exists, it alone handles back, and its result is returned without
        // calling super.
        if (mSearchView != null) {
            return mSearchView.handleBackPressed();
        }
        return super.onBackPressed();
    }

    @Subscribe
    public void onEventMainThread(OperateEvent event) {
        switch ((event.getEventId())) {
            case OperateEvent.EVENT_LOGIN_SUCCEED:
                judgeDataEmpty();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, the navigation bar is hidden again and missing data is refilled;
        // the unread-count event is posted on both hide and show, logged in or not.
        if (!hidden) {
            navigationBar.hidden();
            judgeDataEmpty();
        }
        refreshLatestNotseenCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner loop stops while paused and restarts in onResume.
        if (bannerComp != null) {
            bannerComp.stopLooper();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the current pager only when the top is shown and that pager is
        // not loading more. Otherwise the spinner is cleared at once, and an existing pager gets
        // requestComplete.
        if (isTopShown) {
            if (slidCategoryComp.getCurrentPager() != null
                    && !slidCategoryComp.getCurrentPager().getRecycleView().isLoadingMore()) {
                slidCategoryComp.getCurrentPager().refreshData();
            } else {
                recentSrl.setRefreshing(false);
                if (slidCategoryComp.getCurrentPager() != null) {
                    slidCategoryComp.getCurrentPager().requestComplete();
                }
            }
        } else {
            recentSrl.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerComp != null) {
            bannerComp.startLooper();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ((HomeActivity) activity).showBottomBar();
        searchComp.setLeftBtClick();
    }

    /**
     * CLOSE SRL TOUCH
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // For the banner and category pagers, a drag (ACTION_MOVE) disables the refresh layout,
        // and UP or CANCEL enables it again. Returning false lets the pager still handle the
        // event; other views are not affected.
        switch (view.getId()) {
            case R.id.act_banner_lvp:
            case R.id.comp_category_vp:
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        recentSrl.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        recentSrl.setEnabled(true);
                        break;
                }
                break;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(AdBannerResponse response) {
        // The progress bar is hidden for both failed and successful responses.
        hiddenProgressBar();
        // On failure, fresh-content tracking is disabled and a toast is shown; any earlier adapter
        // stays in place.
        if (!response.isSuccess) {
            TelemetryUtils.disableColdStartFreshContentTracking();
            activity.toast("server有問題");
            return;
        }
        TelemetryUtils.logColdStartFreshContentTime("banner");
        // Banners are copied into a new list behind a new adapter; showTop and judgeDataEmpty read
        // loopAdapter later.
        List<AdBannerResponse.AdBanner> list = new ArrayList<>();
        list.clear();
        list.addAll(response.banners);
        loopAdapter = new AdBannerLoopAdapter(activity, list);
        bannerComp.setAdapter(loopAdapter);
    }

    /**
     * Maps each keyword to a popular-keyword suggestion whose action searches for that keyword,
     * keeping insertion order. A null or empty list gives an empty map. Duplicates collapse:
     * ["a","b","a"] gives keys a, b.
     */
    final LinkedHashMap<String, Object> convertSearchPopularKeywordMap(ArrayList<String> keys) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        if (!CollectionUtils.isEmpty(keys)) {
            for (String key : keys) {
                result.put(key, new MNCSuggestionItemData.Builder()
                        .setType(MNCSuggestionType.PopularKeyword)
                        .setDisplayPrimaryText(key)
                        .setActionData(new MNCSearchConditionData(key))
                        .build());
            }
        }
        return result;
    }

    /**
     * HOT KEYS API REQUESTS
     */
    private void getHotKeys() {
        // Non-hot-key results are ignored; keywords are saved as JSON under "hot_key" and handed
        // to the popular-keyword provider.
        async(o -> {
            if (o instanceof HotKeyResponse) {
                HotKeyResponse response = (HotKeyResponse) o;
                ArrayList<String> hotKeys = response.keywords;
                SharedPrefManager.putString("hot_key", new Gson().toJson(hotKeys));
                SearchPopularKeywordManager.INSTANCE.setDelegate(new PopularKeywordProvider(this, hotKeys));
            }
        }, new BaseRequest(), new HotKeyService());
    }

    /**
     * CHANGE signal TP FL HEIGHT
     */
    private void changSlidFlHeight(boolean signal) {
        // signal true means the top is shown. Example with screen 2000, banner 600, bottom bar 150
        // and status bar 60: true gives pager 2000-600-150-60 = 1190 and refresh layout 1790;
        // false gives pager 1940 and refresh layout 2000+600-60 = 2540.
        ViewGroup.LayoutParams params = slidCategoryComp.getViewPager().getLayoutParams();
        ViewGroup.LayoutParams srlParmes = recentSrl.getLayoutParams();
        int height;
        if (signal) {
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).showBottomBar();
            }
            height = (int) (activity.SCREEN_HEIGHT - recentLoopBannerFl.getHeight())
                    - ((HomeActivity) activity).getBottomBar().getHeight() - activity.STATUS_BAR_HEIGHT;
            params.height = height;
            srlParmes.height = (int) activity.SCREEN_HEIGHT
                    - ((HomeActivity) activity).getBottomBar().getHeight()
                    - activity.STATUS_BAR_HEIGHT;
        } else {
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).hideBottomBar();
            }
            params.height = (int) activity.SCREEN_HEIGHT - activity.STATUS_BAR_HEIGHT;
            srlParmes.height = (int) (activity.SCREEN_HEIGHT + recentLoopBannerFl.getHeight()
                    - activity.STATUS_BAR_HEIGHT);
        }
        Lg.print("RecentNews", "重新計算高度：" + signal + "高度：" + params.height);
        recentSrl.setLayoutParams(srlParmes);
        slidCategoryComp.getViewPager().setLayoutParams(params);
    }

    /**
     * REQUEST BANNER DATA
     */
    private void requestBanner() {
        // Results come from cache and network; the AdBannerResponse subscriber hides this progress
        // bar.
        displayProgressBar();
        activity.requestDataCacheAndNet(RecentNewsFragment.this, new BaseRequest(), new BannerService(RequestType.GET));
    }

    /**
     * SHOW TOP TO HOT KEYS + TOPIC PAGE + CATEGORY TAP BAR
     */
    private void showTop() {
        // Runs only while the top is hidden. If the search bar is still shown, the banner and
        // category bar slide from -(banner - search) to 0, e.g. banner 600 and search 120 give
        // -480 to 0. Otherwise the search bar slides in and they start at -600. The flags and
        // heights change only when the animation ends.
        if (!isTopShown) {
            animTag = 1;
            if (isSearchBarShown) {
                searchComp.setBackgroundSource(R.mipmap.bg_appbar_transparent);
                Utils.translateY(recentLoopBannerFl, -recentLoopBannerFl.getHeight()
                        + recentSearchFl.getHeight(), 0, new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        View view = getView();

                        if (view != null) {
                            // Posting to the view's queue defers the state change to a later
                            // frame, and it is skipped entirely if the view is gone.
                            view.post(() -> {
                                isTopShown = true;
                                changSlidFlHeight(true);
                                animTag = 0;
                                slidCategoryComp.getCurrentPager().getRecycleView().isScrollListenerEnable(false);
                            });
                        }
                    }
                });
                Utils.translateY(recentCategoryFl, -recentLoopBannerFl.getHeight()
                        + recentSearchFl.getHeight(), 0);
            } else {
                showSearchBar(0);
                Utils.translateY(recentLoopBannerFl, -recentLoopBannerFl.getHeight(), 0, new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isTopShown = true;
                        changSlidFlHeight(true);
                        animTag = 0;
                        slidCategoryComp.getCurrentPager().getRecycleView().isScrollListenerEnable(false);
                    }
                });
                Utils.translateY(recentCategoryFl, -recentLoopBannerFl.getHeight(), 0);
            }

            // Logs the visible banner only when the adapter exists and the position lies inside
            // its list.
            int position = bannerComp.getCurrentItemPosition();
            if (null != loopAdapter && position < loopAdapter.getList().size()) {
                AdBannerResponse.AdBanner banner = loopAdapter.getItem(position);
                I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(this)
                        .setEventName("discover_cms_display")
                        .setParam("target_id", banner.link)
                        .setParam("target_name", "")
                        .setParam("link_position", position)
                        .build());
            }
        }
        // The banner loop is started even when the top was already shown.
        bannerComp.startLooper();
    }

    /**
     * HIDDEN TO HOT KEYS + TOPIC PAGE + CATEGORY TAP BAR
     */
    private void hideTop() {
        // Heights shrink and the loop stops immediately, but isTopShown and animTag change only
        // when the category slide ends.
        if (isTopShown) {
            animTag = 1;
            hideSearchBar(0);
            Utils.translateY(recentCategoryFl, 0, -recentLoopBannerFl.getHeight(), new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animTag = 0;
                    isTopShown = false;
                    slidCategoryComp.getCurrentPager().getRecycleView().isScrollListenerEnable(false);
                }
            });
            Utils.translateY(recentLoopBannerFl, 0, -recentLoopBannerFl.getHeight());
            changSlidFlHeight(false);
            bannerComp.stopLooper();
        }
    }

    /**
     * from 0 (from showTop) uses the transparent background and leaves the category frame to
     * showTop. Any other value (-1 from scrolling) uses the opaque background and also moves the
     * category frame down by the search bar height. isSearchBarShown flips when the slide ends.
     */
    private void showSearchBar(int from) {
        if (!isSearchBarShown) {
            Utils.translateY(historyFl, -recentSearchFl.getHeight(), 0, new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isSearchBarShown = true;
                    slidCategoryComp.getCurrentPager().getRecycleView().isScrollListenerEnable(false);
                }
            });
            Utils.translateY(recentSearchFl, -recentSearchFl.getHeight(), 0);
            if (from == 0) {
                searchComp.setBackgroundSource(R.mipmap.bg_appbar_transparent);
            } else {
                searchComp.setBackgroundSource(R.drawable.bg_appbar);
                Utils.translateY(recentCategoryFl, -recentLoopBannerFl.getHeight(),
                        -recentLoopBannerFl.getHeight() + recentSearchFl.getHeight());
            }
        }
    }

    /**
     * HIDDEN TO SEARCH EDIT LAYOUT
     */
    private void hideSearchBar(int from) {
        // Mirror of showSearchBar: with from other than 0, the category frame moves up by the
        // search bar height to the fully hidden offset.
        if (isSearchBarShown) {
            Utils.translateY(historyFl, 0, -recentSearchFl.getHeight(), new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isSearchBarShown = false;
                    slidCategoryComp.getCurrentPager().getRecycleView().isScrollListenerEnable(false);
                }
            });
            Utils.translateY(recentSearchFl, 0, -recentSearchFl.getHeight());

            if (from == 0) {
                searchComp.setBackgroundSource(R.mipmap.bg_appbar_transparent);
            } else {
                Utils.translateY(recentCategoryFl, -recentLoopBannerFl.getHeight() + recentSearchFl.getHeight(),
                        -recentLoopBannerFl.getHeight());
            }
        }
    }

    /**
     * JUDGE DATA
     */
    private void judgeDataEmpty() {
        // Banners are requested when there is no adapter or it is empty, and categories through
        // the component when it has none. A stored category count of zero, or one differing from
        // the component's (e.g. 12 vs 10), also triggers requestCategory.
        if (null == loopAdapter || CollectionUtils.isEmpty(loopAdapter.getList())) {
            requestBanner();
        }
        if (CollectionUtils.isEmpty(slidCategoryComp.getCategoryData())) {
            slidCategoryComp.requestCategory();
        }
        if (baseDataDao.queryCategory() == 0
                || baseDataDao.queryCategory() != slidCategoryComp.getCategoryData().size()) {
            requestCategory();
        }
    }

    /**
     * REQUEST CATEGORY DATA
     */
    private void requestCategory() {
        CategoryService service = new CategoryService();
        service.setId("0");
        async(o -> {
            if (o instanceof CateGoryResponse) {
                CateGoryResponse response = (CateGoryResponse) o;
                // Subcategories from the response are saved through the DAO, which judgeDataEmpty
                // counts against the component's data.
                baseDataDao.saveAllCategory(response.subCategories);
            }
        }, new CategoryRequest(), service);
    }

    @Override
    protected int create() {
        // Layout resource inflated for this fragment; it must contain every id bound above.
        return R.layout.fragment_recent_goods;
    }

    private void refreshLatestNotseenCount() {
        // Posts an event asking for the notification count to be refreshed.
        EventBus.getDefault().post(OperateEvent.EVENT_REFRESH_NOTIFICATION_COUNT());
    }
}
