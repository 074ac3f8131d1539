/*
 * Assigns the component's tab row, pager and top card from views found by id in the source view,
 * and nulls them again on unbind.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.SlidingTabLayout;

public class SlidTabCompact_ViewBinding implements Unbinder {
  private SlidTabCompact target;

  @UiThread
  public SlidTabCompact_ViewBinding(SlidTabCompact target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view found is not of the given type.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.id_tab, "field 'mTabLayout'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.id_view_pager, "field 'mViewPager'", ViewPager.class);
    target.mTopCv = Utils.findRequiredViewAsType(source, R.id.top_cv, "field 'mTopCv'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SlidTabCompact target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mTopCv = null;
  }
}
