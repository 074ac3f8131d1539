/*
 * Connects a SlidCategoryComp to the views of an inflated layout and later releases them. The
 * constructor finds each view by resource id under the given root and writes it into the matching
 * target field. unbind clears the same fields so the target stops holding the views. It must
 * follow construction and may run only once per binding.
 */
package com.yahoo.hkdeals.ui.widget.slidCategory;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class SlidCategoryComp_ViewBinding implements Unbinder {
  private SlidCategoryComp target;

  @UiThread
  public SlidCategoryComp_ViewBinding(SlidCategoryComp target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, when the id is missing from source or the
    // view has another class, so a layout mismatch shows up at bind time.
    target.mCompSlidCategoryTpi = Utils.findRequiredViewAsType(source, R.id.comp_category_tpi, "field 'mCompSlidCategoryTpi'", IconHorizontalIndicator.class);
    target.mCategoryVp = Utils.findRequiredViewAsType(source, R.id.comp_category_vp, "field 'mCategoryVp'", ViewPager.class);
    target.mCompCategorySv = Utils.findRequiredViewAsType(source, R.id.comp_category_sv, "field 'mCompCategorySv'", HorizontalScrollView.class);
    // filterTabLl is kept as a plain View, so no class check applies to it.
    target.filterTabLl = Utils.findRequiredView(source, R.id.filter_tab_layout, "field 'filterTabLl'");
    target.filterHot = Utils.findRequiredViewAsType(source, R.id.filter_hot, "field 'filterHot'", TextView.class);
    target.filterTime = Utils.findRequiredViewAsType(source, R.id.filter_time, "field 'filterTime'", TextView.class);
    target.filterDeals = Utils.findRequiredViewAsType(source, R.id.filter_deals, "field 'filterDeals'", TextView.class);
    target.filterStore = Utils.findRequiredViewAsType(source, R.id.filter_store, "field 'filterStore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SlidCategoryComp target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCompSlidCategoryTpi = null;
    target.mCategoryVp = null;
    target.mCompCategorySv = null;
    target.filterTabLl = null;
    target.filterHot = null;
    target.filterTime = null;
    target.filterDeals = null;
    target.filterStore = null;
  }
}
