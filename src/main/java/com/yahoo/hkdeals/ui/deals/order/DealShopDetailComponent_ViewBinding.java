/*
 * ButterKnife binding for DealShopDetailComponent. The constructor looks up each of the ten
 * annotated views in the source view, checks its type, and assigns it to the component's
 * package-private fields. unbind sets all ten fields back to null.
 */
package com.yahoo.hkdeals.ui.deals.order;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.PriceTextView;
import com.yahoo.hkdeals.ui.view.ProductImageView;

public class DealShopDetailComponent_ViewBinding implements Unbinder {
  private DealShopDetailComponent target;

  @UiThread
  public DealShopDetailComponent_ViewBinding(DealShopDetailComponent target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view has another
    // type, so layout ids and field types must match.
    target.productIv = Utils.findRequiredViewAsType(source, R.id.deal_shop_detail_image_iv, "field 'productIv'", ProductImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.deal_shop_detail_title_tv, "field 'titleTv'", TextView.class);
    target.normsTv = Utils.findRequiredViewAsType(source, R.id.deal_shop_detail_norms_tv, "field 'normsTv'", TextView.class);
    target.quantityTv = Utils.findRequiredViewAsType(source, R.id.deal_shop_detail_number_tv, "field 'quantityTv'", TextView.class);
    target.priceTv = Utils.findRequiredViewAsType(source, R.id.deal_shop_detail_price_tv, "field 'priceTv'", PriceTextView.class);
    target.countPriceTv = Utils.findRequiredViewAsType(source, R.id.deal_shop_detaIl_count_price_tv, "field 'countPriceTv'", PriceTextView.class);
    target.discountTv = Utils.findRequiredViewAsType(source, R.id.deal_shop_detail_discount_tv, "field 'discountTv'", PriceTextView.class);
    target.totalPriceTv = Utils.findRequiredViewAsType(source, R.id.deal_shop_detail_total_price_tv, "field 'totalPriceTv'", PriceTextView.class);
    target.discountLayout = Utils.findRequiredViewAsType(source, R.id.deal_shop_detail_discount_layout, "field 'discountLayout'", FrameLayout.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.p_signal_price_tv, "field 'priceTextView'", PriceTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DealShopDetailComponent target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the component's references to the views after unbinding.
    target.productIv = null;
    target.titleTv = null;
    target.normsTv = null;
    target.quantityTv = null;
    target.priceTv = null;
    target.countPriceTv = null;
    target.discountTv = null;
    target.totalPriceTv = null;
    target.discountLayout = null;
    target.priceTextView = null;
  }
}
