/*
 * Binds thirty-four views of the treasure detail screen to the activity's fields by resource id
 * and sets all of them back to null on unbind. Typed lookups check the widget class, while the
 * plain View lookups accept any widget. Every lookup is required, so a layout missing any of these
 * ids fails when the binding is built, with the field named in the error.
 */
package com.yahoo.hkdeals.ui.deals;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.CountDownTextView;
import com.yahoo.hkdeals.ui.view.ScrollableLayout;
import com.yahoo.hkdeals.ui.widget.banner.LoopViewPager;

public class TreasureDetailChangeActivity_ViewBinding implements Unbinder {
  private TreasureDetailChangeActivity target;

  @UiThread
  public TreasureDetailChangeActivity_ViewBinding(TreasureDetailChangeActivity target) {
    // Delegates with the decor view, so any view in the window's hierarchy, including the set
    // content, can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TreasureDetailChangeActivity_ViewBinding(TreasureDetailChangeActivity target,
      View source) {
    this.target = target;

    // Field names and ids do not always agree, e.g. shadeLayout reads shape_layout. Only the id
    // decides which view is bound, so renaming an id means editing it here.
    target.shadeLayout = Utils.findRequiredView(source, R.id.shape_layout, "field 'shadeLayout'");
    // The view under treasure_sl must be a ScrollableLayout; any other widget fails with an error
    // naming treasureDetailSv.
    target.treasureDetailSv = Utils.findRequiredViewAsType(source, R.id.treasure_sl, "field 'treasureDetailSv'", ScrollableLayout.class);
    target.actTreasureBannerLvp = Utils.findRequiredViewAsType(source, R.id.act_treasure_banner_lvp, "field 'actTreasureBannerLvp'", LoopViewPager.class);
    target.actBannerPointLayoutLl = Utils.findRequiredViewAsType(source, R.id.act_banner_point_layout_ll, "field 'actBannerPointLayoutLl'", LinearLayout.class);
    target.treasureNameTv = Utils.findRequiredViewAsType(source, R.id.treasure_name_tv, "field 'treasureNameTv'", TextView.class);
    target.treasureContentTv = Utils.findRequiredViewAsType(source, R.id.treasure_content_tv, "field 'treasureContentTv'", TextView.class);
    // This id must name a CheckBox or a subclass of one.
    target.treasureCollectCb = Utils.findRequiredViewAsType(source, R.id.treasure_collect_cb, "field 'treasureCollectCb'", CheckBox.class);
    target.treasureOriginalPriceTv = Utils.findRequiredViewAsType(source, R.id.treasure_original_price_tv, "field 'treasureOriginalPriceTv'", TextView.class);
    target.treasureOldPriceTv = Utils.findRequiredViewAsType(source, R.id.treasure_old_price_tv, "field 'treasureOldPriceTv'", TextView.class);
    target.treasureDiscountTv = Utils.findRequiredViewAsType(source, R.id.treasure_discount_tv, "field 'treasureDiscountTv'", TextView.class);
    target.treasureAlreadySellTv = Utils.findRequiredViewAsType(source, R.id.treasure_already_sell_tv, "field 'treasureAlreadySellTv'", TextView.class);
    target.treasureAttentionTv = Utils.findRequiredViewAsType(source, R.id.treasure_attention_tv, "field 'treasureAttentionTv'", TextView.class);
    target.buttonPurchaseBt = Utils.findRequiredViewAsType(source, R.id.button_purchase_bt, "field 'buttonPurchaseBt'", Button.class);
    target.buttonAddCartBt = Utils.findRequiredViewAsType(source, R.id.button_add_bt, "field 'buttonAddCartBt'", Button.class);
    target.timeLl = Utils.findRequiredViewAsType(source, R.id.time_ll, "field 'timeLl'", LinearLayout.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.slidTabFl = Utils.findRequiredView(source, R.id.act_slid_tab_fl, "field 'slidTabFl'");
    // Ids with and without the act_ prefix are mixed here, so check each id against the layout
    // exactly as written.
    target.soldOutTv = Utils.findRequiredViewAsType(source, R.id.act_treasure_sold_out_tv, "field 'soldOutTv'", TextView.class);
    target.referTabFl = Utils.findRequiredView(source, R.id.act_refer_tab_fl, "field 'referTabFl'");
    target.dividerLine = Utils.findRequiredView(source, R.id.treasure_divider_line, "field 'dividerLine'");
    // The id fab_back_to_tod_iv is used as it stands, and the layout must spell it the same way.
    target.backToTopIv = Utils.findRequiredViewAsType(source, R.id.fab_back_to_tod_iv, "field 'backToTopIv'", ImageView.class);
    target.timeSoldRl = Utils.findRequiredView(source, R.id.time_sold_rl, "field 'timeSoldRl'");
    // salesPromotionRl is typed as a LinearLayout to match special_offers_ll, despite its suffix.
    target.salesPromotionRl = Utils.findRequiredViewAsType(source, R.id.special_offers_ll, "field 'salesPromotionRl'", LinearLayout.class);
    target.disCountLl = Utils.findRequiredView(source, R.id.discount_ll, "field 'disCountLl'");
    target.tagLl = Utils.findRequiredView(source, R.id.product_tag_ll, "field 'tagLl'");
    target.lastDayTv = Utils.findRequiredViewAsType(source, R.id.tag_last_day, "field 'lastDayTv'", TextView.class);
    target.paperLessTv = Utils.findRequiredViewAsType(source, R.id.tag_paperless, "field 'paperLessTv'", TextView.class);
    // countDownView is bound to the id left as an untyped View.
    target.countDownView = Utils.findRequiredView(source, R.id.left, "field 'countDownView'");
    target.buttomLl = Utils.findRequiredView(source, R.id.button_purchase_ll, "field 'buttomLl'");
    target.buttonRl = Utils.findRequiredView(source, R.id.button_layout_rl, "field 'buttonRl'");
    target.buttonFl = Utils.findRequiredView(source, R.id.button_fl, "field 'buttonFl'");
    // Typed as the project's CountDownTextView, so the layout must use that class for this id.
    target.buttomCountDownTv = Utils.findRequiredViewAsType(source, R.id.button_purchase_tv, "field 'buttomCountDownTv'", CountDownTextView.class);
    target.mLimitTv = Utils.findRequiredViewAsType(source, R.id.m_limit_tv, "field 'mLimitTv'", TextView.class);
    target.mLimitDiscountTv = Utils.findRequiredViewAsType(source, R.id.m_limit_discount_tv, "field 'mLimitDiscountTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TreasureDetailChangeActivity target = this.target;
    // Guards against a second unbind, because the first call sets target to null and the next one
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here so the activity stops holding the
    // views; each new binding above needs a matching line here.
    target.shadeLayout = null;
    target.treasureDetailSv = null;
    target.actTreasureBannerLvp = null;
    target.actBannerPointLayoutLl = null;
    target.treasureNameTv = null;
    target.treasureContentTv = null;
    target.treasureCollectCb = null;
    target.treasureOriginalPriceTv = null;
    target.treasureOldPriceTv = null;
    target.treasureDiscountTv = null;
    target.treasureAlreadySellTv = null;
    target.treasureAttentionTv = null;
    target.buttonPurchaseBt = null;
    target.buttonAddCartBt = null;
    target.timeLl = null;
    target.timeTv = null;
    target.slidTabFl = null;
    target.soldOutTv = null;
    target.referTabFl = null;
    target.dividerLine = null;
    target.backToTopIv = null;
    target.timeSoldRl = null;
    target.salesPromotionRl = null;
    target.disCountLl = null;
    target.tagLl = null;
    target.lastDayTv = null;
    target.paperLessTv = null;
    target.countDownView = null;
    target.buttomLl = null;
    target.buttonRl = null;
    target.buttonFl = null;
    target.buttomCountDownTv = null;
    target.mLimitTv = null;
    target.mLimitDiscountTv = null;
  }
}
