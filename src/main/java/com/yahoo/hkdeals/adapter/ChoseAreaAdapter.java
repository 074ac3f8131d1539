/*
 * Feeds a list of Location items to a list view, inflating one area row per item and filling its
 * region label, address, business-time text and map button. When selectable is on, each row shows
 * a checkbox that is ticked only for the row at currentSelect. setCurrentSelect refreshes every
 * row, while setCurrentSelectPosition flips the two affected checkboxes in place through the
 * LinearListView given to setListView. Tapping a row's map area logs an analytics event built from
 * the values set by seti13nParams, then opens BusinessMapActivity for that location.
 */
package com.yahoo.hkdeals.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.constans.Constants;
import com.yahoo.hkdeals.model.response.Location;
import com.yahoo.hkdeals.ui.deals.BusinessMapActivity;
import com.yahoo.hkdeals.ui.shoppingcart.commodity.CenterImgSpan;
import com.yahoo.hkdeals.ui.view.LinearListView;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.List;

public class ChoseAreaAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Every element must be a Location, because getView casts each one.
     */
    private final List<?> items;
    private long pageId;
    private String screenName;
    private boolean selectable = false;
    /**
     * -1 means no row is selected.
     */
    private int currentSelect = -1;
    /**
     * Only setCurrentSelectPosition reads it, so setListView must be called before that method.
     */
    private LinearListView listView; // view list container
    /**
     * Overwritten on each getView call, so this and regionBitmap hold only the most recently bound
     * row's span and bitmap.
     */
    private SpannableString spannableText;
    private Bitmap regionBitmap;

    public int getCurrentSelect() {
        return currentSelect;
    }

    public ChoseAreaAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        MyAreaViewHolder holder;
        // A recycled row reuses the holder kept in its tag; otherwise a new row is inflated and
        // its holder attached as the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_exchange_area, viewGroup, false);
            holder = new MyAreaViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyAreaViewHolder) view.getTag();
        }

        // setSelectable does not refresh the rows itself, so a change shows only after the next
        // rebind.
        if (selectable) {
            holder.choseAreaCb.setVisibility(View.VISIBLE);
            if (currentSelect != -1 && position == currentSelect) {
                holder.choseAreaCb.setChecked(true);
            } else {
                holder.choseAreaCb.setChecked(false);
            }
        } else {
            holder.choseAreaCb.setVisibility(View.GONE);
        }

        final Location location = (Location) items.get(position);

        // With a region the label is made visible, which the bitmap capture below relies on;
        // without one it is hidden and the address is shown alone.
        if (TextUtils.isEmpty(location.region)) {
            holder.areaNameTv.setVisibility(View.GONE);
        } else {
            holder.areaNameTv.setText(location.region);
            holder.areaNameTv.setVisibility(View.VISIBLE);
        }
        holder.areaDetailNameTv.setText(location.address);

        // render the region label into a bitmap and show it as an image span before the address
        if (!StringUtils.isEmpty(location.region)) {
            spannableText = new SpannableString(
                    location.region + "  " + location.address);// region and address are
                                                               // split
                                                               // by 2 spaces in the span
            holder.areaNameTv.setDrawingCacheEnabled(true);
            // Measuring with UNSPECIFIED lets the label take its natural size, and laying it out
            // at that size gives it real bounds before getDrawingCache captures it.
            holder.areaNameTv.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            holder.areaNameTv.layout(0, 0, holder.areaNameTv.getMeasuredWidth(),
                    holder.areaNameTv.getMeasuredHeight());
            regionBitmap = holder.areaNameTv.getDrawingCache();
            // The span covers only the region characters. For example, region "Tsim" and address
            // "Shop 1" give "Tsim  Shop 1" with the span on indices 0 to 4, so the label picture
            // sits on the region text and the two spaces keep a gap before the address.
            spannableText.setSpan(new CenterImgSpan(context, regionBitmap), 0,
                    location.region.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.spannableTv.setText(spannableText);
        } else {
            holder.spannableTv.setText(location.address);
        }

        holder.areaBusinessTimeTv.setText(location.description);

        //地图搜索
        holder.searchMapLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event name depends on the page: deals_info_click when pageId equals
                // FLURRY_SPACE_ID_ITEM_DEALS, otherwise item_info_click.
                I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(pageId)
                        .setEventName(pageId == Constants.FLURRY_SPACE_ID_ITEM_DEALS ? "deals_info_click" : "item_info_click")
                        .setParam("screen_name", screenName)
                        .setParam("link_name", "shipping_map")
                        .build());
                Intent intent = new Intent(context, BusinessMapActivity.class);
                intent.putExtra("map_name", location.address);
                intent.putExtra("map_latitude", location.latitude);
                intent.putExtra("map_longitude", location.longitude);
                ((NActivity) context).pushActivity(intent);
            }
        });

        return view;
    }

    public interface OnSearchMapListener {
        void onSearchMap(int position);
    }

    public void setOnSearchMapListener(OnSearchMapListener listener) {

    }

    /*
     * Define a class that control the view.
     */
    class MyAreaViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.area_name_tv)
        TextView areaNameTv;
        @BindView(R.id.area_detail_name_tv)
        TextView areaDetailNameTv;
        @BindView(R.id.area_business_time_tv)
        TextView areaBusinessTimeTv;
        @BindView(R.id.search_map_ll)
        LinearLayout searchMapLl;
        @BindView(R.id.chose_area_cb)
        CheckBox choseAreaCb;
        @BindView(R.id.area_spannable_tv)
        TextView spannableTv;

        public MyAreaViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public void setCurrentSelect(int currentSelect) {
        // An unchanged index returns early to skip a full refresh; otherwise notifyDataSetChanged
        // makes getView re-tick the checkboxes.
        if (currentSelect != this.currentSelect) {

            this.currentSelect = currentSelect;
            notifyDataSetChanged();
        }
    }

    /**
     * Moves the tick without rebinding: it unticks the row at the old index, ticks the row at the
     * new index and records the new index. The new index must have an item view in listView whose
     * tag is a MyAreaViewHolder.
     */
    public void setCurrentSelectPosition(int currentSelect) {
        if (currentSelect == this.currentSelect) return;
        if (this.currentSelect != -1) {
            MyAreaViewHolder holder =(MyAreaViewHolder)listView.getItemViewAt(
                    this.currentSelect).getTag();
            holder.choseAreaCb.setChecked(false);
        }

        MyAreaViewHolder holder =(MyAreaViewHolder)listView.getItemViewAt(
                currentSelect).getTag();
        holder.choseAreaCb.setChecked(true);
        this.currentSelect = currentSelect;

    }

    public void setListView(LinearListView listView) {
        this.listView = listView;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Stores the page id and screen name sent with the map-click event; they are read at click
     * time, so later calls also affect rows already bound.
     */
    public void seti13nParams(long pageId, String screenName) {
        this.pageId = pageId;
        this.screenName = screenName;
    }
}
