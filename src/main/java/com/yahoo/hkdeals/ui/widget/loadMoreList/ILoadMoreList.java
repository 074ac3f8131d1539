/*
 * Operations a load-more list component offers: setting up its `RecyclerView`'s decoration,
 * layout, adapter, footer and load-more callback, and handing back the `RecyclerView` itself.
 */
package com.yahoo.hkdeals.ui.widget.loadMoreList;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ILoadMoreList {

    void setDivider(RecyclerView.ItemDecoration itemDecoration);

    void setLayoutManagement(RecyclerView.LayoutManager layoutManagement);

    void setListener(LoadMoreRecyclerView.LoadMoreListener listener);

    void setRefreshView(View refreshView);

    void setFooterView(View loadMoreView);

    void setAdapter(RecyclerView.Adapter adapter);

    RecyclerView getRecycleView();
}
