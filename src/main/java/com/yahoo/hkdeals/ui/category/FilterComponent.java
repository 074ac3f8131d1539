/*
 * Runs a bar of three filter buttons for source, sort and price: a tap opens a FilterDialog
 * created on first use and anchored at its card's horizontal centre. Each dialog callback stores
 * the chosen value here, restyles its button and reports all five current values together to the
 * registered FilterListener. The set*Filter methods preset values and button styles without
 * calling the listener. The cards start invisible and showFilterWithAnimation slides them in one
 * after another through animHandler, setting filterShow once the last one starts.
 */
package com.yahoo.hkdeals.ui.category;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.utils.StringUtils;

public class FilterComponent extends BaseComponent implements View.OnClickListener {
    @BindView(R.id.one_level_filter_price_tv)
    TextView filterPrice;
    @BindView(R.id.one_level_filter_sort_tv)
    TextView filterSort;
    @BindView(R.id.one_level_filter_source_tv)
    TextView filterSource;
    @BindView(R.id.one_level_filter_price_layout)
    CardView priceLayout;
    @BindView(R.id.one_level_filter_sort_layout)
    CardView sortLayout;
    @BindView(R.id.one_level_filter_source_layout)
    CardView sourceLayout;
    /**
     * Each dialog is built on its first tap and reused after that, so its listener and anchor x
     * are fixed from then on.
     */
    private FilterDialog priceDialog;
    private FilterDialog sortDialog;
    private FilterDialog sourceDialog;
    /**
     * Current selections; null or empty means unset. These are the values passed to the listener.
     */
    private String minPrice;
    private String maxPrice;
    private String sortFilter;
    private String sortType;
    private String sourceFilter;
    private FilterListener filterListener;
    /**
     * Set true by the handler when the price card starts its slide, or through setFilterShow.
     */
    private boolean filterShow;
    /**
     * A Handler created without a Looper uses the looper of the constructing thread, so this
     * component must be built on a thread that has one.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Step one of the reveal: shows the sort card and queues step two 200 ms later, so
                // with 400 ms slides each card starts halfway through the previous one.
                case 1:
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in);
                    anim.setDuration(400);
                    sortLayout.setVisibility(View.VISIBLE);
                    sortLayout.startAnimation(anim);
                    FilterComponent.this.animHandler.sendEmptyMessageDelayed(2, 200);
                    break;
                case 2:
                    Animation anim2 = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in);
                    anim2.setDuration(400);
                    priceLayout.setVisibility(View.VISIBLE);
                    priceLayout.startAnimation(anim2);
                    // filterShow becomes true when the last slide starts, not when it ends.
                    filterShow = true;
                    break;
            }
        }
    };

    public FilterComponent(BasicActivity activity, int rootID) {
        super(activity, rootID);
    }

    /**
     * Unlike FilterBean.hasFilter this counts source and sort values as well as prices; any single
     * non-empty value makes it true.
     */
    public boolean hasFilterData() {
        return !StringUtils.isEmpty(sourceFilter) || !StringUtils.isEmpty(sortFilter) || !StringUtils.isEmpty(sortType) || !StringUtils.isEmpty(minPrice) || !StringUtils.isEmpty(maxPrice);
    }

    @Override
    public void initComp() {
        // Binds the annotated views inside this component's root view; initData and initListener
        // use them, so this must run before them.
        ButterKnife.bind(this, view);
    }

    @Override
    public void initData() {
        // INVISIBLE keeps each card's layout space, so getX and getWidth hold real values for
        // anchoring dialogs even before the reveal.
        sourceLayout.setVisibility(View.INVISIBLE);
        sortLayout.setVisibility(View.INVISIBLE);
        priceLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initListener() {
        filterPrice.setOnClickListener(this);
        filterSort.setOnClickListener(this);
        filterSource.setOnClickListener(this);
    }

    public boolean isFilterShow() {
        return filterShow;
    }

    @Override
    public int onCreate() {
        return R.layout.comp_filter;
    }

    @Override
    public void onClick(View view) {
        // y is the decor view height minus the status bar; subtracting the root's y below gives
        // the offset used for the dialogs. Example: decor 1920, status bar 60, root y 300 gives
        // 1860 - 300 = 1560.
        int statusHeight = activity.getStatusBarHeightForRefet();
        int y = activity.getWindow().getDecorView().getHeight() - statusHeight;
        switch (view.getId()) {
            case R.id.one_level_filter_price_tv: {
                if (priceDialog == null) {
                    // Anchor x is the price card's left edge plus half its width, read once at
                    // creation.
                    priceDialog = new FilterDialog(activity, 3, priceLayout.getX() + priceLayout.getWidth() / 2);
                    priceDialog.setPriceListener(new FilterDialog.OnPriceFilterListener() {
                        @Override
                        public void filtWithPrice(String start, String end) {
                            // Bounds are stored before notifying, so the listener gets them and
                            // the next open of the dialog is preset with them.
                            minPrice = start;
                            maxPrice = end;
                            if (FilterComponent.this.filterListener != null) {
                                filterListener.onFilter(sourceFilter, sortFilter, sortType, start, end);
                            }
                            // Only both bounds null counts as cleared; an empty string for either
                            // one still styles the button orange.
                            if (start == null && end == null) {
                                filterPrice.setBackgroundResource(R.drawable.category_filter_bg_gray);
                                filterPrice.setTextColor(Color.parseColor("#464e56"));
                            } else {
                                filterPrice.setBackgroundResource(R.drawable.category_filter_bg_orange);
                                filterPrice.setTextColor(Color.parseColor("#f88b12"));
                            }
                        }
                    });
                }
                // Unlike the sort and source dialogs, the price dialog gets its owner, offsets and
                // current bounds on every open.
                priceDialog.setOwnerActivity(activity);
                // The price dialog takes a fixed 12 dp as yPx and the computed room as bar height,
                // while the other two dialogs take that room as yPx.
                priceDialog.setyPx(activity.dip2px(12));
                priceDialog.setBarHeight((int) (y - getRoot().getY()));
                priceDialog.show();
                priceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                // Bounds are pushed after show, by which point Dialog.onCreate has run for the
                // first display.
                priceDialog.setPriceFilter(minPrice, maxPrice);
            }
            break;
            case R.id.one_level_filter_sort_tv: {
                if (sortDialog == null) {
                    // Anchor x is the sort card's centre, read once at creation.
                    sortDialog = new FilterDialog(activity, 2, sortLayout.getX() + sortLayout.getWidth() / 2);
                    sortDialog.setSortListener(new FilterDialog.OnSortFilterListener() {
                        @Override
                        public void filtWithSort(SortBean sort) {
                            if (sort != null) {
                                sortFilter = sort.sort;
                                sortType = sort.type;
                                // Any sort key other than "rel" styles the button orange; "rel"
                                // returns it to gray.
                                if (!sortFilter.equals("rel")) {
                                    filterSort.setBackgroundResource(R.drawable.category_filter_bg_orange);
                                    filterSort.setTextColor(Color.parseColor("#f88b12"));
                                } else {
                                    filterSort.setBackgroundResource(R.drawable.category_filter_bg_gray);
                                    filterSort.setTextColor(Color.parseColor("#464e56"));
                                }
                            } else {
                                sortFilter = null;
                                sortType = null;
                                filterSort.setBackgroundResource(R.drawable.category_filter_bg_gray);
                            }
                            if (FilterComponent.this.filterListener != null) {
                                filterListener.onFilter(sourceFilter, sortFilter, sortType, minPrice, maxPrice);
                            }
                        }
                    });
                    // The preset is passed only when the dialog is first created; later
                    // setSortFilter calls do not reach an existing dialog.
                    sortDialog.setSortFilter(sortFilter, sortType);
                }
                // Only the vertical offset is refreshed on each open.
                sortDialog.setyPx((int) (y - getRoot().getY()));
                sortDialog.show();
            }
            break;
            case R.id.one_level_filter_source_tv: {
                if (sourceDialog == null) {
                    // Anchor x is the source card's centre, read once at creation.
                    sourceDialog = new FilterDialog(activity, 1, sourceLayout.getX() + sourceLayout.getWidth() / 2);
                    sourceDialog.setSourceListener(new FilterDialog.OnSourceFilterListener() {
                        @Override
                        public void filtWithSource(SortBean bean) {
                            // A null bean clears the source value; a bean whose sort is null
                            // clears it too and also resets the text color.
                            if (bean == null) {
                                sourceFilter = null;
                                filterSource.setBackgroundResource(R.drawable.category_filter_bg_gray);
                            } else {
                                sourceFilter = bean.sort;
                                if (sourceFilter != null) {
                                    filterSource.setBackgroundResource(R.drawable.category_filter_bg_orange);
                                    filterSource.setTextColor(Color.parseColor("#f88b12"));
                                } else {
                                    filterSource.setBackgroundResource(R.drawable.category_filter_bg_gray);
                                    filterSource.setTextColor(Color.parseColor("#464e56"));
                                }
                            }
                            // The listener gets the full combined state, not just the value that
                            // changed.
                            if (FilterComponent.this.filterListener != null) {
                                filterListener.onFilter(sourceFilter, sortFilter, sortType, minPrice, maxPrice);
                            }
                        }
                    });
                    // The current source is handed to the dialog only at creation time.
                    sourceDialog.setSourceFilter(sourceFilter);
                }
                sourceDialog.setyPx((int) (y - getRoot().getY()));
                sourceDialog.show();
            }
        }
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public void setFilterShow(boolean filterShow) {
        this.filterShow = filterShow;
    }

    /**
     * Presets price bounds without notifying the listener; when both are empty nothing changes, so
     * an existing range is kept. Only the background is restyled here.
     */
    public void setPriceFilter(String start, String end) {
        if (StringUtils.isEmpty(start) && StringUtils.isEmpty(end)) return;
        this.minPrice = start;
        this.maxPrice = end;
        filterPrice.setBackgroundResource(R.drawable.category_filter_bg_orange);
    }

    public void setSortFilter(String sort, String sortType) {
        // An empty sort is ignored; "rel" is stored but leaves the button's look unchanged.
        if (StringUtils.isEmpty(sort)) return;
        this.sortFilter = sort;
        this.sortType = sortType;

        if (!sort.equals("rel")) {
            filterSort.setBackgroundResource(R.drawable.category_filter_bg_orange);
        }
    }

    public void setSourceFilter(String sourceFilter) {
        // Null is ignored, but an empty string is still stored and styles the button orange.
        if (sourceFilter != null) {
            this.sourceFilter = sourceFilter;
            filterSource.setBackgroundResource(R.drawable.category_filter_bg_orange);
            filterSource.setTextColor(Color.parseColor("#f88b12"));
        }
    }

    /**
     * Starts the staggered reveal: source card now, sort card at 200 ms and price card at 400 ms
     * through animHandler messages 1 and 2.
     */
    public void showFilterWithAnimation() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in);
        anim.setDuration(400);
        sourceLayout.setVisibility(View.VISIBLE);
        sourceLayout.startAnimation(anim);
        animHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Receives the complete filter state after any dialog choice; order carries the stored sort
     * type.
     */
    public interface FilterListener {
        /**
         * 筛选数据回调
         *
         * @param sourceFilter
         * @param sortFilter
         * @param order
         * @param minPrice
         * @param maxPrice
         */
        void onFilter(String sourceFilter, String sortFilter, String order, String minPrice, String maxPrice);
    }
}
