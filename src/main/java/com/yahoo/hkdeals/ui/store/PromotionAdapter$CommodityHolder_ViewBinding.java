/*
 * Binds the eight view fields of a PromotionAdapter.CommodityHolder to child views of a promotion
 * row, and clears them again on unbind. The constructor looks each view up by id and casts it to
 * the field's type. unbind nulls the same fields and can run only once per binding.
 */
package com.yahoo.hkdeals.ui.store;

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

public class PromotionAdapter$CommodityHolder_ViewBinding implements Unbinder {
  private PromotionAdapter.CommodityHolder holder;

  @UiThread
  public PromotionAdapter$CommodityHolder_ViewBinding(PromotionAdapter.CommodityHolder holder, View source) {
    this.holder = holder;

    // Utils.findRequiredViewAsType fails with an exception that quotes the field name if the id is
    // missing from source or the view is of another type, so a layout change shows up at the first
    // bind rather than as a later null.
    holder.imageIv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_iv, "field 'imageIv'", ImageView.class);
    holder.tagIv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_tag_iv, "field 'tagIv'", TextView.class);
    holder.titleTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_title_tv, "field 'titleTv'", TextView.class);
    holder.currentPriceTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_current_price_tv, "field 'currentPriceTv'", PriceTextView.class);
    holder.oldPriceLayout = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_old_price_layout, "field 'oldPriceLayout'", LinearLayout.class);
    holder.oldPriceTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_old_price_tv, "field 'oldPriceTv'", PriceTextView.class);
    holder.remindTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_remind_tv, "field 'remindTv'", TextView.class);
    holder.sellNumberTv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_sell_number_tv, "field 'sellNumberTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The holder is copied to a local and the field is cleared before the views are released, so a
    // second unbind hits the null check and throws instead of passing silently.
    PromotionAdapter.CommodityHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    // Nulling each field drops the holder's references to the row's views; the fields match those
    // set in the constructor one for one.
    holder.imageIv = null;
    holder.tagIv = null;
    holder.titleTv = null;
    holder.currentPriceTv = null;
    holder.oldPriceLayout = null;
    holder.oldPriceTv = null;
    holder.remindTv = null;
    holder.sellNumberTv = null;
  }
}
