/*
 * Connects a MayLikeAdapter row holder to the views of its item layout. The constructor looks up
 * the category icon and label by ID and stores them in the holder's fields, and unbind later nulls
 * them; unbind must follow construction and may run only once.
 */
package com.yahoo.hkdeals.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class MayLikeAdapter$MyMayLikeViewHolder_ViewBinding implements Unbinder {
  private MayLikeAdapter.MyMayLikeViewHolder target;

  @UiThread
  public MayLikeAdapter$MyMayLikeViewHolder_ViewBinding(MayLikeAdapter.MyMayLikeViewHolder target,
      View source) {
    this.target = target;

    // Throws if the inflated view lacks this ID or the view found is not an ImageView, so a layout
    // mismatch fails when the holder is built rather than at first use.
    target.itemCategoryIv = Utils.findRequiredViewAsType(source, R.id.item_category_iv, "field 'itemCategoryIv'", ImageView.class);
    target.itemCategoryTv = Utils.findRequiredViewAsType(source, R.id.item_category_tv, "field 'itemCategoryTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MayLikeAdapter.MyMayLikeViewHolder target = this.target;
    // A second unbind call lands here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemCategoryIv = null;
    target.itemCategoryTv = null;
  }
}
