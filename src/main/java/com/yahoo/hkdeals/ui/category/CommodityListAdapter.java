/*
 * Fills list rows from items cast to QueryCommodityResponse.Commodity, showing the first image,
 * title, current price, struck-through buy price, seller title, tag and sales count in a reused
 * holder. getView inflates a row only when no recycled view is given and keeps the holder in the
 * view's tag. Unlike the grid cells there is no discount label; the old price appears based on
 * buyPrice alone. The tag and sales-count rules match the grid adapter's.
 */
package com.yahoo.hkdeals.ui.category;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse;
import com.yahoo.hkdeals.ui.view.PriceTextView;

import java.util.ArrayList;
import java.util.List;

public class CommodityListAdapter extends BasicAdapter {

    public CommodityListAdapter(Context context, List<?> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommodityHolder holder;
        if (convertView == null) {
            // With a null parent the inflater does not apply the root element's layout_*
            // attributes from XML.
            convertView = mInflater.inflate(R.layout.adapter_commodity_list, null);
            holder = new CommodityHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommodityHolder) convertView.getTag();
        }
        QueryCommodityResponse.Commodity commodity = (QueryCommodityResponse.Commodity) list.get(position);
        ArrayList<QueryCommodityResponse.ImageOne> images = commodity.image;
        // Only the first url of the first image group is loaded; when either list is null or empty
        // no load starts and the image view keeps its previous content.
        if (null != images && images.size() > 0 && images.get(0) != null && images.get(0).image.size() > 0) {
            UniversalImageLoad.getInstance().displayImage(images.get(0).image.get(0).url, holder.imageIv);
        }
        holder.tagIv.setVisibility(isTodayFinal(commodity.option, commodity.endTime) ? View.VISIBLE : View.GONE);
        holder.titleTv.setText(commodity.title);
        holder.currentPriceTv.setText("$" + commodity.currentPrice);
        // Shown only when buyPrice is non-null and not exactly the string "0"; "0.0" or "" still
        // show, e.g. as "$0.0".
        if ((commodity.buyPrice != null) && (!"0".equals(commodity.buyPrice))) {

            holder.oldPriceTv.setVisibility(View.VISIBLE);
            // Strike-through plus anti-aliasing replace all paint flags on this view's own paint,
            // so the style persists across recycling.
            Paint paint = holder.oldPriceTv.getPaint();
            paint.setColor(ContextCompat.getColor(cxt, R.color.text_color_gray));
            paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.oldPriceTv.setText("$" + commodity.buyPrice);

        }else{
            holder.oldPriceTv.setVisibility(View.GONE);
        }
        // The seller title is read through extra and extra.seller, so both must be non-null for
        // every item.
        holder.merchantTv.setText(commodity.extra.seller.title);
        if (showSalesNumber(commodity.option)) {
            holder.sellNumberTv.setVisibility(View.VISIBLE);
            // E.g. salesVolume 12 gives "已售12個".
            holder.sellNumberTv.setText("已售" + commodity.salesVolume + "個");
        } else {
            holder.sellNumberTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    class CommodityHolder {
        @BindView(R.id.item_commodity_list_iv)
        ImageView imageIv;
        @BindView(R.id.item_commodity_list_tag_iv)
        TextView tagIv;
        @BindView(R.id.item_commodity_list_title_tv)
        TextView titleTv;
        @BindView(R.id.item_commodity_list_current_price_tv)
        PriceTextView currentPriceTv;
        @BindView(R.id.item_commodity_list_old_price_tv)
        PriceTextView oldPriceTv;
        @BindView(R.id.item_commodity_list_merchant_tv)
        TextView merchantTv;
        @BindView(R.id.item_commodity_list_sell_count_tv)
        TextView sellNumberTv;

        public CommodityHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }

    /**
     * True for an exact "istodayfinal" option, otherwise when endTime, in seconds, is less than
     * 86400 seconds away or already past; e.g. 50,000 seconds left gives true.
     */
    private boolean isTodayFinal(String[] options, long endTime) {
        if (options != null) {
            for (String option : options) {
                if (option.equals("istodayfinal")) return true;
            }
        }
        return (endTime - System.currentTimeMillis() / 1000) < 24 * 3600;
    }

    /**
     * False only when an option equals "ishidesoldquantity" exactly; null options or no match keep
     * the count visible.
     */
    public boolean showSalesNumber(String[] options) {
        if (options != null) {
            for (String option : options) {
                if (option.equals("ishidesoldquantity")) return false;
            }
        }
        return true;
    }
}
