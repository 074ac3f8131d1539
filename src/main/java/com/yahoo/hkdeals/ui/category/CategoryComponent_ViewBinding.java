/*
 * Connects CategoryComponent to its layout. The constructor looks up the recent-section layout and
 * the two grids by ID in the given view and assigns them to the component's fields, and unbind
 * sets those fields back to null. Each view is required, so a layout that lacks one fails here.
 */
package com.yahoo.hkdeals.ui.category;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class CategoryComponent_ViewBinding implements Unbinder {
  private CategoryComponent target;

  @UiThread
  public CategoryComponent_ViewBinding(CategoryComponent target, View source) {
    this.target = target;

    target.recentLayout = Utils.findRequiredViewAsType(source, R.id.comp_category_recent_layout, "field 'recentLayout'", LinearLayout.class);
    target.recentGrid = Utils.findRequiredViewAsType(source, R.id.comp_category_recent_grid, "field 'recentGrid'", GridView.class);
    target.allGrid = Utils.findRequiredViewAsType(source, R.id.comp_category_all_grid, "field 'allGrid'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryComponent target = this.target;
    // A second unbind throws, since the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recentLayout = null;
    target.recentGrid = null;
    target.allGrid = null;
  }
}
