/*
 * Shows a list of locations, one row per Location, with a check box marking the selected row.
 * getView fills a reused row holder with the location's texts, draws the region label as an image
 * in front of the address, and wires a map button that opens BusinessMapActivity with the address
 * and coordinates. setCurrentSelectPosition moves the check mark directly on the row views of the
 * LinearListView given to setListView, so setListView must come first. getLocationId reads the id
 * at the selected index.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.Location;
import com.yahoo.hkdeals.ui.deals.BusinessMapActivity;
import com.yahoo.hkdeals.ui.view.LinearListView;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.List;

public class LocationItemAdapter extends BasicAdapter {

    /**
     * Index into list of the selected row. It starts at the first row, so getLocationId throws on
     * an empty list.
     */
    private int currentSelect = 0;

    private SpannableString spannable;

    /**
     * Read only while binding, so changing it affects rows drawn afterwards and not rows already
     * shown.
     */
    private boolean selectable = true;
    private LinearListView listView;
    private Bitmap drawingCache;

    public LocationItemAdapter(Context cxt, List<Location> list) {
        super(cxt, list);
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    public String getLocationId() {
        return ((Location) list.get(currentSelect)).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationHolder holder;
        // A new row is inflated and its holder stored as the view tag only when no old view is
        // handed in. Otherwise the old holder is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_exchange_area, null);
            holder = new LocationHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LocationHolder) convertView.getTag();
        }
        Location location = (Location) list.get(position);
        holder.areaBusinessTimeTv.setText(location.description);
        holder.areaDetailNameTv.setText(location.address);
        holder.areaNameTv.setText(location.region);
        // With an empty region, only the address is shown and no bitmap is made.
        if (!StringUtils.isEmpty(location.region)) {
            // The region opens the text, so a span over its length covers exactly that label. For
            // example, "Central" and "1 Main St" give "Central  1 Main St", with the span on
            // characters 0 to 7.
            spannable = new SpannableString(location.region + "  " + location.address);
            // Render the region label into a bitmap and show it as an inline image before the address
            holder.areaNameTv.setDrawingCacheEnabled(true);
            // Measuring with UNSPECIFIED gives the label its natural size, and layout then sets
            // those bounds so the drawing cache has a size to draw at. The region text must
            // already be set on the label, as it is above.
            holder.areaNameTv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            holder.areaNameTv.layout(0, 0, holder.areaNameTv.getMeasuredWidth(), holder.areaNameTv.getMeasuredHeight());
            drawingCache = holder.areaNameTv.getDrawingCache();
            spannable.setSpan(new CenterImgSpan(cxt, drawingCache), 0, location.region.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.spannableTv.setText(spannable);
        } else {
            holder.spannableTv.setText(location.address);
        }
        // The listener is set again on every bind, so a reused row opens the map for the location
        // it now shows.
        holder.searchMapLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, BusinessMapActivity.class);
                intent.putExtra("map_name", location.address);
                intent.putExtra("map_latitude", location.latitude);
                intent.putExtra("map_longitude", location.longitude);
                ((NActivity) cxt).pushActivity(intent);
            }
        });
        if (selectable) {
            holder.choseAreaCb.setVisibility(View.VISIBLE);
            // The check state is set in both branches because a reused row may still carry the
            // check of the position it showed before.
            if (position == currentSelect) {
                holder.choseAreaCb.setChecked(true);
            } else {
                holder.choseAreaCb.setChecked(false);
            }
        } else {
            holder.choseAreaCb.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setCurrentSelectPosition(int position) {
        // When the position is already selected, nothing changes. Otherwise the old and new
        // positions must both have row views in listView.
        if (position == currentSelect) {
            return;
        }
        ((LocationHolder) listView.getItemViewAt(currentSelect).getTag()).choseAreaCb.setChecked(false);
        ((LocationHolder) listView.getItemViewAt(position).getTag()).choseAreaCb.setChecked(true);
        currentSelect = position;
    }

    public void setListView(LinearListView listView) {
        this.listView = listView;
    }

    /**
     * Fields are filled by ButterKnife.bind through the binding class, which also checks each
     * view's type.
     */
    class LocationHolder {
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

        public LocationHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
