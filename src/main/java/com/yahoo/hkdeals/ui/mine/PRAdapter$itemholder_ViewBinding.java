/*
 * Binds the eight view fields of PRAdapter.itemholder to children of one inflated goods row, and
 * unbind releases them. Unbind reads target and nulls it before clearing the fields, so calling it
 * twice throws rather than clearing again.
 */
package com.yahoo.hkdeals.ui.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class PRAdapter$itemholder_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind.
   */
  private PRAdapter.itemholder target;

  @UiThread
  public PRAdapter$itemholder_ViewBinding(PRAdapter.itemholder target, View source) {
    this.target = target;

    // Each lookup throws when source lacks the id or the view has another type; the quoted field
    // name is used in that error message.
    target.image = Utils.findRequiredViewAsType(source, R.id.goods_image_iv, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.p_title_tv, "field 'title'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price_tv, "field 'price'", TextView.class);
    target.couponinfo = Utils.findRequiredViewAsType(source, R.id.coupon_info_id, "field 'couponinfo'", TextView.class);
    target.bottommsglayout = Utils.findRequiredViewAsType(source, R.id.bottom_message_layout, "field 'bottommsglayout'", RelativeLayout.class);
    target.pagerless = Utils.findRequiredViewAsType(source, R.id.pager_less_id, "field 'pagerless'", TextView.class);
    // dottedline is typed as a plain View, so the untyped lookup is used and no class check is
    // made.
    target.dottedline = Utils.findRequiredView(source, R.id.dotted_line, "field 'dottedline'");
    target.convertcounts = Utils.findRequiredViewAsType(source, R.id.convert_counts, "field 'convertcounts'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PRAdapter.itemholder target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.price = null;
    target.couponinfo = null;
    target.bottommsglayout = null;
    target.pagerless = null;
    target.dottedline = null;
    target.convertcounts = null;
  }
}
