/*
 * Shows one merchant's store page: the merchant is fetched by the id in the launching intent, then
 * its products are paged in from the seller search, filtered by keyword, category, sort and price.
 * Once the merchant arrives, showMerchant fills the header, blurs the first banner on a worker
 * thread and hands it to bannerHandler, then starts the first product load. loadProducts is the
 * single entry point for search, filter, category results, pull-to-refresh and scroll-to-bottom
 * paging, and they all share offset, loading, hasMore and the products list that backs the grid
 * adapter. Liking the store and opening the info, contact and category screens go through onClick.
 */
package com.yahoo.hkdeals.ui.store;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.ApiClient;
import com.yahoo.hkdeals.model.request.MerchantRequest;
import com.yahoo.hkdeals.model.request.QueryCommodityRequest;
import com.yahoo.hkdeals.model.response.Banner;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.CategoriesBean;
import com.yahoo.hkdeals.model.response.LikesItem;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.model.response.PromotionProductsBean;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse;
import com.yahoo.hkdeals.model.response.SubCategoriesBean;
import com.yahoo.hkdeals.model.service.MerService;
import com.yahoo.hkdeals.ui.category.FilterBean;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.hkdeals.ui.view.ObservableScrollView;
import com.yahoo.hkdeals.ui.view.SearchViewWrapper;
import com.yahoo.hkdeals.utils.ArrayUtils;
import com.yahoo.hkdeals.utils.BitmapUtils;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.CommodityParserKt;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.SearchUtilKt;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.Utils;
import com.yahoo.mobile.client.android.monocle.criteria.MNCExtraCriteria;
import com.yahoo.mobile.client.android.monocle.model.MNCCategory;
import com.yahoo.mobile.client.android.monocle.model.MNCSeller;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends NActivity implements View.OnClickListener {
    @BindView(R.id.store_mc_layout)
    View mclayout;
    @BindView(R.id.store_category_layout)
    RelativeLayout categorylayout;
    @BindView(R.id.store_grid_view_layout)
    GridView gvlayout;
    @BindView(R.id.store_loadding)
    LinearLayout loaddinglayout;
    @BindView(R.id.shade_v)
    View shadeV;
    @BindView(R.id.store_all_id)
    TextView allcategory;
    @BindView(R.id.store_info_id)
    TextView storeinfo;
    @BindView(R.id.store_search_layout_wrapper)
    View storeSearchWrapper;
    @BindView(R.id.store_home_id)
    TextView storehome;
    @BindView(R.id.store_contact_id)
    TextView storecontact;
    @BindView(R.id.store_collect_cb)
    CheckBox storecollectcb;
    @BindView(R.id.store_counts_id)
    TextView storecounts;
    @BindView(R.id.store_scroll_view)
    ObservableScrollView mscrollview;
    @BindView(R.id.store_bg_iv_id)
    FrameLayout bgiv;
    @BindView(R.id.iv_category_id)
    ImageView categoryiv;
    @BindView(R.id.store_id)
    LinearLayout storebglayout;
    @BindView(R.id.store_name_id)
    TextView storename;
    @BindView(R.id.store_bottom)
    View bottomV;
    @BindView(R.id.empty_layout)
    RelativeLayout emptylayout;
    @BindView(R.id.store_search_layout)
    FrameLayout storesearchlayout;
    @BindView(R.id.store_srl)
    SwipeRefreshLayout storeSrl;

    /**
     * Both components are created in initComp and used by initListener, so initComp must run
     * before the listeners are attached.
     */
    private StoreSearchComponent searchComponent;
    private StoreFilterComponent filterComponent;
    private TextView filterSourceView;
    private Merchant merchant;
    private PromotionAdapter promotionAdapter;
    /**
     * Backs the grid adapter, so changes to it must be followed by notifyDataSetChanged on the
     * main thread.
     */
    private List<PromotionProductsBean> products;
    /**
     * Start index of the page being requested. It moves forward by pageSize before a next-page
     * request and moves back if that request fails.
     */
    private int offset = 0;
    private int pageSize = 10;

    private String categoryId;
    private String keyword;
    /**
     * Used for the sort and price of every search, and also holds the keyword when no category is
     * chosen. categoryFilter gets the same sort and price plus the chosen category id. Its
     * merchant id is the one used as the seller of every search.
     */
    private FilterBean filterBean;
    private FilterBean categoryFilter;
    /**
     * Set to false once a page comes back empty. Together with the page-size check in canLoadMore,
     * it stops further paging.
     */
    private boolean hasMore = true;
    private String categoryName;
    /**
     * Kept so that loadProducts can reattach it after removeBottomListener detached it at the end
     * of the list.
     */
    private ObservableScrollView.BottomListener bottomListener;

    /**
     * Decides whether the filter bar stays visible. It is false only when the first page was empty
     * and no filter is active.
     */
    private boolean hasResults;
    /**
     * Guards against overlapping requests. It is cleared in doFinally whether the search succeeds
     * or fails.
     */
    private boolean loading;
    /**
     * True only until the first search result arrives. It keeps the filter bar visible and makes
     * loadProducts ignore the category for that first load.
     */
    private boolean filterFromIntent;

    /**
     * Stays null until the category screen is first opened. While it is null, each search result
     * updates productsCount.
     */
    private String productsCountText;
    private int productsCount;


    /**
     * The Handler is created with the activity, so messages posted from the banner thread are
     * handled on the main thread, where views may be touched.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message first hides the progress bar, shows the filter bar and hides the
            // filter source label. With what == 2 (empty banner URL) nothing else happens.
            hiddenProgressBar();
            filterComponent.showFilterWithAnimation();
            filterSourceView.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    // With what == 1, the bitmap loaded on the worker thread is box-blurred and
                    // set as the header background, and the shade view is shown over it.
                    Bitmap b = (Bitmap) msg.obj;
                    b = BitmapUtils.boxBlurFilter(b);
                    BitmapDrawable d = new BitmapDrawable(b);
                    bgiv.setBackgroundDrawable(d);
                    shadeV.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Holds the search subscriptions so onDestroy can cancel them before they touch views that are
     * gone.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Sends a DELETE for this merchant as a single MERCHANT like item. Callers must make sure
     * merchant is set, which the onClick guard does.
     */
    private void unlikeMerchant() {
        List<LikesItem> items = new ArrayList<>();
        LikesItem likesItem = new LikesItem(merchant.id);
        likesItem.targetType = "MERCHANT";
        items.add(likesItem);
        operateLikes(
                items,
                RequestType.DELETE,
                null,
                "merchant",
                0
        );
    }

    /**
     * Same request shape as unlikeMerchant, but sent as a POST to add the merchant to the user's
     * likes.
     */
    private void likeMerchant() {
        List<LikesItem> items = new ArrayList<>();
        LikesItem likesItem = new LikesItem(merchant.id);
        likesItem.targetType = "MERCHANT";
        items.add(likesItem);
        operateLikes(
                items,
                RequestType.POST,
                null,
                "merchant",
                0
        );
    }


    /**
     * Scales the like box up to 1.3 times and back, with each animator lasting 200 ms.
     */
    private void animateCollectButton() {
        ObjectAnimator.ofFloat(storecollectcb, "scaleX", 1f, 1.3f)
                .setDuration(200)
                .start();
        ObjectAnimator.ofFloat(storecollectcb, "scaleY", 1f, 1.3f)
                .setDuration(200)
                .start();
        ObjectAnimator.ofFloat(storecollectcb, "scaleY", 1.3f, 1f)
                .setDuration(200)
                .start();
        ObjectAnimator.ofFloat(storecollectcb, "scaleX", 1.3f, 1f)
                .setDuration(200)
                .start();
    }

    /**
     * More pages are only requested while the item count is a whole number of pages. With pageSize
     * 10, 20 items allow another page, while 25 items mean the last page came back short.
     */
    private boolean canLoadMore() {
        return promotionAdapter.getCount() % pageSize == 0 && hasMore;
    }

    /**
     * Called from the scroll view's bottom listener. If no more pages can load, the footer is
     * shown and the listener is detached so further scrolling does not fire it again.
     */
    private void loadMoreProducts() {
        if (canLoadMore()) {
            if (!loading) {
                loading = true;
                // offset is advanced before the request. If the request fails, the error handler
                // in loadProducts moves it back, so the same page is retried. For example, offset
                // 20 fails and drops back to 10.
                offset += pageSize;
                loaddinglayout.setVisibility(View.VISIBLE);
                loadProducts(false);
            }
        } else {
            bottomV.setVisibility(View.VISIBLE);
            mscrollview.removeBottomListener();
        }
    }

    /**
     * Pull-to-refresh and filter changes reload from offset 0. If a load is already running, only
     * the spinner is stopped and no second request starts.
     */
    private void refreshProducts() {
        if (!loading) {
            loading = true;
            offset = 0;
            loadProducts(true);
        } else {
            storeSrl.setRefreshing(false);
        }
    }

    @Override
    protected void initComp() {
        ButterKnife.bind(this);

        // A transparent selector so that tapped grid cells show no highlight.
        gvlayout.setSelector(new ColorDrawable(0));

        // The search component is registered with the activity, while the filter component is only
        // created over its layout id.
        searchComponent = new StoreSearchComponent(this, storesearchlayout, this);
        registerViewComponent(searchComponent);

        filterComponent = new StoreFilterComponent(this, R.id.store_filter_layout);
        filterSourceView = (TextView) filterComponent.findViewById(R.id.one_level_filter_source_tv);

        storeSrl.setColorSchemeResources(R.color.swipe_color1);
        // Keeps the grid inside the scroll view from taking focus.
        gvlayout.setFocusable(false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) storebglayout.getLayoutParams();
    }

    @Override
    protected void initData() {
        // The default order is newest first (ptime, desc) with no price limits. onActivityResult
        // restores these same values.
        filterBean = new FilterBean();
        filterBean.setSortStr("ptime");
        filterBean.setOrderByStr("desc");

        categoryFilter = new FilterBean();

        products = new ArrayList<>();
        Intent intent = getIntent();


        String id = intent.getStringExtra("merchant_id");
        // A filter passed in by the caller replaces the defaults, including its keyword, sort and
        // price, and its category id if it has one. The filter bar is then forced visible for the
        // first load.
        FilterBean filter = (FilterBean) intent.getSerializableExtra("search_filter");
        if (filter != null) {
            if (filter.getCid() != null) {
                this.categoryId = filter.getCid();
            }
            filterFromIntent = true;
            filterBean = filter;
        }
        keyword = filterBean.getKeyword();
        filterComponent.setPriceFilter(filterBean.getMinPriceStr(), filterBean.getMaxPriceStr());
        filterComponent.setSortFilter(filterBean.getSortStr(), filterBean.getOrderByStr());
        // The merchant id goes into both filters. loadProducts uses categoryFilter's id as the
        // seller to search.
        filterBean.setMerid(id);
        categoryFilter.setMerid(id);
        MerchantRequest request = new MerchantRequest();
        MerService service = new MerService();
        service.pathSuffix = "/" + id;
        // Asks for promotions, categories and banners, because showMerchant reads the categories
        // and banners.
        request.fields = "+PROMOTIONS,+CATEGORIES,+BANNERS";
        // On success the merchant is shown and the screen view is logged; a failure in logging
        // does not stop the page. On failure a message is toasted, the home screen is opened and
        // this screen finishes.
        requestData(request, service, (result, data) -> {
            if (result) {
                merchant = (Merchant) data;
                showMerchant(merchant);
                try {
                    logScreen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                toast("此商家不存在");
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void initListener() {
        // Keeps the search bar and the category bar pinned while the content scrolls
        mscrollview.setScrollListener((l, t, ol, ot) -> {
            int contactTop = gvlayout.getTop();
            int searchHeight = storesearchlayout.getHeight();
            int upF = contactTop - mclayout.getHeight();
            int min = Math.min(t, upF);
            int minBelowSearch = Math.min(t, upF - searchHeight);
            Lg.print("scroll", String.format("l:%s->t:%s->ol:%s->ot:%s", l, t, ol, ot));
            // This branch runs only once t is past upF. Below upF, min equals t.
            if (t > min) {
                if (ot > t) {
                    storeSearchWrapper.setTranslationY(t);
                    mclayout.setTranslationY(t - min + searchHeight);
                } else {
                    mclayout.setTranslationY(t - min);
                    storeSearchWrapper.setTranslationY(0);
                }
            } else if (t < contactTop - mclayout.getHeight() && t > contactTop - mclayout.getHeight() - searchHeight) {
                if (ot > t) {
                    storeSearchWrapper.setTranslationY(t);
                    mclayout.setTranslationY(t - minBelowSearch);
                } else {
                    mclayout.setTranslationY(t - min);
                    storeSearchWrapper.setTranslationY(0);
                }
            } else {
                if (ot > t) {
                    storeSearchWrapper.setTranslationY(t);
                } else {
                    storeSearchWrapper.setTranslationY(0);
                }
                mclayout.setTranslationY(0);
            }
        });
        bottomListener = () -> {
            Lg.print(TAG, "滑动到底部！");
            loadMoreProducts();
        };
        mscrollview.setBottomListener(bottomListener);
        // A submitted search spans the whole store: the category is dropped and the list reloads
        // from the first page.
        searchComponent.setSearchListener(s -> {
            categoryId = null;
            keyword = s;
            offset = 0;
            loadProducts(true);
        });
        // The back arrow first lets the search view close itself. The screen is popped only if the
        // search view did not handle it.
        searchComponent.setLeftClickListener(() -> {
            SearchViewWrapper wrapper = searchComponent.getSearchView();
            wrapper.clearFocus();
            if (!wrapper.handleBackPressed()) {
                popActivity();
            }
        });
        // The new sort and price go into both filters. loading is reset before refreshProducts so
        // that a filter change is never dropped because an earlier load is still running.
        filterComponent.setFilterListener((category, sort, orderby, minPrice, maxPrice) -> {
            offset = 0;
            filterBean.setSortStr(sort);
            filterBean.setOrderByStr(orderby);
            filterBean.setMinPriceStr(minPrice);
            filterBean.setMaxPriceStr(maxPrice);
            categoryFilter.setSortStr(sort);
            categoryFilter.setOrderByStr(orderby);
            categoryFilter.setMinPriceStr(minPrice);
            categoryFilter.setMaxPriceStr(maxPrice);
            categoryFilter.setKeyword(keyword);
            hasResults = true;
            loading = false;
            refreshProducts();
        });
        storeSrl.setOnRefreshListener(this::refreshProducts);
        // Opens the product detail with the product id plus a BaseProduct built from the grid
        // item, so the detail screen has something to show straight away.
        gvlayout.setOnItemClickListener((parent, view, position, l) -> {
            PromotionProductsBean bean = (PromotionProductsBean) promotionAdapter.getItem(position);
            String productId = bean.id;
            Intent toWebViewIntent = new Intent();
            toWebViewIntent.setClass(StoreActivity.this, TreasureDetailChangeActivity.class);
            toWebViewIntent.putExtra("product_id", productId);
            BaseProduct product = new BaseProduct(bean);
            toWebViewIntent.putExtra("placeholder_product_item", product);
            pushActivity(toWebViewIntent);
        });

        storeinfo.setOnClickListener(this);
        storecontact.setOnClickListener(this);
        mclayout.setOnClickListener(this);
        storecollectcb.setOnClickListener(this);
    }

    /**
     * With no keyword, the store-main view event is logged. With a keyword, the search-listing
     * event is logged with that keyword. It returns false only while the merchant is not yet
     * loaded.
     */
    @Override
    public boolean logScreen() {
        if (merchant != null) {
            if (keyword == null || "".equals(keyword)) {
                I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445330L)
                        .setEventName("store_view_classic")
                        .setParam("screen_name", "store_main")
                        .setParam("space_id", 964445330L)
                        .setParam("content_id", merchant.id)
                        .setParam("content_name", merchant.name)
                        .build());
                return true;
            }
        }
        if (merchant != null) {
            I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445335L)
                    .setEventName("searchlistingstore_view_classic")
                    .setParam("screen_name", "search_listing_store")
                    .setParam("space_id", 964445335L)
                    .setParam("content_id", merchant.id)
                    .setParam("content_name", merchant.name)
                    .setParam("search_keyword", keyword)
                    .build());
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its code, first clears the filter UI and resets both filters to
        // newest first with no price range.
        filterComponent.clearFilter();
        filterBean.setSortStr("ptime");
        filterBean.setOrderByStr("desc");
        filterBean.setMinPriceStr("");
        filterBean.setMaxPriceStr("");
        categoryFilter.setSortStr("ptime");
        categoryFilter.setOrderByStr("desc");
        categoryFilter.setMinPriceStr("");
        categoryFilter.setMaxPriceStr("");
        // Request code 1010 is the category screen opened from onClick. Choosing a category
        // reloads that category from the first page.
        if (resultCode == RESULT_OK && requestCode == 1010) {
            this.categoryId = data.getStringExtra("merchant_categoried_id");
            this.categoryName = data.getStringExtra("merchant_categoried_name");
            offset = 0;
            displayProgressBar();
            loadProducts(true);
        } else if (resultCode == RESULT_CANCELED && requestCode == 1010) {
            this.categoryId = null;
            keyword = "";
            offset = 0;
            displayProgressBar();
            loadProducts(true);
        } else if (resultCode == RESULT_OK && requestCode == 10000) {
            this.categoryId = null;
            keyword = data.getStringExtra("search_key");
            offset = 0;
            displayProgressBar();
            loadProducts(true);
        } else if (resultCode == RESULT_CANCELED && requestCode == 10000) {
            this.categoryId = null;
            if (data != null) {
                keyword = data.getStringExtra("search_key");
            } else {
                keyword = "";
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Until the merchant has loaded, its screens have nothing to show and it cannot be liked:
        // the like box's click has already toggled it, so it is unchecked again. Signing in from
        // the like box needs no merchant.
        if (merchant == null && (view.getId() != R.id.store_collect_cb || AccountManager.getInstance().isLogin())) {
            storecollectcb.setChecked(false);
            return;
        }
        // Each screen opened from here also receives the whole merchant as MERCHANT_DATA.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.store_info_id:
                intent.setClass(StoreActivity.this, StoreinfoActivity.class);
                intent.putExtra("description", merchant.description);
                intent.putExtra("MERCHANT_DATA", merchant);
                pushActivity(intent);
                break;
            case R.id.store_mc_layout:
                intent.setClass(StoreActivity.this, SCActivity.class);
                // The category list and the product count go to the category screen. Setting
                // productsCountText here freezes productsCount, because later search results no
                // longer overwrite it.
                intent.putExtra("merchant_categories", (Serializable) merchant.categories);

                productsCountText = "" + productsCount;
                intent.putExtra("merchant_products_counts", productsCountText);

                intent.putExtra("MERCHANT_DATA", merchant);
                String total = "commodityResp.query.results.total = " + productsCountText;
                // The current category is passed so the category screen can show which one is
                // selected.
                if (categoryId != null) {
                    intent.putExtra("merchant_categoried_id", categoryId);
                }
                pushActivityForResult(intent, 1010);
                break;
            case R.id.store_contact_id:
                intent.setClass(StoreActivity.this, StoreContactActivity.class);
                intent.putExtra("merchant_email", merchant.contactEmail);
                intent.putExtra("merchant_contactExtraInfo", merchant.contactExtraInfo);
                intent.putExtra("merchant_contactPhone", merchant.contactPhone);
                intent.putExtra("MERCHANT_DATA", merchant);
                pushActivity(intent);
                break;

            case R.id.store_collect_cb:
                // The box has already toggled when onClick runs, so checked means the user just
                // liked the store (POST with animation) and unchecked means they just unliked it
                // (DELETE). Signed-out users are sent to sign in and the box is unchecked again.
                if (AccountManager.getInstance().isLogin()) {
                    if (storecollectcb.isChecked()) {
                        animateCollectButton();
                        likeMerchant();
                    } else {
                        unlikeMerchant();
                    }
                } else {
                    AccountManager.getInstance().signIn(StoreActivity.this);
                    storecollectcb.setChecked(false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before the content view is inflated. The progress bar stays up until a
        // banner message or a search result hides it.
        setTheme(R.style.MyStoreTheme);
        this.setContentView(R.layout.activity_store);
        navigationBar.hidden();
        displayProgressBar();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the search view is open, Back only closes it. Returning false here keeps the
        // activity from handling the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchComponent.getSearchView().handleBackPressed()) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, so the notification count refreshes when the user comes back to
        // this screen.
        EventBus.getDefault().post(OperateEvent.EVENT_REFRESH_NOTIFICATION_COUNT());
    }

    private void showMerchant(Merchant merchant) {
        searchComponent.setStoreName(merchant.name);
        storename.setText(merchant.name);
        // Finds the name and product count for a category id that came from the intent filter. The
        // loop stops at once if categoryName is already set.
        if (categoryId != null && merchant.categories != null) {
            List<CategoriesBean> categories = merchant.categories;
            for (CategoriesBean bean : categories) {
                if (!StringUtils.isEmpty(categoryName)) {
                    break;
                }
                if (bean.id.equals(categoryId)) {
                    this.categoryName = bean.name;
                    storecounts.setText("共" + bean.productsCount + "筆");
                    break;
                } else if (CollectionUtils.isNotEmpty(bean.subCategories)) {
                    for (SubCategoriesBean subBean : bean.subCategories) {
                        if (subBean.id.equals(categoryId)) {
                            this.categoryName = bean.name;
                            storecounts.setText("共" + subBean.productsCount + "筆");
                            break;
                        }
                    }
                }
            }
        }

        storecollectcb.setChecked(merchant.isLiked);

        // The bitmap is fetched off the main thread. When there are no banners, no message is
        // sent.
        new Thread(() -> {
            Message msg = Message.obtain();
            List<Banner> banners = merchant.banners;
            if (null != banners && !banners.isEmpty()) {
                String url = banners.get(0).imageUrl;
                if (!url.equals("")) {
                    msg.obj = BitmapUtils.GetLocalOrNetBitmap(url);
                    msg.what = 1;
                } else {
                    msg.what = 2;
                }
                bannerHandler.sendMessage(msg);
            }
        }).start();
        // Results reach the subscriber through the main-thread scheduler, after this method has
        // set up the adapter below that they notify.
        loadProducts(true);
        promotionAdapter = new PromotionAdapter(StoreActivity.this, products);
        gvlayout.setAdapter(promotionAdapter);
    }

    private void loadProducts(boolean isClear) {
        // The list is emptied right away only when the end of the list had detached the bottom
        // listener. That also reattaches the listener and hides the footer. Other clear loads
        // empty the list when their results arrive.
        if (isClear && bottomListener != null && mscrollview.getBottomListener() == null) {
            products.clear();
            promotionAdapter.notifyDataSetChanged();
            hasMore = true;
            mscrollview.setBottomListener(bottomListener);
            bottomV.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(keyword)) {
            searchComponent.findViewById(R.id.comp_search_clear_bt).setVisibility(View.GONE);
        }

        MNCSearchConditionData mSearchData = new MNCSearchConditionData();
        // Category ids are sent as seller-defined categories of this merchant.
        if (!TextUtils.isEmpty(categoryId)) {
            MNCCategory mCategory = new MNCCategory.Builder().setId(categoryId).setIsSellerDefined(true).build();
            mSearchData.setCategory(mCategory);
        }
        MNCExtraCriteria mNcExtraCriteria = new MNCExtraCriteria();
        if (!TextUtils.isEmpty(filterBean.getSortStr())) {
            mNcExtraCriteria.put("sort", SearchUtilKt.getSearchSortOrder(filterBean.getSortStr(), filterBean.getOrderByStr()));
        }
        MNCUiFilter.Builder builder = new MNCUiFilter.Builder();
        // Empty price bounds become 0 and 100000. Non-empty bounds must be whole numbers for
        // parseInt.
        builder.priceRange(TextUtils.isEmpty(filterBean.getMinPriceStr()) ? 0 : Integer.parseInt(filterBean.getMinPriceStr()),
                TextUtils.isEmpty(filterBean.getMaxPriceStr()) ? 100000 : Integer.parseInt(filterBean.getMaxPriceStr()));
        mSearchData.getFilterSet().updateFilter(builder.build());
        mSearchData.setExtraCriteria(mNcExtraCriteria);
        mSearchData.setKeyword(keyword);
        // offset and pageSize make up the paging window. For example, the third page is offset 20
        // with limit 10.
        mSearchData.setOffset$core_release(offset);
        mSearchData.setLimit$core_release(pageSize);

        // Every search is limited to this merchant's products through the seller id set in
        // initData.
        MNCSeller mSeller = new MNCSeller.Builder().setId(categoryFilter.getMerid()).build();
        mSearchData.setSeller(mSeller);

        disposables.add(ApiClient.getSearchResultFromMonocle(mSearchData)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    loading = false;
                    storeSrl.setRefreshing(false);
                    hiddenProgressBar();
                })
                .subscribe(pageResult -> {
                    List<QueryCommodityResponse.Commodity> products = CommodityParserKt.parseMNCSearchToCommodities(pageResult.getProducts());
                    int total = pageResult.getTotal();
                    // Records the store's product total until the category screen has been opened.
                    if (productsCountText == null) {
                        productsCount = total;
                    }

                    // Only the first page decides whether any results exist. An active filter
                    // counts as having results, so the filter bar stays visible to let the user
                    // undo it.
                    if (offset == 0) {
                        hasResults = total != 0;
                    }
                    if (filterBean.hasFilter()) {
                        hasResults = true;
                    }
                    storecounts.setText("共" + total + "筆");
                    // An empty page ends paging: hasMore goes false, the footer shows and the
                    // bottom listener is removed.
                    if (ArrayUtils.isEmpty(products)) {
                        hasMore = false;
                        bottomV.setVisibility(View.VISIBLE);
                        mscrollview.removeBottomListener();
                    }

                    List<PromotionProductsBean> list = new ArrayList<>();
                    for (int i = 0; i < products.size(); i++) {
                        QueryCommodityResponse.Commodity c = products.get(i);
                        if (c != null) {
                            PromotionProductsBean p = new PromotionProductsBean();
                            p.id = c.id;
                            p.currentPrice = c.currentPrice;
                            // Only the first URL of the first image group is used, and only when
                            // both lists are non-empty. Null commodities are skipped.
                            if (!ArrayUtils.isEmpty(c.image) && c.image.get(0) != null && !ArrayUtils.isEmpty(c.image.get(0).image)) {
                                p.image = c.image.get(0).image.get(0).url;
                            }
                            p.title = c.title;
                            p.buyPrice = c.buyPrice;
                            p.discountPercent = c.discountPercent;
                            p.option = c.option;
                            p.salesValume = c.salesVolume;
                            p.property = "hkbrandstore";
                            p.redeemEndDate = c.redeemEndDate;
                            list.add(p);
                        }
                    }

                    // For clear loads the old items are dropped here, when the new page arrives,
                    // so the grid never shows an empty list while waiting.
                    if (isClear) {
                        StoreActivity.this.products.clear();
                    }

                    StoreActivity.this.products.addAll(list);

                    if (StoreActivity.this.products.size() == 0) {
                        emptylayout.setVisibility(View.VISIBLE);
                    } else {
                        emptylayout.setVisibility(View.GONE);
                    }
                    if (!hasResults && !filterFromIntent) {
                        filterComponent.hideView();
                    } else {
                        filterComponent.showView();
                    }

                    loaddinglayout.setVisibility(View.GONE);
                    promotionAdapter.notifyDataSetChanged();
                    // Cleared after the first successful load, so later loads use the category and
                    // may hide the filter bar.
                    filterFromIntent = false;
                }, e -> {
                    toast(R.string.message_not_visit);
                    // Undoes the offset advance from loadMoreProducts so the failed page is asked
                    // for again next time. The first page stays at 0.
                    if (offset > 0) {
                        offset -= pageSize;
                    }
                }));

        QueryCommodityRequest request = new QueryCommodityRequest();
        request.isClear = isClear;
        // With a category chosen (and no intent filter on the first load), the header shows the
        // category name. Otherwise it shows the all-products label, and the keyword is copied into
        // filterBean.
        if (categoryId != null && !filterFromIntent) {
            categoryFilter.setCid(categoryId);
            searchComponent.findViewById(R.id.comp_search_clear_bt).setVisibility(View.GONE);
            allcategory.setText(categoryName);
            request.q = Utils.getSQL(categoryFilter, offset, pageSize);
        } else {
            allcategory.setText("全部商品");
            filterBean.setKeyword(keyword);
            // The search clear button is hidden whenever there is no keyword text.
            if (keyword == null) {
                searchComponent.findViewById(R.id.comp_search_clear_bt).setVisibility(View.GONE);
            } else if (keyword.equals("")) {
                searchComponent.findViewById(R.id.comp_search_clear_bt).setVisibility(View.GONE);
            }
            request.q = Utils.getSQL(filterBean, offset, pageSize);
        }
    }
}
