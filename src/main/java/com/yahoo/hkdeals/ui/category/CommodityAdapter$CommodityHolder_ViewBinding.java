/*
 * Connects a CommodityHolder's seven view fields to the views of one list row, and nulls them
 * again on unbind. Each lookup searches under source and casts to the declared type, so a missing
 * or mistyped id fails during construction with the field name in the message. sellNumberTv is
 * bound to the sell_count id, and unbind may run only once, because a second call finds target
 * already null and throws IllegalStateException.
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

public class CommodityAdapter$CommodityHolder_ViewBinding implements Unbinder {
  /**
   * Bound holder; null after unbind().
   */
  private CommodityAdapter.CommodityHolder target;

  @UiThread
  public CommodityAdapter$CommodityHolder_ViewBinding(CommodityAdapter.CommodityHolder target,
      View source) {
    this.target = target;

    target.imageIv = Utils.findRequiredViewAsType(source, R.id.item_commodity_list_iv, "field 'imageIv'", ImageView.class);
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
    CommodityAdapter.CommodityHolder target = this.target;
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
