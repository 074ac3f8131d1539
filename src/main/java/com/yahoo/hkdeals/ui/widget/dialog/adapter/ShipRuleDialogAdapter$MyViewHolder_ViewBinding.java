/*
 * Binds the text view of a shipping-rule row's view holder to the row view and later releases it.
 * The constructor finds the required view by id and stores it on the holder as a `TextView`.
 * `unbind` clears the reference and throws if called a second time.
 */
package com.yahoo.hkdeals.ui.widget.dialog.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class ShipRuleDialogAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private ShipRuleDialogAdapter.MyViewHolder holder;

  @UiThread
  public ShipRuleDialogAdapter$MyViewHolder_ViewBinding(ShipRuleDialogAdapter.MyViewHolder holder,
      View source) {
    this.holder = holder;

    // The id is the same one the area-choice row uses, but here it is found as a `TextView`.
    holder.areaChoseCb = Utils.findRequiredViewAsType(source, R.id.dialog_chose_area_cb, "field 'areaChoseCb'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShipRuleDialogAdapter.MyViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.areaChoseCb = null;
  }
}
