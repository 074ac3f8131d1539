/*
 * Fills grid cells from a list whose items are cast to QueryCommodityResponse.Commodity, pushing
 * the first image, title, current price, discount block, tag and sales count into a reused holder.
 * getView inflates a cell only when no recycled view is given and keeps the holder in the view's
 * tag, so later calls skip the view lookups. Two option strings in each item steer visibility: one
 * forces the tag on, the other hides the sales count. The item list and inflater come from
 * BasicAdapter.
 */
package com.yahoo.hkdeals.ui.category;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class CommodityGridAdapter extends BasicAdapter {

    public CommodityGridAdapter(Context context, List<?> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommodityHolder holder = null;
        if (convertView == null) {
            // With a null parent the inflater does not apply the root element's layout_*
            // attributes from XML.
            convertView = mInflater.inflate(R.layout.adapter_commodity_grid, null);
            holder = new CommodityHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder stored in its tag when it was first inflated.
            holder = (CommodityHolder) convertView.getTag();
        }
        QueryCommodityResponse.Commodity commodity = (QueryCommodityResponse.Commodity) list.get(position);
        ArrayList<QueryCommodityResponse.ImageOne> images = commodity.image;
        // Only the first url of the first image group is loaded; if the list is null or empty at
        // either level no load starts and the image view keeps whatever it showed before.
        if (null != images && images.size() > 0 && images.get(0) != null && images.get(0).image.size() > 0) {
            UniversalImageLoad.getInstance().displayImage(images.get(0).image.get(0).url, holder.imageIv);
        }
        // The tag shows when the item has the "istodayfinal" option or ends within a day; see
        // isTodayFinal.
        holder.tagIv.setVisibility(isTodayFinal(commodity.option, commodity.endTime) ? View.VISIBLE : View.GONE);
        holder.titleTv.setText(commodity.title);
        holder.currentPriceTv.setText("$" + commodity.currentPrice);
        // A discount of exactly 0 hides the whole old-price block; any other value, negative
        // included, shows it.
        if (commodity.discountPercent == 0) {
            //没有优惠
            holder.oldPriceLayout.setVisibility(View.GONE);
        } else {
            holder.oldPriceLayout.setVisibility(View.VISIBLE);
            if (null != commodity.buyPrice) {
                // setFlags replaces all paint flags with strike-through plus anti-aliasing; the
                // paint belongs to this view, so the style stays on it across recycling.
                Paint paint = holder.oldPriceTv.getPaint();
                paint.setColor(ContextCompat.getColor(cxt, R.color.text_color_gray));
                paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
            holder.oldPriceTv.setText("$" + commodity.buyPrice);
            // For example discountPercent 30 shows "30%OFF".
            holder.remindTv.setText(commodity.discountPercent + "%OFF");
        }
        if (showSalesNumber(commodity.option)) {
            holder.sellNumberTv.setVisibility(View.VISIBLE);
            // The sales count is written into a fixed label, e.g. salesVolume 12 gives "已售12個".
            holder.sellNumberTv.setText("已售" + commodity.salesVolume + "個");
        } else {
            holder.sellNumberTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds one cell's child views; the matching _ViewBinding class fills these package-private
     * fields by id.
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

        public CommodityHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }

    /**
     * True when any option equals "istodayfinal" exactly, otherwise when fewer than 86400 seconds
     * remain before endTime, which is compared in seconds because the current millis are divided
     * by 1000. Example: endTime 1,000,000 and now 950,000 s gives 50,000 < 86,400, so true; an
     * endTime already past gives a negative difference and is also true.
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
     * False only when some option equals "ishidesoldquantity" exactly; a null array or no match
     * shows the count.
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
