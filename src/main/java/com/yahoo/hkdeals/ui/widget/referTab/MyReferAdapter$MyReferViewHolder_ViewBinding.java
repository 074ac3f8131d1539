/*
 * Connects the view holder's widget fields to views found inside an inflated card, and clears them
 * again on unbind. The constructor looks up each view by id within the given source view and
 * stores it on the holder. unbind nulls every field and rejects a second call.
 */
package com.yahoo.hkdeals.ui.widget.referTab;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class MyReferAdapter$MyReferViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. unbind sets it to null, and that null also marks the bindings as already
   * cleared.
   */
  private MyReferAdapter.MyReferViewHolder target;

  @UiThread
  public MyReferAdapter$MyReferViewHolder_ViewBinding(MyReferAdapter.MyReferViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from source or the view is not of the given
    // class. The quoted string names the field in that error.
    target.itemReferIv = Utils.findRequiredViewAsType(source, R.id.item_refer_iv, "field 'itemReferIv'", ImageView.class);
    target.itemReferNameTv = Utils.findRequiredViewAsType(source, R.id.item_refer_name_tv, "field 'itemReferNameTv'", TextView.class);
    target.itemReferPriceTv = Utils.findRequiredViewAsType(source, R.id.item_refer_price_tv, "field 'itemReferPriceTv'", TextView.class);
    target.itemReferPriceOriginalTv = Utils.findRequiredViewAsType(source, R.id.item_refer_price_original_tv, "field 'itemReferPriceOriginalTv'", TextView.class);
    target.itemReferDiscountTv = Utils.findRequiredViewAsType(source, R.id.item_refer_discount_tv, "field 'itemReferDiscountTv'", TextView.class);
    target.itemReferSoldTv = Utils.findRequiredViewAsType(source, R.id.item_refer_sold_tv, "field 'itemReferSoldTv'", TextView.class);
    target.itemLastDay = Utils.findRequiredViewAsType(source, R.id.item_last_day_iv, "field 'itemLastDay'", TextView.class);
    // The discount row is kept as a plain View, so any widget type with this id is accepted.
    target.itemDiscountLl = Utils.findRequiredView(source, R.id.item_refer_discount_ll, "field 'itemDiscountLl'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyReferAdapter.MyReferViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a repeated unbind fails at the check above instead
    // of touching the holder again.
    this.target = null;

    target.itemReferIv = null;
    target.itemReferNameTv = null;
    target.itemReferPriceTv = null;
    target.itemReferPriceOriginalTv = null;
    target.itemReferDiscountTv = null;
    target.itemReferSoldTv = null;
    target.itemLastDay = null;
    target.itemDiscountLl = null;
  }
}
