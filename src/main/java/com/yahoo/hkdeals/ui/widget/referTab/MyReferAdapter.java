/*
 * Turns a list of recommended products into card views for a RecyclerView. onCreateViewHolder
 * inflates a card and, when a non-zero width has been set, forces that width onto it.
 * onBindViewHolder fills in the name, price, sold count and image. It shows the struck-through
 * original price and discount only for a non-zero discount, and shows at most one badge, for
 * pre-announced or last-day products. Holders are recycled, so each visibility changed during
 * binding is set in both branches.
 */
package com.yahoo.hkdeals.ui.widget.referTab;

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

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.BaseRecycleAdapter;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.ReferProduct;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.List;

public class MyReferAdapter extends BaseRecycleAdapter {
    public MyReferAdapter(Context ctx, List<?> list) {
        super(ctx, list);
    }

    /**
     * 0 keeps the layout's own width. It is read only when holders are created, so it must be set
     * before the adapter builds its first views.
     */
    private int maxWidth = 0;

    @Override
    public int getItemCount() {
        // Counts every list element. Each one is cast to ReferProduct when bound, so a list of any
        // other type fails at bind time.
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MyReferViewHolder myReferViewHolder = (MyReferViewHolder) holder;
        ReferProduct product = (ReferProduct) list.get(position);
        // title must be non-null, or trim throws.
        myReferViewHolder.itemReferNameTv.setText(product.title.trim());
        myReferViewHolder.itemReferPriceTv.setText("$" + product.currentPrice);
        myReferViewHolder.itemReferSoldTv.setText("已售" + product.soldQuantity + "個");
        UniversalImageLoad.getInstance().displayImage(product.image, myReferViewHolder.itemReferIv);
        //No Discount
        if (StringUtils.isEmpty(product.discount) || Double.parseDouble(product.discount) == 0) {
            myReferViewHolder.itemDiscountLl.setVisibility(View.GONE);
        } else {
            // a recycled holder may still have the discount row hidden
            myReferViewHolder.itemDiscountLl.setVisibility(View.VISIBLE);
            myReferViewHolder.itemReferPriceOriginalTv.setText("$" + product.marketPrice);
            //add strike line
            myReferViewHolder.itemReferPriceOriginalTv.getPaint().setAntiAlias(true);
            // setFlags replaces the paint's whole flag set with strike-through plus anti-aliasing,
            // so the line above only matters until this call.
            myReferViewHolder.itemReferPriceOriginalTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            // For example, a discount of "30" is shown as "30% OFF".
            myReferViewHolder.itemReferDiscountTv.setText(product.discount + "% OFF");
        }
        // PREANNOUNCE wins over the last-day check. When neither applies, the badge is hidden so a
        // recycled holder does not keep an old badge.
        if (product.status != null && product.status.equals("PREANNOUNCE")) {
            myReferViewHolder.itemLastDay.setVisibility(View.VISIBLE);
            myReferViewHolder.itemLastDay.setText("即將\n開賣");
            myReferViewHolder.itemLastDay.setBackgroundResource(R.drawable.round_solid_gray_bg);
        } else if (product.isLastDay()) {
            myReferViewHolder.itemLastDay.setVisibility(View.VISIBLE);
            myReferViewHolder.itemLastDay.setText("最後\n今天");
            myReferViewHolder.itemLastDay.setBackgroundResource(R.drawable.round_solid_red_bg);
        } else {
            myReferViewHolder.itemLastDay.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_card_refer, parent, false);
        if (maxWidth != 0) {
            View cardview = view.findViewById(R.id.refer_tab_cv);
            // The card's params object is changed in place and then set on the inflated root view.
            ViewGroup.LayoutParams param = cardview.getLayoutParams();
            param.width = maxWidth;
            Lg.print("webber", "width:" + param.width);
            view.setLayoutParams(param);
        }
        return new MyReferViewHolder(view);
    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor and nulled by the binding's
     * unbind. The binding class fails construction if any field's view is missing.
     */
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
        @BindView(R.id.item_last_day_iv)
        TextView itemLastDay;
        @BindView(R.id.item_refer_discount_ll)
        View itemDiscountLl;

        public MyReferViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Affects only holders created after this call. Views that are already inflated keep their
     * width.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }
}
