/*
 * Binds the views of one cart row's holder by resource id, and can release them again. The
 * constructor fills every holder field from the inflated source view. Butter Knife's required
 * lookups throw IllegalStateException when an id is missing, or when the view's type does not
 * match the requested class. unbind nulls both the stored target and each holder field, and may be
 * called only once.
 */
package com.yahoo.hkdeals.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.CartItemImageView;
import com.yahoo.hkdeals.ui.view.CountDownTextView;

public class CarItemAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private CarItemAdapter.MyViewHolder target;

  @UiThread
  public CarItemAdapter$MyViewHolder_ViewBinding(CarItemAdapter.MyViewHolder target, View source) {
    this.target = target;

    // This one is bound as a plain View without a type check, matching the holder field's declared
    // type.
    target.carItemDealsIconTv = Utils.findRequiredView(source, R.id.car_item_deals_icon_tv, "field 'carItemDealsIconTv'");
    target.carMerchantNameTv = Utils.findRequiredViewAsType(source, R.id.car_merchant_name_tv, "field 'carMerchantNameTv'", TextView.class);
    target.carItemNumTv = Utils.findRequiredViewAsType(source, R.id.car_item_num_tv, "field 'carItemNumTv'", TextView.class);
    target.carItemIv = Utils.findRequiredViewAsType(source, R.id.car_item_iv, "field 'carItemIv'", CartItemImageView.class);
    target.carItemShotTitleTv = Utils.findRequiredViewAsType(source, R.id.car_item_shot_title_tv, "field 'carItemShotTitleTv'", TextView.class);
    target.carItemCountDownTv = Utils.findRequiredViewAsType(source, R.id.car_item_count_down_tv, "field 'carItemCountDownTv'", CountDownTextView.class);
    target.carItemProductNumTv = Utils.findRequiredViewAsType(source, R.id.car_item_product_num_tv, "field 'carItemProductNumTv'", TextView.class);
    target.productStateTv = Utils.findRequiredViewAsType(source, R.id.cart_product_state_tv, "field 'productStateTv'", TextView.class);
    target.deleteTv = Utils.findRequiredViewAsType(source, R.id.tv_car_item_delete, "field 'deleteTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarItemAdapter.MyViewHolder target = this.target;
    // A second unbind call fails here because the target reference was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.carItemDealsIconTv = null;
    target.carMerchantNameTv = null;
    target.carItemNumTv = null;
    target.carItemIv = null;
    target.carItemShotTitleTv = null;
    target.carItemCountDownTv = null;
    target.carItemProductNumTv = null;
    target.productStateTv = null;
    target.deleteTv = null;
  }
}
