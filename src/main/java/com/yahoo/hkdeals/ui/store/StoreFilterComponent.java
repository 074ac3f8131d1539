/*
 * Drives the sort and price filter bar on the store screen. Each of its two card buttons opens its
 * own StoreSortDialog, and a FilterListener receives the combined filter whenever either dialog
 * reports a choice. The component holds the current sort key, sort type and price range. It styles
 * each button orange when its filter counts as active and gray otherwise, and passes categoryId,
 * sortKey, sortType, priceMin and priceMax together to onFilter. The source card is hidden. The
 * sort and price cards start invisible and are revealed one after the other by
 * showFilterWithAnimation through a Handler. Both dialogs are created on first tap and reused
 * after that.
 */
package com.yahoo.hkdeals.ui.store;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.category.SortBean;
import com.yahoo.hkdeals.utils.StringUtils;

public class StoreFilterComponent extends BaseComponent implements View.OnClickListener {

    @BindView(R.id.one_level_filter_source_tv)
    TextView filterSource;
    @BindView(R.id.one_level_filter_sort_tv)
    TextView filterSort;
    @BindView(R.id.one_level_filter_price_tv)
    TextView filterPrice;

    @BindView(R.id.filter_comp_id)
    LinearLayout filtercomp;
    @BindView(R.id.one_level_filter_source_layout)
    CardView oneLevelFilterSourceLayout;
    @BindView(R.id.one_level_filter_sort_layout)
    CardView oneLevelFilterSortLayout;
    @BindView(R.id.one_level_filter_price_layout)
    CardView oneLevelFilterPriceLayout;

    /**
     * Price bounds kept as strings. clearFilter sets them to empty strings, while the price
     * dialog's callback may set them to null.
     */
    private String priceMin;
    private String priceMax;

    private String categoryId;
    /**
     * ptime with desc is the reset state and is styled as inactive. A null choice from the sort
     * dialog sets both fields to null.
     */
    private String sortKey;
    private String sortType;
    /**
     * Each dialog is built on the first tap of its button and kept, so its listener and horizontal
     * offset are fixed at that moment.
     */
    private StoreSortDialog priceDialog;
    private StoreSortDialog sortDialog;
    private FilterListener filterListener;
    /**
     * Becomes true only when the price card is revealed, the last step of the reveal sequence;
     * nothing in this class sets it back to false.
     */
    private boolean filterShown;
    
    /**
     * Loaded in initData and 0 until then, so styling calls made earlier set the text colour to 0.
     */
    private int normalColor;
    private int selectedColor;
    
    /**
     * Shows the sort filter, then the price filter, with a slide-in animation.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The no-argument Handler posts to the looper of the thread that builds the component.
            // Message 1 reveals the sort card and queues message 2 for 200 ms later. With the 200
            // ms delay in showFilterWithAnimation, the sort card starts at about 200 ms and the
            // price card at about 400 ms, each sliding for 400 ms.
            switch (msg.what) {
                case 1: // sort
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in);
                    animation.setDuration(400);
                    // The card is made visible before its animation starts so the slide is drawn.
                    // It was INVISIBLE from initData, which kept its space in the layout.
                    oneLevelFilterSortLayout.setVisibility(View.VISIBLE);
                    oneLevelFilterSortLayout.startAnimation(animation);

                    animHandler.sendEmptyMessageDelayed(2, 200);
                    break;

                case 2: // price
                    animation = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in);
                    animation.setDuration(400);
                    oneLevelFilterPriceLayout.setVisibility(View.VISIBLE);
                    oneLevelFilterPriceLayout.startAnimation(animation);
                    filterShown = true;
                    break;

                default:
                    break;
            }
        }
    };

    public StoreFilterComponent(BasicActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    /**
     * Resets to the default sort (ptime, desc) and an empty price range, and turns both buttons
     * gray. An existing sort dialog is synced now. The price dialog picks up the empty range the
     * next time it opens, because onClick passes priceMin and priceMax to it after show. No
     * listener is notified.
     */
    public void clearFilter() {
        priceMin = "";
        priceMax = "";
        sortKey = "ptime";
        sortType = "desc";
        if (sortDialog != null)
            sortDialog.setSortFilter("ptime", "desc");
        filterPrice.setBackgroundResource(R.drawable.category_filter_bg_gray);
        filterPrice.setTextColor(normalColor);
        filterSort.setBackgroundResource(R.drawable.category_filter_bg_gray);
        filterSort.setTextColor(normalColor);
    }

    @Override
    public void initComp() {
        ButterKnife.bind(this, view);
    }

    @Override
    public void initData() {
        // GONE removes the source card from the layout. INVISIBLE keeps the space of the other two
        // cards, so revealing them later does not shift the bar.
        oneLevelFilterSourceLayout.setVisibility(View.GONE);
        oneLevelFilterSortLayout.setVisibility(View.INVISIBLE);
        oneLevelFilterPriceLayout.setVisibility(View.INVISIBLE);
        selectedColor = activity.getResources().getColor(R.color.text_color_ff8b12);
        normalColor = activity.getResources().getColor(R.color.text_color_464e56);
    }

    @Override
    public void initListener() {
        filterPrice.setOnClickListener(this);
        filterSort.setOnClickListener(this);
        filterSource.setOnClickListener(this);
    }

    @Override
    public int onCreate() {
        return R.layout.comp_filter_store;
    }

    public boolean isFilterShow() {
        return filterShown;
    }

    @Override
    public void onClick(View v) {
        // Window height minus the status bar. Both dialogs get the distance from the top of this
        // component's root to that edge; for example 1800 - 1500 = 300 px when the root sits at y
        // 1500.
        int screenHeight = activity.getWindow().getDecorView().getHeight() - activity.getStatusBarHeight();
        switch (v.getId()) {
            case R.id.one_level_filter_source_tv:

                break;
            case R.id.one_level_filter_sort_tv:
                if (sortDialog == null) {
                    // Horizontal centre of the sort card. getWidth() / 2 is integer division, so a
                    // card at x 40 with width 101 gives 40 + 50 = 90.
                    float xOffset = oneLevelFilterSortLayout.getX() + oneLevelFilterSortLayout.getWidth() / 2;
                    sortDialog = new StoreSortDialog(activity, 2, xOffset);
                    sortDialog.setSortListener(new StoreSortDialog.OnSortFilterListener() {
                        @Override
                        public void filtWithSort(SortBean sort) {
                            // A null choice clears the sort and grays the background but leaves
                            // the text colour unchanged. Any key other than ptime counts as an
                            // active sort.
                            if (sort != null) {
                                sortKey = sort.sort;
                                sortType = sort.type;
                                if (!"ptime".equals(sortKey)) {
                                    filterSort.setTextColor(selectedColor);
                                    filterSort.setBackgroundResource(R.drawable.category_filter_bg_orange);
                                } else {
                                    filterSort.setTextColor(normalColor);
                                    filterSort.setBackgroundResource(R.drawable.category_filter_bg_gray);
                                }

                            } else {
                                sortKey = null;
                                sortType = null;
                                filterSort.setBackgroundResource(R.drawable.category_filter_bg_gray);
                            }
                            // The listener always receives the full current filter, so a sort
                            // change keeps the existing price range, and a price change keeps the
                            // sort.
                            if (filterListener != null) {
                                filterListener.onFilter(categoryId, sortKey, sortType, priceMin, priceMax);
                            }
                        }
                    });
                    // Seeds the new dialog with the current sort, which may come from an earlier
                    // setSortFilter call.
                    sortDialog.setSortFilter(sortKey, sortType);
                }
                // Recomputed on every tap, so the dialog uses the root's position and window
                // height at the time it opens.
                sortDialog.setyPx((int) (screenHeight - getRoot().getY()));
                sortDialog.show();
                break;
            case R.id.one_level_filter_price_tv:
                if (priceDialog == null) {
                    float xOffset = oneLevelFilterPriceLayout.getX() + oneLevelFilterPriceLayout.getWidth() / 2;
                    priceDialog = new StoreSortDialog(activity, 3, xOffset);
                    priceDialog.setPriceListener(new StoreSortDialog.OnPriceFilterListener() {
                        @Override
                        public void filtWithPrice(String min, String max) {
                            priceMin = min;
                            priceMax = max;
                            if (filterListener != null)
                                filterListener.onFilter(categoryId, sortKey, sortType, min, max);
                            // Here any non-null bound, an empty string included, counts as active,
                            // whereas setPriceFilter needs both bounds non-null. The listener is
                            // called before the style is updated.
                            if (min != null || max != null) {
                                filterPrice.setTextColor(selectedColor);
                                filterPrice.setBackgroundResource(R.drawable.category_filter_bg_orange);
                            } else {
                                filterPrice.setTextColor(normalColor);
                                filterPrice.setBackgroundResource(R.drawable.category_filter_bg_gray);
                            }
                        }
                    });
                }
                // The price dialog gets a 12 dp value through setyPx and the root-to-bottom
                // distance as its bar height. Its window asks for the soft keyboard to be shown.
                priceDialog.setOwnerActivity(activity);
                priceDialog.setyPx(activity.dip2px(12.0F));
                priceDialog.setBarHeight((int) (screenHeight - getRoot().getY()));
                priceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                priceDialog.show();
                // Called after show, so the dialog shows the current range every time it opens,
                // including the empty range left by clearFilter.
                priceDialog.setPriceFilter(priceMin, priceMax);
                break;
            default:
                break;
        }
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * set the filter price
     * 
     * @param priceMin price low
     * @param priceMax price high
     */
    public void setPriceFilter(String priceMin, String priceMax) {
        this.priceMin = priceMin;
        this.priceMax = priceMax;
        // Styles the button as active only when both bounds are non-null; one-sided ranges are
        // stored but shown gray. No listener is notified, and the price dialog sees the new range
        // only when it next opens.
        if (priceMin != null && priceMax != null) {
            filterPrice.setBackgroundResource(R.drawable.category_filter_bg_orange);
            filterPrice.setTextColor(selectedColor);
        } else {
            filterPrice.setBackgroundResource(R.drawable.category_filter_bg_gray);
            filterPrice.setTextColor(normalColor);
        }
    }

    /**
     * set the filter order target
     * 
     * @param sortKey sort
     * @param type sort type
     */
    public void setSortFilter(String sortKey, String type) {
        // An empty key leaves the whole sort state and styling untouched. Otherwise the type is
        // stored as given, even if null, and an existing sort dialog is not updated.
        if (StringUtils.isEmpty(sortKey))
            return;
        this.sortKey = sortKey;
        sortType = type;
        if (!"ptime".equals(sortKey)) {
            filterSort.setBackgroundResource(R.drawable.category_filter_bg_orange);
            filterSort.setTextColor(selectedColor);
        } else {
            filterSort.setBackgroundResource(R.drawable.category_filter_bg_gray);
            filterSort.setTextColor(normalColor);
        }
    }

    public void showFilterWithAnimation() {
        // Starts the reveal after 200 ms. isFilterShow stays false until the price step runs about
        // 200 ms after the sort step.
        animHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Called with the whole filter on each change. Any of the values may be null, and price bounds
     * may also be empty strings.
     */
    public interface FilterListener {
        public void onFilter(String categoryId, String sortKey, String sortType, String priceMin, String priceMax);
    }
}
