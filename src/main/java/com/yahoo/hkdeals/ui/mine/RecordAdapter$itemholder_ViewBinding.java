/*
 * Binds the nine views of one goods entry inside a purchase record into a
 * RecordAdapter.itemholder, and clears them on unbind. Bind and clear follow the same pattern as
 * the row-level binding. The constructor looks up each required view by id under source. unbind
 * may be called only once, because it nulls the target before clearing the fields and throws if
 * the target is already gone.
 */
package com.yahoo.hkdeals.ui.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class RecordAdapter$itemholder_ViewBinding implements Unbinder {
  private RecordAdapter.itemholder target;

  @UiThread
  public RecordAdapter$itemholder_ViewBinding(RecordAdapter.itemholder target, View source) {
    this.target = target;

    // Every lookup is required, so the goods item layout must contain all nine ids with matching
    // view types, or construction throws with the quoted field name.
    target.image = Utils.findRequiredViewAsType(source, R.id.goods_image_iv, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.p_title_tv, "field 'title'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price_tv, "field 'price'", TextView.class);
    target.pagerless = Utils.findRequiredViewAsType(source, R.id.pager_less_id, "field 'pagerless'", TextView.class);
    target.orderprice = Utils.findRequiredViewAsType(source, R.id.order_price, "field 'orderprice'", TextView.class);
    // dottedline is declared as a plain View, so it is looked up without a type cast.
    target.dottedline = Utils.findRequiredView(source, R.id.dotted_line, "field 'dottedline'");
    target.tagiv = Utils.findRequiredViewAsType(source, R.id.tag_iv, "field 'tagiv'", TextView.class);
    target.couponfailed = Utils.findRequiredViewAsType(source, R.id.coupon_failed_id, "field 'couponfailed'", TextView.class);
    target.couponinfo = Utils.findRequiredViewAsType(source, R.id.coupon_info_id, "field 'couponinfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordAdapter.itemholder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this line a second unbind call sees a null target and throws IllegalStateException.
    this.target = null;

    target.image = null;
    target.title = null;
    target.price = null;
    target.pagerless = null;
    target.orderprice = null;
    target.dottedline = null;
    target.tagiv = null;
    target.couponfailed = null;
    target.couponinfo = null;
  }
}
