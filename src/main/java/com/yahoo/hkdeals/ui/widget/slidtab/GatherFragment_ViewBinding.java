/*
 * Binds GatherFragment's view fields to views found by id in an inflated layout and clears them
 * again in unbind. The constructor fills every annotated field. unbind nulls those same fields and
 * drops its own reference to the fragment, and it may run only once.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.CustomWebView;

public class GatherFragment_ViewBinding implements Unbinder {
  private GatherFragment target;

  @UiThread
  public GatherFragment_ViewBinding(GatherFragment target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, when the id is missing from source or the
    // view has a different class. The layout and the field types must stay in agreement.
    target.slidIntroduceWv = Utils.findRequiredViewAsType(source, R.id.slid_introduce_wv, "field 'slidIntroduceWv'", CustomWebView.class);
    target.slidBuyPointWv = Utils.findRequiredViewAsType(source, R.id.slid_buy_point_wv, "field 'slidBuyPointWv'", CustomWebView.class);
    target.payMethodFl = Utils.findRequiredViewAsType(source, R.id.pay_method_fl, "field 'payMethodFl'", FrameLayout.class);
    target.shipRuleFl = Utils.findRequiredViewAsType(source, R.id.ship_rule_fl, "field 'shipRuleFl'", FrameLayout.class);
    target.choseAreaFl = Utils.findRequiredViewAsType(source, R.id.chose_area_fl, "field 'choseAreaFl'", FrameLayout.class);
    target.treasureRuleWv = Utils.findRequiredViewAsType(source, R.id.treasure_rule_wv, "field 'treasureRuleWv'", CustomWebView.class);
    target.actReferTabFl = Utils.findRequiredViewAsType(source, R.id.act_refer_tab_fl, "field 'actReferTabFl'", FrameLayout.class);
    target.buyPointLl = Utils.findRequiredViewAsType(source, R.id.buy_point_ll, "field 'buyPointLl'", FrameLayout.class);
    // payMethodLl takes the view with id scroll_id and is kept as a plain View, so no class check
    // applies.
    target.payMethodLl = Utils.findRequiredView(source, R.id.scroll_id, "field 'payMethodLl'");
    target.treasureRuleLl = Utils.findRequiredViewAsType(source, R.id.treasure_rule_ll, "field 'treasureRuleLl'", LinearLayout.class);
    target.innerScrollView = Utils.findRequiredViewAsType(source, R.id.slid_gather_isv, "field 'innerScrollView'", InnerScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GatherFragment target = this.target;
    // A second unbind throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slidIntroduceWv = null;
    target.slidBuyPointWv = null;
    target.payMethodFl = null;
    target.shipRuleFl = null;
    target.choseAreaFl = null;
    target.treasureRuleWv = null;
    target.actReferTabFl = null;
    target.buyPointLl = null;
    target.payMethodLl = null;
    target.treasureRuleLl = null;
    target.innerScrollView = null;
  }
}
