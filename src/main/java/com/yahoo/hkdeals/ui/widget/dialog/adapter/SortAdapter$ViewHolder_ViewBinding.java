/*
 * Binds three views of a sort-option row to its view holder: the name text, the selection image
 * and the count text. The constructor finds each required view by id and type. `unbind` nulls all
 * three fields and throws if the bindings were already cleared.
 */
package com.yahoo.hkdeals.ui.widget.dialog.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class SortAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SortAdapter.ViewHolder holder;

  @UiThread
  public SortAdapter$ViewHolder_ViewBinding(SortAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.classifyname = Utils.findRequiredViewAsType(source, R.id.classify_name_id, "field 'classifyname'", TextView.class);
    holder.ispitch = Utils.findRequiredViewAsType(source, R.id.sort_pitch_id, "field 'ispitch'", ImageView.class);
    holder.classifynum = Utils.findRequiredViewAsType(source, R.id.classify_num_id, "field 'classifynum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SortAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The holder reference is cleared before the fields are, so any later `unbind` call fails the
    // null check above.
    this.holder = null;

    holder.classifyname = null;
    holder.ispitch = null;
    holder.classifynum = null;
  }
}
