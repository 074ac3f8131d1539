/*
 * Assigns FlipperActivity's pager, indicator and button fields from views found by id, and clears
 * those fields again on unbind.
 */
package com.yahoo.hkdeals.ui.home.flipper;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;
import com.yahoo.hkdeals.R;

public class FlipperActivity_ViewBinding implements Unbinder {
  private FlipperActivity target;

  @UiThread
  public FlipperActivity_ViewBinding(FlipperActivity target) {
    // Uses the window's decor view as the search root, so the lookups cover the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FlipperActivity_ViewBinding(FlipperActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and names the field in
    // the message.
    target.flipperVp = Utils.findRequiredViewAsType(source, R.id.flipper_vp, "field 'flipperVp'", ViewPager.class);
    target.flipperCpi = Utils.findRequiredViewAsType(source, R.id.flipper_cpi, "field 'flipperCpi'", CirclePageIndicator.class);
    target.enterMainBt = Utils.findRequiredViewAsType(source, R.id.enter_main_bt, "field 'enterMainBt'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlipperActivity target = this.target;
    // A second unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flipperVp = null;
    target.flipperCpi = null;
    target.enterMainBt = null;
  }
}
