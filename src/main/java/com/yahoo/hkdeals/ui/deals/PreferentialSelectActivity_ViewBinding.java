/*
 * Finds seven views under the activity's window by resource id, assigns them to the activity's
 * annotated fields, and clears those fields on unbind. The one-argument constructor searches from
 * the window's decor view, so the content must already be set or the required lookups fail. Every
 * lookup is required and typed, so a missing id or a wrong widget class throws at once, naming the
 * field.
 */
package com.yahoo.hkdeals.ui.deals;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class PreferentialSelectActivity_ViewBinding implements Unbinder {
  private PreferentialSelectActivity target;

  @UiThread
  public PreferentialSelectActivity_ViewBinding(PreferentialSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PreferentialSelectActivity_ViewBinding(PreferentialSelectActivity target, View source) {
    this.target = target;

    target.goodsIv = Utils.findRequiredViewAsType(source, R.id.goods_iv, "field 'goodsIv'", ImageView.class);
    target.goodsCloseBlack = Utils.findRequiredViewAsType(source, R.id.goods_close_black, "field 'goodsCloseBlack'", ImageView.class);
    target.goodsTitleTv = Utils.findRequiredViewAsType(source, R.id.goods_title_tv, "field 'goodsTitleTv'", TextView.class);
    target.goodsClockIv = Utils.findRequiredViewAsType(source, R.id.goods_clock_iv, "field 'goodsClockIv'", ImageView.class);
    target.goodsEndTv = Utils.findRequiredViewAsType(source, R.id.goods_end_tv, "field 'goodsEndTv'", TextView.class);
    // This is the same id the activity also looks up as purchaseButton, so both fields hold one
    // button.
    target.buttonPurchaseBt = Utils.findRequiredViewAsType(source, R.id.button_purchase_bt, "field 'buttonPurchaseBt'", Button.class);
    target.numberTipTv = Utils.findRequiredViewAsType(source, R.id.number_tip_tv, "field 'numberTipTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreferentialSelectActivity target = this.target;
    // Calling unbind twice throws, since the first call drops the target before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.goodsIv = null;
    target.goodsCloseBlack = null;
    target.goodsTitleTv = null;
    target.goodsClockIv = null;
    target.goodsEndTv = null;
    target.buttonPurchaseBt = null;
    target.numberTipTv = null;
  }
}
