/*
 * Binds six required views from an inflated source view onto a FilterComponent's fields: three
 * TextViews and three CardViews. The constructor must run after the layout exists, and unbind()
 * clears the same fields again. unbind() works once only: a second call finds target already null
 * and throws.
 */
package com.yahoo.hkdeals.ui.category;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class FilterComponent_ViewBinding implements Unbinder {
  private FilterComponent target;

  @UiThread
  public FilterComponent_ViewBinding(FilterComponent target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws if the id is absent or the view has another
    // type; the quoted string names the field in that error.
    target.filterSource = Utils.findRequiredViewAsType(source, R.id.one_level_filter_source_tv, "field 'filterSource'", TextView.class);
    target.filterSort = Utils.findRequiredViewAsType(source, R.id.one_level_filter_sort_tv, "field 'filterSort'", TextView.class);
    target.filterPrice = Utils.findRequiredViewAsType(source, R.id.one_level_filter_price_tv, "field 'filterPrice'", TextView.class);
    target.sourceLayout = Utils.findRequiredViewAsType(source, R.id.one_level_filter_source_layout, "field 'sourceLayout'", CardView.class);
    target.sortLayout = Utils.findRequiredViewAsType(source, R.id.one_level_filter_sort_layout, "field 'sortLayout'", CardView.class);
    target.priceLayout = Utils.findRequiredViewAsType(source, R.id.one_level_filter_price_layout, "field 'priceLayout'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so any later unbind() fails fast instead of
    // clearing fields twice.
    this.target = null;

    target.filterSource = null;
    target.filterSort = null;
    target.filterPrice = null;
    target.sourceLayout = null;
    target.sortLayout = null;
    target.priceLayout = null;
  }
}
