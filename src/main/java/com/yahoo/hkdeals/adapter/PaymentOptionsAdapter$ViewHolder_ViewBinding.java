/*
 * Connects a payment-option row holder to its views. The constructor finds the radio button,
 * title, supported-cards label and icon container by ID, checks each view's type, and stores them
 * in the holder. unbind nulls those four fields once; calling it again throws because the holder
 * reference is already cleared.
 */
package com.yahoo.hkdeals.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class PaymentOptionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PaymentOptionsAdapter.ViewHolder target;

  @UiThread
  public PaymentOptionsAdapter$ViewHolder_ViewBinding(PaymentOptionsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.selectedRb = Utils.findRequiredViewAsType(source, R.id.rb_paytype_options, "field 'selectedRb'", RadioButton.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_paytype_options, "field 'titleTv'", TextView.class);
    target.supportCardsTv = Utils.findRequiredViewAsType(source, R.id.tv_paytype_options_support_cards, "field 'supportCardsTv'", TextView.class);
    // The icon container is requested as a plain ViewGroup, so any layout container with this ID
    // passes the type check.
    target.iconsVg = Utils.findRequiredViewAsType(source, R.id.ll_paytype_options_icons, "field 'iconsVg'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentOptionsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectedRb = null;
    target.titleTv = null;
    target.supportCardsTv = null;
    target.iconsVg = null;
  }
}
