/*
 * Connects CommodityComponent's six header and container fields to the views in its inflated
 * layout, and clears them on unbind. Each id is looked up under source. shadowView is kept as a
 * plain View, and the others are cast to their declared widget types. A missing id or wrong type
 * fails with an exception naming the field. unbind() works once, because it nulls target before
 * clearing the fields, so a second call throws IllegalStateException.
 */
package com.yahoo.hkdeals.ui.category;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class CommodityComponent_ViewBinding implements Unbinder {
  /**
   * Component whose fields are filled; cleared by unbind().
   */
  private CommodityComponent target;

  @UiThread
  public CommodityComponent_ViewBinding(CommodityComponent target, View source) {
    this.target = target;

    target.labelName = Utils.findRequiredViewAsType(source, R.id.one_level_label_name_tv, "field 'labelName'", TextView.class);
    target.commodityNumberTv = Utils.findRequiredViewAsType(source, R.id.one_level_commodity_number_tv, "field 'commodityNumberTv'", TextView.class);
    target.listBt = Utils.findRequiredViewAsType(source, R.id.one_level_label_list_bt, "field 'listBt'", ImageView.class);
    target.shadowView = Utils.findRequiredView(source, R.id.shadow_view, "field 'shadowView'");
    target.loadMoreFl = Utils.findRequiredViewAsType(source, R.id.load_more_fl, "field 'loadMoreFl'", FrameLayout.class);
    target.mListHeadView = Utils.findRequiredViewAsType(source, R.id.list_head_view, "field 'mListHeadView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommodityComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelName = null;
    target.commodityNumberTv = null;
    target.listBt = null;
    target.shadowView = null;
    target.loadMoreFl = null;
    target.mListHeadView = null;
  }
}
