/*
 * A UI component that inflates `comp_load_more_list`, finds its `LoadMoreRecyclerView` in
 * `initComp` and forwards configuration calls to it. Every forwarding method except
 * `setRefreshView` throws `IllegalStateException` if the view has not been found yet, so
 * `initComp` must run first. `initData` creates one spacing decoration. `switchLayoutManager` adds
 * that decoration and a full-width span rule for grid layouts and removes the decoration for any
 * other layout, then hands the manager to the view.
 */
package com.yahoo.hkdeals.ui.widget.loadMoreList;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.widget.referTab.LandingItemDecoration;

public class LoadMoreListComp extends BaseComponent implements ILoadMoreList {
    /**
     * Null until `initComp` runs; each forwarding method checks for that first.
     */
    private LoadMoreRecyclerView recyclerView;

    /**
     * The spacing decoration used for grid layouts, kept in a field so the same instance can later
     * be removed.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    public LoadMoreListComp(BasicActivity basicActivity, View parentView) {
        super(basicActivity, parentView);
    }

    @Override
    public int onCreate() {
        return R.layout.comp_load_more_list;
    }

    @Override
    public void initComp() {
        // The cast requires the layout's `comp_load_more_rlv` view to be a `LoadMoreRecyclerView`.
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.comp_load_more_rlv);
    }

    @Override
    public void initData() {
        // Created once here, so `switchLayoutManager` adds and removes the very same object.
        itemDecoration = new LandingItemDecoration(6.0F);
    }

    @Override
    public void initListener() {
    }


    @Override
    public void setDivider(RecyclerView.ItemDecoration itemDecoration) {
        if(recyclerView == null){
            throw new IllegalStateException("RecycleView is null!");
        }
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void notifyMoreFinish(boolean hasMoreData){
        if(recyclerView == null){
            throw new IllegalStateException("RecycleView is null!");
        }
        recyclerView.notifyMoreFinishChange(hasMoreData);
    }

    public void notifyRefreshFinish(boolean hasMoreData){
        if(recyclerView == null){
            throw new IllegalStateException("RecycleView is null!");
        }
        recyclerView.notifyRefreshFinish(hasMoreData);
    }
    @Override
    public void setLayoutManagement(RecyclerView.LayoutManager layoutManagement) {
        if(recyclerView == null){
            throw new IllegalStateException("RecycleView is null!");
        }
        recyclerView.setLayoutManager(layoutManagement);
    }

    @Override
    public void setListener(LoadMoreRecyclerView.LoadMoreListener listener) {
        if(recyclerView == null){
            throw new IllegalStateException("RecycleView is null!");
        }
        // Registering a listener also turns on automatic loading of more items.
        recyclerView.setAutoLoadMoreEnable(true);
        recyclerView.setLoadMoreListener(listener);
    }

    @Override
    public void setRefreshView(View refreshView) {
    }

    @Override
    public void setFooterView(View loadMoreView) {
        if(recyclerView == null){
            throw new IllegalStateException("RecycleView is null!");
        }
        recyclerView.setFooterView(loadMoreView);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if(recyclerView == null){
            throw new IllegalStateException("RecycleView is null!");
        }
        recyclerView.setAdapter(adapter);
    }

    public void switchLayoutManager(RecyclerView.LayoutManager layoutManagement) {
        if(recyclerView == null){
            throw new IllegalStateException("RecycleView is null!");
        }
        if(layoutManagement instanceof GridLayoutManager) {
            // For example, with a span count of 2 and 11 items whose last one is a footer,
            // positions 0 and 10 return 2 and take the whole row, while positions 1 to 9 return 1
            // and sit two per row.
            recyclerView.addItemDecoration(itemDecoration);
            ((GridLayoutManager) layoutManagement).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The view type is read from the adapter on each call, so an adapter must
                    // already be set when the grid lays out.
                    int viewType = recyclerView.getAdapter().getItemViewType(position);
                    // the first item and a trailing item of view type 2, 5 or 7 span the full row
                    if ((position == recyclerView.getAdapter().getItemCount() - 1 && (viewType == LoadMoreRecyclerView.TYPE_FOOTER || viewType == LoadMoreRecyclerView.TYPE_LAST || viewType == LoadMoreRecyclerView.TYPE_CHANGE)) || position == 0) {
                        return ((GridLayoutManager) layoutManagement).getSpanCount();
                    }
                    return 1;
                }
            });
        }else{
            // Non-grid layouts have the spacing decoration taken off again.
            recyclerView.removeItemDecoration(itemDecoration);
        }
        // The decoration and the span rule are set up before the manager is passed on, so the
        // first layout pass already uses them.
        recyclerView.switchLayoutManager(layoutManagement);
    }

    @Override
    public LoadMoreRecyclerView getRecycleView() {
        return recyclerView;
    }
}
