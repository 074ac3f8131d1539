/*
 * Connects DiscountComponent's annotated view fields to the inflated layout. The constructor looks
 * up each id under the source view, checks its type and assigns it to the field. unbind sets the
 * same fields back to null so the views can be released. The bound fields must match the @BindView
 * fields in DiscountComponent, and each binding may be unbound only once.
 */
package com.yahoo.hkdeals.ui.deals.order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class DiscountComponent_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private DiscountComponent target;

  @UiThread
  public DiscountComponent_ViewBinding(DiscountComponent target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when the id is absent
    // or the view has a different type. A layout mismatch therefore fails at bind time rather than
    // at first use.
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.comp_discount_status_tv, "field 'statusTv'", TextView.class);
    target.countTv = Utils.findRequiredViewAsType(source, R.id.comp_shop_quantity_tv, "field 'countTv'", TextView.class);
    target.dateTv = Utils.findRequiredViewAsType(source, R.id.comp_discount_effective_date_tv, "field 'dateTv'", TextView.class);
    target.lableDataTv = Utils.findRequiredViewAsType(source, R.id.label_comp_discount_effective_date_tv, "field 'lableDataTv'", TextView.class);
    target.informationLayout = Utils.findRequiredViewAsType(source, R.id.comp_discount_information_layout, "field 'informationLayout'", LinearLayout.class);
    target.downloadLayout = Utils.findRequiredViewAsType(source, R.id.comp_discount_download_layout, "field 'downloadLayout'", LinearLayout.class);
    target.labelDicCountTv = Utils.findRequiredViewAsType(source, R.id.comp_discount_tag_tv, "field 'labelDicCountTv'", TextView.class);
    // Plain findRequiredView is enough for fields typed as View, since no cast check is needed.
    target.orderNumber = Utils.findRequiredView(source, R.id.comp_order_number_layout, "field 'orderNumber'");
    target.downLoadLl = Utils.findRequiredView(source, R.id.deal_order_detail_download_ll, "field 'downLoadLl'");
    target.labelTv = Utils.findRequiredView(source, R.id.deal_order_detail_label_tv, "field 'labelTv'");
    target.refundDateLayout = Utils.findRequiredView(source, R.id.comp_order_refund_ll, "field 'refundDateLayout'");
    target.redfundDateTv = Utils.findRequiredViewAsType(source, R.id.comp_refund_date_tv, "field 'redfundDateTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscountComponent target = this.target;
    // A second unbind call throws instead of quietly running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusTv = null;
    target.countTv = null;
    target.dateTv = null;
    target.lableDataTv = null;
    target.informationLayout = null;
    target.downloadLayout = null;
    target.labelDicCountTv = null;
    target.orderNumber = null;
    target.downLoadLl = null;
    target.labelTv = null;
    target.refundDateLayout = null;
    target.redfundDateTv = null;
  }
}
