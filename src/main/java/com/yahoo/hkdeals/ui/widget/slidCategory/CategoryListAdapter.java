/*
 * RecyclerView adapter that inflates one item_slid_category row per list element and keeps its
 * icon and text views in a holder bound by ButterKnife. List storage, context and onBindViewHolder
 * behaviour come from BaseRecycleAdapter.
 */
package com.yahoo.hkdeals.ui.widget.slidCategory;

import android.content.Context;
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

import java.util.List;

public class CategoryListAdapter extends BaseRecycleAdapter {
    public CategoryListAdapter(Context ctx, List<?> list) {
        super(ctx, list);
    }

    @Override
    public int getItemCount() {
        // The count is the base class's list size, so that list must not be null.
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent to get layout params but not attached, because RecyclerView adds
        // the view itself.
        return new MyReferViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_slid_category, parent, false));
    }
    class MyReferViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.item_slid_iv)
        ImageView itemSlidIv;
        @BindView(R.id.item_slid_tv)
        TextView itemSlidTv;
        public MyReferViewHolder(View itemView) {
            super(itemView);
            // Fills itemSlidIv and itemSlidTv through the matching _ViewBinding class; the fields
            // are package-private so that class can assign them.
            ButterKnife.bind(this, itemView);
        }
    }
}
