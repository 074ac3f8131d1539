/*
 * Lists variants, each row showing a cover image, a title and a checkable list of the variant's
 * store locations. One location is chosen per variant, kept as an index in selectedPositions and
 * defaulting to the first; getLocationIdByPosition reads the chosen location's id. Tapping a
 * location stores its index and re-checks that row's boxes through listView, so setListView must
 * be called before any tap. Rows with more than five locations show the first five plus a
 * show-more button. Each location's map link opens BusinessMapActivity with its address and
 * coordinates.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.Location;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.ui.deals.BusinessMapActivity;
import com.yahoo.hkdeals.ui.view.LinearListView;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BasicAdapter {

    /**
     * One slot per variant holds the chosen location index; Java zero-fills new arrays, so every
     * variant starts on its first location.
     */
    private int[] selectedPositions;
    private LinearListView listView;
    private SpannableString spannableText;
    private Bitmap drawingCache;

    public LocationAdapter(Context context, List<Variant> data) {
        super(context, data);
        // Sized to the initial data; setList reallocates it whenever the list changes.
        selectedPositions = new int[data.size()];
    }

    public String getLocationIdByPosition(int position){
        Variant variant = (Variant)list.get(position);
        // E.g. selectedPositions[2] = 1 yields the id of variant 2's second location; a variant
        // with no locations throws IndexOutOfBoundsException.
        return variant.locations.get(selectedPositions[position]).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_location, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Variant item = (Variant) list.get(position);
        holder.titleTv.setText(item.title);
        ArrayList<ProductResponse.ProductImages> imageses = item.images;
        // The cover is loaded only when the first image has at least one scheme, and that first
        // scheme's uri is used.
        if (imageses != null && imageses.size() > 0 && item.images.get(0).schemes != null && item.images.get(0).schemes.size() > 0) {
            String coverPic = item.images.get(0).schemes.get(0).uri;
            UniversalImageLoad.getInstance().displayImage(coverPic, holder.imageIv);
        }
        // Location rows are rebuilt on every bind, since a recycled row may hold another variant's
        // locations.
        bindLocations(holder, item, position);
        final int locationCount = item.locations.size();
        // E.g. with 8 locations, children 5, 6 and 7 are hidden and the divider and button appear.
        if (locationCount > 5) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.showMoreBt.setVisibility(View.VISIBLE);
            for (int i = 5; i < locationCount; i++) {
                holder.locationLayout.getChildAt(i).setVisibility(View.GONE);
            }
            holder.showMoreBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder is read from the tag of the button's parent, so this relies on
                    // that parent being the view that carries the ViewHolder tag.
                    ViewHolder holder = (ViewHolder)((View)v.getParent()).getTag();
                    for (int i = 5; i < locationCount; i++) {
                        holder.locationLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                    holder.divider.setVisibility(View.GONE);
                    holder.showMoreBt.setVisibility(View.GONE);
                }
            });
        } else {
            holder.divider.setVisibility(View.GONE);
            holder.showMoreBt.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void setList(List<?> data) {
        super.setList(data);
        // A new list gets a fresh array, so earlier choices reset to the first location.
        selectedPositions = new int[data.size()];
    }


    public void setListView(LinearListView listView) {
        this.listView = listView;
    }

    private void updateCheckedState(int parentPos) {
        // The row view comes from listView, not from a stored holder, which is why setListView
        // must precede any tap.
        View itemView = listView.getItemViewAt(parentPos);
        ViewHolder tagHolder = (ViewHolder) itemView.getTag();
        ArrayList<LocationHolder> holderList = tagHolder.locationHolders;
        // All boxes are unchecked first, then the one at the stored index is checked, leaving a
        // single checked box.
        for (LocationHolder holder : holderList) {
            holder.choseAreaCb.setChecked(false);
        }
        holderList.get(selectedPositions[parentPos]).choseAreaCb.setChecked(true);
    }

    private void bindLocations(ViewHolder tagHolder,final Variant parent,final int parentPos) {
        // Old child views and holders are dropped first so that indexes stay aligned with
        // locations.
        tagHolder.locationLayout.removeAllViews();
        tagHolder.locationHolders.clear();
        int size = parent.locations.size();
        for (int i = 0; i < size; i++) {
            final Location child = parent.locations.get(i);
            View view = mInflater.inflate(R.layout.item_pull_address, null);
            LocationHolder holder = new LocationHolder(view);
            // The child index is kept as the tag so the click handler below knows which location
            // was tapped.
            view.setTag(i);
            holder.areaBusinessTimeTv.setText(child.description);
            holder.areaDetailNameTv.setText(child.address);
            holder.areaNameTv.setText(child.region);
            if (StringUtils.isEmpty(child.region)) {
                holder.spannableTv. setText(child.address);
            } else {
                // render the region label to a bitmap and show it inline before the address
                spannableText = new SpannableString(child.region + "  " + child.address);
                // Measuring with UNSPECIFIED specs and laying out at that size gives the detached
                // label real dimensions before its drawing cache is taken.
                holder.areaNameTv.setDrawingCacheEnabled(true);
                holder.areaNameTv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.areaNameTv.layout(0, 0, holder.areaNameTv.getMeasuredWidth(), holder.areaNameTv.getMeasuredHeight());
                drawingCache = holder.areaNameTv.getDrawingCache();
                // The span covers exactly the region characters, e.g. a 7-character region spans 0
                // to 7, so the bitmap replaces them while the two spaces keep the address apart.
                spannableText.setSpan(new CenterImgSpan(cxt, drawingCache), 0, child.region.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.spannableTv.setText(spannableText);
            }
            holder.searchMapLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mapIntent = new Intent(cxt, BusinessMapActivity.class);
                    mapIntent.putExtra("map_name", child.address);
                    mapIntent.putExtra("map_latitude", child.latitude);
                    mapIntent.putExtra("map_longitude", child.longitude);
                    ((NActivity) cxt).pushActivity(mapIntent);
                }
            });
            // The checked state follows the stored selection, not the recycled checkbox's old
            // state.
            if (i == selectedPositions[parentPos]) {
                holder.choseAreaCb.setChecked(true);
            } else {
                holder.choseAreaCb.setChecked(false);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int childPos = (Integer) v.getTag();
                    selectedPositions[parentPos] = childPos;
                    updateCheckedState(parentPos);
                }
            });
            // Holders are added in location order, so updateCheckedState can index them with
            // selectedPositions.
            tagHolder.locationHolders.add(holder);
            tagHolder.locationLayout.addView(view);
        }
    }

    class ViewHolder {
        @BindView(R.id.item_image_iv)
        ImageView imageIv;
        @BindView(R.id.item_title_tv)
        TextView titleTv;
        @BindView(R.id.item_location_layout)
        LinearLayout locationLayout;
        @BindView(R.id.item_location_button_divider)
        View divider;
        @BindView(R.id.item_location_show_more)
        Button showMoreBt;
        /**
         * One LocationHolder per location row, in the same order as the variant's locations.
         */
        ArrayList<LocationHolder> locationHolders = new ArrayList<>();

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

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
}
