/*
 * Wires a FavStoreAdapter.ViewHolder to its row: the constructor finds the logo image, name text
 * and checkbox by id in the row view and stores them in the holder's fields, and unbind clears
 * those fields again.
 */
package com.yahoo.hkdeals.ui.home.myfav;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.CircleImageView;

public class FavStoreAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder that the views were written into; unbind sets it to null to mark the binding as
   * released.
   */
  private FavStoreAdapter.ViewHolder target;

  @UiThread
  public FavStoreAdapter$ViewHolder_ViewBinding(FavStoreAdapter.ViewHolder target, View source) {
    this.target = target;

    target.favStoreImg = Utils.findRequiredViewAsType(source, R.id.fav_store_img, "field 'favStoreImg'", CircleImageView.class);
    target.favStoreName = Utils.findRequiredViewAsType(source, R.id.fav_store_name, "field 'favStoreName'", TextView.class);
    target.favStoreCb = Utils.findRequiredViewAsType(source, R.id.fav_store_cb, "field 'favStoreCb'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavStoreAdapter.ViewHolder target = this.target;
    // A second unbind call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.favStoreImg = null;
    target.favStoreName = null;
    target.favStoreCb = null;
  }
}
