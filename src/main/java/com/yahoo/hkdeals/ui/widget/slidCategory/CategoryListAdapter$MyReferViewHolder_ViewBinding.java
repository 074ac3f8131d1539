/*
 * Binds the two views of a CategoryListAdapter row holder. The constructor finds item_slid_iv and
 * item_slid_tv in the row view and assigns them to the holder. unbind clears those fields and its
 * own target so the views can be released.
 */
package com.yahoo.hkdeals.ui.widget.slidCategory;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class CategoryListAdapter$MyReferViewHolder_ViewBinding implements Unbinder {
  private CategoryListAdapter.MyReferViewHolder target;

  @UiThread
  public CategoryListAdapter$MyReferViewHolder_ViewBinding(CategoryListAdapter.MyReferViewHolder target,
      View source) {
    this.target = target;

    target.itemSlidIv = Utils.findRequiredViewAsType(source, R.id.item_slid_iv, "field 'itemSlidIv'", ImageView.class);
    target.itemSlidTv = Utils.findRequiredViewAsType(source, R.id.item_slid_tv, "field 'itemSlidTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryListAdapter.MyReferViewHolder target = this.target;
    // A second unbind call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemSlidIv = null;
    target.itemSlidTv = null;
  }
}
