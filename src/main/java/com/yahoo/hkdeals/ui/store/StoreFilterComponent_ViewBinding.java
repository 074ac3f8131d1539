/*
 * Binds StoreFilterComponent's three filter texts, its outer layout and its three card containers
 * by id under a given root view, and nulls those seven fields again in unbind. There is no
 * constructor that finds a root by itself, so the caller must pass the component's inflated view.
 * A missing id, or a view of another class, makes binding throw an exception naming the field.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class StoreFilterComponent_ViewBinding implements Unbinder {
  private StoreFilterComponent target;

  @UiThread
  public StoreFilterComponent_ViewBinding(StoreFilterComponent target, View source) {
    this.target = target;

    target.filterSource = Utils.findRequiredViewAsType(source, R.id.one_level_filter_source_tv, "field 'filterSource'", TextView.class);
    target.filterSort = Utils.findRequiredViewAsType(source, R.id.one_level_filter_sort_tv, "field 'filterSort'", TextView.class);
    target.filterPrice = Utils.findRequiredViewAsType(source, R.id.one_level_filter_price_tv, "field 'filterPrice'", TextView.class);
    target.filtercomp = Utils.findRequiredViewAsType(source, R.id.filter_comp_id, "field 'filtercomp'", LinearLayout.class);
    // The three containers are bound as CardView, so the layout must use that class or a subclass
    // for these ids.
    target.oneLevelFilterSourceLayout = Utils.findRequiredViewAsType(source, R.id.one_level_filter_source_layout, "field 'oneLevelFilterSourceLayout'", CardView.class);
    target.oneLevelFilterSortLayout = Utils.findRequiredViewAsType(source, R.id.one_level_filter_sort_layout, "field 'oneLevelFilterSortLayout'", CardView.class);
    target.oneLevelFilterPriceLayout = Utils.findRequiredViewAsType(source, R.id.one_level_filter_price_layout, "field 'oneLevelFilterPriceLayout'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared before the fields are nulled, so a later unbind call throws instead of
    // running twice.
    StoreFilterComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterSource = null;
    target.filterSort = null;
    target.filterPrice = null;
    target.filtercomp = null;
    target.oneLevelFilterSourceLayout = null;
    target.oneLevelFilterSortLayout = null;
    target.oneLevelFilterPriceLayout = null;
  }
}
