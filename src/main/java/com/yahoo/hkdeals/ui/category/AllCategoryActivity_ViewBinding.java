/*
 * Connects the seven @BindView fields of AllCategoryActivity to views from its layout and clears
 * them again in unbind.
 */
package com.yahoo.hkdeals.ui.category;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class AllCategoryActivity_ViewBinding implements Unbinder {
  private AllCategoryActivity target;

  /**
   * With no root view given, the lookups search the window's decor view, so the views must already
   * be in the activity's content.
   */
  @UiThread
  public AllCategoryActivity_ViewBinding(AllCategoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws an exception naming the field if the id is missing or the view has the
   * wrong type.
   */
  @UiThread
  public AllCategoryActivity_ViewBinding(AllCategoryActivity target, View source) {
    this.target = target;

    target.radioLayout = Utils.findRequiredViewAsType(source, R.id.one_level_radio_layout, "field 'radioLayout'", FrameLayout.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.one_level_search_layout, "field 'searchLayout'", FrameLayout.class);
    target.searchWrapper = Utils.findRequiredView(source, R.id.one_level_search_layout_wrapper, "field 'searchWrapper'");
    target.labelLayout = Utils.findRequiredViewAsType(source, R.id.one_level_label_layout, "field 'labelLayout'", FrameLayout.class);
    target.filterLayout = Utils.findRequiredViewAsType(source, R.id.one_level_filter_layout, "field 'filterLayout'", FrameLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.one_level_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.autoLayout = Utils.findRequiredViewAsType(source, R.id.one_level_auto_complete_layout, "field 'autoLayout'", FrameLayout.class);
  }

  /**
   * Clearing target first makes a second unbind throw; afterwards every bound view field of the
   * activity is null.
   */
  @Override
  @CallSuper
  public void unbind() {
    AllCategoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioLayout = null;
    target.searchLayout = null;
    target.searchWrapper = null;
    target.labelLayout = null;
    target.filterLayout = null;
    target.refreshLayout = null;
    target.autoLayout = null;
  }
}
