/*
 * Shows a two-column, endlessly scrolling grid of commodities for one category or keyword, loading
 * pages from the search API through ApiClient. requestData picks one of two loads: a mixed load
 * that zips a 15-item main query with a 5-item promo query and interleaves the results, or a
 * single 20-item filtered or sorted search. setSort picks the branch by setting sortKey and
 * filterId. refreshData and the load-more callback move loadState off 0 before a request, and both
 * loads end in requestComplete through doFinally, which reports the state and resets it to 0.
 * showProducts appends each result to the list shared with the adapter, then uses canLoadMore to
 * either keep paging or show the end-of-list footer.
 */
package com.yahoo.hkdeals.ui.widget.slidCategory;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.BaseRecycleAdapter;
import com.yahoo.hkdeals.model.ApiClient;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse.Commodity;
import com.yahoo.hkdeals.model.response.SubCategory;
import com.yahoo.hkdeals.ui.category.change.MonocleSRPActivity;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.hkdeals.ui.view.LastPagerView;
import com.yahoo.hkdeals.ui.view.ScrollableHelper;
import com.yahoo.hkdeals.ui.widget.loadMoreList.GridLayoutManagerWrapper;
import com.yahoo.hkdeals.ui.widget.loadMoreList.LoadMoreRecyclerView;
import com.yahoo.hkdeals.ui.widget.referTab.LandingItemDecoration;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.CommodityParserKt;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.SearchUtilKt;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.TelemetryUtils;
import com.yahoo.mobile.client.android.monocle.criteria.MNCExtraCriteria;
import com.yahoo.mobile.client.android.monocle.model.MNCCategory;
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes its recycler view through getScrollableView so a ScrollableHelper can track the scroll
 * position of this pager's content.
 */
public class NewsPager extends BasePager implements ScrollableHelper.ScrollableContainer {
    /**
     * Created in initComp and handed to the adapter; setData and showProducts clear and append to
     * this same list and then notify the view, so it is not replaced after setup.
     */
    private List<Commodity> products;
    private ProductListAdapter adapter;

    @Override
    public View getScrollableView() {
        // Null until initComp has run.
        return recycleView;
    }

    private LastPagerView lastPagerView;
    private GridLayoutManager layoutManager;
    private final String tabName;
    /**
     * Reset to 0 by refreshData and raised by 20 for each next page; loadSearchPage sends it as
     * the request offset, and canLoadMore stops paging once it reaches 180.
     */
    private int offset = 0; // 下一页加载的偏移直
    private BasePager.OnRefreshListener refreshListener;

    /**
     * 0 means idle, 1 a refresh started by refreshData, 2 a next-page load; the entry points
     * ignore calls unless it is 0, and requestComplete reports it to the listener before setting
     * it back to 0.
     */
    private int loadState;
    /**
     * Counted into canLoadMore and reset to 0 on each first load.
     */
    private int zeroItemCount = 0;

    private int responseCount = 0;
    /**
     * Request offsets for the two mixed-load queries: reset to 0 on a first load, then advanced by
     * their page sizes of 15 and 5.
     */
    private int mainOffset = 0;
    private int subOffset = 0;

    //** 搜索信息 *//
    private String filterId;
    /**
     * With the default "weight" and a null filterId, requestData starts in the mixed load.
     */
    private String sortKey = "weight";
    private String sortOrder = "desc";
    private String categoryId;
    private String keyword;
    /**
     * A value of 0 turns on the cold-start telemetry calls in showProducts and loadSearchPage.
     */
    private final int tabType;
    private Object analyticsContext;

    /**
     * Each network subscription is added here.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    int getLoadState() {
        return this.loadState;
    }

    private NewsPager(String category, String keyword, String tabName, int tabType) {
        this.categoryId = category;
        this.keyword = keyword;
        this.tabName = tabName;
        this.tabType = tabType;
    }

    /**
     * Used by the owning code; it adds the analytics context that every analytics event in this
     * pager is built from.
     */
    NewsPager(String category, String keyword, String tabName, int tabType,
              Object baseAnalyticsContext) {
        this(category, keyword, tabName, tabType);
        this.analyticsContext = baseAnalyticsContext;
    }

    /**
     * Rounds to the nearest pixel for positive values, e.g. 6dp at density 2.75 gives 16.5 + 0.5 =
     * 17.0, so 17; basicActivity must already be set.
     */
    public int dip2px(float dpValue) {
        final float scale = basicActivity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private LoadMoreRecyclerView recycleView;

    @Override
    protected int onCreate() {
        return R.layout.layout_base_pager;
    }

    @Override
    protected void initComp() {
        // load_more_rv is looked up in the layout returned by onCreate.
        recycleView = getView().findViewById(R.id.load_more_rv);
        products = new ArrayList<>();
        adapter = new ProductListAdapter(basicActivity, products);

        recycleView.addItemDecoration(new LandingItemDecoration(6.0F));
        layoutManager = new GridLayoutManagerWrapper(basicActivity, 2);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setHasFixedSize(true);
        // Reads the type from the adapter set on the recycler view; a footer row always spans both
        // columns, a TYPE_LAST row spans both only at the position just after adapter's items, and
        // every other row takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = recycleView.getAdapter().getItemViewType(position);
                return (position == adapter.getItemCount()
                        && type == LoadMoreRecyclerView.TYPE_LAST) ||
                        type == LoadMoreRecyclerView.TYPE_FOOTER ?
                        layoutManager.getSpanCount() : 1;
            }
        });
        // Only rows below products.size() open a detail page, so taps on footer or last-page rows
        // do nothing; the tapped commodity goes along as a placeholder extra next to its id.
        adapter.setOnItemClickListener((view, position) -> {
            if (CollectionUtils.isNotEmpty(products)) {
                if (position < products.size()) {
                    Commodity item = (Commodity) adapter.getList().get(position);
                    final I13nUtil.I13nPayloadBuilder i13nPayloadBuilder = new I13nUtil.I13nPayloadBuilder(analyticsContext)
                            .setEventName("discover_item_click")
                            .setParam("target_id", item.id)
                            .setParam("target_name", item.title)
                            .setParam("target_type", item.isDeals() ? "deals" : "store");
                    I13nUtil.logForAnalytics(i13nPayloadBuilder.build());

                    Intent intent = new Intent(basicActivity, TreasureDetailChangeActivity.class);
                    intent.putExtra("product_id", products.get(position).id);
                    intent.putExtra("placeholder_product_item", products.get(position));
                    basicActivity.pushActivity(intent);
                    basicActivity.overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_left_out);
                }
            }
        });
        recycleView.setAdapter(adapter);
        recycleView.setAutoLoadMoreEnable(true);
        recycleView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Setting the state to 2 at once makes repeated scroll callbacks do nothing until
                // requestComplete returns it to 0.
                if (loadState == 0) {
                    loadState = 2;
                    if (refreshListener != null) {
                        refreshListener.onNextPage();
                    }
                    if (canLoadMore()) {
                        final I13nUtil.I13nPayloadBuilder i13nPayloadBuilder = new I13nUtil.I13nPayloadBuilder(analyticsContext)
                                .setEventName("discover_item_loadmore")
                                .setParam("link_position", adapter.getList().size());
                        I13nUtil.logForAnalytics(i13nPayloadBuilder.build());

                        recycleView.setLoadingMore(true);
                        // Raised before the request so loadSearchPage asks for the next 20; the
                        // mixed load advances its own offsets, and here offset only feeds the 180
                        // cap.
                        offset += 20;
                        requestData(false);
                    } else {
                        showLastPager();
                        recycleView.setAutoLoadMoreEnable(false);
                        // No request runs on this branch, so requestComplete is called directly to
                        // reset loadState; without it later loads and refreshes would be blocked.
                        requestComplete();
                        final I13nUtil.I13nPayloadBuilder i13nPayloadBuilder = new I13nUtil.I13nPayloadBuilder(analyticsContext)
                                .setEventName("discover_category_display")
                                .setParam("target_type", "default");
                        I13nUtil.logForAnalytics(i13nPayloadBuilder.build());
                    }
                }
            }
        });
    }

    public int getItemCount() {
        // Counts the child views currently attached to the recycler view, not the number of loaded
        // products.
        return recycleView.getChildCount();
    }

    public boolean isTop() {
        // False before initComp, because the view does not exist yet.
        return recycleView != null && recycleView.getFirstVisiblePosition() == 0;
    }

    void scrollToTop() {
        if (recycleView != null) {
            recycleView.smoothScrollToPosition(0);
        }
    }

    /**
     * 翻页
     */
    @Override
    public void nextPage() {
        if (loadState == 0) {
            loadState = 2;
            if (refreshListener != null) {
                refreshListener.onNextPage();
            }
            // Fewer items than the offset means the last page came back short, e.g. 37 items with
            // offset 40 ends paging; otherwise only the offset moves, and no request is made here.
            if (adapter.getItemCount() < offset) {
                showLastPager();
                requestComplete();
            } else {
                offset += 20;
            }
        }
    }

    /**
     * 刷新当前
     */
    @Override
    public void refreshData() {
        // Ignored while another load is running; it re-enables auto loading and clears the
        // last-page flag before reloading from offset 0 with loadState 1.
        if (loadState == 0) {
            recycleView.setAutoLoadMoreEnable(true);
            recycleView.setLoadingMore(false);
            recycleView.setIsLastPage(false);
            loadState = 1;
            offset = 0;
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
            requestData(true);
        }
    }

    @Override
    public void requestComplete() {
        recycleView.setLoadingMore(false);
        if (refreshListener != null) {
            // The listener gets the state that just finished, 1 or 2, before it is reset; swapping
            // these two steps would always report 0.
            refreshListener.onComplete(loadState);
        }
        loadState = 0;
    }

    @Override
    public void requestData(boolean first) {
        // Only the default weight sort with no filter uses the mixed load; setSort("-prop_2")
        // keeps "weight" but sets filterId, so it goes to loadSearchPage.
        if ("weight".equals(sortKey) && filterId == null) {
            loadMixedPage(first);
        } else {
            loadSearchPage(first);
        }
    }

    @Override
    protected void setData(List<QueryCommodityResponse.Commodity> list, boolean isFresh) {
        // A fresh load replaces the list; otherwise the new items are appended after the current
        // ones.
        if (isFresh) {
            products.clear();
        }
        products.addAll(list);
        adapter.notifyDataSetChanged();
    }

    //** 检测是否结束了 *//
    private boolean canLoadMore() {
        //** 列表个数正好是20的倍数且没有翻页至180条 *//
        // A page shorter than 20 means the end. For example, 40 items with offset 20 allows more,
        // but 37 does not. The offset cap also ends paging once the offset reaches 180.
        return (products.size() + zeroItemCount) % 20 == 0 &&
                offset < 180 &&
                zeroItemCount == 0;
    }

    @Override
    public void setLoadMoreListener(LoadMoreRecyclerView.LoadMoreListener onScrollListener) {
        recycleView.setAutoLoadMoreEnable(true);
        recycleView.setAutoRefreshEnable(true);
        recycleView.setLoadMoreListener(onScrollListener);
    }

    public LoadMoreRecyclerView getRecycleView() {
        return recycleView;
    }

    void setScrollListener(LoadMoreRecyclerView.OnScrollListener scrollListener) {
        // Has no effect before initComp.
        if (recycleView != null) {
            recycleView.setOnScrollListener(scrollListener);
        }
    }

    @Override
    public void setOnItemClickListener(BaseRecycleAdapter.OnItemClickListener listener) {
        // Replaces the click handler set in initComp that logs the click and opens the detail
        // page.
        if (adapter != null) {
            adapter.setOnItemClickListener(listener);
        }
    }

    /**
     * Only stores the choice; a later requestData call uses it. "curp" sorts ascending, "-prop_2"
     * and "-prop_3" keep the weight sort and become the filter, and any other value becomes the
     * filter with sortKey null, so no sort criterion is sent. sort must be non-null, because a
     * switch on a null String throws NullPointerException.
     */
    void setSort(String sort) {
        sortKey = sort;
        filterId = null;
        switch (sort) {
            case "weight":
                sortOrder = "desc";
                break;
            case "ptime":
                sortOrder = "desc";
                break;
            case "curp":
                sortOrder = "asc";
                break;
            case "-prop_2":
            case "-prop_3":
                sortKey = "weight";
                filterId = sort;
                sortOrder = "desc";
                break;
            default:
                sortKey = null;
                filterId = sort;
                sortOrder = "desc";
                break;
        }
    }

    String getSortKey() {
        // Gives back the filter when setSort took its default branch; for "-prop_2" or "-prop_3"
        // it returns "weight".
        if (StringUtils.isEmpty(sortKey)) {
            return filterId;
        }
        return sortKey;
    }

    void setRefreshListener(BasePager.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Builds the main half of a mixed page: 15 items from mainOffset, filtered by the id for
     * "-prop_3". The category is set only when categoryId is non-empty and the sort only when
     * sortKey is. The returned Single makes no request until it is subscribed.
     */
    private Single<MNCSearchResult> queryMainSearch() {
        MNCSearchConditionData data = new MNCSearchConditionData();

        MNCCategory.Builder categoryBuilder = new MNCCategory.Builder();
        if (!TextUtils.isEmpty(categoryId)) {
            categoryBuilder.setId(categoryId);
        }
        MNCUiFilter uiFilter = new MNCUiFilter.Builder()
                .setType(MNCUiFilter.Type.Type)
                .setId(SearchUtilKt.getSearchFilterId("-prop_3"))
                .build();

        if (!TextUtils.isEmpty(sortKey)) {
            MNCExtraCriteria mncExtraCriteria = new MNCExtraCriteria();
            mncExtraCriteria.put("sort", SearchUtilKt.getSearchSortOrder(sortKey, sortOrder));
            data.setExtraCriteria(mncExtraCriteria);
        }
        data.setCategory(categoryBuilder.build());
        data.setKeyword(keyword);
        data.setOffset$core_release(mainOffset);
        data.setLimit$core_release(15);
        data.getFilterSet().updateFilter(uiFilter);
        return ApiClient.getSearchResultFromMonocle(data);
    }

    /**
     * The promo half of a mixed page: 5 items from subOffset, filtered by the id for "-prop_2",
     * with the same category and sort rules as the main query.
     */
    private Single<MNCSearchResult> queryPromoSearch() {
        MNCSearchConditionData data = new MNCSearchConditionData();

        MNCCategory.Builder categoryBuilder = new MNCCategory.Builder();
        if (!TextUtils.isEmpty(categoryId)) {
            categoryBuilder.setId(categoryId);
        }
        MNCUiFilter uiFilter = new MNCUiFilter.Builder()
                .setType(MNCUiFilter.Type.Type)
                .setId(SearchUtilKt.getSearchFilterId("-prop_2"))
                .build();

        if (!TextUtils.isEmpty(sortKey)) {
            MNCExtraCriteria mncExtraCriteria = new MNCExtraCriteria();
            mncExtraCriteria.put("sort", SearchUtilKt.getSearchSortOrder(sortKey, sortOrder));
            data.setExtraCriteria(mncExtraCriteria);
        }
        data.setCategory(categoryBuilder.build());
        data.setKeyword(keyword);
        data.setOffset$core_release(subOffset);
        data.setLimit$core_release(5);
        data.getFilterSet().updateFilter(uiFilter);
        return ApiClient.getSearchResultFromMonocle(data);
    }

    private void showLastPager() {
        // The tab named "精選", or a pager with no category, only marks loading as finished. Any
        // other pager builds a footer of sub-categories for categoryId, turns off auto loading and
        // flags the last page.
        if (tabName.equals("精選") || StringUtils.isEmpty(categoryId)) {
            recycleView.notifyMoreFinishChange(false);
            return;
        }
        lastPagerView = new LastPagerView(basicActivity);
        lastPagerView.setData(categoryId);
        lastPagerView.setOnItemClickListener((view, position) -> {
            // The footer's items are cast to SubCategory; tapping one opens a search page for that
            // sub-category and logs a category click.
            SubCategory subCategory = (SubCategory) lastPagerView.getList().get(position);
            Intent intent = new Intent();
            intent.setClass(basicActivity, MonocleSRPActivity.class);
            MNCCategory mncCategory = new MNCCategory.Builder()
                    .setTitle(subCategory.name)
                    .setId(subCategory.id)
                    .setProductCount(MonocleSRPActivity.DEFAULT_PRODUCT_COUNT)
                    .build();
            MNCSearchConditionData searchConditionData = new MNCSearchConditionData();
            searchConditionData.setCategory(mncCategory);
            intent.putExtra("search_condition", searchConditionData);
            final I13nUtil.I13nPayloadBuilder i13nPayloadBuilder = new I13nUtil.I13nPayloadBuilder(analyticsContext)
                    .setEventName("discover_category_click")
                    .setParam("target_type", "default")
                    .setParam("target_id", subCategory.id)
                    .setParam("target_name", subCategory.name);
            I13nUtil.logForAnalytics(i13nPayloadBuilder.build());

            intent.putExtra("from_tag", 0);
            basicActivity.pushActivity(intent);
            basicActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        });
        recycleView.setFooterView(lastPagerView);
        recycleView.notifyLastPager();
        recycleView.setAutoLoadMoreEnable(false);
        recycleView.setIsLastPage(true);
    }

    /**
     * One request of 20 items from offset, using filterId and the current sort. The result is
     * handled on the main thread, and doFinally calls requestComplete after success or error.
     */
    private void loadSearchPage(boolean first) {
        MNCSearchConditionData data = new MNCSearchConditionData();

        MNCCategory.Builder categoryBuilder = new MNCCategory.Builder();
        if (!TextUtils.isEmpty(categoryId)) {
            categoryBuilder.setId(categoryId);
        }
        MNCUiFilter uiFilter = new MNCUiFilter.Builder()
                .setType(MNCUiFilter.Type.Type)
                .setId(SearchUtilKt.getSearchFilterId(filterId))
                .build();

        if (!TextUtils.isEmpty(sortKey)) {
            MNCExtraCriteria mncExtraCriteria = new MNCExtraCriteria();
            mncExtraCriteria.put("sort", SearchUtilKt.getSearchSortOrder(sortKey, sortOrder));
            data.setExtraCriteria(mncExtraCriteria);
        }
        data.setCategory(categoryBuilder.build());
        data.setKeyword(keyword);
        data.setOffset$core_release(offset);
        data.setLimit$core_release(20);
        data.getFilterSet().updateFilter(uiFilter);
        disposables.add(ApiClient.getSearchResultFromMonocle(data)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::requestComplete)
                .subscribe(mncSearchResult -> {
                    // Switches between 0 and 1 on each successful response.
                    ++responseCount;
                    if (responseCount == 2) {
                        responseCount = 0;
                    }
                    List<Commodity> productList;
                    productList = CommodityParserKt.parseMNCSearchToCommodities(
                                mncSearchResult.getProducts());
                    showProducts(first, productList);
                }, throwable -> {
                    if (tabType == 0) {
                        TelemetryUtils.disableColdStartFreshContentTracking();
                    }
                    // On failure the list keeps what it had and only the load-more indicator is
                    // told that loading is finished.
                    basicActivity.toast("server有問題");
                    recycleView.notifyMoreFinishChange(false);
                }));
    }

    /**
     * A first load clears the list; a non-empty result is appended and canLoadMore then decides
     * between more pages and the end footer. For example, a first page of 20 at offset 0 keeps
     * paging, and a following page of 12 gives 32 % 20 = 12, so the footer appears. An empty
     * result goes straight to the footer.
     */
    private void showProducts(boolean first, List<Commodity> productList) {
        if (first) {
            products.clear();
            zeroItemCount = 0;
        }
        if (CollectionUtils.isNotEmpty(productList)) {
            if (tabType == 0) {
                TelemetryUtils.logColdStartFreshContentTime("item");
            }
            products.addAll(productList);
            if (CollectionUtils.isEmpty(products)) {
                showLastPager();
                return;
            }
            if (canLoadMore()) {
                recycleView.notifyMoreFinishChange(true);
            } else {
                showLastPager();
            }
            // After a first load the grid jumps back to the top and redraws everything, since
            // earlier items were cleared.
            if (first) {
                recycleView.scrollToPosition(0);
                recycleView.notifyDataSetChange();
            }
        } else {
            if (tabType == 0) {
                TelemetryUtils.disableColdStartFreshContentTracking();
            }
            showLastPager();
        }
    }

    /**
     * If either list is empty the other is returned as is. Otherwise slots 0 to 2 and every slot
     * that is not 3, 7, 11 and so on take main items first, and those slots take promo items
     * first. 15 main plus 5 promo gives a repeating M M M P pattern ending in a promo at slot 19.
     * Items are removed from both inputs, which must be mutable and end up empty.
     */
    private List<Commodity> mergeProductLists(@NonNull List<Commodity> mainList,
                                              @NonNull List<Commodity> promoList) {
        if (promoList.size() == 0) {
            return mainList;
        } else if (mainList.size() == 0) {
            return promoList;
        } else {
            List<Commodity> result = new ArrayList<>();
            int pos = 3;
            int size = mainList.size() + promoList.size();
            // The loop runs exactly the combined size and each step removes one item, so it never
            // runs out and adds no nulls.
            for (int i = 0; i < size; ++i) {
                if (i < 3) {
                    result.add(fetchProduct(mainList, promoList));
                } else if (i == pos) {
                    pos += 4;
                    if (CollectionUtils.isNotEmpty(promoList)) {
                        result.add(promoList.remove(0));
                    } else if (CollectionUtils.isNotEmpty(mainList)) {
                        result.add(mainList.remove(0));
                    }
                } else {
                    result.add(fetchProduct(mainList, promoList));
                }
            }
            return result;
        }
    }

    /**
     * Takes the next main item, then falls back to promo; null only when both are empty, which
     * mergeProductLists does not reach.
     */
    private Commodity fetchProduct(List<Commodity> mainList, List<Commodity> promoList) {
        Commodity result;
        if (CollectionUtils.isNotEmpty(mainList)) {
            result = mainList.remove(0);
        } else if (CollectionUtils.isNotEmpty(promoList)) {
            result = promoList.remove(0);
        } else {
            result = null;
        }
        return result;
    }

    private void loadMixedPage(boolean first) {
        // A first load restarts both queries at 0; later loads move past the 15 main and 5 promo
        // items already fetched.
        if (first) {
            mainOffset = subOffset = 0;
        } else {
            mainOffset += 15;
            subOffset += 5;
        }
        // zip waits for both queries and emits one pair; if either fails, the error handler runs
        // instead and the page shows no new items.
        disposables.add(Observable.zip(queryMainSearch().toObservable(), queryPromoSearch().toObservable(), Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::requestComplete)
                .subscribe(pair -> {
                    List<Commodity> mainList = new ArrayList<>();
                    MNCSearchResult mainResult = pair.first;
                    if (mainResult != null) {
                        mainList = CommodityParserKt.parseMNCSearchToCommodities(
                                mainResult.getProducts());
                    }
                    List<Commodity> promoList = new ArrayList<>();
                    MNCSearchResult promoResult = pair.second;
                    if (promoResult != null) {
                        promoList = CommodityParserKt.parseMNCSearchToCommodities(
                                promoResult.getProducts());
                    }
                    showProducts(first, mergeProductLists(mainList, promoList));
                }, throwable -> {
                    TelemetryUtils.disableColdStartFreshContentTracking();
                    basicActivity.toast("server有問題");
                    recycleView.notifyMoreFinishChange(false);
                })
        );
    }
}
