/*
 * Binds the five view fields of PRAdapter.Viewholder to children of an inflated order row, and
 * clears them again on unbind. The constructor looks up each child by id, and unbind nulls the
 * same fields; a second unbind call fails because target is already null.
 */
package com.yahoo.hkdeals.ui.mine;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class PRAdapter$Viewholder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets this to null, which marks the binding as released.
   */
  private PRAdapter.Viewholder target;

  @UiThread
  public PRAdapter$Viewholder_ViewBinding(PRAdapter.Viewholder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source lacks the id or the view is not of the given class,
    // so the row layout must contain all five ids.
    target.shopname = Utils.findRequiredViewAsType(source, R.id.shop_name_id, "field 'shopname'", TextView.class);
    target.buytime = Utils.findRequiredViewAsType(source, R.id.buy_time_id, "field 'buytime'", TextView.class);
    target.ispay = Utils.findRequiredViewAsType(source, R.id.ispay_id, "field 'ispay'", TextView.class);
    target.commoditymsglayout = Utils.findRequiredViewAsType(source, R.id.buy_message_layout, "field 'commoditymsglayout'", LinearLayout.class);
    target.effectivedate = Utils.findRequiredViewAsType(source, R.id.effective_date_id, "field 'effectivedate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PRAdapter.Viewholder target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shopname = null;
    target.buytime = null;
    target.ispay = null;
    target.commoditymsglayout = null;
    target.effectivedate = null;
  }
}
