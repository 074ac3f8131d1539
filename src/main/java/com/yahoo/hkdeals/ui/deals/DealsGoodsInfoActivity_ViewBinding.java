/*
 * Connects the goods info screen's view fields to views in its layout and later clears them. The
 * constructor looks up each id under the given root view and stores the view in the target's
 * matching field. unbind nulls the same fields and drops the target, so each binding can be
 * cleared only once.
 */
package com.yahoo.hkdeals.ui.deals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class DealsGoodsInfoActivity_ViewBinding implements Unbinder {
  private DealsGoodsInfoActivity target;

  @UiThread
  public DealsGoodsInfoActivity_ViewBinding(DealsGoodsInfoActivity target) {
    // With no root given, the window's decor view is searched, which covers the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DealsGoodsInfoActivity_ViewBinding(DealsGoodsInfoActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or, for typed lookups, if the view
    // has another type; the quoted text names the field in that error.
    target.countTv = Utils.findRequiredViewAsType(source, R.id.count_tv, "field 'countTv'", TextView.class);
    target.payBt = Utils.findRequiredViewAsType(source, R.id.pay_bt, "field 'payBt'", Button.class);
    target.couponDiscountTv = Utils.findRequiredViewAsType(source, R.id.tv_coupon_discount, "field 'couponDiscountTv'", TextView.class);
    target.pickUpStyleFl = Utils.findRequiredViewAsType(source, R.id.pick_up_style_fl, "field 'pickUpStyleFl'", FrameLayout.class);
    target.productItemMcv = Utils.findRequiredViewAsType(source, R.id.product_item_mcv, "field 'productItemMcv'", FrameLayout.class);
    target.dealsContentLl = Utils.findRequiredViewAsType(source, R.id.deals_goods_content_ll, "field 'dealsContentLl'", LinearLayout.class);
    target.couponFl = Utils.findRequiredViewAsType(source, R.id.coupon_fl, "field 'couponFl'", FrameLayout.class);
    target.mPaymentOptionsVg = Utils.findRequiredViewAsType(source, R.id.cl_deals_goods_info_payment_options, "field 'mPaymentOptionsVg'", ViewGroup.class);
    target.mPaymentOptionsRv = Utils.findRequiredViewAsType(source, R.id.rv_deals_goods_info_payment_options, "field 'mPaymentOptionsRv'", RecyclerView.class);
    target.mPaymentClauseTv = Utils.findRequiredViewAsType(source, R.id.tv_deals_goods_info_payment_options_hint_clause, "field 'mPaymentClauseTv'", TextView.class);
    // Looked up as a plain View with no cast, so any view type is accepted here.
    target.countLl = Utils.findRequiredView(source, R.id.count_ll, "field 'countLl'");
    target.mGooglePayIv = Utils.findRequiredViewAsType(source, R.id.iv_deals_goods_info_googlepay, "field 'mGooglePayIv'", ImageView.class);
    target.mSummaryVg = Utils.findRequiredViewAsType(source, R.id.bottom_button_rl, "field 'mSummaryVg'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DealsGoodsInfoActivity target = this.target;
    // A second unbind fails here, because the first already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the binding holds no reference to the activity
    // afterwards.
    this.target = null;

    target.countTv = null;
    target.payBt = null;
    target.couponDiscountTv = null;
    target.pickUpStyleFl = null;
    target.productItemMcv = null;
    target.dealsContentLl = null;
    target.couponFl = null;
    target.mPaymentOptionsVg = null;
    target.mPaymentOptionsRv = null;
    target.mPaymentClauseTv = null;
    target.countLl = null;
    target.mGooglePayIv = null;
    target.mSummaryVg = null;
  }
}
