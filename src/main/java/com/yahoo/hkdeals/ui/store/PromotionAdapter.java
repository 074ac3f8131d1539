/*
 * Fills the rows of a list of promotion products. Each row shows an image, title and current
 * price, an optional last-day tag, a struck-through old price with its discount percent, and a
 * sold count. getView keeps a CommodityHolder in each row's tag so recycled rows skip inflation
 * and lookup. Because rows are reused, the tag, old-price block and sold count get their
 * visibility set on every path. showSalesNumber reads the item's option flags to decide whether
 * the sold count appears.
 */
package com.yahoo.hkdeals.ui.store;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.PromotionProductsBean;
import com.yahoo.hkdeals.ui.view.PriceTextView;

import java.util.List;

public class PromotionAdapter extends BasicAdapter {

    /**
     * The list must hold PromotionProductsBean items, since getView casts every element it
     * displays.
     */
    public PromotionAdapter(Context cxt, List<PromotionProductsBean> data) {
        super(cxt, data);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommodityHolder holder;
        // A null view means no row is available to recycle, so one is inflated and its new holder
        // is kept in the tag; otherwise the holder from an earlier bind is reused as is.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_promotion, null);
            holder = new CommodityHolder(view);
            view.setTag(holder);
        } else {
            holder = (CommodityHolder) view.getTag();
        }

        PromotionProductsBean item = (PromotionProductsBean) list.get(i);

        if (item.image != null) {
            UniversalImageLoad.getInstance().displayImage(item.image, holder.imageIv);
        }
        holder.titleTv.setText(item.title);
        holder.currentPriceTv.setText("$" + item.currentPrice);
        // The tag appears only for items whose property is "DEALS" and whose isLastDay() returns
        // true; every other case hides it.
        if (item.property != null && item.property.equals("DEALS")) {

            if (item.isLastDay()) {
                holder.tagIv.setVisibility(View.VISIBLE);
            } else {
                holder.tagIv.setVisibility(View.GONE);
            }
        } else {
            holder.tagIv.setVisibility(View.GONE);
        }

        // A discount of 0 hides the whole old-price block. For example, discountPercent 20 shows
        // the block with "$" plus buyPrice and "20%OFF".
        if (item.discountPercent == 0) {
            holder.oldPriceLayout.setVisibility(View.GONE);
        } else {
            holder.oldPriceLayout.setVisibility(View.VISIBLE);
            if (item.buyPrice != null) {
                // Paint.setFlags replaces all the paint's flags, leaving strike-through plus
                // anti-aliasing, so the old price is drawn crossed out in the gray text color.
                Paint paint = holder.oldPriceTv.getPaint();
                paint.setColor(cxt.getResources().getColor(R.color.text_color_gray));
                paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
            holder.oldPriceTv.setText("$" + item.buyPrice);
            holder.remindTv.setText(item.discountPercent + "%OFF");
        }

        // With a sales volume of 35, the label reads "已售35個".
        if (showSalesNumber(item.option)) {
            holder.sellNumberTv.setVisibility(View.VISIBLE);
            holder.sellNumberTv.setText("已售" + item.salesValume + "個");
        } else {
            holder.sellNumberTv.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Returns true unless the option array contains exactly "ishidesoldquantity". A null or empty
     * array therefore shows the count, and the loop stops at the first match.
     */
    public boolean showSalesNumber(String option[]) {
        boolean isShow = true;
        if (option != null) {
            for (String s : option) {
                if (s.equals("ishidesoldquantity")) {
                    isShow = false;
                    break;
                }
            }
        }

        return isShow;
    }

    /**
     * Row views for one promotion item, filled by ButterKnife.bind in the constructor and kept in
     * the row's tag.
     */
    class CommodityHolder {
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

        public CommodityHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
