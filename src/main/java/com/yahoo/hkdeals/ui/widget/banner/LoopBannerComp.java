/*
 * Component that binds a looping banner pager, its dot container and a label from a layout, and
 * sends banner taps to the matching screen. The owner calls setAdapter after the views are bound.
 * That call puts the adapter into the pager, links it to the pager's wrapped adapter, logs a
 * display event as pages loop, and registers this component for taps. onImageClick reads the
 * banner's link type. For a product, store, web or search link it starts the screen directly; for
 * a category it fetches the category first and opens search from the callback. startLooper and
 * stopLooper forward to the pager's automatic scrolling.
 */
package com.yahoo.hkdeals.ui.widget.banner;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.request.CategoryRequest;
import com.yahoo.hkdeals.model.response.AdBannerResponse;
import com.yahoo.hkdeals.model.response.CateGoryResponse;
import com.yahoo.hkdeals.model.service.CategoryService;
import com.yahoo.hkdeals.ui.category.FilterBean;
import com.yahoo.hkdeals.ui.category.change.MonocleSRPActivity;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.hkdeals.ui.store.StoreActivity;
import com.yahoo.hkdeals.ui.view.WebViewActivity;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.ResourceResolverKt;
import com.yahoo.mobile.client.android.monocle.model.MNCCategory;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LoopBannerComp extends BaseComponent implements AdBannerLoopAdapter.OnImageClickListener {
    /**
     * These view fields are filled by ButterKnife.bind in initComp. They are null before binding
     * and again after unbind.
     */
    @BindView(R.id.act_banner_lvp)
    LoopViewPager actBannerLvp;

    @BindView(R.id.act_sold_out_tv)
    TextView actSoldOutTv;

    @BindView(R.id.act_banner_point_layout_ll)
    LinearLayout actBannerPointLayoutLl;

    private AdBannerLoopAdapter adapter;

    /**
     * Passed to every analytics payload builder. It stays null when the two-argument constructor
     * is used.
     */
    private Object pageSource;

    public LoopBannerComp(BasicActivity activity, View v) {
        super(activity, v);
    }

    public LoopBannerComp(BasicActivity activity, View inflatedView, Object pageSource) {
        this(activity, inflatedView);
        this.pageSource = pageSource;
    }

    @Override
    public void initComp() {
        // setAdapter dereferences actBannerLvp, so this binding has to run before setAdapter.
        ButterKnife.bind(this, view);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public int onCreate() {
        return R.layout.comp_loop_banner;
    }

    /**
     * #1. 打 product id 開啟商品詳情
     * #2. 打 merchant id 開啟 Store Page
     * #3. 打 category id 開啟分類搜尋頁
     * #4. 搜尋頁，用搜尋條件展示
     * #5. GoToWebView html格式 link
     * @param i position
     */
    @Override
    public void onImageClick(int i) {
        // i is the position reported by the page's click listener, so it indexes the adapter's
        // list directly.
        AdBannerResponse.AdBanner banner = adapter.getItem(i);
        // getUrlUseType classifies the banner: first selects the branch below, and second carries
        // the id or the query parameters that branch reads.
        Pair<Integer, AdBannerResponse.AdBanner.SearchInfo> pair = banner.getUrlUseType();
        int goToLocation = pair.first;

        Intent intent = new Intent();

        // The click is logged before the switch, so it is recorded whatever branch follows.
        I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(pageSource)
                .setEventName("discover_cms_click")
                .setParam("target_id", banner.link)
                .setParam("target_name", "")
                .setParam("link_position", i)
                .build());

        // Branches 1, 2, 4 and 5 only fill in the intent and then reach the shared startActivity
        // below. Branch 3 returns instead, because it navigates after an asynchronous lookup.
        switch (goToLocation) {
            case 1:
                intent.setClass(activity, TreasureDetailChangeActivity.class);
                intent.putExtra("product_id",
                        pair.second.id);
                break;
            case 5:
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("URL", banner.link);
                break;
            case 2:
                Lg.print(TAG, "打開店鋪");
                intent.setClass(activity, StoreActivity.class);
                intent.putExtra("merchant_id",
                        pair.second.id
                );
                break;

            case 4:
                Lg.print(TAG, "打開搜索");
                if (pair.second.paramMap == null) {
                    break;
                }
                FilterBean filterBean = new FilterBean();
                // p holds a URL-encoded keyword; for example "a%20b" decodes to "a b".
                String keyword = pair.second.paramMap.get("p");
                if (keyword != null) {
                    try {
                        filterBean.setKeyword(URLDecoder.decode(keyword, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // The one-argument decode uses the platform default charset. It runs only
                        // if UTF-8 is reported as unsupported.
                        filterBean.setKeyword(URLDecoder.decode(keyword));

                    }
                }
                filterBean.setCateId(pair.second.paramMap.get("cid"));
                filterBean.setCateLevel(pair.second.paramMap.get("clv"));
                filterBean.setMaxPriceStr(pair.second.paramMap.get("maxp"));
                filterBean.setMinPriceStr(pair.second.paramMap.get("minp"));
                // A leading '-' means descending order. For example "-curp" gives sort curp with
                // order desc, "curp" gives order asc, and "rel" has no order. Any other value
                // leaves sort and order unset.
                String sort = pair.second.paramMap.get("sort");
                if (sort != null) {
                    switch (sort) {
                        case "rel":
                            filterBean.setSortStr("rel");
                            filterBean.setOrderByStr(null);
                            break;
                        case "curp":
                            filterBean.setSortStr("curp");
                            filterBean.setOrderByStr("asc");
                            break;
                        case "-curp":
                            filterBean.setSortStr("curp");
                            filterBean.setOrderByStr("desc");
                            break;
                        case "ptime":
                            filterBean.setSortStr("ptime");
                            filterBean.setOrderByStr("asc");
                            break;
                        case "-ptime":
                            filterBean.setSortStr("ptime");
                            filterBean.setOrderByStr("desc");
                            break;

                    }
                }
                intent.setClass(activity, MonocleSRPActivity.class);
                MNCSearchConditionData conditionData = new MNCSearchConditionData();
                conditionData.setKeyword(filterBean.getKeyword());
                // A category is attached only for a non-empty id other than "0". Its level is
                // parsed from clv, so clv must be a numeric string whenever cid is set, or
                // parseInt throws.
                if (!StringUtils.isEmpty(filterBean.getCateId()) && !"0".equals(filterBean.getCateId())) {
                    conditionData.setCategory(new MNCCategory.Builder()
                            .setTitle("")
                            .setId(filterBean.getCateId())
                            .setLevel(Integer.parseInt(filterBean.getCateLevel()))
                            .setProductCount(MonocleSRPActivity.DEFAULT_PRODUCT_COUNT)
                            .build());
                }
                // The default filters are applied first, so the sort and price updates below
                // replace entries in that set instead of being overwritten.
                conditionData.applyDefaultFilterSet();
                if (!TextUtils.isEmpty(filterBean.getSortStr())) {
                    MNCUiFilter sortFilterUpdate = new MNCUiFilter.Builder()
                            .setId(R.id.ymnc_filter_sort_relevant)
                            .setValue(filterBean.getSortStr())
                            .build();
                    conditionData.getFilterSet().updateFilter(sortFilterUpdate);
                }
                String lowerLimitPrice = filterBean.getMinPriceStr();
                String upperLimitPrice = filterBean.getMaxPriceStr();
                // The price range is applied only when both bounds are present; for example minp
                // "100" and maxp "500" give a range of 100 to 500. A non-numeric bound throws
                // NumberFormatException.
                if (!TextUtils.isEmpty(lowerLimitPrice) && !TextUtils.isEmpty(upperLimitPrice)) {
                    int min = Integer.parseInt(lowerLimitPrice);
                    int max = Integer.parseInt(upperLimitPrice);
                    MNCUiFilter priceRangeUpdate = new MNCUiFilter.Builder()
                            .priceRange(ResourceResolverKt.string(R.string.filter_price_range), min, max)
                            .build();
                    conditionData.getFilterSet().updateFilter(priceRangeUpdate);
                }
                intent.putExtra("search_condition", conditionData);
                break;

            case 3:
                // Returns so that the shared start below is skipped. openCategory starts search
                // itself once the lookup completes.
                openCategory(pair.second.id);
                return;

            default:
                break;
        }

        // The branches that did not return end here and play the push transition.
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_left_out);
    }

    /**
     * Shows a progress bar, fetches the category by id through the activity's async helper, and
     * hides the bar first thing in the callback, so it is hidden on both success and failure.
     */
    private void openCategory(String categoryId) {
        CategoryService categoryService = new CategoryService();
        categoryService.setId(categoryId);
        activity.displayProgressBar();
        activity.async(new IBasicAsyncTask() {
            @Override
            public void callback(Object responseObj) {
                activity.hiddenProgressBar();
                // Any other result, including null, is treated as a server problem and shows a
                // toast.
                if (responseObj instanceof CateGoryResponse) {
                    Intent intent = new Intent();
                    intent.setClass(activity, MonocleSRPActivity.class);
                    MNCSearchConditionData conditionData = new MNCSearchConditionData();
                    // Unlike the search branch, the title, id and level here come from the server
                    // response, not from the link's parameters.
                    conditionData.setCategory(new MNCCategory.Builder()
                            .setTitle(((CateGoryResponse) responseObj).name)
                            .setId(((CateGoryResponse) responseObj).id)
                            .setLevel(((CateGoryResponse) responseObj).level)
                            .setProductCount(MonocleSRPActivity.DEFAULT_PRODUCT_COUNT)
                            .build());
                    intent.putExtra("search_condition", conditionData);
                    activity.pushActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    activity.toast("server有問題");
                }
            }
        }, new CategoryRequest(), categoryService);
    }

    /**
     * Returns 0 when the pager was never bound.
     */
    public int getCurrentItemPosition() {
        if (actBannerLvp != null) {
            return actBannerLvp.getCurrentItem();
        }
        return 0;
    }

    /**
     * Needs initComp to have bound the views. Linking the adapter to the pager's wrapped adapter
     * means a change to the banner data also notifies the wrapper.
     */
    public void setAdapter(AdBannerLoopAdapter adapter) {
        this.adapter = adapter;
        this.actBannerLvp.setAdapter(adapter);
        adapter.setParentAdapter(this.actBannerLvp.getWrappedAdapter());
        this.actBannerLvp.setDotParent(this.actBannerPointLayoutLl);
        this.actBannerLvp.setLoopingListener(new LoopViewPager.IOnLoopingListener() {
            @Override
            public void onLooping(int position) {
                // The bounds check makes the display event fire only for positions inside the
                // adapter's list.
                if (LoopBannerComp.this.adapter.getList() != null && position < LoopBannerComp.this.adapter.getList().size()) {
                    AdBannerResponse.AdBanner banner = LoopBannerComp.this.adapter.getItem(position);
                    I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(pageSource)
                            .setEventName("discover_cms_display")
                            .setParam("target_id", banner.link)
                            .setParam("target_name", "")
                            .setParam("link_position", position)
                            .build());
                }
            }
        });
        this.adapter.setOnImageClickListener(this);
    }

    public ViewPager getViewPager() {
        return this.actBannerLvp;
    }


    /**
     * Does nothing when the pager is not bound.
     */
    public void startLooper() {
        if (this.actBannerLvp != null) {
            this.actBannerLvp.startBanner();
        }
    }

    public void stopLooper() {
        if (this.actBannerLvp != null) {
            this.actBannerLvp.stopBanner();
        }
    }
}
