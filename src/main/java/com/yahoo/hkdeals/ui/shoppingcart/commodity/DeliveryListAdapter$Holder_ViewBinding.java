/*
 * Fills the four view fields of a DeliveryListAdapter.Holder from a row view by id: the selection
 * checkbox and the mode, fee-method and fee text views. Each lookup fails if the view is absent or
 * of another type, naming the field in its message. unbind nulls the fields and may run only once.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class DeliveryListAdapter$Holder_ViewBinding implements Unbinder {
  private DeliveryListAdapter.Holder target;

  @UiThread
  public DeliveryListAdapter$Holder_ViewBinding(DeliveryListAdapter.Holder target, View source) {
    this.target = target;

    target.delivermoderCheckbox = Utils.findRequiredViewAsType(source, R.id.delivermoder_checkbox, "field 'delivermoderCheckbox'", CheckBox.class);
    target.delivermoderTv = Utils.findRequiredViewAsType(source, R.id.delivermoder_tv, "field 'delivermoderTv'", TextView.class);
    target.feeCountWayTv = Utils.findRequiredViewAsType(source, R.id.fee_count_way_tv, "field 'feeCountWayTv'", TextView.class);
    target.feeCountTv = Utils.findRequiredViewAsType(source, R.id.fee_count_tv, "field 'feeCountTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeliveryListAdapter.Holder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.delivermoderCheckbox = null;
    target.delivermoderTv = null;
    target.feeCountWayTv = null;
    target.feeCountTv = null;
  }
}
