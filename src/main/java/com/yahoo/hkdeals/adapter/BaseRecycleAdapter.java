/*
 * Base RecyclerView adapter that holds a context and a loosely typed item list, and sends row
 * clicks to one optional listener. Subclasses supply view creation and counting. A row only gets
 * click handling if its subclass calls super.onBindViewHolder.
 */
package com.yahoo.hkdeals.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context ctx;
    protected List<?> list;
    private OnItemClickListener itemClickListener;

    public BaseRecycleAdapter(Context context, List<?> list) {
        this.ctx = context;
        this.list = list;
    }

    public BaseRecycleAdapter() {
    }

    public List<?> getList() {
        return list;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position is read when the click happens, not when the row is bound, so it stays
        // correct after items move. The listener is also looked up at click time, so it can be set
        // or replaced after rows are bound.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getLayoutPosition();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, pos);
            }
        });
    }

    public void setList(List list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
