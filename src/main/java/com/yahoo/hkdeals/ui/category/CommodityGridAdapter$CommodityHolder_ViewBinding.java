/*
 * Binds each field of a grid-cell holder to its child view inside an inflated cell, and clears
 * those fields again on unbind. The constructor looks up all eight views by id and expected class,
 * so the cell layout must contain every id with a matching view type. unbind drops the holder
 * reference first and then nulls every field, so each binding can be cleared once.
 */
package com.yahoo.hkdeals.ui.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.PriceTextView;

public class CommodityGridAdapter$CommodityHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind; null marks the bindings as already cleared.
   */
  private CommodityGridAdapter.CommodityHolder target;

  @UiThread
  public CommodityGridAdapter$CommodityHolder_ViewBinding(final CommodityGridAdapter.CommodityHolder target, View source) {
    this.target = target;

    target.imageIv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_iv, "field 'imageIv'", ImageView.class);
    // The view under this id is requested as a TextView, so the layout must use a TextView or a
    // subclass here.
    target.tagIv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_tag_iv, "field 'tagIv'", TextView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_title_tv, "field 'titleTv'", TextView.class);
    target.currentPriceTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_current_price_tv, "field 'currentPriceTv'", PriceTextView.class);
    target.oldPriceLayout = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_old_price_layout, "field 'oldPriceLayout'", LinearLayout.class);
    target.oldPriceTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_old_price_tv, "field 'oldPriceTv'", PriceTextView.class);
    target.remindTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_remind_tv, "field 'remindTv'", TextView.class);
    target.sellNumberTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_sell_number_tv, "field 'sellNumberTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommodityGridAdapter.CommodityHolder target = this.target;
    // A second unbind call throws here instead of touching a holder that is no longer tracked.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageIv = null;
    target.tagIv = null;
    target.titleTv = null;
    target.currentPriceTv = null;
    target.oldPriceLayout = null;
    target.oldPriceTv = null;
    target.remindTv = null;
    target.sellNumberTv = null;
  }
}
