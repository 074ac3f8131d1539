/*
 * Shows a list of commodity items as product cards in a RecyclerView. onCreateViewHolder inflates
 * one card layout and has the holder bind its views by id. onBindViewHolder then fills that holder
 * from the commodity at the position: a status badge, title, price, an optional discount block,
 * the sold count and the first image. Every element of the list is cast to
 * QueryCommodityResponse.Commodity, so the list given to the constructor must hold only those.
 */
package com.yahoo.hkdeals.ui.widget.slidCategory;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.BaseRecycleAdapter;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.Utils;

import java.util.List;

public class ProductListAdapter extends BaseRecycleAdapter {

    ProductListAdapter(Context context, List<?> data) {
        super(context, data);
    }

    /**
     * Returns true as soon as any option equals "istodayfinal". Otherwise endTime is read as epoch
     * seconds: 1000 seconds left gives 1000 < 86400 and true. An endTime already past gives a
     * negative difference, so it also counts as ending today.
     */
    private boolean isEndingToday(String[] option, long endTime) {
        if (option != null) {
            for (String op : option) {
                if (op.equals("istodayfinal")) {
                    return true;
                }
            }
        }
        return endTime - System.currentTimeMillis() / 1000 < 24 * 60 * 60;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The base adapter's binding runs before the card is filled.
        super.onBindViewHolder(viewHolder, position);
        MyReferViewHolder holder = (MyReferViewHolder) viewHolder;
        // For an empty list or an out-of-range position the holder is left as it was, so a
        // recycled card keeps its previous content.
        if (!CollectionUtils.isNotEmpty(list) || position >= list.size()) return;
        QueryCommodityResponse.Commodity commodity = (QueryCommodityResponse.Commodity) list.get(position);
        // The two badges have a fixed priority: "nearly sell" wins over "ending today". Each
        // branch sets visibility because holders are reused between items.
        if (commodity.isNearlySell()) {
            holder.lastDayIv.setVisibility(View.VISIBLE);
            holder.lastDayIv.setText("即將\n開賣");
            holder.lastDayIv.setBackgroundResource(R.drawable.round_solid_gray_bg);
        } else if (isEndingToday(commodity.option,commodity.endTime)) {
            holder.lastDayIv.setVisibility(View.VISIBLE);
            holder.lastDayIv.setText("最後\n今天");
            holder.lastDayIv.setBackgroundResource(R.drawable.round_solid_red_bg);
        } else {
            holder.lastDayIv.setVisibility(View.GONE);
        }

        //名称
        holder.itemReferNameTv.setText(commodity.title);

        //价格
        holder.itemReferPriceTv.setText("$" + commodity.currentPrice);

        //打几折
        if (commodity.discountPercent == 0) {
            // A zero discount percent hides the block holding the original price and the discount
            // text. Any other value, negative included, shows it.
            holder.discountLl.setVisibility(View.GONE);
        } else {
            holder.itemReferPriceOriginalTv.setText("$" + commodity.buyPrice);
            holder.itemReferPriceOriginalTv.getPaint().setAntiAlias(true);
            // setFlags replaces every paint flag with strike-through plus anti-aliasing, so the
            // original price is crossed out.
            holder.itemReferPriceOriginalTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The percent is passed to Utils.getDisCount as a string, and its result is shown as
            // is.
            holder.itemReferDiscountTv.setText(Utils.getDisCount(String.valueOf(commodity.discountPercent)));
            holder.discountLl.setVisibility(View.VISIBLE);
        }

        //已经卖掉
        if (commodity.isOptionContains("ishidesoldquantity")) {
            // An "ishidesoldquantity" option hides the sold count; otherwise it is shown and set
            // again for this item.
            holder.itemReferSoldTv.setVisibility(View.GONE);
        } else {
            holder.itemReferSoldTv.setVisibility(View.VISIBLE);
            holder.itemReferSoldTv.setText("已售" + commodity.salesVolume + "個");
        }

        //图片展示
        holder.itemReferIv.setImageDrawable(null);
        // The drawable was cleared just above, so a recycled card whose new item has no image
        // shows none instead of the previous item's image.
        if (CollectionUtils.isNotEmpty(commodity.image)) {
            // Only the first image of the first image group is shown. If either list is empty, the
            // ImageView is left blank.
            List<QueryCommodityResponse.Image> image = commodity.image.get(0).image;
            if (CollectionUtils.isNotEmpty(image)) {
                UniversalImageLoad.getInstance().displayImage(image.get(0).url, holder.itemReferIv);
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every view type gets the same card layout. The parent is passed only for layout params,
        // with attachToRoot false, because RecyclerView attaches the view itself.
        return new MyReferViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_card_product_list, viewGroup, false));
    }

    class MyReferViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_refer_iv)
        ImageView itemReferIv;
        @BindView(R.id.item_refer_name_tv)
        TextView itemReferNameTv;
        @BindView(R.id.item_refer_price_tv)
        TextView itemReferPriceTv;
        @BindView(R.id.item_refer_price_original_tv)
        TextView itemReferPriceOriginalTv;
        @BindView(R.id.item_refer_discount_tv)
        TextView itemReferDiscountTv;
        @BindView(R.id.item_refer_sold_tv)
        TextView itemReferSoldTv;
        @BindView(R.id.item_discount_ll)
        View discountLl;
        @BindView(R.id.item_last_day_iv)
        TextView lastDayIv;

        MyReferViewHolder(@NonNull View itemView) {
            super(itemView);
            // ButterKnife.bind fills the annotated fields by looking up their ids inside itemView.
            // Any missing id fails here, when the holder is created.
            ButterKnife.bind(this, itemView);
        }
    }
}
