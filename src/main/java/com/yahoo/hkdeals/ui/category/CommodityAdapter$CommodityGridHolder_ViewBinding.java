/*
 * Connects a CommodityGridHolder's eight view fields to the views with matching ids inside one
 * grid cell, and clears them again on unbind. The constructor looks up each id under source and
 * casts the view to the field's declared type. A layout that lacks one of these ids, or has a view
 * of another type there, fails at once with an exception naming the field, instead of failing
 * later when data is bound. unbind() works once per instance: it drops the holder reference before
 * clearing the fields, so a second call throws IllegalStateException.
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

public class CommodityAdapter$CommodityGridHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills; unbind() sets it to null, which is how a repeated
   * unbind is detected.
   */
  private CommodityAdapter.CommodityGridHolder target;

  @UiThread
  public CommodityAdapter$CommodityGridHolder_ViewBinding(CommodityAdapter.CommodityGridHolder target,
      View source) {
    this.target = target;

    target.imageIv = Utils.findRequiredViewAsType(source, R.id.item_commodity_gird_iv, "field 'imageIv'", ImageView.class);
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
    CommodityAdapter.CommodityGridHolder target = this.target;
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
