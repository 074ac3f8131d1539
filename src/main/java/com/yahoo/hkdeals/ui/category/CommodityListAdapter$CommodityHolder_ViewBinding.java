/*
 * Binds each field of a list-row holder to its child view inside an inflated row, and clears those
 * fields again on unbind. The constructor looks up all seven views by id and expected class, so
 * the row layout must contain every id with a matching view type. unbind drops the holder
 * reference first, then nulls every field, so the bindings can be cleared once only.
 */
package com.yahoo.hkdeals.ui.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.PriceTextView;

public class CommodityListAdapter$CommodityHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind; null marks the bindings as already cleared.
   */
  private CommodityListAdapter.CommodityHolder target;

  @UiThread
  public CommodityListAdapter$CommodityHolder_ViewBinding(CommodityListAdapter.CommodityHolder target,
      View source) {
    this.target = target;

    target.imageIv = Utils.findRequiredViewAsType(source, R.id.item_commodity_list_iv, "field 'imageIv'", ImageView.class);
    // The view under this id is requested as a TextView, so the layout must provide a TextView or
    // a subclass.
    target.tagIv = Utils.findRequiredViewAsType(source, R.id.item_commodity_list_tag_iv, "field 'tagIv'", TextView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_list_title_tv, "field 'titleTv'", TextView.class);
    target.currentPriceTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_list_current_price_tv, "field 'currentPriceTv'", PriceTextView.class);
    target.oldPriceTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_list_old_price_tv, "field 'oldPriceTv'", PriceTextView.class);
    target.merchantTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_list_merchant_tv, "field 'merchantTv'", TextView.class);
    target.sellNumberTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_list_sell_count_tv, "field 'sellNumberTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommodityListAdapter.CommodityHolder target = this.target;
    // A second unbind call throws here instead of touching a holder that is no longer tracked.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageIv = null;
    target.tagIv = null;
    target.titleTv = null;
    target.currentPriceTv = null;
    target.oldPriceTv = null;
    target.merchantTv = null;
    target.sellNumberTv = null;
  }
}
