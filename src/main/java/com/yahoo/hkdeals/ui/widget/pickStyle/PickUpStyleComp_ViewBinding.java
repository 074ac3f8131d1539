/*
 * Fills the four view fields of PickUpStyleComp from the inflated layout by id and clears them
 * again on unbind.
 */
package com.yahoo.hkdeals.ui.widget.pickStyle;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class PickUpStyleComp_ViewBinding implements Unbinder {
  private PickUpStyleComp target;

  @UiThread
  public PickUpStyleComp_ViewBinding(PickUpStyleComp target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is of another type, so a mismatched
    // layout fails at bind time.
    target.pickUpSelfRb = Utils.findRequiredViewAsType(source, R.id.tack_out_self_rb, "field 'pickUpSelfRb'", RadioButton.class);
    target.deliveryRb = Utils.findRequiredViewAsType(source, R.id.delivery_rb, "field 'deliveryRb'", RadioButton.class);
    target.deliveryStyleRg = Utils.findRequiredViewAsType(source, R.id.delivery_style_rg, "field 'deliveryStyleRg'", RadioGroup.class);
    target.fragmentPickUpStyle = Utils.findRequiredViewAsType(source, R.id.fragment_pick_up_style, "field 'fragmentPickUpStyle'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PickUpStyleComp target = this.target;
    // Unbinding works once; a second call throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pickUpSelfRb = null;
    target.deliveryRb = null;
    target.deliveryStyleRg = null;
    target.fragmentPickUpStyle = null;
  }
}
