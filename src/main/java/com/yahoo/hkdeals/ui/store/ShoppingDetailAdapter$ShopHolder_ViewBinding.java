/*
 * Fills all nineteen view fields of a ShopHolder from one inflated row view, and clears them
 * again. The constructor looks up each field's view by resource id under source and checks it
 * against the field's class. unbind releases the holder and nulls those same fields. It can
 * succeed only once per binding object.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.PriceTextView;
import com.yahoo.hkdeals.ui.view.ProductImageView;

public class ShoppingDetailAdapter$ShopHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. The constructor sets it and unbind nulls it, so a second unbind call
   * finds null and throws.
   */
  private ShoppingDetailAdapter.ShopHolder target;

  @UiThread
  public ShoppingDetailAdapter$ShopHolder_ViewBinding(ShoppingDetailAdapter.ShopHolder target,
      View source) {
    this.target = target;

    // Every lookup is required. Under ButterKnife's Utils, an id missing from source, or a view of
    // the wrong class, fails binding with an exception that quotes the field description, so the
    // row layout must contain all of these ids.
    target.imageIv = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_image_iv, "field 'imageIv'", ProductImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_title_tv, "field 'titleTv'", TextView.class);
    target.normsTv = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_norms_tv, "field 'normsTv'", TextView.class);
    target.numberTv = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_number_tv, "field 'numberTv'", TextView.class);
    target.priceTv = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_price_tv, "field 'priceTv'", PriceTextView.class);
    target.addressLayout = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_address_layout, "field 'addressLayout'", LinearLayout.class);
    target.locationLayout = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_location_layout, "field 'locationLayout'", FrameLayout.class);
    target.addressTv = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_address_tv, "field 'addressTv'", TextView.class);
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_address_description_tv, "field 'descriptionTv'", TextView.class);
    target.addressLabelTv = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_address_label_tv, "field 'addressLabelTv'", TextView.class);
    target.newLocationLayout = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_new_location_layout, "field 'newLocationLayout'", FrameLayout.class);
    target.newAddressTv = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_new_address_tv, "field 'newAddressTv'", TextView.class);
    target.newDescriptionTv = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_new_address_description_tv, "field 'newDescriptionTv'", TextView.class);
    target.newAddressLabelTv = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_address_label_new_tv, "field 'newAddressLabelTv'", TextView.class);
    target.newAddressIv = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_new_address_iv, "field 'newAddressIv'", ImageView.class);
    target.newRemindTv = Utils.findRequiredViewAsType(source, R.id.item_shop_detail_new_remind_tv, "field 'newRemindTv'", TextView.class);
    // errorLayout is declared as a plain View, so the untyped lookup is enough and no class check
    // is made.
    target.errorLayout = Utils.findRequiredView(source, R.id.comp_delivery_error_msg_layout, "field 'errorLayout'");
    target.errorMsgTv = Utils.findRequiredViewAsType(source, R.id.comp_delivery_error_msg_tv, "field 'errorMsgTv'", TextView.class);
    // This id and the two error ids above fall outside the item_shop_detail prefix, yet they are
    // still required, so the row layout must include them as well.
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.p_signal_price_tv, "field 'priceTextView'", PriceTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target into a local and nulling the field before the clearing makes any repeated
    // unbind fail fast with "Bindings already cleared.".
    ShoppingDetailAdapter.ShopHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are nulled the holder no longer references the row's views. It must not be used
    // for display afterwards, because ShoppingDetailAdapter.getView dereferences these fields
    // without checking them.
    target.imageIv = null;
    target.titleTv = null;
    target.normsTv = null;
    target.numberTv = null;
    target.priceTv = null;
    target.addressLayout = null;
    target.locationLayout = null;
    target.addressTv = null;
    target.descriptionTv = null;
    target.addressLabelTv = null;
    target.newLocationLayout = null;
    target.newAddressTv = null;
    target.newDescriptionTv = null;
    target.newAddressLabelTv = null;
    target.newAddressIv = null;
    target.newRemindTv = null;
    target.errorLayout = null;
    target.errorMsgTv = null;
    target.priceTextView = null;
  }
}
