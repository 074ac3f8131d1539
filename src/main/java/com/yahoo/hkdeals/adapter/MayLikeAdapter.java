/*
 * Shows a list of sub-categories as RecyclerView rows, each with an icon and a name. The data list
 * is held by the base adapter. Each bind casts the entry at that position to SubCategory, writes
 * its name and, when its id is present, sets an icon looked up from that id. Rows come from the
 * layout_may_like layout, and each holder binds its two views as soon as it is constructed.
 */
package com.yahoo.hkdeals.adapter;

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

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.SubCategory;
import com.yahoo.hkdeals.ui.category.CateGoryUtil;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.List;

public class MayLikeAdapter extends BaseRecycleAdapter {

    public MayLikeAdapter(Context cxt, List data) {
        super(cxt, data);
    }

    @Override
    public int getItemCount() {
        // The row count follows the base class's list directly, with no header or footer rows
        // added.
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final MayLikeAdapter.MyMayLikeViewHolder viewHolder = (MayLikeAdapter.MyMayLikeViewHolder) holder;

        // Every entry in the list must be a SubCategory; any other type throws ClassCastException
        // here.
        SubCategory category = (SubCategory) list.get(position);
        Lg.print("dealsdev", "categoryName:" + category.id);
        Lg.print("dealsdev", "categoryName:" + category.name);
        viewHolder.itemCategoryTv.setText(category.name);
        // The icon lookup runs only for a non-empty id; when the id is empty, the icon view is not
        // touched in this call.
        if(!StringUtils.isEmpty(category.id)){
            viewHolder.itemCategoryIv.setImageResource(CateGoryUtil.getIconByCategoryID(category.id));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false lets the layout's own width and
        // height params apply, while leaving attachment to the RecyclerView.
        return new MyMayLikeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_may_like, parent, false));
    }

    public class MyMayLikeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_category_iv)
        ImageView itemCategoryIv;
        @BindView(R.id.item_category_tv)
        TextView itemCategoryTv;

        public MyMayLikeViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
