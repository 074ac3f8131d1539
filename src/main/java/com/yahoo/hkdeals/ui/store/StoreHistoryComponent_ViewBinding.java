/*
 * Assigns four views of a StoreHistoryComponent from a source view when constructed and sets them
 * back to null on unbind. It holds the target only between these two calls.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.ComputeHeightListView;
import com.yahoo.hkdeals.ui.view.HotLabelViewGroup;

/**
 * Binds the four required views of StoreHistoryComponent by id. Each lookup throws if the id
 * is missing or the view has another type, and the message names the field.
 */
public class StoreHistoryComponent_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private StoreHistoryComponent target;

  @UiThread
  public StoreHistoryComponent_ViewBinding(StoreHistoryComponent target, View source) {
    this.target = target;

    target.historyLv = Utils.findRequiredViewAsType(source, R.id.comp_search_history_list, "field 'historyLv'", ComputeHeightListView.class);
    target.historyLabelTv = Utils.findRequiredViewAsType(source, R.id.comp_search_history_list_label, "field 'historyLabelTv'", TextView.class);
    target.hotGrid = Utils.findRequiredViewAsType(source, R.id.comp_search_hot_grid, "field 'hotGrid'", HotLabelViewGroup.class);
    target.hotLabelTv = Utils.findRequiredViewAsType(source, R.id.comp_search_hot_grid_label, "field 'hotLabelTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreHistoryComponent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind throws at the check above.
    this.target = null;

    // The component's view fields are null from here on, so it must not use them after unbinding.
    target.historyLv = null;
    target.historyLabelTv = null;
    target.hotGrid = null;
    target.hotLabelTv = null;
  }
}
