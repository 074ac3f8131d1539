/*
 * Fills BottomBarComponent's three view fields by id from a source view, and clears them again on
 * unbind. The constructor requires every view to exist with the expected type. unbind can succeed
 * once; it nulls the stored target, so a second call throws IllegalStateException.
 */
package com.yahoo.hkdeals.ui.home;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.pelsanex.core.ui.CartNumTextView;

import com.yahoo.hkdeals.R;

public class BottomBarComponent_ViewBinding implements Unbinder {
  private BottomBarComponent target;

  @UiThread
  public BottomBarComponent_ViewBinding(BottomBarComponent target, View source) {
    this.target = target;

    target.mMenuPanelRg = Utils.findRequiredViewAsType(source, R.id.menu_panel_rg, "field 'mMenuPanelRg'", RadioGroup.class);
    target.mCartRb = Utils.findRequiredViewAsType(source, R.id.home_car_rb, "field 'mCartRb'", RadioButton.class);
    target.cartNum = Utils.findRequiredViewAsType(source, R.id.home_car_num_tv, "field 'cartNum'", CartNumTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomBarComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMenuPanelRg = null;
    target.mCartRb = null;
    target.cartNum = null;
  }
}
