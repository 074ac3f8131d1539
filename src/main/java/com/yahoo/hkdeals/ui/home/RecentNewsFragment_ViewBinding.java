/*
 * Binds RecentNewsFragment's four frame layouts and its refresh layout to views found by id in the
 * inflated source, and nulls them again on unbind.
 */
package com.yahoo.hkdeals.ui.home;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class RecentNewsFragment_ViewBinding implements Unbinder {
  private RecentNewsFragment target;

  @UiThread
  public RecentNewsFragment_ViewBinding(RecentNewsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has the wrong type; the quoted field name appears
    // in that error.
    target.recentSearchFl = Utils.findRequiredViewAsType(source, R.id.recent_search_fl, "field 'recentSearchFl'", FrameLayout.class);
    target.recentLoopBannerFl = Utils.findRequiredViewAsType(source, R.id.recent_loop_banner_fl, "field 'recentLoopBannerFl'", FrameLayout.class);
    target.recentCategoryFl = Utils.findRequiredViewAsType(source, R.id.recent_category_fl, "field 'recentCategoryFl'", FrameLayout.class);
    target.recentSrl = Utils.findRequiredViewAsType(source, R.id.recent_srl, "field 'recentSrl'", SwipeRefreshLayout.class);
    target.historyFl = Utils.findRequiredViewAsType(source, R.id.recent_history_fl, "field 'historyFl'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentNewsFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recentSearchFl = null;
    target.recentLoopBannerFl = null;
    target.recentCategoryFl = null;
    target.recentSrl = null;
    target.historyFl = null;
  }
}
