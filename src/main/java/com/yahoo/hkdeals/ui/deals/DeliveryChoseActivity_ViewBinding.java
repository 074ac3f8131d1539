/*
 * Looks up six views by resource id under the activity's window, or under a given root view, and
 * stores them in the activity's fields; unbind clears them again. The one-argument constructor
 * only supplies the window's decor view as the root. Every lookup is required, so a missing id or
 * a wrong widget type fails when the binding is built, not later as a null field.
 */
package com.yahoo.hkdeals.ui.deals;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class DeliveryChoseActivity_ViewBinding implements Unbinder {
  private DeliveryChoseActivity target;

  @UiThread
  public DeliveryChoseActivity_ViewBinding(DeliveryChoseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeliveryChoseActivity_ViewBinding(DeliveryChoseActivity target, View source) {
    this.target = target;

    target.tackOutSelfRb = Utils.findRequiredViewAsType(source, R.id.tack_out_self_rb, "field 'tackOutSelfRb'", RadioButton.class);
    target.deliveryRb = Utils.findRequiredViewAsType(source, R.id.delivery_rb, "field 'deliveryRb'", RadioButton.class);
    target.deliveryStyleRg = Utils.findRequiredViewAsType(source, R.id.delivery_style_rg, "field 'deliveryStyleRg'", RadioGroup.class);
    target.mTopCv = Utils.findRequiredViewAsType(source, R.id.top_cv, "field 'mTopCv'", CardView.class);
    // Bound as a plain View with no type check, so any widget type under this id is accepted.
    target.choseAreaLl = Utils.findRequiredView(source, R.id.chose_area_ll, "field 'choseAreaLl'");
    target.areaLv = Utils.findRequiredViewAsType(source, R.id.chose_area_lv, "field 'areaLv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeliveryChoseActivity target = this.target;
    // A second unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tackOutSelfRb = null;
    target.deliveryRb = null;
    target.deliveryStyleRg = null;
    target.mTopCv = null;
    target.choseAreaLl = null;
    target.areaLv = null;
  }
}
