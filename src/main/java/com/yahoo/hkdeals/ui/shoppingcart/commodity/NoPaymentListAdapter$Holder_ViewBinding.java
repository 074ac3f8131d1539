/*
 * Wires the Holder's view fields to the views inside one inflated list row, and clears them again.
 * The constructor looks up each field by its resource ID in the given row view and keeps the
 * target. unbind nulls every field it set, forgets the target, and may run only once.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.AddMinusNumberView;
import com.yahoo.hkdeals.ui.view.PriceTextView;
import com.yahoo.hkdeals.ui.view.ProductImageView;

public class NoPaymentListAdapter$Holder_ViewBinding implements Unbinder {
  private NoPaymentListAdapter.Holder target;

  /**
   * Runs on the UI thread. Each lookup fails with an exception naming the field if the row layout
   * lacks that ID or the view has another type, so a layout that drops any of these thirteen views
   * breaks binding.
   */
  @UiThread
  public NoPaymentListAdapter$Holder_ViewBinding(NoPaymentListAdapter.Holder target, View source) {
    this.target = target;

    target.goodsimageiv = Utils.findRequiredViewAsType(source, R.id.goods_image_iv, "field 'goodsimageiv'", ProductImageView.class);
    target.ptitletv = Utils.findRequiredViewAsType(source, R.id.p_title_tv, "field 'ptitletv'", TextView.class);
    target.pspetiontv = Utils.findRequiredViewAsType(source, R.id.p_spetion_tv, "field 'pspetiontv'", TextView.class);
    target.addminusview = Utils.findRequiredViewAsType(source, R.id.addminusview, "field 'addminusview'", AddMinusNumberView.class);
    target.number_tv = Utils.findRequiredViewAsType(source, R.id.number_tv, "field 'number_tv'", TextView.class);
    target.nexttimetv = Utils.findRequiredViewAsType(source, R.id.nexttime_tv, "field 'nexttimetv'", TextView.class);
    target.deletetv = Utils.findRequiredViewAsType(source, R.id.delete_tv, "field 'deletetv'", TextView.class);
    target.pricetv = Utils.findRequiredViewAsType(source, R.id.price_tv, "field 'pricetv'", TextView.class);
    target.no_match_tv = Utils.findRequiredViewAsType(source, R.id.no_match_tv, "field 'no_match_tv'", TextView.class);
    target.error_message_tv = Utils.findRequiredViewAsType(source, R.id.error_message_tv, "field 'error_message_tv'", TextView.class);
    target.errorMsg = Utils.findRequiredViewAsType(source, R.id.list_error_msg_tv, "field 'errorMsg'", TextView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.p_signal_price_tv, "field 'priceTextView'", PriceTextView.class);
    target.priceTipTv = Utils.findRequiredViewAsType(source, R.id.price_tv_tip, "field 'priceTipTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoPaymentListAdapter.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means a second call hits the check above and throws, instead of
    // nulling the fields twice.
    this.target = null;

    // Every field assigned in the constructor is nulled here, so a new view field needs a line in
    // both places.
    target.goodsimageiv = null;
    target.ptitletv = null;
    target.pspetiontv = null;
    target.addminusview = null;
    target.number_tv = null;
    target.nexttimetv = null;
    target.deletetv = null;
    target.pricetv = null;
    target.no_match_tv = null;
    target.error_message_tv = null;
    target.errorMsg = null;
    target.priceTextView = null;
    target.priceTipTv = null;
  }
}
