/*
 * Fills the eleven view fields of a ShoppingDetailComponent from a source view, and clears them on
 * unbind. Each lookup is required and type-checked, so a layout missing one of these ids, or
 * holding a view of another class, fails while binding. unbind works once and throws on any later
 * call.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.LinearListView;
import com.yahoo.hkdeals.ui.view.PriceTextView;

public class ShoppingDetailComponent_ViewBinding implements Unbinder {
  /**
   * Component being bound; unbind nulls it so repeated calls can be detected.
   */
  private ShoppingDetailComponent target;

  @UiThread
  public ShoppingDetailComponent_ViewBinding(ShoppingDetailComponent target, View source) {
    this.target = target;

    target.dataListView = Utils.findRequiredViewAsType(source, R.id.comp_shopping_data_lv, "field 'dataListView'", LinearListView.class);
    target.countNumberTv = Utils.findRequiredViewAsType(source, R.id.comp_shopping_count_number_tv, "field 'countNumberTv'", TextView.class);
    target.countPriceTv = Utils.findRequiredViewAsType(source, R.id.comp_shopping_count_price_tv, "field 'countPriceTv'", PriceTextView.class);
    target.deliveryMethodTv = Utils.findRequiredViewAsType(source, R.id.comp_shopping_delivery_tv, "field 'deliveryMethodTv'", TextView.class);
    target.feeTv = Utils.findRequiredViewAsType(source, R.id.comp_shopping_delivery_fee_tv, "field 'feeTv'", PriceTextView.class);
    target.discountTv = Utils.findRequiredViewAsType(source, R.id.comp_shopping_discount_tv, "field 'discountTv'", PriceTextView.class);
    target.totalPriceTv = Utils.findRequiredViewAsType(source, R.id.comp_shopping_total_price_tv, "field 'totalPriceTv'", PriceTextView.class);
    target.storeImageIv = Utils.findRequiredViewAsType(source, R.id.comp_shopping_store_iv, "field 'storeImageIv'", ImageView.class);
    target.leaveMessageTv = Utils.findRequiredViewAsType(source, R.id.comp_shopping_store_leave_message_tv, "field 'leaveMessageTv'", TextView.class);
    target.discountLayout = Utils.findRequiredViewAsType(source, R.id.comp_shopping_discount_layout, "field 'discountLayout'", FrameLayout.class);
    // merchantMessageLl is declared as a plain View, so the untyped lookup suffices.
    target.merchantMessageLl = Utils.findRequiredView(source, R.id.comp_shopping_store_leave_message_ll, "field 'merchantMessageLl'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target before clearing the fields makes a second unbind throw "Bindings already
    // cleared." instead of clearing the fields again.
    ShoppingDetailComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the component holds no views, and initData would fail on the first field it
    // touches.
    target.dataListView = null;
    target.countNumberTv = null;
    target.countPriceTv = null;
    target.deliveryMethodTv = null;
    target.feeTv = null;
    target.discountTv = null;
    target.totalPriceTv = null;
    target.storeImageIv = null;
    target.leaveMessageTv = null;
    target.discountLayout = null;
    target.merchantMessageLl = null;
  }
}
