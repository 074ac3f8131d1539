/*
 * Binds the eight views of a product card into the fields of a
 * ProductListAdapter.MyReferViewHolder and clears them again. The constructor looks up each view
 * by id inside the source view. Each lookup is required, so a missing id or a view of the wrong
 * type fails at bind time instead of leaving a null field. unbind nulls the same fields so the
 * holder stops referencing them.
 */
package com.yahoo.hkdeals.ui.widget.slidCategory;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class ProductListAdapter$MyReferViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind; null means the bindings were already cleared.
   */
  private ProductListAdapter.MyReferViewHolder target;

  @UiThread
  public ProductListAdapter$MyReferViewHolder_ViewBinding(ProductListAdapter.MyReferViewHolder target,
      View source) {
    this.target = target;

    target.itemReferIv = Utils.findRequiredViewAsType(source, R.id.item_refer_iv, "field 'itemReferIv'", ImageView.class);
    target.itemReferNameTv = Utils.findRequiredViewAsType(source, R.id.item_refer_name_tv, "field 'itemReferNameTv'", TextView.class);
    target.itemReferPriceTv = Utils.findRequiredViewAsType(source, R.id.item_refer_price_tv, "field 'itemReferPriceTv'", TextView.class);
    target.itemReferPriceOriginalTv = Utils.findRequiredViewAsType(source, R.id.item_refer_price_original_tv, "field 'itemReferPriceOriginalTv'", TextView.class);
    target.itemReferDiscountTv = Utils.findRequiredViewAsType(source, R.id.item_refer_discount_tv, "field 'itemReferDiscountTv'", TextView.class);
    target.itemReferSoldTv = Utils.findRequiredViewAsType(source, R.id.item_refer_sold_tv, "field 'itemReferSoldTv'", TextView.class);
    // discountLl is kept as a plain View because only its visibility is changed.
    target.discountLl = Utils.findRequiredView(source, R.id.item_discount_ll, "field 'discountLl'");
    target.lastDayIv = Utils.findRequiredViewAsType(source, R.id.item_last_day_iv, "field 'lastDayIv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductListAdapter.MyReferViewHolder target = this.target;
    // A second unbind throws instead of silently clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so any later unbind call hits the
    // check above.
    this.target = null;

    target.itemReferIv = null;
    target.itemReferNameTv = null;
    target.itemReferPriceTv = null;
    target.itemReferPriceOriginalTv = null;
    target.itemReferDiscountTv = null;
    target.itemReferSoldTv = null;
    target.discountLl = null;
    target.lastDayIv = null;
  }
}
