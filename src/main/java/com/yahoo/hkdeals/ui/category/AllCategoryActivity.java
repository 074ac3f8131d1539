/*
 * Shows a paged list of products for one category, driven by a FilterBean built from the launching
 * Intent and then changed by the filter bar and the search box. initData seeds the filter and the
 * breadcrumb of categories. requestPage turns the filter, offset and pageSize into a query and
 * sends it, and onEventMainThread takes the reply and fills the list, the sub-category labels and
 * the filter bar. loadMore and refreshData share the isLoading flag, and offset moves one pageSize
 * per page and steps back when a page fails. Scrolling hides and restores the search bar, label
 * row, bottom bar and filter bar with 300 ms animations, tracked by labelShown, toolbarShown and
 * restorePending. Tapping a sub-category opens a new instance of this activity carrying the
 * breadcrumb and the current filter.
 */
package com.yahoo.hkdeals.ui.category;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.toolkit.CacheUtil;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.request.QueryCommodityRequest;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse;
import com.yahoo.hkdeals.model.service.SearchService;
import com.yahoo.hkdeals.ui.home.BottomBarComponent;
import com.yahoo.hkdeals.ui.widget.loadMoreList.LoadMoreRecyclerView;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.Utils;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

@Deprecated
public class AllCategoryActivity extends NActivity {
    /**
     * Set true in initData and cleared once the first reply that belongs to this activity has been
     * handled.
     */
    private boolean dataInitialized;
    private SearchComponent searchComponent;
    private CategoryLabelComponent categoryLabelComponent;
    private CommodityComponent commodityComponent;
    private FilterComponent filterComponent;
    private BottomBarComponent bottomBarComponent;
    /**
     * Breadcrumb of categories from the root to the current one; the last entry's title names the
     * current category, and the whole list is handed on to a child activity so the path grows by
     * one per level.
     */
    private ArrayList<QueryCommodityResponse.Category> categories;
    private QueryCommodityResponse queryResponse;
    /**
     * Stops loadMore and refreshData from starting a request while one is pending; every reply
     * clears it, and the filter and search handlers clear it before calling refreshData so their
     * request is never skipped.
     */
    private boolean isLoading;

    private FilterBean filterBean;
    /**
     * Sum of absolute scroll deltas since the last downward hide; an upward scroll restores the
     * toolbar only after this passes 800 px.
     */
    private float scrollDistance;
    private boolean labelAnimating;
    /**
     * True after the label or the toolbar has been hidden; while set, a restore brings back the
     * label first, and showLabel or showHeaders clears it.
     */
    private boolean restorePending;
    private boolean labelShown;
    private boolean toolbarShown;
    /**
     * Index of the first item requested, moved in steps of pageSize: 0, 20, 40 for the first three
     * pages.
     */
    private int offset;
    private int pageSize;
    /**
     * Resting y of the search wrapper and the label row is -toolbarOffset; this class only ever
     * assigns it 0.
     */
    private int toolbarOffset;

    public AllCategoryActivity() {
        restorePending = false;
        labelShown = true;
        toolbarShown = true;
        pageSize = 20;
        offset = 0;
        toolbarOffset = 0;
    }

    @BindView(R.id.one_level_radio_layout) FrameLayout radioLayout;
    @BindView(R.id.one_level_search_layout) FrameLayout searchLayout;
    @BindView(R.id.one_level_search_layout_wrapper) View searchWrapper;
    @BindView(R.id.one_level_label_layout) FrameLayout labelLayout;
    @BindView(R.id.one_level_filter_layout) FrameLayout filterLayout;
    @BindView(R.id.one_level_refresh_layout) SwipeRefreshLayout refreshLayout;
    @BindView(R.id.one_level_auto_complete_layout) FrameLayout autoLayout;

    /**
     * Shows the filter bar, animating it in if it is not already shown, when any of source, sort,
     * order, min price or max price is non-empty; otherwise hides it and marks the filter as not
     * shown. It returns early while the views or the component are not yet created.
     */
    private void updateFilterVisibility() {
        if (filterLayout == null || filterComponent == null) {
            return;
        }

        if (filterBean != null && (
                (!StringUtils.isEmpty(filterBean.getSourceStr()) && !StringUtils.isEmpty(filterBean.getKeyword()))
                || (!StringUtils.isEmpty(filterBean.getSourceStr()))
                || (!StringUtils.isEmpty(filterBean.getSortStr()))
                || (!StringUtils.isEmpty(filterBean.getOrderByStr()))
                || (!StringUtils.isEmpty(filterBean.getMinPriceStr()))
                || (!StringUtils.isEmpty(filterBean.getMaxPriceStr()))
                )) {
            filterLayout.setVisibility(View.VISIBLE);
            if (!filterComponent.isFilterShow()) {
                filterComponent.showFilterWithAnimation();
            }
        } else {
            filterLayout.setVisibility(View.GONE);
            filterComponent.setFilterShow(false);
        }
    }

    public ArrayList<QueryCommodityResponse.Category> getCategories() {
        return categories;
    }

    /**
     * Acts only when the label is hidden, sliding it from one row height above the top down to
     * -toolbarOffset. A GONE row is not animated but is still flagged as shown, and clearing
     * restorePending lets the next restore bring back the toolbar.
     */
    private void showLabel() {
        if (!labelShown) {
            Lg.print("dev_log", "顯示一節");
            if (labelLayout.getVisibility() != View.GONE) {
                ObjectAnimator labelIn = ObjectAnimator.ofFloat(labelLayout, "y", -labelLayout.getHeight(), -toolbarOffset);

                labelIn.setDuration(300);
                labelIn.start();
            }

            labelShown = true;
            restorePending = false;
        }
    }

    /**
     * Starts the pull-to-refresh spinner unless the adapter's last item is the TYPE_CHANGE footer.
     */
    private void showRefreshing() {
        int count = commodityComponent.getRecycleView().getAdapter().getItemCount();

        // view type 7 marks the footer shown when no more items can be loaded
        if (commodityComponent.getRecycleView().getAdapter().getItemViewType(count - 1) != LoadMoreRecyclerView.TYPE_CHANGE) {
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * Runs only when the label is already shown and the toolbar is hidden, so after a full hide
     * the label returns first and the toolbar on a later restore. The label row ends at y = 54 dp,
     * just below the search bar. The bottom bar rises from one height below its top: with top 1800
     * and height 150 it goes from 1950 to 1800.
     */
    private void showHeaders() {
        if (!labelShown) {
            return;
        }

        if (!toolbarShown) {
            ObjectAnimator searchWrapperIn = ObjectAnimator.ofFloat(searchWrapper, "y", -searchWrapper.getHeight(), -toolbarOffset);

            searchWrapperIn.setDuration(300);
            searchWrapperIn.start();

            if (labelLayout.getVisibility() != View.GONE) {
                ObjectAnimator labelIn = ObjectAnimator.ofFloat(labelLayout, "y", -toolbarOffset, dip2px(54));

                labelIn.setDuration(300);
                labelIn.start();
            }

            ObjectAnimator bottomBarIn = ObjectAnimator.ofFloat(radioLayout, "y", radioLayout.getTop() + radioLayout.getHeight(), radioLayout.getTop());

            bottomBarIn.setDuration(300);
            bottomBarIn.start();

            ObjectAnimator filterIn = ObjectAnimator.ofFloat(filterLayout, "y", filterLayout.getTop() + filterLayout.getHeight(), filterLayout.getTop());

            filterIn.setDuration(300);
            filterIn.start();

            toolbarShown = true;
            restorePending = false;
        }
    }

    /**
     * Results of the latest successful reply, or null before any reply has succeeded.
     */
    public QueryCommodityResponse.QueryCommodityResult getQueryResult() {
        if (queryResponse != null && queryResponse.query != null) {
            return queryResponse.query.results;
        }

        return null;
    }

    /**
     * Views are bound before the components are built on their layouts. The label row starts at y
     * = 54 dp, the same offset that showHeaders and the reply handler use below the search bar.
     */
    @Override
    protected void initComp() {
        ButterKnife.bind(this);
        searchComponent = new SearchComponent(this, this.searchLayout);
        registerViewComponent(searchComponent);
        searchComponent.setFlag(true);
        searchComponent.setIsCloseModel(true);
        searchComponent.showLeftBt();
        categoryLabelComponent = new CategoryLabelComponent(this, R.id.one_level_label_layout);
        commodityComponent = new CommodityComponent(this, R.id.one_level_commodity_layout);
        // The list gets the same page size that loadMore uses to step offset, so that pages line
        // up.
        commodityComponent.setPageSize(this.pageSize);
        filterComponent = new FilterComponent(this, R.id.one_level_filter_layout);
        this.autoLayout.setVisibility(View.GONE);
        bottomBarComponent = new BottomBarComponent(this, R.id.one_level_radio_layout);

        ViewConfiguration.get(this).getScaledTouchSlop();

        new GestureDetector(this, new TapGestureListener());

        filterLayout.setVisibility(View.GONE);
        labelLayout.setY(dip2px(54));

        refreshLayout.canScrollVertically(130);
        refreshLayout.setColorSchemeResources(R.color.swipe_color1);

        this.closeSoftInput();
    }

    /**
     * Starts from a default filter with sort "rel" and the search_key keyword, then reads the
     * breadcrumb, an optional passed filter, the merchant id and the category from the Intent, and
     * issues the first clearing request.
     */
    @Override
    protected void initData() {
        dataInitialized = true;
        filterBean = new FilterBean();
        filterBean.setSortStr("rel");

        Intent intent = getIntent();
        String key = intent.getStringExtra("search_key");
        filterBean.setKeyword(key);
        MNCConditionData condition = intent.getParcelableExtra("search_condition");
        searchComponent.setSearchCondition(condition);

        categories = (ArrayList<QueryCommodityResponse.Category>) intent.getSerializableExtra("line_direction_category");

        if (categories == null) {
            categories = new ArrayList<>();
        }
        // A passed filter replaces the one just built, dropping its keyword and default sort; the
        // merchant id and category below are then written onto the passed filter.
        FilterBean fb = (FilterBean) intent.getSerializableExtra("search_filter");

        if (fb != null) {
            filterBean = fb;
            filterComponent.setPriceFilter(filterBean.getMinPriceStr(), filterBean.getMaxPriceStr());
            filterComponent.setSourceFilter(filterBean.getSourceStr());
        }

        filterComponent.setSortFilter(filterBean.getSortStr(), filterBean.getOrderByStr());

        String merchantId = intent.getStringExtra("merchant_id");
        filterBean.setMerid(merchantId);

        QueryCommodityResponse.Category category = (QueryCommodityResponse.Category) intent.getSerializableExtra("search_category");

        // A given category is appended to the breadcrumb, and its id and its level (unless 0) go
        // into the filter. Without one, a level 0 placeholder is appended, so the breadcrumb is
        // never empty and the get(size - 1) below has an entry to read.
        if (category != null) {
            categories.add(category);
            filterBean.setCateId(category.id);

            if (category.level != 0) {
                filterBean.setCateLevel("" + category.level);
            }

            requestPage(true);
        } else {
            QueryCommodityResponse queryCommodityResponse = new QueryCommodityResponse();
            QueryCommodityResponse.Category cat = queryCommodityResponse.new Category();
            cat.level = 0;
            cat.title = "全部分類";
            categories.add(cat);
            requestPage(true);
        }

        commodityComponent.setCurrentCategoryName(categories.get(categories.size() - 1).title);
    }

    @Override
    protected void initListener() {
        // The list's own refresh callback does nothing; refreshing comes from the
        // SwipeRefreshLayout instead.
        commodityComponent.setListener(new LoadMoreRecyclerView.LoadMoreListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        // Every scroll hides the auto-complete panel and adds to scrollDistance before the header
        // logic runs.
        commodityComponent.getRecycleView().setOnScrollListener((recyclerView, firstItemPosition, visibleItemCount, dy) -> {
            scrollDistance += Math.abs(dy);
            autoLayout.setVisibility(View.GONE);

            // Once the no-more footer is the last item, the refresh and header logic below is
            // skipped.
            if (recyclerView.getAdapter().getItemViewType(recyclerView.getAdapter().getItemCount() - 1) == LoadMoreRecyclerView.TYPE_CHANGE) {
                return;
            }
            // view type 1 is the list header
            refreshLayout.setEnabled(recyclerView.getAdapter().getItemViewType(firstItemPosition) == LoadMoreRecyclerView.TYPE_HEADER);

            // Back at the list header with anything hidden, the label row snaps to 54 dp and the
            // toolbar is restored if it was hidden.
            if (recyclerView.getAdapter().getItemViewType(firstItemPosition) == LoadMoreRecyclerView.TYPE_HEADER && (!labelShown || !toolbarShown) && !labelAnimating) {
                labelLayout.setY(dip2px(54));

                if (!toolbarShown) {
                    showHeaders();
                }
            }

            // Scrolling down away from the first item hides the toolbar before the label, because
            // hideHeaders acts only while the label is still shown; scrollDistance then restarts
            // from 0.
            if (dy > 0 && Math.abs(dy) > 0 && firstItemPosition != 0) {
                if (toolbarShown) {
                    hideHeaders();
                }

                if (labelShown) {
                    hideLabel();
                }

                scrollDistance = 0;
            } else if (dy < 0 && Math.abs(dy) > 0) {
                if (restorePending) {
                    showLabel();
                }

                if (!restorePending) {
                    if (scrollDistance > 800) {
                        showHeaders();
                    }
                }
            }
        });

        // Opens a new instance of this activity for the tapped sub-category, passing the
        // breadcrumb and the current filter so the child starts from the same filter state.
        categoryLabelComponent.setClickListener(new CategoryLabelComponent.CategoryLabelClickListener() {

            @Override
            public void onClick(QueryCommodityResponse.Category category) {
                Intent newIntent = new Intent();
                newIntent.setClass(AllCategoryActivity.this, AllCategoryActivity.class);
                newIntent.putExtra("search_category", category);
                newIntent.putExtra("line_direction_category", getCategories());
                Bundle bundle = new Bundle();
                bundle.putSerializable("search_filter", filterBean);
                newIntent.putExtras(bundle);
                AllCategoryActivity.this.pushActivity(newIntent);
                AllCategoryActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // The new filter values replace the old ones, and offset and isLoading are reset so that
        // refreshData reloads from the first page even if a request is pending.
        filterComponent.setFilterListener(new FilterComponent.FilterListener() {

            @Override
            public void onFilter(String sourceFilter, String sortFilter, String order, String minPrice, String maxPrice) {
                offset = 0;
                filterBean.setSourceStr(sourceFilter);
                filterBean.setSortStr(sortFilter);
                filterBean.setOrderByStr(order);
                filterBean.setMinPriceStr(minPrice);
                filterBean.setMaxPriceStr(maxPrice);
                showRefreshing();
                isLoading = false;
                refreshData();
            }
        });

        // A search reloads from the first page, with the same resets as a filter change.
        searchComponent.setClickListener(new SearchComponent.SearchClickListener() {

            @Override
            public void onClick() {
                offset = 0;
                autoLayout.setVisibility(View.GONE);
                showRefreshing();
                isLoading = false;
                refreshData();
            }
        });

        // While a request is loading, refreshData only stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Clearing the search text hides the auto-complete panel.
        searchComponent.setKeyListener(new SearchComponent.SearchKeyChangeListener() {

            @Override
            public void onKeyChanged(String text) {
                if (text.length() == 0) {
                    autoLayout.setVisibility(View.GONE);
                } else {

                    if (dataInitialized) {
                    }
                }
            }
        });
    }

    /**
     * Sends a category listing view event only after a reply has arrived and only when the
     * activity was opened with a search_category; the return value tells whether it logged. The
     * same number serves as the builder argument and as space_id, and display_mode is read from a
     * cached integer keyed by the user's yid.
     */
    @Override
    public boolean logScreen() {
        if (this.filterBean == null || this.queryResponse == null) {
            return false;
        }
        Intent intent = getIntent();

        QueryCommodityResponse.Category category = (QueryCommodityResponse.Category) intent.getSerializableExtra("search_category");

        if (category == null) {
            return false;
        }
        I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445227L)
                .setEventName("categorylisting_view_classic")
                .setParam("screen_name", "category_listing")
                .setParam("space_id", Long.valueOf(964445227L))
                .setParam("content_id", this.filterBean.getCateId())
                .setParam("content_level", this.filterBean.getCateLevel())
                .setParam("content_name", category.title)
                .setParam("content_type", FilterDialog.SourceType.find(this.filterBean.getSourceStr()).name())
                .setParam("display_mode", CommodityComponent.DisplayMode.find(CacheUtil.getInteger("" + AccountManager.getInstance().getYid())).name())
                .build());

        return true;
    }

    /**
     * onDown returns true so the GestureDetector keeps receiving the rest of each gesture.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Sets the layout and hides the inherited navigation bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_level_change);

        navigationBar.hidden();
    }

    /**
     * Every reply clears isLoading and the spinners, but only a reply to a request from this
     * activity changes the list. Success stores the reply and shows the label row when
     * sub-categories exist. The header spacer is then 124 dp, leaving room for the 54 dp search
     * bar and the label row, or 54 dp when there are none. Failure ends load-more and steps offset
     * back one page.
     */
    @Subscribe
    public void onEventMainThread(final QueryCommodityResponse result) {
        Lg.print("LoadMoreRecycle", "收到回調");
        if (this.autoLayout != null && this.autoLayout.getVisibility() == View.VISIBLE) {
            this.autoLayout.setVisibility(View.GONE);
        }

        final QueryCommodityRequest requestData = (QueryCommodityRequest) result.getPristineRequestData();
        isLoading = false;
        refreshLayout.setRefreshing(false);
        hiddenProgressBar();
        progressBar.setVisibility(View.GONE);

        if (requestData.isCalledFromThis(this)) {

            if (result.isSuccess) {
                queryResponse = result;
                QueryCommodityResponse.QueryCommodityResult queryCommodityResult = queryResponse.query.results;

                if (queryCommodityResult.category.size() > 0) {
                    labelLayout.setVisibility(View.VISIBLE);
                    commodityComponent.hideShadow();
                    commodityComponent.getHeaderView().getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(124)));
                    categoryLabelComponent.setCategoryLabels(queryCommodityResult.category);
                } else {
                    labelLayout.setVisibility(View.GONE);
                    commodityComponent.showShadow();
                    commodityComponent.getHeaderView().getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(54)));
                }

                Lg.print("LoadMoreRecycle", "改變頭部高度");
                // isClear from the original request says whether the products replace the list or
                // are appended to it.
                commodityComponent.setCommodityData(queryCommodityResult.product, requestData.isClear);
                commodityComponent.setCurrentCateGoryCount(queryCommodityResult.total);

                // The filter bar stays up whenever there are results or a filter is active;
                // otherwise updateFilterVisibility decides from the individual filter values.
                if (queryCommodityResult.total > 0 || filterBean.hasFilter()) {
                    filterLayout.setVisibility(View.VISIBLE);

                    if (!filterComponent.isFilterShow()) {
                        filterComponent.showFilterWithAnimation();
                    }
                } else {
                    updateFilterVisibility();
                }


                // Replies served from the app cache are not logged, and a failure while logging is
                // caught so the list update still finishes.
                if (!result.isFromAppCache()) {
                    try {
                        logScreen();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // After a first page arrives, the headers are restored, with the label first if a
                // restore is pending.
                if (requestData.isClear) {
                    if (restorePending) {
                        showLabel();
                    }

                    if (!restorePending) {
                        showHeaders();
                    }
                }
            } else {
                Lg.print("dev_log", "setCommodityData 請求失敗");
                commodityComponent.notifyMoreFinish(false);

                // Undoes loadMore's advance so the next loadMore requests the same page again: a
                // failed page at 40 sets offset back to 20, and the next loadMore asks for 40
                // again.
                if (offset > 0) {
                    offset -= pageSize;
                }
            }

            dataInitialized = false;
        }
        Lg.print("testlog", "分類數據加載成功");
    }

    /**
     * Each time the screen returns, it posts a notification-count refresh event and updates the
     * cart badge.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(OperateEvent.EVENT_REFRESH_NOTIFICATION_COUNT());
        refreshCartNumber();
    }

    /**
     * Slides the label from its current y to one row height above the top and flags a pending
     * restore; a GONE row only has its flag changed.
     */
    private void hideLabel() {
        if (labelShown) {
            Lg.print("fwd_test", "hide_one");
            if (labelLayout.getVisibility() != View.GONE) {

                ObjectAnimator labelOut = ObjectAnimator.ofFloat(labelLayout, "y", labelLayout.getY(), -labelLayout.getHeight());

                labelOut.setDuration(300);
                labelOut.start();
            }

            labelShown = false;

            if (!toolbarShown || !labelShown) {
                restorePending = true;
            }
        }
    }

    /**
     * Acts only while both toolbar and label are shown: the bottom bar drops by its own height,
     * the search wrapper rises above the screen, and the filter bar drops by the bottom bar's
     * height.
     */
    private void hideHeaders() {
        if (toolbarShown && labelShown) {
            Lg.print("dev_log", "隱藏所有");

            ObjectAnimator bottomBarOut = ObjectAnimator.ofFloat(radioLayout, "y", radioLayout.getTop(), radioLayout.getTop() + radioLayout.getHeight());

            bottomBarOut.setDuration(300);
            bottomBarOut.start();

            ObjectAnimator wrapperOut = ObjectAnimator.ofFloat(searchWrapper, "y", -toolbarOffset, -searchWrapper.getHeight());

            wrapperOut.setDuration(300);
            wrapperOut.start();

            ObjectAnimator filterOut = ObjectAnimator.ofFloat(filterLayout, "y", filterLayout.getTop(), filterLayout.getTop() + radioLayout.getHeight());

            filterOut.setDuration(300);
            filterOut.start();

            toolbarShown = false;

            if (!toolbarShown || !labelShown) {
                restorePending = true;
            }
        }
    }

    /**
     * Advances offset before requesting, so with pageSize 20 the first loadMore asks for items 20
     * to 39.
     */
    private void loadMore() {
        if (!isLoading) {
            isLoading = true;
            this.offset += this.pageSize;
            requestPage(false);
        }
    }

    /**
     * Resets the list's load-more state and offset, then requests a clearing first page; while
     * busy it only stops the spinner.
     */
    private void refreshData() {
        if (!isLoading) {
            Lg.print("LoadMoreRecycle", "refreshData 設置加載更多可用");
            commodityComponent.getRecycleView().refresh();
            isLoading = true;
            offset = 0;

            requestPage(true);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * A clearing request first scrolls to the top and restores the headers. The query string comes
     * from the filter, offset and pageSize, and isClear travels with the request so that the reply
     * handler, reading it back from getPristineRequestData, knows whether to replace the list or
     * add to it.
     */
    private void requestPage(boolean clear) {
        Lg.print("LoadMoreRecycle", "開始請求數據");

        if (clear) {
            commodityComponent.getRecycleView().scrollToPosition(0);

            if (restorePending) {
                showLabel();
            }

            if (!restorePending) {
                showHeaders();
            }
        }

        QueryCommodityRequest request = new QueryCommodityRequest();
        request.q = Utils.getSQL(filterBean, offset, pageSize);
        request.isClear = clear;

        Lg.print("fwd_test", request.q + dataInitialized);

        SearchService searchService = new SearchService();
        searchService.setResponseType(SearchService.ResponseType.QUERY_COMMODITY);

        if (offset == 0) {
            requestDataNetOnly(this, request, searchService);
        } else {
            requestDataNetOnly(this, request, searchService);
        }
    }

    /**
     * The bottom bar fetches the cart count itself.
     */
    private void refreshCartNumber() {
        bottomBarComponent.getCartNumber();
    }
}
