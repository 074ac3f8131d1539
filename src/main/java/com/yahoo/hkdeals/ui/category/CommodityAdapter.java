/*
 * Binds commodity items from a caller-owned list into either a list row or a two-column grid cell,
 * for a RecyclerView whose header sits at adapter position 0. onCreateViewHolder picks the holder
 * class by view type, and onBindViewHolder shifts the position by one to index the data. It then
 * fills the image, status tag, title, prices and sales count. Two private helpers read the item's
 * server option strings: isEndingToday chooses the red tag and showSalesNumber can hide the sold
 * count. CommodityComponent adds to and clears the list, and in the shown code the adapter only
 * reads it.
 */
package com.yahoo.hkdeals.ui.category;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.BaseRecycleAdapter;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse;
import com.yahoo.hkdeals.ui.view.PriceTextView;
import com.yahoo.hkdeals.ui.widget.loadMoreList.LoadMoreRecyclerView;

import java.util.List;

public class CommodityAdapter extends BaseRecycleAdapter {


    CommodityAdapter(Context context, List<?> list) {
        super(context, list);
    }


    @Override
    public int getItemCount() {
        // A null list reports zero data items.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int adapterPosition) {
        super.onBindViewHolder(holder, adapterPosition);
        // Adapter position 0 holds the header row, so the data index is one less; for example,
        // adapter position 3 shows list item 2. The size check skips any position beyond the data.
        int position = adapterPosition - 1;
        if (position < list.size()) {
            QueryCommodityResponse.Commodity data = (QueryCommodityResponse.Commodity) list.get(position);
            // Any holder that is not a CommodityHolder is treated as a grid cell, matching
            // onCreateViewHolder, which builds only these two kinds.
            if (holder instanceof CommodityHolder) {//list
                CommodityHolder viewHolder = (CommodityHolder) holder;

                // Uses the first URL of the first image group. Left blank when there are no groups
                // or the first group has no images.
                viewHolder.imageIv.setImageDrawable(null);
                if (data.image != null && data.image.size() > 0 && data.image.get(0) != null && data.image.get(0).image.size() > 0) {
                    UniversalImageLoad.getInstance().displayImage(data.image.get(0).image.get(0).url, viewHolder.imageIv);
                }
                // The coming-soon tag takes priority over the ending-today tag. The GONE branch
                // resets a tag that a recycled row may still be showing.
                if (data.isNearlySell()) {
                    viewHolder.tagIv.setVisibility(View.VISIBLE);
                    viewHolder.tagIv.setText("即將\n開賣");
                    viewHolder.tagIv.setBackgroundResource(R.drawable.round_solid_gray_bg);
                } else if (isEndingToday(data.option, data.endTime)) {
                    viewHolder.tagIv.setVisibility(View.VISIBLE);
                    viewHolder.tagIv.setText("最後\n今天");
                    viewHolder.tagIv.setBackgroundResource(R.drawable.round_solid_red_bg);
                } else {
                    viewHolder.tagIv.setVisibility(View.GONE);
                }

                viewHolder.titleTv.setText(data.title);
                viewHolder.currentPriceTv.setText("$" + data.currentPrice);
                // The struck-out original price appears only when buyPrice is present and parses
                // to a non-zero number, so "0" and "0.00" both hide it.
                if (data.buyPrice == null || Double.parseDouble(data.buyPrice) == 0d) {
                    viewHolder.oldPriceTv.setVisibility(View.GONE);
                } else {
                    viewHolder.oldPriceTv.setVisibility(View.VISIBLE);
                    // Color and flags are set on the view's own Paint. setFlags replaces all
                    // existing flags, which is why anti-aliasing is passed again together with
                    // strike-through.
                    Paint paint = viewHolder.oldPriceTv.getPaint();
                    paint.setColor(ContextCompat.getColor(ctx, R.color.text_color_gray));
                    paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    viewHolder.oldPriceTv.setText("$" + data.buyPrice);
                }


                // Seller name is optional data; both extra and its seller must be non-null before
                // the title is read.
                if (data.extra != null && data.extra.seller != null) {
                    viewHolder.merchantTv.setText(data.extra.seller.title);
                }


                // Sold count is shown unless the item's options contain the hide flag, e.g.
                // salesVolume 12 yields the 已售12個 text.
                if (showSalesNumber(data.option)) {
                    viewHolder.sellNumberTv.setVisibility(View.VISIBLE);
                    viewHolder.sellNumberTv.setText("已售" + data.salesVolume + "個");
                } else {
                    viewHolder.sellNumberTv.setVisibility(View.GONE);
                }

            } else {//grid

                CommodityGridHolder viewHolder = (CommodityGridHolder) holder;

                // Clearing the image first stops a recycled cell from showing the previous item's
                // picture while the new one loads or when this item has none.
                viewHolder.imageIv.setImageDrawable(null);
                if (data.image != null && data.image.size() > 0 && data.image.get(0) != null && data.image.get(0).image.size() > 0) {
                    UniversalImageLoad.getInstance().displayImage(data.image.get(0).image.get(0).url, viewHolder.imageIv);
                }
                if (data.isNearlySell()) {
                    viewHolder.tagIv.setVisibility(View.VISIBLE);
                    viewHolder.tagIv.setText("即將\n開賣");
                    viewHolder.tagIv.setBackgroundResource(R.drawable.round_solid_gray_bg);
                } else if (isEndingToday(data.option, data.endTime)) {
                    viewHolder.tagIv.setVisibility(View.VISIBLE);
                    viewHolder.tagIv.setText("最後\n今天");
                    viewHolder.tagIv.setBackgroundResource(R.drawable.round_solid_red_bg);
                } else {
                    viewHolder.tagIv.setVisibility(View.GONE);
                }
                viewHolder.titleTv.setText(data.title);
                viewHolder.currentPriceTv.setText("$" + data.currentPrice);
                // Grid cells decide the old-price block from discountPercent rather than buyPrice.
                // Zero hides the whole layout; otherwise, e.g. 30 shows "30%OFF" beside the old
                // price.
                if (data.discountPercent == 0) {
                    viewHolder.oldPriceLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.oldPriceLayout.setVisibility(View.VISIBLE);

                    if (data.buyPrice != null) {
                        Paint paint = viewHolder.oldPriceTv.getPaint();
                        paint.setColor(ContextCompat.getColor(ctx, R.color.text_color_gray));
                        paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    }
                    viewHolder.oldPriceTv.setText("$" + data.buyPrice);
                    viewHolder.remindTv.setText(data.discountPercent + "%OFF");
                }


                if (showSalesNumber(data.option)) {
                    viewHolder.sellNumberTv.setVisibility(View.VISIBLE);
                    viewHolder.sellNumberTv.setText("已售" + data.salesVolume + "個");
                } else {
                    viewHolder.sellNumberTv.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Returns true as soon as "istodayfinal" appears in the options. Otherwise it compares endTime
     * with the clock in seconds and returns true when under 86400 s remain. For example, with now
     * at 1000000 s, an endTime of 1050000 leaves 50000 s and counts as ending today. A past
     * endTime gives a negative gap and also counts.
     */
    private boolean isEndingToday(String[] options, long endTime) {
        if (options != null) {
            for (String option : options) {
                if (option.equals("istodayfinal")) {
                    return true;
                }
            }
        }

        return endTime - System.currentTimeMillis() / 1000 < 3600 * 24;
    }


    /**
     * Returns false on the first "ishidesoldquantity" entry; a null array, or one without that
     * entry, keeps the count visible.
     */
    private boolean showSalesNumber(String[] options) {
        if (options != null) {
            for (String option : options) {
                if (option.equals("ishidesoldquantity")) {
                    return false;
                }

            }
        }
        return true;
    }


    /**
     * Every viewType other than TYPE_LIST gets the grid layout. Inflating against parent with
     * attachToRoot false lets the row take the RecyclerView's layout params without being added to
     * it here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Lg.print("tracer", "viewType:" + viewType);

        if (viewType == LoadMoreRecyclerView.TYPE_LIST) {
            return new CommodityHolder(LayoutInflater.from(ctx).inflate(R.layout.adapter_commodity_list, parent, false));
        } else {
            return new CommodityGridHolder(LayoutInflater.from(ctx).inflate(R.layout.adapter_commodity_grid, parent, false));
        }
    }

    /**
     * List-row holder. ButterKnife.bind in the constructor fills the annotated fields through the
     * matching _ViewBinding class, so every field is set before the first bind.
     */
    class CommodityHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.item_commodity_list_iv)
        ImageView imageIv;
        @BindView(R.id.item_commodity_list_tag_iv)
        TextView tagIv;
        @BindView(R.id.item_commodity_list_title_tv)
        TextView titleTv;
        @BindView(R.id.item_commodity_list_merchant_tv)
        TextView merchantTv;

        @BindView(R.id.item_commodity_list_current_price_tv)
        PriceTextView currentPriceTv;
        @BindView(R.id.item_commodity_list_old_price_tv)
        PriceTextView oldPriceTv;
        @BindView(R.id.item_commodity_list_sell_count_tv)
        TextView sellNumberTv;

        public CommodityHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Grid-cell holder. Unlike the list row it has no merchant field, but it adds oldPriceLayout
     * and remindTv for the discount block.
     */
    class CommodityGridHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_commodity_gird_iv)
        ImageView imageIv;
        @BindView(R.id.item_commodity_gird_tag_iv)
        TextView tagIv;
        @BindView(R.id.item_commodity_gird_title_tv)
        TextView titleTv;

        @BindView(R.id.item_commodity_gird_current_price_tv)
        PriceTextView currentPriceTv;
        @BindView(R.id.item_commodity_gird_old_price_layout)
        LinearLayout oldPriceLayout;
        @BindView(R.id.item_commodity_gird_old_price_tv)
        PriceTextView oldPriceTv;
        @BindView(R.id.item_commodity_gird_remind_tv)
        TextView remindTv;
        @BindView(R.id.item_commodity_gird_sell_number_tv)
        TextView sellNumberTv;


        public CommodityGridHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
