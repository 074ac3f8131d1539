/*
 * Shows a list of Location items in a RecyclerView, binding each item's region, address and
 * description into an area row. When selectable is on, each row's checkbox is shown and ticked
 * only at currentSelect. setCurrentSelect rebinds all rows when the index changes. Taps on a row's
 * map area are passed to the OnSearchMapListener together with the row position.
 */
package com.yahoo.hkdeals.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.Location;

import java.util.List;

public class ExchangeAreaAdapter extends BaseRecycleAdapter {

    private final Context context;
    private final List<?> items;

    private OnSearchMapListener listener;
    private boolean selectable = false;
    /**
     * -1 means no row is selected.
     */
    private int currentSelect = -1;

    /**
     * Holds the five child views of one area row. ButterKnife fills them in the constructor, so
     * they are ready as soon as onCreateViewHolder returns.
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

        public MyAreaViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface OnSearchMapListener {
        void onSearchMap(int position);
    }

    public ExchangeAreaAdapter(Context context, List<?> items){
        this.context = context;
        this.items = items;
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyAreaViewHolder(LayoutInflater.from(context).inflate(R.layout.item_exchange_area, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // Every holder comes from onCreateViewHolder, so this cast holds.
        MyAreaViewHolder myHolder = (MyAreaViewHolder) holder ;

        if (selectable){
            myHolder.choseAreaCb.setVisibility(View.VISIBLE);
            if (currentSelect!= -1 && position == currentSelect) {
                myHolder.choseAreaCb.setChecked(true);
            } else {
                myHolder.choseAreaCb.setChecked(false);
            }
        } else {
            myHolder.choseAreaCb.setVisibility(View.GONE);
        }

        // The click handler is attached only if a listener was set before this bind, so
        // setOnSearchMapListener should be called before the list is shown. The click reports the
        // position captured at bind time.
        if (listener != null){
            myHolder.searchMapLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSearchMap(position);
                }
            });
        }

        // Each item must be a Location or this cast throws.
        final Location location = (Location) items.get(position);
        myHolder.areaBusinessTimeTv.setText(location.description);
        myHolder.areaNameTv.setText(location.region);
        myHolder.areaDetailNameTv.setText(location.address);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setCurrentSelect(int currentSelect) {
        // An unchanged index skips the full rebind.
        if (currentSelect != this.currentSelect) {

            this.currentSelect = currentSelect;
            notifyDataSetChanged();
        }
    }

    public void setOnSearchMapListener(OnSearchMapListener listener){
        this.listener = listener;
    }

    /**
     * Does not refresh rows; the change shows on the next bind.
     */
    public void setSelectable(boolean selectable){
        this.selectable = selectable;
    }
}
