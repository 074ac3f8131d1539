/*
 * Fills PayMethodComp's annotated fields from a root view and clears them again on unbind. The
 * constructor looks up each id under source and fails if a view is missing or has the wrong type.
 * unbind nulls the fields, so the component's views must not be used after it.
 */
package com.yahoo.hkdeals.ui.deals.comp;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class PayMethodComp_ViewBinding implements Unbinder {
  private PayMethodComp target;

  @UiThread
  public PayMethodComp_ViewBinding(PayMethodComp target, View source) {
    this.target = target;

    target.serviceClauseTv = Utils.findRequiredViewAsType(source, R.id.service_clause_tv, "field 'serviceClauseTv'", TextView.class);
    target.labelTv = Utils.findRequiredViewAsType(source, R.id.pay_method_label_tv, "field 'labelTv'", TextView.class);
    target.imgParentLl = Utils.findRequiredViewAsType(source, R.id.img_parent_ll, "field 'imgParentLl'", LinearLayout.class);
    target.payRuleLl = Utils.findRequiredView(source, R.id.comp_pay_rule_ll, "field 'payRuleLl'");
    target.payMethodCv = Utils.findRequiredViewAsType(source, R.id.pay_method_cv, "field 'payMethodCv'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayMethodComp target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serviceClauseTv = null;
    target.labelTv = null;
    target.imgParentLl = null;
    target.payRuleLl = null;
    target.payMethodCv = null;
  }
}
