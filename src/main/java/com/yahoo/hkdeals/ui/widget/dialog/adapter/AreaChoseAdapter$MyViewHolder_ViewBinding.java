/*
 * Binds the check box of an area-choice row's view holder to the row view and later releases it.
 * The constructor finds the required view and stores it on the holder. `unbind` clears that
 * reference and can succeed only once.
 */
package com.yahoo.hkdeals.ui.widget.dialog.adapter;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class AreaChoseAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private AreaChoseAdapter.MyViewHolder holder;

  @UiThread
  public AreaChoseAdapter$MyViewHolder_ViewBinding(AreaChoseAdapter.MyViewHolder holder,
      View source) {
    this.holder = holder;

    holder.areaChoseCb = Utils.findRequiredViewAsType(source, R.id.dialog_chose_area_cb, "field 'areaChoseCb'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaChoseAdapter.MyViewHolder holder = this.holder;
    if (holder == null) {
      // A second `unbind` call lands here, because the first call set `this.holder` to null.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.areaChoseCb = null;
  }
}
