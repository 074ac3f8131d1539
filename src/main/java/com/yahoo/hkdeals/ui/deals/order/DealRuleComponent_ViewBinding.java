/*
 * ButterKnife binding that finds the required rule WebView in the source view and stores it in
 * DealRuleComponent.mRuleWv, then clears it again on unbind.
 */
package com.yahoo.hkdeals.ui.deals.order;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class DealRuleComponent_ViewBinding implements Unbinder {
  private DealRuleComponent target;

  @UiThread
  public DealRuleComponent_ViewBinding(DealRuleComponent target, View source) {
    this.target = target;

    target.mRuleWv = Utils.findRequiredViewAsType(source, R.id.rule_wv, "field 'mRuleWv'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DealRuleComponent target = this.target;
    // Calling unbind a second time throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRuleWv = null;
  }
}
