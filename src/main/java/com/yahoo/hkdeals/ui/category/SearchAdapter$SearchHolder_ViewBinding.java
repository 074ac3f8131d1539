/*
 * Binds the three row views of a SearchAdapter.SearchHolder from an inflated item view: the
 * keyword text, the complete icon and the store-text container. unbind() nulls those fields and
 * throws if called a second time.
 */
package com.yahoo.hkdeals.ui.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class SearchAdapter$SearchHolder_ViewBinding implements Unbinder {
  private SearchAdapter.SearchHolder target;

  @UiThread
  public SearchAdapter$SearchHolder_ViewBinding(SearchAdapter.SearchHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout or the view has another type.
    target.hotKey = Utils.findRequiredViewAsType(source, R.id.item_search_hot_key_tv, "field 'hotKey'", TextView.class);
    target.completeIv = Utils.findRequiredViewAsType(source, R.id.item_search_complete_iv, "field 'completeIv'", ImageView.class);
    target.searchStoreTextLL = Utils.findRequiredViewAsType(source, R.id.item_search_store_ll, "field 'searchStoreTextLL'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchAdapter.SearchHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hotKey = null;
    target.completeIv = null;
    target.searchStoreTextLL = null;
  }
}
