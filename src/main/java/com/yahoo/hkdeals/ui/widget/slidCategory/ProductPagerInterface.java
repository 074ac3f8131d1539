/*
 * Lets a caller attach an item-click listener and a load-more listener to a product pager.
 */
package com.yahoo.hkdeals.ui.widget.slidCategory;

import com.yahoo.hkdeals.adapter.BaseRecycleAdapter;
import com.yahoo.hkdeals.ui.widget.loadMoreList.LoadMoreRecyclerView;

public interface ProductPagerInterface {

    void setOnItemClickListener(BaseRecycleAdapter.OnItemClickListener listener);
    void setLoadMoreListener(LoadMoreRecyclerView.LoadMoreListener listener);
}
