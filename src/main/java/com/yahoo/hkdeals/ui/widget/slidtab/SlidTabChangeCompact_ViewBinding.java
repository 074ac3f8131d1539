/*
 * Assigns the component's introduce frame and anchor tab row from views found by id in the source
 * view, and clears both on unbind.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.AnchorLayout;

public class SlidTabChangeCompact_ViewBinding implements Unbinder {
  private SlidTabChangeCompact target;

  @UiThread
  public SlidTabChangeCompact_ViewBinding(SlidTabChangeCompact target, View source) {
    this.target = target;

    // Required lookups throw when the id is absent or the view found has another type, so neither
    // field is left silently null.
    target.idIntroduce = Utils.findRequiredViewAsType(source, R.id.id_introduce, "field 'idIntroduce'", FrameLayout.class);
    target.mTabLl = Utils.findRequiredViewAsType(source, R.id.slid_tab_title_ll, "field 'mTabLl'", AnchorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SlidTabChangeCompact target = this.target;
    // A second unbind throws because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.idIntroduce = null;
    target.mTabLl = null;
  }
}
