/*
 * Wires the fragment's three annotated view fields to views found by id in a root view, and clears
 * them again on unbind.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class PayStyleFragment_ViewBinding implements Unbinder {
  private PayStyleFragment target;

  @UiThread
  public PayStyleFragment_ViewBinding(PayStyleFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a wrong view type throws instead of leaving the
    // field null.
    target.choseAreaFl = Utils.findRequiredViewAsType(source, R.id.chose_area_fl, "field 'choseAreaFl'", FrameLayout.class);
    target.shipRuleFl = Utils.findRequiredViewAsType(source, R.id.ship_rule_fl, "field 'shipRuleFl'", FrameLayout.class);
    target.view = Utils.findRequiredViewAsType(source, R.id.scroll_id, "field 'view'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayStyleFragment target = this.target;
    // Because target is nulled on the first call, a second unbind call fails with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.choseAreaFl = null;
    target.shipRuleFl = null;
    target.view = null;
  }
}
