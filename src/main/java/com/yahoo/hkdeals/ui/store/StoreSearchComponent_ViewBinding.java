/*
 * Connects StoreSearchComponent's annotated view fields to the views under a given root and later
 * disconnects them. The constructor looks up each id with a required lookup, which fails when a
 * view is missing or, for the typed lookups, has another class. unbind clears the stored target
 * and sets every bound field back to null.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.SearchViewWrapper;

public class StoreSearchComponent_ViewBinding implements Unbinder {
  private StoreSearchComponent target;

  @UiThread
  public StoreSearchComponent_ViewBinding(StoreSearchComponent target, View source) {
    this.target = target;

    target.leftBt = Utils.findRequiredViewAsType(source, R.id.comp_search_left_bt, "field 'leftBt'", ImageView.class);
    target.rightBt = Utils.findRequiredViewAsType(source, R.id.navigation_notification_num_fl, "field 'rightBt'", RelativeLayout.class);
    target.clearBt = Utils.findRequiredViewAsType(source, R.id.comp_search_clear_bt, "field 'clearBt'", ImageView.class);
    target.searchLayout = Utils.findRequiredView(source, R.id.comp_search_layout, "field 'searchLayout'");
    target.searchFl = Utils.findRequiredView(source, R.id.comp_search_fl, "field 'searchFl'");
    target.notificationNum = Utils.findRequiredViewAsType(source, R.id.navigation_car_num_tv, "field 'notificationNum'", TextView.class);
    target.mSearchMnc = Utils.findRequiredViewAsType(source, R.id.m_search_mnc, "field 'mSearchMnc'", SearchViewWrapper.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreSearchComponent target = this.target;
    // The target reference is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftBt = null;
    target.rightBt = null;
    target.clearBt = null;
    target.searchLayout = null;
    target.searchFl = null;
    target.notificationNum = null;
    target.mSearchMnc = null;
  }
}
